/*
 * Loads module signoff records from the production database through GeneralUtilities and serves
 * them as display strings and table rows. The first two constructors fill signoffDataHash, first
 * with a test number per location and then replacing each with a SignoffData built from uploader
 * info and the second raw-data element; the range constructor fills only snList. getSignoffTable
 * and getQualityTable walk snList, build a SignoffData per test number, and return a header row
 * followed by one row per test. getSignoffTable also records the test numbers of the rows it kept
 * in selectedSNList. The location-based accessors and setParameter work on the hash, and
 * writeUploadFiles asks the user for initials before passing a location's data to BarrelUtilities.
 */
package ZenveRio;

import guiUtilities.userPrompt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds signoff records either in a hash keyed by location or, for date-range queries, as a
 * list of test numbers in snList; which one is filled depends on the constructor used.
 */
public class SignoffDataInterface implements ModuleSignoffData
{
	/**
	 * Values arrive from the query as test-number strings and are replaced by SignoffData objects
	 * in the constructors; setParameter can add entries.
	 */
	Hashtable signoffDataHash;  // key=location name
	/**
	 * Holds the runNo given to the first two constructors and is passed on as the signoff type
	 * when writing upload files.
	 */
	String signoffType;
	String finalSignoffInfo;
	Vector snList;  // test numbers of the signoff records found
	/**
	 * Parallel to the data rows of the last getSignoffTable result: element k is the test number
	 * of table row k+1, since row 0 is the header.
	 */
	Vector selectedSNList;

	public SignoffDataInterface(String serialNo, String location, String runNo)
	{		
		signoffType = runNo;
		try {
			signoffDataHash = GeneralUtilities.getSignoffDataTestNo(serialNo, location, runNo);
			
			// Without an entry for the requested location, no raw data is fetched.
			if (!signoffDataHash.containsKey(location))
				return;
				
			String testNo = (String) signoffDataHash.get(location);
			Vector v = GeneralUtilities.getRawData(testNo);
			// An entry with no raw data is dropped, so getString reports "None uploaded".
			if (v.size() > 0)
				signoffDataHash.put(location, new SignoffData(GeneralUtilities.getUploaderInfo(testNo), (String) v.elementAt(1)));
			else
				signoffDataHash.remove(location);
		} catch (Exception e) {
			// If the lookup itself threw, signoffDataHash is left null.
			System.out.println("FAILED to download signoff data: " + e.toString());
		}
	}
	
	public SignoffDataInterface(String serialNo, String runNo)
	{		
		signoffType = runNo;
		try {
			signoffDataHash = GeneralUtilities.getSignoffDataTestNo(serialNo, runNo);
			Enumeration en = signoffDataHash.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				String testNo = (String) signoffDataHash.get(key);
				Vector v = GeneralUtilities.getRawData(testNo);
				// Element 1 of the raw data is the text that the SignoffData is built from.
				if (v.size() > 0) {
					signoffDataHash.put(key, new SignoffData(GeneralUtilities.getUploaderInfo(testNo), (String) v.elementAt(1)));
				} else {
					
					signoffDataHash.remove(key); 
				}
			}
		} catch (Exception e) {
			System.out.println("FAILED to download signoff data: " + e.toString());
		}
	}
	
	public SignoffDataInterface(String fromSerialNo, String toSerialNo, String itemLocation, String testLocation, String runNo, boolean latestOnly)
	{		
		try {
		 	 snList = GeneralUtilities.getSignoffDataTestNos(fromSerialNo, toSerialNo, itemLocation, testLocation, runNo, latestOnly);
		} catch (Exception e) {
			System.out.println("FAILED to download signoff data: " + e.toString());
			// An empty list lets both table methods return just the header row.
			snList = new Vector();
		}
	}

	public Vector getSignoffTable(int status, int barrel)
	{
		// A status of 1 to 5 selects statusMap[status-1] and 0 disables the filter; for example,
		// status 2 keeps only records whose category is "PASS".
		String statusMap[] = {"GOOD", "PASS", "PASS2", "SPARE", "FAIL"};
		// Barrel 1, 2 and 3 require "ANY", "56" and "6". An unset parameter 3 becomes "n/a", so
		// any barrel filter rejects it.
		String barrelMap[] = {"ANY", "56", "6"};
		
		Vector signoffTable = new Vector();
		Vector header = new Vector();
		
		// Reset on every call, so it reflects only the latest table.
		selectedSNList = new Vector();
		
		header.addElement("Serial No");
		header.addElement("Uploaded by");
		header.addElement("Date");
		header.addElement("Category");
		header.addElement("Reason");
		header.addElement("Barrel Assignment");
		header.addElement("Reason");
		header.addElement("Comments");
		
		signoffTable.addElement(header);

		if (snList.size() == 0)
			return signoffTable;

		try {
			for (int i=0; i<snList.size(); i++) {
				Vector v = new Vector();
				String testNo = (String) snList.elementAt(i);

				// The SignoffData is built straight from the test number rather than taken from
				// the hash.
				SignoffData sd = new SignoffData((String) snList.elementAt(i));
				System.out.println("Extracting signoff info for module " + sd.getString(0) + " (" + Integer.toString(i+1) + " out of " + snList.size() + ")");
				String category = sd.getString(1);
				String barrels = sd.getString(3) != null ? sd.getString(3).toUpperCase() : "n/a";
					
				// Example: status 5 and barrel 3 keep only "FAIL" records whose barrel value is
				// "6".
				if ((status > 0 && !statusMap[status-1].equals(category)) || (barrel > 0 && !barrels.equals(barrelMap[barrel-1])))
					continue;

				v.addElement(sd.getString(0));
				
				// Fields 2 and 4 of the test info fill the "Uploaded by" and "Date" columns.
				SCTDBTestInfoHolder testData = GeneralUtilities.getTestInfo(testNo);
				
				v.addElement(testData.get(2));
				v.addElement(testData.get(4));
				
				v.addElement(category);
				
				String category2 = sd.getString(5);
				if (category2 == null) {
	 				v.addElement("n/a");
				} else {
					v.addElement(category2);
				}
				
				// Relabelled only after the filter, which compares against the plain "6".
				if (barrels.equals("6"))
					barrels = "Barrel 6 ONLY";
					
				v.addElement(barrels);
				
				String comments = sd.getString(4);

				if (comments == null) {
	 				v.addElement("n/a");
				} else {
					v.addElement(comments);
				}
				

				// The last column holds parameter 2.
				String fileName = sd.getString(2);
				v.addElement(fileName);
				
				signoffTable.addElement(v);
				// Added only for kept rows, so it stays aligned with the table.
				selectedSNList.addElement(testNo);
			}
		} catch (Exception e) {
			// An exception ends the loop; rows built before it are still returned.
			System.err.println("Exception " + e.toString());
		}
				
		return signoffTable;
	}

	public Vector getQualityTable()
	{
		Vector signoffTable = new Vector();
		Vector header = new Vector();
		
		header.addElement("Serial No");
		header.addElement("Uploaded by");
		header.addElement("Date");
		
		header.addElement("IV Category");
		header.addElement("IV comment");
		header.addElement("Elec Category");
		header.addElement("Elec comment");
		header.addElement("Elec spec Settings");
		header.addElement("SCurve Category");
		header.addElement("SCurve comment");
		
		
		signoffTable.addElement(header);

		if (snList.size() == 0)
			return signoffTable;

		try {
			for (int i=0; i<snList.size(); i++) {
				Vector v = new Vector();
				String testNo = (String) snList.elementAt(i);

				System.out.println("Extracting quality data for test number " + testNo + " (test " + Integer.toString(i+1) + " out of " + snList.size() + ")");

				SignoffData sd = new SignoffData(testNo);
				
				v.addElement(sd.getString(0));
				
				SCTDBTestInfoHolder testData = GeneralUtilities.getTestInfo(testNo);
				
				v.addElement(testData.get(2));
				v.addElement(testData.get(4));

				// Parameters 6, 8 and 10 are categories with defaults "Not known", "Unknown" and
				// "Ok"; 7, 9 and 11 are comments defaulting to "None"; 12 sits between the Elec
				// and SCurve columns.
				v.addElement(sd.getString(6) != null ? sd.getString(6) : "Not known");
				v.addElement(sd.getString(7) != null ? sd.getString(7) : "None");

				v.addElement(sd.getString(8) != null ? sd.getString(8) : "Unknown");
				v.addElement(sd.getString(9) != null ? sd.getString(9) : "None");
				v.addElement(sd.getString(12) != null ? sd.getString(12) : "None");

				v.addElement(sd.getString(10) != null ? sd.getString(10) : "Ok");
				v.addElement(sd.getString(11) != null ? sd.getString(11) : "None");
				
				signoffTable.addElement(v);
			}
		} catch (Exception e) {
			System.err.println("Exception " + e.toString());
		}
				
		return signoffTable;
	}
	
	
	public Vector getTestNoList()
	{
		// Returns the field itself, so changes to it show up in later table calls.
		return snList;
	}
	
	public Vector getSelectedTestNoList()
	{
		return selectedSNList;
	}
	
	/**
	 * Returns "None uploaded" both when the location is absent and when the parameter is
	 * unset.
	 */
	public String getString(String location, int parameter, boolean addBreaks)
	{
		if (!signoffDataHash.containsKey(location))
			return "None uploaded";
		SignoffData data = null;
		String ret = null;

		if ((ret = ((SignoffData) signoffDataHash.get(location)).getString(parameter)) != null) {
			if (addBreaks)
				ret = ret.replaceAll("[\\n\\r]+", "<br>");
			
			// quality category parameters are coloured by their verdict
			switch(parameter) {
				case 6:
				case 8:
				case 10:
					// Parameters 6, 8 and 10 are the category fields; a value that contains
					// "GOOD" or "Good" turns green and everything else red.
					if (ret.matches(".*(GOOD|Good).*"))
						ret = "<font color=green>" + ret + "</font>";
					else
						ret = "<font color=red>" + ret + "</font>";
					break;
			}
		}
		return (ret == null ? "None uploaded" : ret);
	}


	public String getString(int parameter, boolean addBreaks)
	{
		String ret = null;
		// Any hash size other than one yields null, so the loop below runs exactly once.
		if (signoffDataHash.size() != 1)
			return null;
			
		for (Enumeration en = signoffDataHash.keys(); en.hasMoreElements(); ) {
			String key = (String) en.nextElement();
			ret = ((SignoffData) signoffDataHash.get(key)).getString(parameter);
			if (addBreaks && ret != null)
				ret = ret.replaceAll("\\n", "<br>");
		}
		return ret;
	}
	
	public boolean qualityInfoIsPresent()
	{
		String ret = null;
		// An empty hash reports false; otherwise the result is true only when every location has
		// parameter 6 set.
		if (signoffDataHash.size() == 0)
			return false;
			
		for (Enumeration en = signoffDataHash.keys(); en.hasMoreElements(); ) {
			String key = (String) en.nextElement();
			if ((ret = ((SignoffData) signoffDataHash.get(key)).getString(6)) == null)
				return false;
		}
		return true;
	}

	public Hashtable getSignoffDataHash()
	{
		return (signoffDataHash);
	}	

	public void setParameter(String location, int parameter, String value)
	{
		// An empty SignoffData is created first, so the value has somewhere to go and later
		// lookups find the location.
		if (!signoffDataHash.containsKey(location))
			signoffDataHash.put(location, new SignoffData());
		((SignoffData) signoffDataHash.get(location)).put(keywords[parameter], value);
	}

	public String getUploaderInfo(String location)
	{
		if (!signoffDataHash.containsKey(location))
			return null;
		return (((SignoffData) signoffDataHash.get(location)).getUploaderInfo());
	}

	public String writeUploadFiles(String serialNo, String location)
	{
		
		Vector v = null;
		
		// Locations without data produce no file and return null.
		if (!signoffDataHash.containsKey(location))
			return null;
		
		SignoffData sd = (SignoffData) signoffDataHash.get(location);
		
		String initials;
		
		try {
			// The prompt offers the names GeneralUtilities lists for this location; an answer of
			// "None" cancels.
			userPrompt users = new userPrompt(null, "", "Your initials", GeneralUtilities.getNameList(location));
			users.pack();
			users.setVisible(true);
			initials = users.getValidatedText();
			
			if (initials.equals("None"))
				return null;

		} catch (Exception e) {
			System.out.println("ERROR retrieving list of users from SCTDB: " + e.toString());
			return null;
		}

		try {
			// The location's data is written for this serial number, then combined with the
			// initials, location and run type; any failure returns null.
			return (BarrelUtilities.writeUploadFile(serialNo, sd.writeUploadDataFile(serialNo), initials, location, signoffType));
		} catch (Exception e) {
			System.out.println("FAILED to create upload file: " + e.toString());
			return null;
		}
	}
}
