package ZenveRio;

import Preferences.PreferencesInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class for encompassing information on module signoff,
 * such as the physical appearance and functionality of the module.
 */
public class SignoffData implements ModuleSignoffData {
	/** Stores the signoff information as strings keyed by the file keywords */
    Hashtable data;
    /**
     * Optional info on which login downloaded and uploaded this data
     */
    String uploadInfo;
	
    /**
     * Create an empty object ie. for generating upload data.
     */
    public SignoffData() {
    	data = new Hashtable();
    }
    
    /**
     * Retrieve signoff data for the given identifier from the database
     * @param testNo
     */
    public SignoffData(String testNo) {
    	data = new Hashtable();
        try {
            //download the data
            Vector rawData = GeneralUtilities.getRawData(testNo);
            if (rawData.size() > 0) {
                // Element 1 of the raw data is taken as the signoff text; a one-element result
                // throws and is only printed.
                extractSignoffInfo((String) rawData.elementAt(1));
                // keyword 0 holds the serial number
                if (!data.containsKey(keywords[0])) {
                	//only proceed if serial number not already recorded
                	String snum = GeneralUtilities.getSerialNo(testNo);
                    if (snum != null) {
                    	//find the corresponding serial number, and store it as well
                    	data.put(keywords[0], snum);
                    }
                }
           }
           

        } catch (Exception e) {
            System.err.println("SignoffData:: Exception downloading signoffInfo: " + e.toString());
        }
    }
    
    /**
     * Creates an object storing the specified data and any accompanying information
     * on who uploaded it.
     * @param upload - a string describing the person performing the upload
     * @param data - a string describing the data being uploaded
     */
    public SignoffData(String upload, String data) {
    	this.uploadInfo = upload;
    	this.data = new Hashtable();
    	extractSignoffInfo(data);
    }
    
    /**
     * Store data in the internal hashtable by identifying the fields (identified 
     * by keywords) and extracting the data (pointed to by keywords)
     * @param rawData
     */
    private void extractSignoffInfo(String rawData) {
    	//Put data into a line array. Using a regexp allows for a different OS
    	String lines[] = rawData.split("[\\n\\r]");
    	String currentKey = "None";
    	for (int ii=0;ii<lines.length;ii++) {
    		if (lines[ii].startsWith("#")) {
    			continue;
    		} else if (lines[ii].startsWith("%")) {
    			//this is a keyword field, so the currentKey
    			//is assigned
    			currentKey = lines[ii];
    		} else {
    			if (data.containsKey(currentKey)) {
    				//we've already found a line with this keyword
    				//so retrieve the current value and add this 
    				//line
    				String value = (String) data.get(currentKey);
    				value += "\n" + lines[ii];
    				data.put(currentKey,value);
    			} else {
    				//just put with the current keyword
    				data.put(currentKey,lines[ii]);
    			}
    		}
    	}
    }

	/**
	 * Returns null when the field is absent. An index outside keywords throws.
	 */
	public String getString(int fieldIndex) {
		if (data.containsKey(keywords[fieldIndex])) {
    		return (String) data.get(keywords[fieldIndex]);
    	} else {
    		return null;
    	}
	}

	public void put(String keyword, String text) {
		data.put(keyword,text);
	}
	
	public void put(int keywordID, String text) {
		put(keywords[keywordID],text);
	}

	/**
	 * This data could refer to the upload or download of a signoff object
	 * @return the info string for the uploader
	 */
	public String getUploaderInfo() {
		return uploadInfo;
	}
	
	/**
	 * Returns the descriptions of missing fields. datacategory selects a row of compulsoryFields,
	 * which must be at least as long as keywords.
	 */
	public Vector allFieldsPresent(int datacategory) {
		Vector absentFields = new Vector();
		for (int ii=0;ii<keywords.length;ii++) {
    		if (compulsoryFields[datacategory][ii]) {
    			//check that this is compulsory one for this category
				//check whether present	
    			if (!data.containsKey(keywords[ii])) {
					//not there
    				absentFields.add(descriptions[ii]);
    			}
    		}
    	}
		//field 3 values matching "5?6" require the field 4 declaration
		if (data.containsKey(keywords[3]) &&
				((String) data.get(keywords[3])).matches("5?6")) {
			if (!data.containsKey(keywords[4])) {
    			//not there
    			absentFields.add(descriptions[4]);
    		}
		}  
		//a FAIL in field 1 requires the reasons in field 5
		if (data.containsKey(keywords[1]) &&
				((String) data.get(keywords[1])).equals("FAIL")) {
			if (!data.containsKey(keywords[5])) {
    			//not there
    			absentFields.add(descriptions[5]);
    		}
		}
		return absentFields;
	}

	/**
	 * Writes the signoff data to a file suitable for upload to the production database
	 * 
	 * @param serialNo - serial number of the module
	 * @return String the name of the file created
	 */
	public String writeUploadDataFile(String serialNo) throws Exception {
		
		long currentTime = Calendar.getInstance().getTimeInMillis();
		Long longTime = new Long(currentTime);
		
		File prodFile = new File(PreferencesInterface.getInstance().getPreference(
				3), serialNo + "_" + longTime.toString() + ".txt");
		BufferedWriter output = new BufferedWriter(new FileWriter(prodFile));
		try {
		//write the data to the file, with headers as used by the database
		for (int ii=0;ii<keywords.length;ii++) {
			if (data.containsKey(keywords[ii])) {
				output.write(keywords[ii]);
				output.newLine();
				output.write((String) data.get(keywords[ii]));
				output.newLine();
			}
		}
		} finally { output.close(); }
		return prodFile.getAbsolutePath();
	}
	
}
