package ZenveRio;

import Preferences.PreferencesInterface;

import guiUtilities.DaveUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 *  This class contains various utility functions for bulding a (central) barrel.
 *
 */
public class BarrelUtilities implements SCTDBInfo,barrelMetrologyData {

    /**  Given a range of bare hybrid serial nos, create a Vector of the corresponding
     *   hybrid serial nos which are located at a given location.
     */
    static public Vector getHybridVector(String ser_from, String ser_to, String locn) throws Exception {
	// first get bare hybrids within serial number range
	String bareFrom=ser_from.substring(0,7)+"8"+ser_from.substring(8);
	// The eighth character of a serial no (index 7) marks the item kind: "8" is the bare form, "7"
	// the hybrid form and "0" the assembled form. Both bounds must be at least 8 characters long,
	// or substring throws.
	String bareTo=ser_to.substring(0,7)+"8"+ser_to.substring(8);
	
	Vector hybrids = new Vector();
        StringBuffer cmd=new StringBuffer("SELECT ");
        cmd.append("ser_no,assembled FROM items WHERE ser_no >=?");
	cmd.append(" AND ser_no <=? AND locn_name = ?");
	cmd.append(" ORDER BY ser_no");
	
        SCTDBInterface dbInterface = SCTDBInterface.getInstance();
	int bareHybridCount=0;
        Hashtable bareHybridList = new Hashtable();
        PreparedStatement stmt = dbInterface.connection.prepareStatement(cmd.toString());
        try {
        stmt.setString(1,bareFrom);
        stmt.setString(2,bareTo);
        stmt.setString(3,locn);
        ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	while (valid){
	    bareHybridCount++;
	    String serial=rs.getString(1);
	    String status=rs.getString(2);	    
	    bareHybridList.put(serial,"1");
	    valid=rs.next();
	}
        } finally { stmt.close(); }
	
        // An empty result is returned early, so no second query is run when there are no bare
        // hybrids to match against.
        if (bareHybridCount==0){
            System.out.println("There are "+bareHybridCount+" bmHASICs located at "+
		locn+" within the requested range.");
            return hybrids;
        }

        // Now we have to look for all the hybrids in the same serial number range
        String hfrom1=ser_from.substring(0,7);
        // This swaps index 7 to "7" to get the hybrid form of each bound. For example, a "8" or
        // "0" in that position becomes "7", and the rest of the serial is kept.
        String hfrom2=ser_from.substring(8);
        String hybridFrom=hfrom1+"7"+hfrom2;
        String hto1=ser_to.substring(0,7);
        String hto2=ser_to.substring(8);
        String hybridTo=hto1+"7"+hto2;
	
        cmd=new StringBuffer("SELECT ser_no,assembled FROM items WHERE ser_no >=?");
	cmd.append(" AND ser_no <=? AND locn_name = ?");
	cmd.append(" ORDER BY ser_no");

	int hybridCount=0;
        PreparedStatement stmt2 = dbInterface.connection.prepareStatement(cmd.toString());
        try {
        stmt2.setString(1,hybridFrom);
        stmt2.setString(2,hybridTo);
        stmt2.setString(3,locn);
        ResultSet rs2 = stmt2.executeQuery();
        boolean valid2=rs2.next();
	while (valid2){
	    hybridCount++;
	    String serial=rs2.getString(1);
	    String status=rs2.getString(2);
	    // Only unassembled hybrids count. A hybrid is returned only if its bare twin (index 7 =
	    // "8") was found at the same location by the first query.
	    if (status.equals("NO")){
		// It's not yet assembled so look for bare hybrid
		String w1=serial.substring(0,7);
		String w2=serial.substring(8);
		String bareHybrid=w1+"8"+w2;
		if (bareHybridList.containsKey(bareHybrid)){
		    // Got a match! add to hybrid list
		    String hybrid=w1+"0"+w2;
		    hybrids.add(hybrid);
		}
	    }
	    else {
		System.out.println("Cannot assemble bare hybrid "+serial+
		    " - this is already assembled.");
	    }
	    valid2=rs2.next();
	}
        } finally { stmt2.close(); }
	
        System.out.println("There are "+hybridCount+" bmHASICs and bmHPCs located at "+
	    locn+" within the requested range.");
	System.out.println("Of these, "+hybrids.size()+" bmHPCs are not yet assembled.");
	return hybrids;
    }

    /**  Given a range of bare baseboard serial nos, create a Vector of the corresponding
     *   baseboard serial nos which are located at a given location.
     */
    static public Vector getBaseBoardVector(String ser_from, String ser_to, String locn) throws Exception {
	// first get baseboards within serial number range
	Vector baseboards = new Vector();
        StringBuffer cmd=new StringBuffer("SELECT ");
        cmd.append("ser_no,assembled FROM items WHERE ser_no >=?");
	cmd.append(" AND ser_no <=? AND locn_name = ?");
	cmd.append(" ORDER BY ser_no");
	
        SCTDBInterface dbInterface = SCTDBInterface.getInstance();
	int baseboardCount=0;
        // The keys are assembled-form serials taken from the requested range. The value "1" is
        // only a presence marker.
        Hashtable baseboardList = new Hashtable();
        PreparedStatement stmt = dbInterface.connection.prepareStatement(cmd.toString());
        try {
        stmt.setString(1,ser_from);
        stmt.setString(2,ser_to);
        stmt.setString(3,locn);
        ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	while (valid){
	    baseboardCount++;
	    String serial=rs.getString(1);
	    String status=rs.getString(2);	    
	    baseboardList.put(serial,"1");
	    valid=rs.next();
	}
        } finally { stmt.close(); }
	
        if (baseboardCount==0){
            System.out.println("There are "+baseboardCount+" bmSBs located at "+
		locn+" within the requested range.");
            return baseboards;
        }

        // Now we have to look for all the bare baseboards in the same serial number range
        String hfrom1=ser_from.substring(0,7);
        String hfrom2=ser_from.substring(8);
        // The bare form of each bound is built by putting "8" at index 7, the same mapping as in
        // getHybridVector.
        String bareBaseBoardFrom=hfrom1+"8"+hfrom2;
        String hto1=ser_to.substring(0,7);
        String hto2=ser_to.substring(8);
        String bareBaseBoardTo=hto1+"8"+hto2;
	
        cmd=new StringBuffer("SELECT ser_no,assembled FROM items WHERE ser_no >=?");
	cmd.append(" AND ser_no <=? AND locn_name = ?");
	cmd.append(" ORDER BY ser_no");

	int bareBaseBoardCount=0;
        PreparedStatement stmt2 = dbInterface.connection.prepareStatement(cmd.toString());
        try {
        stmt2.setString(1,bareBaseBoardFrom);
        stmt2.setString(2,bareBaseBoardTo);
        stmt2.setString(3,locn);
        ResultSet rs2 = stmt2.executeQuery();
        boolean valid2=rs2.next();
	while (valid2){
	    bareBaseBoardCount++;
	    String serial=rs2.getString(1);
	    String status=rs2.getString(2);
	    // Already assembled bare baseboards are reported and skipped. Unassembled ones are kept
	    // only if their "0" form was found by the first query.
	    if (status.equals("NO")){
		// It's not yet assembled so look for new (baseboard) serial no
		String w1=serial.substring(0,7);
		String w2=serial.substring(8);
		String baseboard=w1+"0"+w2;
		if (baseboardList.containsKey(baseboard)){
		    // Got a match! add to baseboard list
		    baseboards.add(baseboard);
		}
	    }
	    else {
		System.out.println("Cannot assemble bare baseboard "+serial+
		    " - this is already assembled.");
	    }
	    valid2=rs2.next();
	}
        } finally { stmt2.close(); }
	
        System.out.println("There are "+bareBaseBoardCount+" bmSBs and bmBBs located at "+
	    locn+" within the requested range.");
	System.out.println("Of these, "+baseboards.size()+" bmBBs are not yet assembled.");
	return baseboards;
    }

    /**  Given a range of module serial nos, create a Vector of the corresponding
     *   module serial nos which are located at a given location, *and* not yet assembled
     */
    static public Vector getModuleVector(String ser_from, String ser_to, String locn) throws Exception {
	// The result holds "0"-form module serials. A serial is added only when the module and its
	// "8"-form counterpart are both unassembled and both at locn.
	Vector modules = new Vector();
        StringBuffer cmd=new StringBuffer("SELECT ");
        cmd.append("ser_no,assembled FROM items WHERE ser_no >=?");
	cmd.append(" AND ser_no <=? AND locn_name = ?");
	cmd.append(" ORDER BY ser_no");

        Hashtable moduleList = new Hashtable();
        SCTDBInterface dbInterface = SCTDBInterface.getInstance();
	int moduleCount=0;
        PreparedStatement stmt = dbInterface.connection.prepareStatement(cmd.toString());
        try {
        stmt.setString(1,ser_from);
        stmt.setString(2,ser_to);
        stmt.setString(3,locn);
        ResultSet rs = stmt.executeQuery();
        boolean valid=rs.next();
	while (valid){
	    moduleCount++;
	    String serial=rs.getString(1);
	    String status=rs.getString(2);
	    // Modules that are already assembled are left out of moduleList, so their bare
	    // counterparts are rejected further down.
	    if (status.equals("NO")){
		// Not yet assembled so add to module list
		moduleList.put(serial,"1");
	    }
	    else {
		System.out.println("Cannot assemble to module "+serial+
		    " - this is already assembled.");
	    }
	    valid=rs.next();
	}
        } finally { stmt.close(); }
	
        // moduleCount includes assembled modules. The method can therefore go on even when
        // moduleList is empty, and then it returns an empty Vector after reporting each bare item.
        if (moduleCount==0){
            System.out.println("There are "+moduleCount+" modules located at "+
		locn+" within the requested range.");
            return modules;
        }
	
	// Now we have to look for all the bare hybrids in the same serial number range
	String bfrom1=ser_from.substring(0,7);
	String bfrom2=ser_from.substring(8);
	String bareFrom=bfrom1+"8"+bfrom2;
	String bto1=ser_to.substring(0,7);
	String bto2=ser_to.substring(8);
	String bareTo=bto1+"8"+bto2;
	
        cmd=new StringBuffer("SELECT ");
        cmd.append("ser_no,assembled FROM items");
	cmd.append(" WHERE ser_no >=? AND ser_no <=?");
	cmd.append(" AND locn_name = ?");
	cmd.append(" ORDER BY ser_no");

	int bareHybridCount=0;
        PreparedStatement stmt2 = dbInterface.connection.prepareStatement(cmd.toString());
        try {
        stmt2.setString(1,bareFrom);
        stmt2.setString(2,bareTo);
        stmt2.setString(3,locn);
        ResultSet rs2 = stmt2.executeQuery();
        boolean valid2=rs2.next();
	while (valid2){
	    bareHybridCount++;
	    String serial=rs2.getString(1);
	    String status=rs2.getString(2);
	    if (status.equals("NO")){
		// bare hybrid still needs to be assembled
		String w1=serial.substring(0,7);
		String w2=serial.substring(8);
		String newSerial=w1+"0"+w2;
		// A miss here also covers a module that is at locn but already assembled, even though the
		// message only mentions location.
		if (moduleList.containsKey(newSerial)){
		    // not yet assembled -> add to module list
		    modules.addElement(newSerial);
		}
		else {
		    System.out.println(newSerial+" is not located at "+locn);
		}
	    }
	    else {
		System.out.println("Cannot assemble ASIC_HYBRID "+serial+
		    " - this is already assembled.");
	    }
	    valid2=rs2.next();
	}
        } finally { stmt2.close(); }
	
        // This count is of bare items found, not of modules.
        System.out.println("There are "+bareHybridCount+" modules located at "+
	    locn+" within the requested range.");
	System.out.println("Of these, "+modules.size()+" are not yet assembled.");
	return modules;
    }
	
    /**  Check a list of sensor serial nos for sensors which are not yet
     *   assembled and located at the specified location. 
     *   Returns "true" if exactly four sensors are OK, "false" otherwise
     */
    static public boolean checkSensorList(Vector sensors, String location) throws Exception {
	// Look through list of sensors to see if they are in database with status
	// = NO and located at correct location
	StringBuffer w1=new StringBuffer();
	// This builds one "?" placeholder per sensor, so the IN list matches the bind loop below. For
	// three sensors the text is "?,?,?".
	int jj=0;
	for (int i=0;i<sensors.size();i++){
	    if (jj>0){
		w1.append(",");
	    }
	    w1.append("?");
	    jj++;
	}	
        StringBuffer cmd=new StringBuffer("SELECT ");
        cmd.append("ser_no,assembled,locn_name FROM items WHERE ser_no IN ("+
	    w1.toString()+")");
	// Only items of this ctype are looked at. Serials of any other type are silently ignored and
	// do not count as good.
	cmd.append(" AND ctype='bmSiDetectorOut'");
	cmd.append(" ORDER BY ser_no");

	int goodSensors=0;
	PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(cmd.toString());
	try {
	for (int i=0;i<sensors.size();i++){
	    stmt.setString(i+1,(String)sensors.elementAt(i));
	}
	ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	int sensorCount=0;
	while (valid){
	    sensorCount++;
	    String serial=rs.getString(1);
	    String status=rs.getString(2);
	    String locn=rs.getString(3);
	    if (status.equals("NO") && locn.equals(location)){
		// OK...
		goodSensors++;
	    }
	    else {
		if (status.equals("YES")){
		    System.out.println("Cannot assemble sensor "+serial+
			" - this is already assembled.");
		}
		if (!locn.equals(location)){
		    System.out.println("Cannot assemble sensor "+serial+
			" - this is at "+locn+", not "+location);
		}
	    }
	    valid=rs.next();
	}
	} finally { stmt.close(); }
	
	// The check passes only with exactly four sensors that are unassembled and at the location.
	// Serials not found in the table simply do not count.
	if (goodSensors!=4){
	    return false;
	}
	else {
	    return true;
	}
    }

    /**  Check whether a sensor-baseboard is not yet assembled and located
     *   at the specified location. 
     *   Returns "true" if the sensor-baseboard is OK, "false" otherwise
     */
    static public boolean checkSensorBaseboard(String serial_no, String location) throws Exception {
        StringBuffer cmd=new StringBuffer("SELECT ");
        cmd.append("ser_no,assembled,locn_name FROM items WHERE ser_no = ?");
	cmd.append(" AND ctype='bmSB'");

	int sensorCount=0;
	int ok=0;
	PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(cmd.toString());
	try {
	stmt.setString(1,serial_no);
	ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	while (valid){
	    sensorCount++;
	    String serial=rs.getString(1);
	    String assembled=rs.getString(2);
	    String locn=rs.getString(3);
	    if (assembled.equals("NO") && locn.equals(location)){
		// OK...
		ok++;
	    }
	    else {
		if (assembled.equals("YES")){
		    System.out.println("Cannot assemble sensor-baseboard "+serial+
			" - this is already assembled.");
		}
		if (!locn.equals(location)){
		    System.out.println("Cannot assemble sensor-baseboard "+serial+
			" - this is at "+locn+", not "+location);
		}
	    }
	    valid=rs.next();
	}
	} finally { stmt.close(); }
	
	// A missing record is reported here, but the result is decided by ok alone.
	if (sensorCount==0){
	    System.out.println("No sensor-baseboard registered with serial no "+
		serial_no);
	}
	// Exactly one matching unassembled bmSB at the location is required.
	if (ok!=1){
	    return false;
	}
	else {
	    return true;
	}
    }
	
    /**  Given a list of chip manufacturer serial nos, create a Hashtable which
     *   maps each mfr serial no onto the corresponding ser_no, also making sure that
     *   the chip is still owned by a given location and that it is not already built.
     */
    static public Hashtable getChipHash(Vector mfrSerials, String locn) throws Exception {
	// The map goes from mfr serial no to SCT ser_no. Chips that are unknown, already assembled or
	// of another ctype are absent from it with no message. Chips owned elsewhere are reported and
	// left out.
	Hashtable chipHash = new Hashtable();

	// use list of manufacturer serial nos to get corresponding serial nos from database
	StringBuffer w1=new StringBuffer();
	for (int i=0;i<mfrSerials.size();i++){
	    if (i>0){
		w1.append(",");
	    }
	    w1.append("?");
	}	
        StringBuffer cmd=new StringBuffer("SELECT ");
        cmd.append("ser_no,mfr_ser_no,locn_name FROM items WHERE mfr_ser_no IN ("+
	    w1.toString()+")");
	// Already assembled chips are filtered out in SQL, so they never reach the owner check.
	cmd.append(" AND ctype='chABCD3T' AND assembled='NO'");
	cmd.append(" ORDER BY ser_no");

	PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(cmd.toString());
	try {
	for (int i=0;i<mfrSerials.size();i++){
	    stmt.setString(i+1,(String)mfrSerials.elementAt(i));
	}
	ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	int chipCount=0;
	while (valid){
	    chipCount++;
	    String serial=rs.getString(1);
	    String mfrSerial=rs.getString(2);
	    String owner=rs.getString(3);
	    if (!owner.equals(locn)){
		System.out.println("Chip "+mfrSerial+" is owned by "+owner+
		    ", not "+locn+"!");
	    }
	    else{
		// If two rows share a mfr serial no, the later one (by ser_no order) overwrites the
		// earlier.
		chipHash.put(mfrSerial,serial);
	    }
	    valid=rs.next();
	}
	} finally { stmt.close(); }
	
	return chipHash;
    }

    /**  Given an SCT barcode, return a Vector containing the item's mfr, mfr serial no,
     *   ctype, location, assembled and trashed fields */
    static public Vector getItemVector(String ser_no_in) throws Exception {
	// Each row adds six flat entries in the order mfr, mfr_ser_no, ctype, locn_name, assembled,
	// trashed. An unknown serial gives an empty Vector.
	Vector vec = new Vector();
        StringBuffer cmd=new StringBuffer("SELECT ");
        cmd.append("mfr,mfr_ser_no,ctype,locn_name,assembled,trashed FROM items");
	cmd.append(" WHERE ser_no=?");
	cmd.append(" ORDER BY ser_no");

	PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(cmd.toString());
	try {
	stmt.setString(1,ser_no_in);
	ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	int count=0;
	while (valid){
	    count++;
	    vec.addElement(rs.getString(1));
	    vec.addElement(rs.getString(2));
	    vec.addElement(rs.getString(3));
	    vec.addElement(rs.getString(4));
	    vec.addElement(rs.getString(5));
	    vec.addElement(rs.getString(6));
	    valid=rs.next();
	}
	} finally { stmt.close(); }
	
	return vec;
    }

    /**  Given a shipping no, return a Vector containing:
     *   On the first row, a Vector of column titles
     *   On subsequent rows, Vectors of serial_nos and their corresponding mfr serial nos,
     *   ctype, location and assembled status
     */
    static public Vector getSNfile(String shipat) throws Exception {
	// Element 0 is always the title row, so callers must skip it to get data rows. An unknown
	// shipping no gives a Vector holding only the titles.
	Vector vec = new Vector();

	// Add header row with column titles
	Vector titles = new Vector();
	titles.addElement("Serial Number");
	titles.addElement("Mfr Serial No");
	titles.addElement("Type");
	titles.addElement("Current Location");
	titles.addElement("Assembled?");
	vec.addElement(titles);

        StringBuffer cmd=new StringBuffer("SELECT ");
        cmd.append("ser_no,mfr_ser_no,ctype,locn_name,assembled FROM items");
	cmd.append(" WHERE ser_no IN (SELECT ship_items.ser_no FROM ship_items WHERE ship_items.ship_no = ?)");
	cmd.append(" ORDER BY ser_no");

	PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(cmd.toString());
	try {
	stmt.setString(1,shipat);
	ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	int count=0;
	while (valid){
	    count++;
	    Vector row = new Vector();
	    row.addElement(rs.getString(1));
	    row.addElement(rs.getString(2));
	    row.addElement(rs.getString(3));
	    row.addElement(rs.getString(4));
	    row.addElement(rs.getString(5));
	    vec.addElement(row);
	    valid=rs.next();
	}
	System.out.println("Retrieved "+count+" records in total.");
	} finally { stmt.close(); }
	
	return vec;
    }

    /** Look for data sheet test runs for a given test at a given institution. 
     *  Remove any runNos from the input list which are already in the database
     */
    static public Vector checkDataSheets(String location, int testIndex, Vector runNos) throws Exception {
        StringBuffer cmd=new StringBuffer("SELECT run_no FROM tests");
        cmd.append(" WHERE tests.locn_name=? AND tests.test_name=?");

        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(cmd.toString());
        try {
        stmt.setString(1,location);
        // testIndex must be a valid index into dataSheetTestNames.
        stmt.setString(2,dataSheetTestNames[testIndex]);
        ResultSet rs = stmt.executeQuery();

	boolean valid=rs.next();
	while (valid){
	    String runNo=rs.getString(1);
	    // The input Vector is changed in place and then returned. removeElement drops only the
	    // first equal entry, so a duplicated run no can survive once.
	    if (runNos.removeElement(runNo)){
		// found run no - already in database
		System.out.println(runNo+" is already uploaded, skipping...");
	    }
	    valid=rs.next();
	}
        } finally { stmt.close(); }
	return runNos;
    }	
	
    /**  Get the status of data sheets for a given serial no range */
    static public Hashtable getDataSheetStatus(String ser1,String ser2) throws Exception { 
	// get module serial no wild card
	Hashtable status = new Hashtable();

	// A null first serial gives an empty map. A null ser2 searches on ser1 alone.
	if (ser1==null){
	    return status;
	}
	
        StringBuffer statusCmd=new StringBuffer("SELECT ");
        statusCmd.append(" tests.test_no,tests.test_name FROM tests");
        statusCmd.append(" WHERE tests.test_name LIKE 'bm%_RData'");
        statusCmd.append(" AND tests.run_no != 'SIGNOFF' AND tests.run_no != 'FINALSIGNOFF'");
       // A "%" at index 7 makes the LIKE match every item kind with the same serial otherwise.
       String wildcard1=ser1.substring(0,7)+"%"+ser1.substring(8);
       String wildcard2=null;
       if (ser2!=null){
          wildcard2=ser2.substring(0,7)+"%"+ser2.substring(8);
          statusCmd.append(" AND (tests.ser_no LIKE ?");
          statusCmd.append(" OR tests.ser_no LIKE ?)");
       }
       else{
          statusCmd.append(" AND tests.ser_no LIKE ?");
       }
        // Rows are in date order and put() overwrites, so each test name maps to its most recent
        // test_no.
        statusCmd.append(" ORDER BY tests.test_date,tests.test_no");

        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(statusCmd.toString());
        try {
        stmt.setString(1,wildcard1);
        if (wildcard2!=null){
            stmt.setString(2,wildcard2);
        }
        ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	while (valid){
	    String test_no=rs.getString(1);
	    String test_name=rs.getString(2);
	    status.put(test_name,test_no);
	    valid=rs.next();
	}
	} finally { stmt.close(); }
	return status;
    }

    /**  Retrieve barrel module XY metrology data for a given test.
     *   Returns a Vector holding the error component, theta and the table of metrology rows
     */
    static public Vector getXYMetrologyData(String testNo) throws Exception {
	Vector outputVec = new Vector();

	Vector metrolVec = new Vector();
	Vector titles = new Vector();
	titles.addElement("Parameter");
	titles.addElement("Nominal");
	titles.addElement("Data");
	titles.addElement("Deviation");
	titles.addElement("GOOD cut");
	titles.addElement("PASS cut");
	titles.addElement("PASS2 cut");
	titles.addElement("SPARE cut");
	titles.addElement("Status");
	metrolVec.addElement(titles);

        StringBuffer cmd=new StringBuffer("SELECT EVENT");
        // The column list is built from xyMetrologyParameters. The order must match the
        // getString(i+2) reads below, since column 1 is EVENT.
        for (int i=0;i<xyMetrologyParameters.length;i++){
	    cmd.append(",");	
            cmd.append(xyMetrologyParameters[i]);
	}
        cmd.append(" FROM SCT_TSTBMSURVEYXY WHERE test_no = ?");

        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(cmd.toString());
        stmt.setString(1,testNo);

	// For formatting data and deviations
	DecimalFormat df = new DecimalFormat("#.##");
	String errorComponent="";
	String theta="";

	try {
	ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	while (valid){
	    String status="";
	    String event=rs.getString(1);
	    for (int i=0;i<xyMetrologyParameters.length;i++){
		Vector metrol = new Vector();
		String value=rs.getString(i+2);
		// The last two parameters are the error component and theta. They are kept as raw strings
		// and get no table row. If there are several rows, the last row's values win.
		if (i==xyMetrologyParameters.length-2){
		    errorComponent=rs.getString(i+2);
		}
		else if (i==xyMetrologyParameters.length-1){
		    theta=rs.getString(i+2);
		}
		else{
		    // must convert to actual data using conversion step and offset
		    double val=Double.parseDouble(value);
		    // The stored value is in conversion steps. Data equals raw times XYConversions[i], and
		    // the deviation is data minus the nominal in XYOffsets[i].
		    double data=val*XYConversions[i];
		    String dataString=df.format(data);
		    double dev=data-XYOffsets[i];
		    String devString=df.format(dev);
		    metrol.addElement(xyMetrologyParameters[i]);
		    metrol.addElement(Double.toString(XYOffsets[i]));
		    metrol.addElement(dataString);
		    metrol.addElement(devString);
		    // These are the four cut columns, GOOD, PASS, PASS2 and SPARE, in the order
		    // getXYStatus tests them.
		    for (int j=0;j<4;j++){
			metrol.addElement(Double.toString(XYTolerances[j][i]));
		    }
		    // Evaluate status
		    if (event.equals("SB")){
			// Not certain to exist - may exist only for MOD events
			if (i<13){
			    // will exist - eval status
			    int statusIndex=getXYStatus(i,value);
			    status=categories[statusIndex];
			}
			else{
			    status="n/a";
			}
		    }
		    else{
			// Module XY survey - must exist
			// Evaluate status
			int statusIndex=getXYStatus(i,value);
			status=categories[statusIndex];
		    }
		    metrol.addElement(status);
		    metrolVec.addElement(metrol);
		}
	    }
	    valid=rs.next();
	}
	} finally { stmt.close(); }
	
	outputVec.addElement(errorComponent);
	outputVec.addElement(theta);
	outputVec.addElement(metrolVec);
	return outputVec;
    }

    /** Evaluate status to be used in Metrology status table for XY data */
    static public int getXYStatus(int i, String value){
	double val=Double.parseDouble(value);
	double data=val*XYConversions[i];
	double dev=data-XYOffsets[i];
	// The deviation is truncated, not rounded, to XYTolerances_rd[i] decimals before the cut. For
	// example, -0.01789 with 2 decimals becomes "-0.01" and is compared as 0.01.
	String devString=new DecimalFormat("#.#####").format(dev);
	// Enforce precision of tolerance value
	int dot=devString.indexOf(".");
	if (dot!=-1) {
	    if (devString.length()-dot-1 > XYTolerances_rd[i]){
		int maxDigits=dot+XYTolerances_rd[i]+1;
		devString=devString.substring(0,maxDigits);
	    }
	}
	dev=Double.parseDouble(devString);
	// Index 4 means outside every cut. Otherwise the result is the first, tightest cut met. The
	// return value indexes categories.
	int status=4;
	for (int cut=0;cut<4;cut++){
	    if (Math.abs(dev)<=XYTolerances[cut][i]){
		status=cut;
		break;
	    }
	}
	return status;
    }

    /** Evaluate status to be used in Metrology status table for Z data */
    static public int getZStatus(int i, String val1){
	int status=0;
	int type=ZToleranceType[i];
	String val=val1;
	int dot=val.indexOf(".");
	switch (type){
	case 0: // >= cut
	    // The measured value is truncated to ZTolerances_rd[i] decimals before the >= test. For
	    // example, 1.2399 with 2 decimals becomes 1.23.
	    if (dot!=-1) {
		// Enforce maximum precision
		if (val.length()-dot-1 > ZTolerances_rd[i]){
		    val=val.substring(0,dot+ZTolerances_rd[i]+1);
		}
	    }
	    double value1=Double.parseDouble(val);
	    status=4;
	    for (int cut=0;cut<4;cut++){
		if (value1>=ZTolerances[cut][i]){
		    status=cut;
		    break;
		}
	    }
	    break;
	case 1: // <= cut
	    status=4;
	    for (int cut=0;cut<4;cut++){
		// Enforce maximum precision
		int decimals=ZTolerances_rd[i];
		// For parameters 12 and 13 the looser cuts use 2 decimals. val keeps any earlier
		// truncation, because it is reassigned inside the loop.
		if (cut>1 && (i==12 || i==13)){
		    // taking advantage of order of cuts here..
		    decimals=2;
		}
		dot=val.indexOf(".");
		if (dot!=-1) {
		    if (val.length()-dot-1 > decimals){
			val=val.substring(0,dot+decimals+1);
		    }
		}
		double value2=Double.parseDouble(val);
		if (value2<=ZTolerances[cut][i]){
		    status=cut;
		    break;
		}
	    }
	    break;
	case 2: // +/- cut
	    // This grades the absolute distance from the design value, truncated like the XY
	    // deviation.
	    double dev=Math.abs(ZDesignValues[i]-Double.parseDouble(val));
	    String devString=new DecimalFormat("#.#####").format(dev);
	    // Enforce precision of tolerance value
	    dot=devString.indexOf(".");
	    if (dot!=-1) {
		if (devString.length()-dot-1 > ZTolerances_rd[i]){
		    int maxDigits=dot+ZTolerances_rd[i]+1;
		    devString=devString.substring(0,maxDigits);
		}
	    }
	    dev=Double.parseDouble(devString);
	    status=4;
	    for (int cut=0;cut<4;cut++){
		if (dev<=ZTolerances[cut][i]){
		    status=cut;
		    break;
		}
	    }
	    break;
	// Qualitative types keep status 0. Callers show "n/a" for them instead of calling this method.
	case 3:
	    // qualitative data - no cuts
	    break;
	default:
	    break;
	}
	return status;
    }

    /**  Retrieve barrel module "Z" metrology data for a given test.
     *   Returns a Vector holding the error component, theta and the table of metrology rows
     */
    static public Vector getZMetrologyData(String testNo) throws Exception {
	Vector metrolVec = new Vector();
	Vector outputVec = new Vector();
	Vector titles = new Vector();
	titles.addElement("Parameter");
	titles.addElement("Data");
	titles.addElement("GOOD cut");
	titles.addElement("PASS cut");
	titles.addElement("PASS2 cut");
	titles.addElement("SPARE cut");
	titles.addElement("Category");
	
	metrolVec.addElement(titles);

        StringBuffer cmd=new StringBuffer("SELECT EVENT");
        for (int i=0;i<zMetrologyParameters.length;i++){
	    cmd.append(",");	
            // The select list uses zBarrelDBParameters, while the displayed names come from
            // zMetrologyParameters. Both arrays must line up index for index.
            cmd.append(zBarrelDBParameters[i]);
	}
        cmd.append(" FROM SCT_TSTBMSURVEYZ WHERE test_no = ?");

        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(cmd.toString());
        stmt.setString(1,testNo);

	String errorComponent="";
	String theta="";

	try {
	ResultSet rs = stmt.executeQuery();
	boolean valid=rs.next();
	while (valid){
	    String status="";
	    String event=rs.getString(1);
	    for (int i=0;i<zMetrologyParameters.length;i++){
		Vector metrol = new Vector();
		String value=rs.getString(i+2);
		// As in the XY table, the last two columns are the error component and theta, not graded
		// rows.
		if (i==zMetrologyParameters.length-2){
		    errorComponent=rs.getString(i+2);
		}
		else if (i==zMetrologyParameters.length-1){
		    theta=rs.getString(i+2);
		}
		else{
		    metrol.addElement(zMetrologyParameters[i]);
		    metrol.addElement(value);
		    // Evaluate status
		    switch (ZToleranceType[i]){
		    case 0: // >= cut
			for (int j=0;j<4;j++){
			    // The cut text shows the comparison that getZStatus applies for this tolerance
			    // type.
			    metrol.addElement(">="+Double.toString(ZTolerances[j][i]));
			}
			break;
		    case 1: // <= cut
			for (int j=0;j<4;j++){
			    metrol.addElement("<="+Double.toString(ZTolerances[j][i]));
			}
			break;
		    case 2: // +/- cut
			for (int j=0;j<4;j++){
			    metrol.addElement(Double.toString(ZDesignValues[i])+
				"+/-"+Double.toString(ZTolerances[j][i]));
			}
			break;
		    case 3: // qualitative parameters
			metrol.addElement("n/a");
			metrol.addElement("n/a");
			metrol.addElement("n/a");
			metrol.addElement("n/a");
			break;
		    default: // exceptional case:
			metrol.addElement("n/a");
			metrol.addElement("n/a");
			metrol.addElement("n/a");
			metrol.addElement("n/a");
			break;
		    }
		    if (ZToleranceType[i]==3){
			status="n/a";
		    }
		    else if (event.equals("SB")){
			// Not certain to exist - may exist only for MOD events
			if (is_SB_ZTolerance[i]){
			    // will exist - eval status
			    int statusIndex=getZStatus(i,value);
			    status=categories[statusIndex];
			}
			else{
			    status="n/a";
			}
		    }
		    else{
			// Module Z survey - must exist
			// Evaluate status
			int statusIndex=getZStatus(i,value);
			status=categories[statusIndex];
		    }
		    metrol.addElement(status);
		    metrolVec.addElement(metrol);
		}
	    }
	    valid=rs.next();
	}

	} finally { stmt.close(); }
	
	outputVec.addElement(errorComponent);
	outputVec.addElement(theta);
	outputVec.addElement(metrolVec);
	return outputVec;
    }
	
	
    /** Loop over all module data sheet uploads and remove from the input maps
     *  any serial nos for which the corresponding sign-off has already been uploaded.
     *  @param serialsToRemove a map keyed by ser_no from which serial nos with a SIGNOFF upload are removed
     *  @param finalSerialsToRemove a map keyed by ser_no from which serial nos with a FINALSIGNOFF upload are removed
     */
    static public void checkQualityUploads(Map serialsToRemove, Map finalSerialsToRemove) throws Exception {
	// get all data sheets in one go...
        StringBuffer cmd=new StringBuffer("SELECT ser_no,run_no FROM tests");
        cmd.append(" WHERE test_name='bmMOD_RData'");
	cmd.append(" ORDER BY test_date, test_no");
        // The order does not matter here, since a serial no is removed once any matching sign-off
        // row is seen.
        Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
        try {
        ResultSet rs = stmt.executeQuery(cmd.toString());

	boolean valid=rs.next();
	while (valid){
	    String ser_no=rs.getString(1);
	    String run_no=rs.getString(2);
	    // A SIGNOFF and a FINALSIGNOFF are tracked in separate maps. A serial no with both is
	    // removed from both.
	    if (run_no.equals("SIGNOFF")){
		// found data sheet - remove from input map
		serialsToRemove.remove(ser_no);
	    }
	    if (run_no.equals("FINALSIGNOFF")){
		finalSerialsToRemove.remove(ser_no);
	    }
	    valid=rs.next();
	}
	} finally { stmt.close(); }
	return;
    }

    /** 
     *  @param serial_no module serial number 
     *  @param filename  name of data file to be uploaded
     *  @param test_made_by name of user carrying out upload
     *  @param locn  institution where data was taken
     *  @param runno "SIGNOFF" or "FINALSIGNOFF"
     */
    static public String writeUploadFile(String serial_no, String filename, 
        String test_made_by, String locn, String runno) throws Exception {
        // Preference 3 is used as the output directory. The file name is serial_runno.upl, so a
        // repeat upload for the same serial and run no overwrites the earlier file.
        String datePath = PreferencesInterface.getInstance().getPreference(3);
        File theFile = new File(datePath,serial_no+"_"+runno+".upl");

        BufferedWriter fwr = new BufferedWriter(new FileWriter(theFile));

        fwr.write("%NEWTEST");
        fwr.newLine();
        fwr.write("SERIAL NUMBER : "+serial_no);
        fwr.newLine();
        fwr.write("TEST MADE BY : "+test_made_by);
        fwr.newLine();
        fwr.write("LOCATION NAME : "+locn);
        fwr.newLine();
        fwr.write("Run number : "+runno);
        fwr.newLine();
        String today=DaveUtils.getTodaysDate();
        fwr.write("TEST DATE : "+today);
        fwr.newLine();
        fwr.write("PASSED : "+"YES");
        fwr.newLine();
        fwr.write("PROBLEM : "+"NO");
        fwr.newLine();
        // This header marks the test type. It must match the bmMOD_RData test name that
        // checkQualityUploads searches for.
        fwr.write("%bmMOD_RData");
        fwr.newLine();
        fwr.write("%TEST Rawdata");
        fwr.newLine();
        fwr.write("FILENAME : "+filename);
 
        fwr.close();
        // The absolute path is returned so the caller can locate the file whatever the working
        // directory.
        return theFile.getAbsolutePath();
    }	
}
