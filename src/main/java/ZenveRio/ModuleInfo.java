package ZenveRio;

import guiUtilities.DaveUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Access Info for PPP Modules
 */
public class ModuleInfo implements SCTDBInfo, barrelMetrologyData, endcapMetrologyData {
	Statement statement;
	ResultSet resultSet;
	StringBuffer sqlStat;
	private Vector sensorList;
	private Vector asicList;
	private Vector metrologyList; //elements are Testno
	private Hashtable testDataHash;	//key=data sheet test name element=test no
	private Hashtable asicMfrHash;	//key=chipSerialNo element = mfrSerialNumber
	private Hashtable correctionHash;//key=lot no element= corr factor
	private Hashtable metrologyHash;	//key=testno element=MetrologyTest

	private Hashtable snHash;//key=moduleParts[i] object=Serial Number of that pat

	int recordCount;
	String moduleSerialNo;	//serial number of module
	String hybridSerialNo;
	int deviceType;
	boolean DEBUG = false;

	Pattern lotNoPattern;

	/**
	 * Construct all relevant data bases
	 */
	public ModuleInfo(String moduleID) {
	moduleSerialNo = moduleID;
	lotNoPattern = Pattern.compile("(Z\\d+-W\\d+).*");
	metrologyList = new Vector();
	sensorList = new Vector();
	asicList = new Vector();
	snHash = new Hashtable();
	testDataHash = new Hashtable();
	asicMfrHash = new Hashtable();
	correctionHash = new Hashtable();
	metrologyHash = new Hashtable();

	// getDeviceType must run first, because every later step branches on deviceType. For a
	// non-module, only the device type is loaded and the other lists stay empty. A database error
	// is printed, and the object keeps whatever was filled before the error.
	try {
		getDeviceType();
		if (!isModule()) {return;}
		fillSNHash();
		getDataSheetInfo();
		if (isBarrelModule()) {
			getBarrelMetrologyData(); }
		if (isForwardModule()) {
			getEndCapMetrologyData();}
	}	catch (Exception e) {
		System.err.println(e.toString());}
	}

	/**Returns serial number of given device part
	*/
	public String getSerialNo(int indx) {
	if (snHash.containsKey(moduleParts[indx])) {
		return (String)snHash.get(moduleParts[indx]);
	}
	return "Not Uploaded.";}

	/**Returns serial number of the hybrid
	*/
	public String getHybridSerialNo() {
	return hybridSerialNo;}

	/**Returns a vector of Hashtables with Serial Numbers ("SERIALNO") and
	* position ("POSITION") of Sensors
	*/
	public Vector getSensorList() {
	return sensorList;}

	/**Returns a vector of String Serial Numbers of the ASICs
	*/
	public Vector getAsicList() {
	return asicList;}

	/**Returns the number of survey tests of this module
	*/
	public int noMetrologyTests() {
	return metrologyList.size();}

	/**Returns the metrology Test Object associated with this test no
	*/
	public MetrologyTest getMetrologyTest(int indx) {
	String testNo = (String)metrologyList.elementAt(indx);
	return (MetrologyTest)metrologyHash.get(testNo);}

	/** Returns test no associated with the Data Sheet test item
	*/
	public String getDataSheetTestNo(int indx) {
	// The result is null when the data sheet has no test of this name.
	if (testDataHash.containsKey(dataSheetTestDBNames[indx])) {
		return (String)testDataHash.get(dataSheetTestDBNames[indx]);}
	else { return null; }}

	/**Returns the mfr number of this asic or null if no information
	*/
	public String getASICInfo(String id) {
	if (!asicMfrHash.containsKey(id)) {return null;}
	return (String)asicMfrHash.get(id);}

	/**Returns the calCorrr factor of this ASIC or null if not know.
	*/
	public String getASICcorrFactor(String id) {
	if (!asicMfrHash.containsKey(id)) {return null;}
	// The result is null when the chip is unknown, its mfr number has no lot prefix, or its lot
	// has no cached factor.
	String mfr = new String((String)asicMfrHash.get(id));
	Matcher lotNoMatcher = lotNoPattern.matcher(mfr);
	if (lotNoMatcher.matches()) {
		// The lot number is the leading "Z<digits>-W<digits>" part of the mfr number. Any suffix
		// is ignored. The whole string must match, so a mfr number that does not start with this
		// form gives null.
		String lotNo = mfr.substring(lotNoMatcher.start(1), lotNoMatcher.end(1));
		if (correctionHash.containsKey(lotNo)) {
		return (String)correctionHash.get(lotNo);} }
	return null;}

	/**Fill in snHash with appropriate information
	*/
	private void fillSNHash() {
	// The module itself is always at moduleParts[0]. The other parts are added only when their
	// serial is found, and getSerialNo reports "Not Uploaded." for the rest.
	snHash.put(moduleParts[0], moduleSerialNo); //module part
	try {
		hybridSerialNo = getHybridSN(moduleSerialNo);
		switch (deviceType) {
		// Forward modules take sensors directly from the module assembly. Barrel and other types
		// take them from the sensor baseboard.
		case 1:	//fmModule
			sensorList = getSensorList(moduleSerialNo);
			if (hybridSerialNo != null) {
			getChipInfo(hybridSerialNo);
			snHash.put(moduleParts[1], hybridSerialNo); }
			break;
		default:		//bmModule & vaguely  unknown
			if (hybridSerialNo != null) {
			snHash.put(moduleParts[1], hybridSerialNo);
			// The heat sink serial is the module serial with character 7 (0-based) replaced by
			// "7". This needs a serial of at least 8 characters, or substring throws and the rest
			// of fillSNHash is skipped. For example, "ABCDEFG1XY" becomes "ABCDEFG7XY".
			snHash.put(moduleParts[2], moduleSerialNo.substring(0,7)+"7"+moduleSerialNo.substring(8));//heat sink
			getChipInfo(hybridSerialNo); }
			String sensorBoardSerialNo = getSensorBaseboardSN(moduleSerialNo);
			// With no baseboard, the sensor list stays empty and the board and elevator entries
			// are not added.
			if (sensorBoardSerialNo == null) {break;}
			sensorList = getSensorList(sensorBoardSerialNo);
			snHash.put(moduleParts[3], sensorBoardSerialNo); //senser board
			// The elevator serial is the sensor-board serial with character 7 replaced by "8". It
			// has the same length rule.
			snHash.put(moduleParts[4], sensorBoardSerialNo.substring(0,7)+"8"+sensorBoardSerialNo.substring(8) ); //elevator


		}}
	catch (Exception e) {
		System.err.println(e.toString());
	}}

	/**sets deviceType=0 if ctype=bmModule; sets deviceType=1 if ctype=*fmModule*
	* sets deviceType=-1 otherwise.
	* Throws an exception if there is a database error
	*/
	public void getDeviceType() throws Exception {
	sqlStat = new StringBuffer("SELECT ctype from ITEMS WHERE ser_no=?");
	PreparedStatement query = SCTDBInterface.getInstance().connection.prepareStatement(sqlStat.toString());
	query.setString(1, moduleSerialNo);
	statement = query;
	if (DEBUG) {System.out.println(sqlStat.toString());}
	resultSet = query.executeQuery();
	deviceType = -1;
	String ctype = null;
	boolean result = resultSet.next();
	// Only the last row's ctype is kept if several items share this serial number.
	while (result) {
		ctype = resultSet.getString(1);
		result = resultSet.next();
	}

	statement.close();
	if (ctype == null) {return;}
	// matches() tests the whole string: "bmModule" must be exact, while "fmModule" may appear
	// anywhere. Every other type leaves deviceType at -1.
	if (ctype.matches("bmModule")) {deviceType = 0;}
	else if (ctype.matches(".*fmModule.*")) {deviceType = 1;}}

	/**Returns true if deviceType >= 0
	*/
	public boolean isModule(){
	return deviceType >= 0;}

	/**
	* Returns true if deviceType=0
	*/
	public boolean isBarrelModule() {
	return deviceType == 0;}

	/**Returns true if deviceType=1
	*/
	public boolean isForwardModule() {
	return deviceType == 1;}

	/**Returns serial number of the hybrid associated with this assemblySerialNo
	*/
	public String getHybridSN(String assemblySerialNo) throws Exception {
	sqlStat = new StringBuffer("SELECT ");
	sqlStat.append("ser_no, posn from ASSM_ITEMS WHERE assm_ser_no=? AND (ctype LIKE 'fhHybrid%' OR ctype LIKE 'bmHASIC') ORDER BY posn");
	PreparedStatement query = SCTDBInterface.getInstance().connection.prepareStatement(sqlStat.toString());
	query.setString(1, assemblySerialNo);
	statement = query;
	if (DEBUG) {System.out.println(sqlStat.toString());}
	resultSet = query.executeQuery();
	recordCount = 0;
	String serialNo = null;
	boolean result = resultSet.next();
	// Rows come in posn order and each overwrites serialNo, so the hybrid at the highest position
	// is returned. If there is no row, the result is null.
	while (result) {
		serialNo = resultSet.getString(1);
		result = resultSet.next();
	}
	statement.close();
	return serialNo;}

	/**Returns serial number of the sensorBase associated with this assemblySerialNo
	*/
	public String getSensorBaseboardSN(String assemblySerialNo) throws Exception {
	sqlStat = new StringBuffer("SELECT ");
	sqlStat.append("ser_no, posn from ASSM_ITEMS WHERE assm_ser_no=? AND ctype LIKE 'bmSB' ORDER BY posn");
	PreparedStatement query = SCTDBInterface.getInstance().connection.prepareStatement(sqlStat.toString());
	query.setString(1, assemblySerialNo);
	statement = query;
	if (DEBUG) {System.out.println(sqlStat.toString());}
	resultSet = query.executeQuery();
	recordCount = 0;
	String serialNo = null;
	boolean result = resultSet.next();
	// As with the hybrid, the board at the highest posn wins, and null means none is assembled.
	while (result) {
		serialNo = resultSet.getString(1);
		result = resultSet.next();
	}
	statement.close();
	return serialNo;}

	/**Returns a vector of sensor serial numbers assembled to this assembly sn
	* @param assemblySerialNo	serial number of the assembly
	* @return	empty vector if no assembly information
	*/
	public Vector getSensorList(String assemblySerialNo) throws Exception {
	Vector list = new Vector();
	sqlStat = new StringBuffer("SELECT ");
	sqlStat.append("ser_no, posn from ASSM_ITEMS WHERE assm_ser_no=? AND ctype LIKE '%SiDetector%' ORDER BY posn");
	PreparedStatement query = SCTDBInterface.getInstance().connection.prepareStatement(sqlStat.toString());
	query.setString(1, assemblySerialNo);
	statement = query;
	if (DEBUG) {System.out.println(sqlStat.toString());}
	resultSet = query.executeQuery();
	recordCount = 0;
	boolean result = resultSet.next();
	while (result) {
		Hashtable h = new Hashtable();
		h.put("SERIALNO", resultSet.getString(1));
		h.put("POSITION", resultSet.getString(2));
		list.addElement(h);
		result = resultSet.next();
	}
	statement.close();
	return list;}

	/**Fill asicMrfHash with data on all the chips associated with some hybrid
	* Also fill correctionHash with all correction factors as well.
	* @param hybridSerialNo	serial number of the hybrid
	*/
	public void getChipInfo(String hybridSerialNo) throws Exception {
	Hashtable positionToLot = new Hashtable();	//key=position element=lotno
	sqlStat=new StringBuffer("SELECT ");
	sqlStat.append("ASSM_ITEMS.ser_no,ASSM_ITEMS.posn,items.mfr_ser_no from ASSM_ITEMS,items WHERE assm_ser_no=?");
	sqlStat.append(" AND items.ser_no=assm_items.ser_no AND assm_items.ctype = 'chABCD3T'");
	sqlStat.append(" ORDER BY ASSM_ITEMS.posn");

	if (DEBUG) { System.out.println(sqlStat.toString());}
	PreparedStatement query = SCTDBInterface.getInstance().connection.prepareStatement(sqlStat.toString());
	query.setString(1, hybridSerialNo);
	statement = query;
	try {
	resultSet = query.executeQuery();
	int count = 0;
	boolean result = resultSet.next();
	Matcher lotNoMatcher;
	while (result) {
		String serNo = resultSet.getString(1);
		String locn = resultSet.getString(2);
		String mfrNo = resultSet.getString(3);
		//fill chip; a chip without mfr number is listed with no mfr information
		if (mfrNo != null) {asicMfrHash.put(serNo, mfrNo);}
		lotNoMatcher = lotNoPattern.matcher(mfrNo == null ? "" : mfrNo);
		//put chip in asicList
		asicList.addElement(serNo);
		//fill positionToLot
		int pos = Integer.parseInt(locn);
		// Positions are shifted to 0-based and padded to two digits. For example, posn "1" becomes
		// key "00" and "12" becomes "11".
		pos--;
		String posStr = Integer.toString(pos);
		if (lotNoMatcher.matches()) {
			String lotNo = mfrNo.substring(lotNoMatcher.start(1), lotNoMatcher.end(1));
			if (posStr.length() < 2) { posStr="0"+posStr;}
			positionToLot.put(posStr, lotNo); }
		count++;
		result = resultSet.next(); }
	} finally { statement.close(); }
	//create correction factors for all lots for hybrid
	if (positionToLot.size() != 12) {
		System.out.println("No asic assembly data for hybrid "+hybridSerialNo);
		return;}
	int numSuccess = 0;
	Enumeration keys = positionToLot.keys();
	while (keys.hasMoreElements()) {
		String pos = (String)keys.nextElement();
		String lotno = (String)positionToLot.get(pos);//lotno
		if (!correctionHash.containsKey(lotno)) { //create correction contants
		String corrFactor = WaferUtilities.getCalCorrFactor(lotno);
		// An empty factor is not cached, so a later lot with the same number asks WaferUtilities
		// again.
		if (!corrFactor.equals("")) {
			correctionHash.put(lotno, corrFactor);}}
		//use correction to calibrate position
			if (correctionHash.containsKey(lotno)) {
			String corrStr = (String)correctionHash.get(lotno);
			// The lot number is overwritten with its correction factor. positionToLot is local, so
			// this mapping is dropped when the method returns; only correctionHash keeps the
			// factors.
			positionToLot.put(pos, corrStr);
			numSuccess++;}}
	// This assumes 12 positions, which holds here because of the size check above.
	int noUnCalibrated = 12 - numSuccess;
	if (noUnCalibrated > 0)
		System.out.println("WARNING: CalCorr factors not found for "+noUnCalibrated+" chips");}

	/**Put all test no's of data sheet in testDataHash
	*/
	public void getDataSheetInfo() {
	String dsbSerialNo = null;
	//get the sensor board
	if (snHash.containsKey(moduleParts[3])) {
		dsbSerialNo = (String)snHash.get(moduleParts[3]); }
	try {
		// The returned table replaces testDataHash. If an error occurs, the empty table from the
		// constructor is kept.
		testDataHash = BarrelUtilities.getDataSheetStatus(moduleSerialNo, dsbSerialNo);}
	catch (Exception e) {
		System.err.println(e.toString()); }}

	/**Load all Barrel survey tests performed on this module from the database
	*/
	public void getBarrelMetrologyData() throws Exception {
	SCTDBInterface dbInterface = SCTDBInterface.getInstance();

	//*******get XY Data
	StringBuffer sqlStmt = new StringBuffer("SELECT tests.test_no,tests.LOCN_NAME,tests.test_date,SCT_TSTBMSURVEYXY.event,tests.pass,tests.problem");
	for (int i = 0; i < xyMetrologyParameters.length - 2; i++) {
		sqlStmt.append(","+xyMetrologyParameters[i]);}
	sqlStmt.append(" FROM tests,SCT_TSTBMSURVEYXY WHERE tests.ser_no =? AND SCT_TSTBMSURVEYXY.test_no=tests.test_no");
	sqlStmt.append(" ORDER BY tests.test_date,tests.test_no");
	if (DEBUG) {System.out.println(sqlStmt.toString());}

	PreparedStatement query = dbInterface.connection.prepareStatement(sqlStmt.toString());
	query.setString(1, moduleSerialNo);
	statement = query;
	try {
	resultSet = query.executeQuery();
	boolean result = resultSet.next();

	while (result) {
		String testNo = resultSet.getString(1);
		String location = resultSet.getString(2);
		String testDate = DaveUtils.extractDate( resultSet.getString(3) );
		String event = resultSet.getString(4);
		resultSet.getString(5);
		resultSet.getString(6);
		int len = 0;
		// An "SB" event reads exactly 13 status columns, whatever the length of
		// xyMetrologyParameters. Other events read length-2 columns, so the last two parameters
		// are skipped. The cooling check below reads statusArr[12], so a non-SB row needs at least
		// 13 parameters after the skip.
		if (event.equals("SB")) { len = 13;}
		else {len = xyMetrologyParameters.length - 2;}//do not enter sb_t_cool or sb_b_cool
		int [] statusArr = new int[len];
		for (int j = 0; j < statusArr.length; j++) {
			// Status columns start at result column 7, after the six fixed columns named in the
			// SELECT. So parameter j is column 7+j.
			String result2 = resultSet.getString(7+j);
			statusArr[j] = BarrelUtilities.getXYStatus(j, result2);}
			//check for sb_cool
		int indx = 0;
		// Both cooling entries (indices 7 and 12) at 2 or more: the higher one wins, and when they
		// are equal the result is raised to 4. For example, 3 and 2 give 3, while 2 and 2 give 4.
		// The loop below can only raise this value.
		if (statusArr[7] >= 2 && statusArr[12] >= 2) {
			if (statusArr[7] > statusArr[12]) {indx = statusArr[7];}
			else if (statusArr[7] < statusArr[12]) { indx = statusArr[12];}
			else { indx = 4;}}
		for (int j = 0; j < statusArr.length; j++) {
			if (statusArr[j] > indx) {indx = statusArr[j];}}
		String color = null;
		switch (indx) {
		default:
			color="green";	break;
		case 1: case 2:
			color = "purple";	break;
		case 3:case 4:
			color = "red";	break;}
		// indx is both the colour key and the index into categories. Values above 4 fall to the
		// default and show green.
		MetrologyTest record = new MetrologyTest(testNo, location, testDate, event, "XY", "<font color="+color+">"+categories[indx]+"</font>");
		metrologyHash.put(testNo, record);
		metrologyList.addElement(testNo);
		result = resultSet.next();}
	} finally { statement.close(); }
	//*******get Z Data
	sqlStmt = new StringBuffer("SELECT tests.test_no,tests.LOCN_NAME,tests.test_date,SCT_TSTBMSURVEYZ.event,tests.pass,tests.problem");
	for (int i = 0; i < zBarrelDBParameters.length - 2; i++) {
		sqlStmt.append(","+zBarrelDBParameters[i]);}
	sqlStmt.append(" FROM tests,SCT_TSTBMSURVEYZ WHERE tests.ser_no =? AND SCT_TSTBMSURVEYZ.test_no=tests.test_no");
	sqlStmt.append(" ORDER BY tests.test_date,tests.test_no");
	if (DEBUG) {System.out.println(sqlStmt.toString());}

	query = SCTDBInterface.getInstance().connection.prepareStatement(sqlStmt.toString());
	query.setString(1, moduleSerialNo);
	statement = query;
	try {
	resultSet = query.executeQuery();
	boolean result = resultSet.next();

	while (result) {
		String testNo = resultSet.getString(1);
		String location = resultSet.getString(2);
		String testDate = DaveUtils.extractDate( resultSet.getString(3) );
		String event = resultSet.getString(4);
		resultSet.getString(5);
		resultSet.getString(6);
		int [] statusArr = new int[zMetrologyParameters.length - 2];
		for (int i = 0; i < statusArr.length; i++) {
			String result2 = resultSet.getString(7+i);
			statusArr[i] = BarrelUtilities.getZStatus(i, result2);}
		int indx = 0;
		for (int i = 0; i < statusArr.length; i++) {
			if (statusArr[i] > indx) {indx = statusArr[i];}}
		String color = null;
		switch (indx) {
		default:
			color="green";	break;
		case 1: case 2:
			color = "purple";	break;
		case 3:case 4:
			color = "red";	break;}
		MetrologyTest record = new MetrologyTest(testNo, location, testDate, event, "Z", "<font color="+color+">"+categories[indx]+"</font>");

		metrologyHash.put(testNo, record);
		// Z tests are appended after all XY tests. So metrologyList is chronological within each
		// survey type, not across both.
		metrologyList.addElement(testNo);	//in chronological order
		result = resultSet.next();}
	} finally { statement.close(); }
	}

	/**Load all Endcap survey tests performed on this module from the database
	*/
	public void getEndCapMetrologyData() throws Exception {
	SCTDBInterface dbInterface = SCTDBInterface.getInstance();

	//*******get XY Data
	StringBuffer sqlStmt = new StringBuffer("SELECT tests.test_no,tests.LOCN_NAME,tests.test_date,tests.pass,tests.problem");
	sqlStmt.append(" FROM tests,TSTMODXY WHERE tests.ser_no =? AND TSTMODXY.test_no=tests.test_no");
	sqlStmt.append(" ORDER BY tests.test_date,tests.test_no");
	if (DEBUG) {System.out.println(sqlStmt.toString());}

	PreparedStatement query = dbInterface.connection.prepareStatement(sqlStmt.toString());
	query.setString(1, moduleSerialNo);
	statement = query;
	resultSet = query.executeQuery();
	boolean result = resultSet.next();

	while (result) {
		String testNo = resultSet.getString(1);
		String location = resultSet.getString(2);
		String testDate = DaveUtils.extractDate( resultSet.getString(3) );
		String passed = resultSet.getString(4);
		String problem = resultSet.getString(5);

		// Status is 2 when pass is "NO", and 0 only when it passed with problem "NO". Any other
		// case gives 1. A null pass or problem value throws here.
		int indx = 1;
		if (passed.equals("NO")) { indx = 2; }
		else if (problem.equals("NO")) { indx = 0;}//OK

		String color = null;
		switch (indx) {
		case 0:
			color="green";	break;
		case 2:
			color = "red";	break;
		case 1:
			color = "purple";
		}
		MetrologyTest record = new MetrologyTest(testNo, location, testDate, "n/a", "XY", "<font color="+color+">"+endCapStatus[indx]+"</font>");

		metrologyHash.put(testNo, record);
		// metrologyHash is keyed by test number, so a number repeated across XY and Z keeps only
		// the later record. It is still listed twice.
		metrologyList.addElement(testNo);	//in chronological order
		result = resultSet.next();}
	statement.close();
	//*******get Z Data
	sqlStmt = new StringBuffer("SELECT tests.test_no,tests.LOCN_NAME,tests.test_date,tests.pass,tests.problem");
	sqlStmt.append(" FROM tests,TSTMODZ WHERE tests.ser_no =? AND TSTMODZ.test_no=tests.test_no");
	sqlStmt.append(" ORDER BY tests.test_date,tests.test_no");
	if (DEBUG) {System.out.println(sqlStmt.toString());}

	query = SCTDBInterface.getInstance().connection.prepareStatement(sqlStmt.toString());
	query.setString(1, moduleSerialNo);
	statement = query;
	resultSet = query.executeQuery();
	result = resultSet.next();

	while (result) {
		String testNo = resultSet.getString(1);
		String location = resultSet.getString(2);
		String testDate = DaveUtils.extractDate( resultSet.getString(3) );
		String passed = resultSet.getString(4);
		String problem = resultSet.getString(5);

		int indx = 1;
		if (passed.equals("NO")) { indx = 2; }
		else if (problem.equals("NO")) { indx = 0;}//OK

		String color = null;
		switch (indx) {
		case 0:
			color="green";	break;
		case 2:
			color = "red";	break;
		case 1:
			color = "purple";
		}
		MetrologyTest record = new MetrologyTest(testNo, location, testDate, "n/a", "Z", "<font color="+color+">"+endCapStatus[indx]+"</font>");

		metrologyHash.put(testNo, record);
		metrologyList.addElement(testNo);	//in chronological order
		result = resultSet.next();}
	statement.close();
	}}
