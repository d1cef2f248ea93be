package ZenveRio;

import guiUtilities.DaveUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Gathers sensor and module I-V results for one module serial number. All database work runs in
 * the constructor, and failures are printed rather than thrown, so a failed load leaves partly
 * filled fields.
 */
public class ModuleIVInfo implements SCTDBInfo
{
	Statement statement;
	ResultSet resultSet;
	StringBuffer sqlStat;
	SCTDBInterface db;

	private Vector sensors;
	private Vector modIVs;
	String moduleSerialNo;
	Hashtable i150Hash;
	Hashtable i350Hash;
	Hashtable temperatureHash;
	Hashtable testnoHash;
	Hashtable moduleTestNoHash;
	String dataOrigin;

	private double tMin;
	private double tMax;
	private double i150Total;
	private double i350Total;
	private double i500Total;


	DecimalFormat ivFormatter = new DecimalFormat("#.###");
	DecimalFormat temperatureFormatter = new DecimalFormat("#.#");
	boolean DEBUG = false;


	/**
	* Constructor for when we only want the module IV information,
	* without any sensors.
	*/
	public ModuleIVInfo(String ser_no)
	{
		moduleSerialNo = ser_no;
		sensors = new Vector();
		initVariables();
	}

	/**
	* Specified a list of sensors you are interested in.
	*/
	public ModuleIVInfo(String ser_no, Vector sensors)
	{
		moduleSerialNo = ser_no;
		this.sensors = sensors;
		initVariables();
	}

	/**
	* Called in constructor.
	*/
	private void initVariables()
	{
	    modIVs = new Vector();
		i150Hash = new Hashtable();
		i350Hash = new Hashtable();
		temperatureHash = new Hashtable();
		testnoHash = new Hashtable();
		moduleTestNoHash = new Hashtable();
		dataOrigin = new String(" - ");
		// tMin starts high and tMax at zero so the first sensor temperature sets both; tMax of
		// zero later means no sensor data.
		tMin = 100.0;
		tMax = 0.0;
		i150Total = 0.0;
		i350Total = 0.0;
		i500Total = 0.0;
		db = SCTDBInterface.getInstance(); 		

		try
		{
			// The Mfr sheet is consulted only when DetIVscan did not cover every sensor, and the
			// sums are built only when every sensor then has a 150V value.
			if (sensors.size() > 0)
			{
				// Retrieve I-V info for each of the sensors
				// from DetIVscan. 
				getSensorIVInfo();
				// If DetIVscan data is missing for some sensors
				// get info from Mfr. sheet
				if (i150Hash.size() != sensors.size()) getMfrIVInfo();
				// Add up 150V, 350V and 500V currents
				if (i150Hash.size() == sensors.size()) 
					getSensorSums();
			}
			// Read in the module moduleIV info
			getModuleIVs();
			// retrieve 500V info
			getModule500VData();
			// retrive web hyper link
			getModuleIVPlots();
			System.out.println("done");
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}








	/**  ****    SENSOR I_V INFO   ******
	* @return The total 150V sensor leakage current
	*/
	public double geti150SensorCurrent() { return i150Total; }

	/**
	* @return The total 350V sensor leakage current
	*/
	public double geti350SensorCurrent() { return i350Total; }
	
	/**
	* @return The total 500V sensor leakage current
	*/
	public double geti500SensorCurrent() { return i500Total; }

	/**
	* @return The Temperature Range ( min/max )
	*/
	public String getTemperatureRange()
	{
		// A tMax still at zero means getSensorSums never ran, so no range is shown.
		if (tMax == 0) return " - ";
		return temperatureFormatter.format(tMin) + "-" +
				temperatureFormatter.format(tMax);
	}

	/**
	* @return The Origin of surface leakage data
	*/
	public String getOrigin() { return dataOrigin; }

	/*********************** END SENSOR I-V INFO ********************/



	
	/*   **** MODULE I_V INFO  ****/
	/**
	* @return The number of module IV tests
	*/
	public int noModuleIVs()
	{
		return modIVs.size();
	}

	/**
	* @return A ModuleIV object
	*/
	public ModuleIV getModuleIV(int index)
	{
		// Throws if index is outside 0..noModuleIVs()-1.
		String testno = (String)modIVs.elementAt(index);
		return (ModuleIV)moduleTestNoHash.get(testno);
	}
	
	/**
	* @return A ModuleIV object for the last test in the list
	*/
	public ModuleIV getLastModuleIV()
	{
		// Throws NoSuchElementException when there are no module IV tests.
		String testno = (String)modIVs.lastElement();
		return (ModuleIV)moduleTestNoHash.get(testno);		
	}



	/**  RETRIEVE SENSOR I-V INFO FROM DATABASE  ****/
	private void getSensorIVInfo() throws Exception
	{
		// Guards against an empty IN () list, which would be invalid SQL.
		if (sensors.size() == 0) return;
		StringBuffer sensorList = new StringBuffer();
		for (int i=0;i<sensors.size();i++)
		{
			if (i>0) sensorList.append(",");
			sensorList.append("?");
		}
		if (!db.isConnected()) throw new Exception("No database connection");
		StringBuffer sqlStat = new StringBuffer("SELECT ");
		sqlStat.append("tests.ser_no,tstdetivs.i_leak_150,tstdetivs.i_leak_350,");
		sqlStat.append("tstdetivs.temperature, tests.locn_name,tests.test_no");
		sqlStat.append(" FROM tests,tstdetivs");
		sqlStat.append(" WHERE tests.ser_no IN ("+sensorList.toString()+")");
		sqlStat.append(" AND tests.test_name='DetIVscan'");
		sqlStat.append(" AND tstdetivs.test_no=tests.test_no AND tstdetivs.temperature>0");
		// Ordered by date then test number, so when a sensor has several scans the later put calls
		// overwrite earlier ones and the latest test wins.
		sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
		PreparedStatement preparedStatement = db.connection.prepareStatement(sqlStat.toString());
		for (int i=0;i<sensors.size();i++)
		{
			Hashtable sensor = (Hashtable)sensors.elementAt(i);
			preparedStatement.setString(i+1, (String)sensor.get("SERIALNO"));
		}
		statement = preparedStatement;
		try
		{
		if (DEBUG) System.out.println(sqlStat.toString());
		resultSet = preparedStatement.executeQuery();
		
		boolean moreData = resultSet.next();
		while (moreData)
		{	
			String serial = resultSet.getString(1);
			i150Hash.put(serial,resultSet.getString(2));
			i350Hash.put(serial,resultSet.getString(3));
			temperatureHash.put(serial,resultSet.getString(4));
			// dataOrigin ends up holding the location of the last row read, not one value per
			// sensor.
			dataOrigin = resultSet.getString(5);
			testnoHash.put(serial,resultSet.getString(6));
			moreData = resultSet.next();
		}
		// Close statement
		}
		finally
		{
			statement.close();
		}
	}

	/*******************************************************************
	* If test data for DetIVscan cannot be found, the screening tests
	* carried out at the manufacturer should be available instead.
	*/
	private void getMfrIVInfo() throws Exception
	{
		if (!db.isConnected()) throw new Exception("No database connection");

		StringBuffer sensorList = new StringBuffer();
		for (int i=0;i<sensors.size();i++)
		{
			if (i>0) sensorList.append(",");
			sensorList.append("?");
		}

		StringBuffer sqlStat = new StringBuffer("SELECT tests.ser_no,i_leak_150,");
		sqlStat.append("i_leak_350,temperature,tests.locn_name");
		// Rows here go into the same hashes, in date order, for the sensors without DetIVscan
		// values (those without a test number). testnoHash is not filled, so such sensors give a
		// null test number to the 500V lookup.
		sqlStat.append(" FROM tests,tstdetmfrs WHERE tstdetmfrs.test_no=tests.test_no");
		sqlStat.append(" AND tests.ser_no IN ("+sensorList.toString()+")");
		sqlStat.append(" AND tests.test_name='DetMfrSheet' AND tstdetmfrs.temperature IS NOT NULL");
		sqlStat.append(" ORDER BY tests.test_date,tests.test_no");

		PreparedStatement preparedStatement = db.connection.prepareStatement(sqlStat.toString());
		for (int i=0;i<sensors.size();i++)
		{
			Hashtable sensor = (Hashtable)sensors.elementAt(i);
			preparedStatement.setString(i+1, (String)sensor.get("SERIALNO"));
		}
		statement = preparedStatement;
		try
		{
		if (DEBUG) System.out.println(sqlStat.toString());
		resultSet = preparedStatement.executeQuery();
		
		boolean moreData = resultSet.next();
		while (moreData)
		{	
			String serial = resultSet.getString(1);
			if (!testnoHash.containsKey(serial))
			{
				i150Hash.put(serial,resultSet.getString(2));
				i350Hash.put(serial,resultSet.getString(3));
				temperatureHash.put(serial,resultSet.getString(4));
				dataOrigin = resultSet.getString(5);
			}
			moreData = resultSet.next();
		}
		}
		finally
		{
			statement.close();
		}
	}

	/*******************************************************************
	* Correct data and sum i_leak_150, i_leak_350 and 500V values for module.
	*/
	private void getSensorSums()
	{
		int no500 = 0;
		Enumeration e = i150Hash.keys();
		while (e.hasMoreElements())
		{
			String ser_no = (String)e.nextElement();
			String testno = (String)testnoHash.get(ser_no);
			String i150 = (String)i150Hash.get(ser_no);
			String i350 = (String)i350Hash.get(ser_no);
			String temp = (String)temperatureHash.get(ser_no);
			double currentTemperature = Double.parseDouble(temp);

			// See if we have 500V data for this sensor test
			// use it if we do.
			try
			{
				double data500 = GeneralUtilities.get500VData(testno);
				// A 500V value counts only when positive. The corrected value is added to the
				// total either way, and the total is kept only if every sensor counted.
				if (data500 > 0.0) no500++;
				i500Total += DaveUtils.getCorrectedCurrent(data500,currentTemperature);
			} 
			catch (Exception et)
			{
				System.err.println(et.toString());
			}
				
			/* Correct the leakage currents for the test temperature */
			i150Total += DaveUtils.getCorrectedCurrent(Double.parseDouble(i150),currentTemperature);
			i350Total += DaveUtils.getCorrectedCurrent(Double.parseDouble(i350),currentTemperature);
			if (currentTemperature > tMax) tMax = currentTemperature;
			if (currentTemperature < tMin) tMin = currentTemperature;
		}
		// Only report a 500V total if every sensor had 500V data
		if (no500 != i150Hash.size()) i500Total = 0.0;
	}


	/*******************************************************************
	* Get the module IV data form the database and correct
	* 150V and 350V current for the test temperature.
	*/
	private void getModuleIVs() throws Exception
	{
		StringBuffer sqlStat = new StringBuffer("SELECT ");
		sqlStat.append("tests.ser_no,tests.test_date,tests.locn_name,");
		sqlStat.append("tests.problem,tests.pass,tstdetivs.i_leak_150,");
		sqlStat.append("tstdetivs.i_leak_350,tstdetivs.temperature,");
		sqlStat.append("tests.test_no");
		sqlStat.append(" FROM tests,tstdetivs");
		sqlStat.append(" WHERE tests.ser_no=? AND tests.test_name='DetModIV'");
		sqlStat.append(" AND tstdetivs.test_no=tests.test_no AND tstdetivs.temperature>0");
		sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
		PreparedStatement preparedStatement = db.connection.prepareStatement(sqlStat.toString());
		preparedStatement.setString(1, moduleSerialNo);
		statement = preparedStatement;
		try
		{
		if (DEBUG) System.out.println(sqlStat.toString());
		resultSet = preparedStatement.executeQuery();
		
		boolean moreData = resultSet.next();
		while (moreData)
		{	
			String ser_no = resultSet.getString(1);
			String test_date = DaveUtils.extractDate(resultSet.getString(2));
			String location = resultSet.getString(3);
			String problem = resultSet.getString(4);
			String pass = resultSet.getString(5);
			String i150 = resultSet.getString(6);
			String i350 = resultSet.getString(7);
			String temperature = resultSet.getString(8);
			String testno = resultSet.getString(9);
			// Determine the result of the test
			String result = "FAIL";
			// A pass of YES with problem YES gives Problem; any other pass value, null too, gives
			// FAIL.
			if ("YES".equals(pass))
			{
				if ("YES".equals(problem))
					result = "Problem";
				else
					result = "Ok";
			}
			// retrieve current corrected for the test temperature
			double I150 = DaveUtils.getCorrectedCurrent(Double.parseDouble(i150),
			Double.parseDouble(temperature));
			double I350 = DaveUtils.getCorrectedCurrent(Double.parseDouble(i350),
			Double.parseDouble(temperature));
			// Create a modudule IV instance and put it in hash table
			ModuleIV modiv = new ModuleIV(ser_no,test_date,result,temperature,
			location,testno,I150,I350);
			// Keyed by test number, so a repeated test_no replaces the earlier object while modIVs
			// still lists it twice.
			moduleTestNoHash.put(testno,modiv);
			// Create a list of testno's
			modIVs.add(testno);
			// Retrieve next results
			moreData = resultSet.next();
		}
		}
		finally
		{
			statement.close();
		}
	}

	/** Add the corrected 500V current to each module IV */
	private void getModule500VData()
	{
		// Runs in modIVs order and reuses each test's own temperature; a failed 500V lookup for
		// one test is printed and the rest continue.
		for (int i=0;i<modIVs.size();i++)
		{
			String testno = (String)modIVs.elementAt(i);
			ModuleIV modiv = (ModuleIV)moduleTestNoHash.get(testno);
			String temperature = modiv.getTemperature();
			// See if we have 500V data for this module test
			// use it if we do.
			try
			{
				double data500 = GeneralUtilities.get500VData(testno);
				data500 = DaveUtils.getCorrectedCurrent(data500,
				Double.parseDouble(temperature));
				modiv.add500VData(data500);
				moduleTestNoHash.put(testno,modiv);
			} 
			catch (Exception et)
			{
				System.err.println(et.toString());
			}
		}
	}
	
	/** RETRIEVE WEB HYPERLINKS TO MODULE IV PLOTS */
	private void getModuleIVPlots() throws Exception
	{
		// Make sure there is data to work with
		if (moduleTestNoHash.size() == 0) return;
		// Create a list of test numbers for use in sql
		int index = 0;
		Vector testnoList = new Vector();
		StringBuffer testnoString = new StringBuffer();
		// Hashtable key order is arbitrary, so the values are bound in the order they were
		// collected into testnoList, keeping the placeholders and values matched.
		Enumeration testnos = moduleTestNoHash.keys();
		while (testnos.hasMoreElements())
		{
			if (index > 0) testnoString.append(",");
			index++;
			// Get next test no and add to list
			String testno = (String)testnos.nextElement();
			testnoList.addElement(testno);
			testnoString.append("?");
		}

		// Create SQL query string
		StringBuffer sqlStat = new StringBuffer("SELECT ");
		sqlStat.append("test_no,url FROM web_links");
		sqlStat.append(" WHERE test_no IN ("+testnoString.toString()+")");
		PreparedStatement preparedStatement = db.connection.prepareStatement(sqlStat.toString());
		for (int i=0;i<testnoList.size();i++)
		{
			preparedStatement.setString(i+1, (String)testnoList.elementAt(i));
		}
		statement = preparedStatement;
		if (DEBUG) System.out.println(sqlStat.toString());
		resultSet = preparedStatement.executeQuery();
		
		boolean moreData = resultSet.next();
		while (moreData)
		{	
			// Retrieve resulted from query
			String testno = resultSet.getString(1);
			String link = resultSet.getString(2);
			// We have the link to a particular test no
			// so we have to get the access the particular modudeIV instance
			// that has that test_no
			ModuleIV modiv = (ModuleIV)moduleTestNoHash.get(testno);
			// Add the hyperlink and put the object back into the hash table
			modiv.addLink(link);
			// Putting the same object back is redundant, since modiv is already stored under
			// testno.
			moduleTestNoHash.put(testno,modiv);
			// get next data item if it exists
			moreData = resultSet.next();
		}
		// close statement
		statement.close();
	}
}
