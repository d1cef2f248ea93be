/*
 * Builds HTML fragments and full pages for production test reports. It runs JDBC queries on the
 * connection held by the SCTDBInterface singleton and turns the rows into tables. Most public
 * methods follow one pattern: prepare a statement, walk the result set, write a table header on
 * the first row, write a fallback message when nothing was found, then close the statement.
 * Test-name lookups share two lazily filled static hashtables keyed by database test name.
 * getModuleReport stitches several of the table builders into one page and emits links whose ref
 * values, such as serial__location__date__temperature keys, are parsed by
 * getHTMLModuleSummaryData. The sensor methods take a Vector of serial numbers, bind them to a
 * generated IN list of placeholders, and cut the WHERE clause out of their own query text to look
 * up comments and images for the same tests.
 */
package ZenveRio;

import Preferences.PreferencesInterface;

import guiUtilities.DaveUtils;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
   HTML report generation from the SCT production database.

 */

public class HTMLReportUtilities implements SCTDBInfo {

    /**
       Switch DEBUG on and off.
    */

    public static boolean DEBUG = false;

    /**
     * Maps each database test name to its display name, taken from the parallel
     * sctdaqNormalTestNames array. It stays null until fillHashes runs, so any method that reads
     * it must call fillHashes first.
     */
    private static Hashtable sctdaqTestNameHash = null;
    /**
     * Maps each database test name to its Integer position in sctdaqDBTestNames. That position is
     * the test number getHTMLTestInfo reports and the value placed in the summary page's Test
     * Report links. getSCTDAQHTMLTestData indexes sctdaqDBTableNames with a value of the same
     * kind.
     */
    private static Hashtable sctdaqTestNumberHash = null;

    /**
     * Fills both lookups once; after that, every call returns at once because the name table is no
     * longer null. The two name arrays come from SCTDBInfo and are read in parallel by index, so
     * sctdaqNormalTestNames needs at least as many entries as sctdaqDBTestNames. If a database
     * name repeats, the entry for its last index wins in both tables.
     */
    private static void fillHashes(){
	if (sctdaqTestNameHash != null) return;
	sctdaqTestNameHash = new Hashtable();
	sctdaqTestNumberHash = new Hashtable();
	for (int i=0; i<sctdaqDBTestNames.length; i++){
	    sctdaqTestNameHash.put(sctdaqDBTestNames[i],
			       sctdaqNormalTestNames[i]);
	    sctdaqTestNumberHash.put(sctdaqDBTestNames[i],
				     new Integer(i));
	}
    }

    /**
     * Prepares one of the summary queries. Index 1 gets the module serial, trimmed and converted
     * to BigDecimal, so a serial that is not numeric throws NumberFormatException before any query
     * runs. Indexes 2 and 3 are bound only when both location and date are given, which matches
     * getHTMLModuleSummaryData adding its two extra placeholders under the same condition. The
     * query may hold no other placeholders.
     */
    private static PreparedStatement prepareSummaryStatement(Connection connection,
							     String query,
							     String serNo,
							     String locn,
							     String date) throws Exception {
	PreparedStatement statement = connection.prepareStatement(query);
	statement.setBigDecimal(1, new BigDecimal(serNo.trim()));
	if (locn!=null && date!=null){
	    statement.setString(2, locn);
	    statement.setString(3, date);
	}
	return statement;
    }

    /**
     * Binds each element of serNos as a string, in vector order, to placeholders 1 to n. Callers
     * build the matching IN list of question marks from the same vector. That list always starts
     * with one mark, so an empty vector leaves a placeholder unbound; callers must pass at least
     * one serial number. Elements must be Strings, or the cast fails.
     */
    private static PreparedStatement prepareSerialStatement(Connection connection,
							    String query,
							    Vector serNos) throws Exception {
	PreparedStatement statement = connection.prepareStatement(query);
	for (int i=0; i<serNos.size(); i++) {
	    statement.setString(i+1, (String)serNos.elementAt(i));
	}
	return statement;
    }
     

    /**
       <code>getHTMLTestInfo
       </code>
       Retrieve test information from the database
       @param testNo <code>String</code> test number
    */

    public static SctDaqTestInfo getHTMLTestInfo(String testNo) throws Exception{

	// Stays null when no row matches the test number. When several rows match, the last one wins,
	// because each pass of the loop replaces the object.
	SctDaqTestInfo dtInfo = null;
	// The row loop reads both lookup tables, so they must be filled before the query runs.
	fillHashes();

	StringBuffer queryStringBuffer = new StringBuffer();
	
	// Make main part of query
	queryStringBuffer.append
	    ("SELECT test_name,ser_no,test_date,locn_name FROM tests");
	queryStringBuffer.append(" WHERE test_no=?");
	
	// Execute the query
	
	Connection connection = 
	    SCTDBInterface.getInstance().connection;

	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, testNo);

	if (DEBUG) System.out.println(queryStringBuffer.toString());
	
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	
	
	while (rowFlag) {
	    rowNumber++;
	    
	    // Fill in the items from the row
	    String testName = rs.getString(1);
	    String testNameText = testName;
	    int testNumber = -1;
	    // A database name missing from the lookup keeps its raw text as the display name and keeps
	    // test number -1. getSCTDAQHTMLTestData treats -1 as an unknown test type.
	    if ( sctdaqTestNameHash.containsKey(testName)){
		testNameText = (String)sctdaqTestNameHash.get(testName);
		testNumber = ((Integer)sctdaqTestNumberHash.get(testName)).intValue();
	    }
		
	    // Arguments follow the SELECT order: serial number, resolved display name, test_date
	    // passed through DaveUtils.extractDate, location name, then the index from the number
	    // lookup.
	    dtInfo = new SctDaqTestInfo(rs.getString(2),
					testNameText,
					DaveUtils.extractDate(rs.getString(3)),
					rs.getString(4),
					testNumber);
	    
	    rowFlag = rs.next();
	}

	
	statement.close();
	
	return dtInfo;
    }



    // Make the Comments Table
    public static String getHTMLCommentsTable(String testNo) 
	throws Exception {

	// Builds a Comments heading, then writes each CMNT_TEXT row as stored, each ending in a line
	// break. No table is opened, so the fallback text follows the heading directly.
	StringBuffer htmlStringBuffer = new StringBuffer();
	htmlStringBuffer.append("<h3>Comments</h3>\n");

	StringBuffer queryStringBuffer = new StringBuffer();
	// get the comments
	queryStringBuffer.append("SELECT CMNT_TEXT FROM TEST_CMNTS WHERE TEST_NO=?");
	
	// Execute query
	Connection connection = 
	    SCTDBInterface.getInstance().connection;
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, testNo);

	if (DEBUG) System.out.println(queryStringBuffer.toString());
	
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	// nmbr counts the fetched rows and alone decides whether the No comments found fallback is
	// written. rowNumber counts the same rows.
	int nmbr = 0;
	
	while (rowFlag) {
	    rowNumber++;
	    String cmnt = rs.getString(1);
	    nmbr++;
            htmlStringBuffer.append(cmnt+"<br>\n");
	    rowFlag = rs.next();
	}

	statement.close();	
	if (nmbr==0) htmlStringBuffer.append("No comments found\n");
	return htmlStringBuffer.toString();
    }




    // Make table of links to plots
    public static String getHTMLPlotTable(String testNo) 
	throws Exception {

	// Keeps only tests whose name starts with Hyb or equals DetModIV; LIKE without a wildcard
	// matches the whole value. getHTMLModuleSummaryData opens its shared filter with the same two
	// conditions, so the plots it shows match the ones listed here.
	String suffix = " AND (tests.TEST_name LIKE 'Hyb%' OR tests.TEST_name LIKE 'DetModIV')";
	
	StringBuffer htmlStringBuffer = new StringBuffer();
	htmlStringBuffer.append("<h3>Plots</h3>\n");

	StringBuffer queryStringBuffer = new StringBuffer();

	// Form query
	queryStringBuffer.append
	    ("SELECT tests.ser_no,tests.test_no,web_links.web_link_desc,web_links.url FROM tests,web_links");
	// Joins each web link to its test. The single placeholder is the test number, bound as a
	// string below.
	queryStringBuffer.append(" WHERE tests.test_no=web_links.test_no AND tests.test_no=?");
	queryStringBuffer.append(suffix);

	// Execute query
	Connection connection = 
	    SCTDBInterface.getInstance().connection;
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, testNo);

	if (DEBUG) System.out.println(queryStringBuffer.toString());
	
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	
	Hashtable plotTypes = new Hashtable();

	// Process rows
	while (rowFlag) {

	    // Get row data
	    String serNo = rs.getString(1);
	    String testNo1 = rs.getString(2);
	    String title = rs.getString(3);
	    String url = rs.getString(4);

	    // Checked before any module parameter is appended, because the appended text would change
	    // how the url ends. A file link ending in .ps therefore keeps its postscript treatment
	    // even after &module=... is added.
	    boolean isPostscript = (url.endsWith(".ps") || url.endsWith(".ps.gz"));

	    // Add the module serial number to getfile links
	    if (url.indexOf("http://files.example/atlassct/cgibin/getfile.pl?file=")!=-1){
		url = url + "&module="+serNo;
	    }

	    // Make the table header if first row
	    if (rowNumber==0) {

		// rowNumber is incremented only after this check, so it is 0 for the first row alone. The
		// table opening, the two col elements and the Title/Link header are written exactly once.
		htmlStringBuffer.
		    append("<table cellspacing=5 border=1>\n");
		
		for (int col=0; col<2; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}
		htmlStringBuffer.
		    append("<tr><td valign=top align=left><b>Title</b></td><td valign=top align=left><b>Link</b></td></tr>\n");
	    }

	    rowNumber++;

	    // Append a row to the table (postscript goes through the viewer link)
	    String href = url;
	    // Postscript files are linked through a Type6&ref= reference to the url, while the visible
	    // link text stays the plain url. Other urls are linked as they are.
	    if (isPostscript) {
		href="Type6&ref="+url;
	    }
	    htmlStringBuffer.
		append("<tr><td valign=top align=left>"+title+"</td><td valign=top align=left><a href="+href+">"+url+"</a></td></tr>\n");

	    // Read next row
	    rowFlag = rs.next();
	}

	statement.close();
	
	// Deal with case of no rows
	if (rowNumber==0) {
	    
	    // With no rows, no table was opened, so only the message is written; otherwise the table
	    // opened on the first row is closed here.
	    htmlStringBuffer.append("No Plots available.\n");
	}
	else {
	    
	    // Else finish off table
	    htmlStringBuffer.append("</table>\n");
	}
	
	return htmlStringBuffer.toString();


    }



    /**
       <code>getHTMLDCSTable
       </code>
       Retrieve HTML-formatted DCS information from the database
       @param testNo <code>String</code> test number
    */
    
    public static String getHTMLDCSTable(String testNo) 
	throws Exception {
	
	// Renders the SCT_TSTDCSINFO rows of one test as a nine-column table whose header order
	// matches the SELECT list, from T0 through TIME_POWERED.
	StringBuffer htmlStringBuffer = new StringBuffer();
	htmlStringBuffer.append("<h3>DCS Information</h3>\n");
	
	StringBuffer queryStringBuffer = new StringBuffer();
	// Make main part of query
	queryStringBuffer.append("SELECT T0,T1,VDET,IDET,VCC,ICC,VDD,IDD,TIME_POWERED FROM SCT_TSTDCSINFO WHERE TEST_NO=?");
    
	// Execute query
	Connection connection = 
	    SCTDBInterface.getInstance().connection;
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, testNo);

	if (DEBUG) System.out.println(queryStringBuffer.toString());
	
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	// nmbr decides both the one-time header and the fallback. rowNumber counts the same rows.
	int nmbr = 0;
	
	// Process rows
	while (rowFlag) {
	
	    rowNumber++;
	    
	    // Make the table header if first row
	    if (nmbr==0) {

		htmlStringBuffer.
		    append("<table cellspacing=5 border=1>\n");
		
		for (int col=0; col<9; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}
		htmlStringBuffer.
		    append("<tr><td><b>T0</b></td><td><b>T1</b></td><td><b>Vdet</b></td><td><b>Idet</b></td><td><b>Vcc</b></td><td><b>Icc</b></td><td><b>Vdd</b></td><td><b>Idd</b></td><td><b>Time Powered</b></td></tr>\n");
	    }
	    nmbr++;

	    htmlStringBuffer.
		        append("<tr>");

	    // Columns are read by JDBC index col+1, so index 1 is T0 and index 9 is TIME_POWERED. A
	    // SQL NULL comes back from getString as null and prints as the text null.
	    for (int col=0; col<9; col++) {
		
		String dataString = rs.getString(col+1);
		
		// Append a column to the row
		htmlStringBuffer.
		    append("<td>"+dataString+"</td>");
	    }
		
	    htmlStringBuffer.
		append("</tr>\n");
	    
	    // Read next row
	    rowFlag = rs.next();
	}

	// Deal with case of no rows
	if (nmbr==0) {
	    
	    // The fallback and the closing tag depend on nmbr, so a table opens and closes only when
	    // at least one row arrived.
	    htmlStringBuffer.append("<p>No DCS information available\n");
	}
	else {
	    
	    // Else finish off table
	    htmlStringBuffer.append("</table>\n");
	}
	
	// The statement is closed after the HTML is built. Under JDBC, closing a statement also closes
	// its open result set.
	statement.close();
	
	return htmlStringBuffer.toString();
    }
    /**
       <code>getHTMLDAQTable
       </code>
       Retrieve HTML-formatted DAQ information from the database
       @param testNo <code>String</code> test number
    */
    
    public static String getHTMLDAQTable(String testNo) 
	throws Exception {
	
	// Renders the SCT_TSTDAQINFO rows of one test as four columns: host, version, DUT and test
	// time, in SELECT order.
	StringBuffer htmlStringBuffer = new StringBuffer();
	htmlStringBuffer.append("<h3>DAQ Information</h3>\n");
	
	StringBuffer queryStringBuffer = new StringBuffer();
	// Make main part of query
	queryStringBuffer.append("SELECT HOST,VERSION,DUT,TEST_TIME FROM SCT_TSTDAQINFO WHERE TEST_NO=?");
    
	// Execute query
	Connection connection = 
	    SCTDBInterface.getInstance().connection;
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, testNo);

	if (DEBUG) System.out.println(queryStringBuffer.toString());
	
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	int nmbr = 0;
	
	// Process rows
	while (rowFlag) {
	
	    rowNumber++;
	    
	    // Make the table header if first row
	    if (nmbr==0) {

		htmlStringBuffer.
		    append("<table cellspacing=5 border=1>\n");
		
		for (int col=0; col<4; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}
		htmlStringBuffer.
		    append("<tr><td valign=top align=left><b>Host</b></td><td valign=top align=left><b>DAQ Version</b></td><td valign=top align=left><b>DeviceType</b></td><td valign=top align=left><b>Time</b></td></tr>\n");
	    }
	    nmbr++;

	    htmlStringBuffer.
		        append("<tr>");

	    // JDBC indexes 1 to 4 follow the SELECT list, so the cells line up with the Host, DAQ
	    // Version, DeviceType and Time header.
	    for (int col=0; col<4; col++) {
		
		String dataString = rs.getString(col+1);
		
		// Append a column to the row
		htmlStringBuffer.
		    append("<td valign=top align=left>"+dataString+"</td>");
	    }
		
	    htmlStringBuffer.
		append("</tr>\n");
	    
	    // Read next row
	    rowFlag = rs.next();
	}

	// Deal with case of no rows
	if (nmbr==0) {
	    
	    htmlStringBuffer.append("No DAQ information available\n");
	}
	else {
	    
	    // Else finish off table
	    htmlStringBuffer.append("</table>\n");
	}
	
	statement.close();
	
	return htmlStringBuffer.toString();
    }
    /**
       <code>getHTMLScanTable
       </code>
       Retrieve HTML-formatted scan information from the database
       @param testNo <code>String</code> test number
    */
    
    public static String getHTMLScanTable(String testNo) 
	throws Exception {

	// Holds the POINT_n values of the current row. The array is reused across rows; each row
	// overwrites all sixteen entries before any of them is printed.
	String[] points = new String[16];
	
	StringBuffer htmlStringBuffer = new StringBuffer();
	htmlStringBuffer.append("<h3>Scan Information</h3>\n");
	
	StringBuffer queryStringBuffer = new StringBuffer();
	// Make main part of query
	queryStringBuffer.append("SELECT POINT_TYPE,N_POINTS");
	// Appends POINT_0 through POINT_15, so the point values sit in JDBC columns 3 to 18, after
	// POINT_TYPE and N_POINTS.
	for (int i=0; i<16; i++){
	    queryStringBuffer.append(",POINT_"+i);
	}
	queryStringBuffer.append(" FROM SCT_TSTSCANINFO WHERE TEST_NO=?");
    
	// Execute query
	Connection connection = 
	    SCTDBInterface.getInstance().connection;
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, testNo);

	if (DEBUG) System.out.println(queryStringBuffer.toString());
	
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	int nmbr = 0;
	
	// Process rows
	while (rowFlag) {
	
	    rowNumber++;
	    String pointTypeString = rs.getString(1);
	    String nPointsString = rs.getString(2);
	    // N_POINTS decides how many of the sixteen values are shown. It must parse as an integer,
	    // and it must not exceed 16, since points is indexed up to nPoints-1.
	    int nPoints = Integer.parseInt(nPointsString);
	    for (int i=0; i<16; i++){
		String pt = rs.getString(i+3);
		points[i] = pt;
	    }
	    
	    // Make the table header if first row
	    if (nmbr==0) {

		htmlStringBuffer.
		    append("<table cellspacing=5 border=1>\n");
		
		// The number of col elements comes from the first row's nPoints only. A five-point scan
		// gives 2+5=7 columns, and later rows do not change it.
		for (int col=0; col<2+nPoints; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}
		htmlStringBuffer.
		    append("<tr><td valign=top align=left><b>Type</b></td><td valign=top align=left><b># Points</b></td><td valign=top align=left><b>Values</b></td></tr>\n");
	    }
	    nmbr++;

	    htmlStringBuffer.
		append("<tr>");
	    
	    htmlStringBuffer.append("<td valign=top align=left>"+pointTypeString+"</td><td valign=top align=left>"+nPointsString+"</td>");
	    // The first value is always written, even when nPoints is 0. The rest are joined with
	    // commas, so nPoints=3 with values 10, 20 and 30 prints 10,20,30 in one cell.
	    htmlStringBuffer.append("<td valign=top align=left>"+points[0]);
	    
	    for (int i=1; i<nPoints; i++) {
		String point = "," + points[i];
		htmlStringBuffer.append(point);
	    }
	    
	    htmlStringBuffer.
			append("</tr>\n");
	
	    // Read next row
	    rowFlag = rs.next();
	}

	// Deal with case of no rows
	if (nmbr==0) {
	    
	    htmlStringBuffer.append("<p>No scan information for this test type.\n");
	}
	else {
	    
	    // Else finish off table
	    htmlStringBuffer.append("</table>\n");
	}
	
	statement.close();
	
	return htmlStringBuffer.toString();
    }

    /**
       <code>getSCTDAQHTMLTestData
       </code>
       Retrieve HTML-formatted test data information from the database
       @param testNo <code>String</code> test number
       @param passedTestType <code>int</code> type of the test as
       numeric index (if known) or -1 if not
    */
    
    public static String getSCTDAQHTMLTestData(String testNo,
					       int passedTestType) 
	throws Exception {
	
	// Every return path keeps the Test Data heading at the start of the output.
	StringBuffer htmlStringBuffer = new StringBuffer();
	htmlStringBuffer.append("<h3>Test Data</h3>\n");

	int testType = passedTestType;
	
	// -1 means the test name was not found in the lookup, so there is no valid index into the
	// table-name arrays. The method returns before any of them is touched.
	if (testType==-1) {
	    
	    htmlStringBuffer.append("Unknown test type");
	    return htmlStringBuffer.toString();
	}
	
	// Counts rows across all parameter queries. Because the counter is shared, the table header is
	// written only for the first row of the first query that returns data. At the end it decides
	// between No test data found and the closing tag.
	int rowNumber = 0;

	// Connection to database
	
	Connection connection = SCTDBInterface.getInstance().connection;
	
	// Types 0 and 1 return here with a fixed message. Type 6 first prints one
	// Charge/Type/Algorithm line per row of its table, then continues to the per-parameter tables
	// like the remaining types.
	switch (testType) {
	case 0:
	case 1:
	    
	    htmlStringBuffer.append("No test data available for this test type.");
	    
	    // Return the HTML
	    return htmlStringBuffer.toString();
	case 6:
	    {
		// Add the function generator info
		StringBuffer trQueryBuffer = new StringBuffer("SELECT TR_CHARGE,TR_TYPE,TR_ALGORITHM FROM " +
							      sctdaqDBTableNames[testType]);
		// The function-generator query is filtered by the same test number. Its rows are appended
		// one after another with no separator.
		trQueryBuffer.append(" WHERE test_no=?");
		
		PreparedStatement trStatement = connection.prepareStatement(trQueryBuffer.toString());
		trStatement.setString(1, testNo);
		ResultSet trRs = trStatement.executeQuery();
		boolean trRowFlag = trRs.next();
		while (trRowFlag) {
		    htmlStringBuffer.append("Charge=" + trRs.getString(1) +
					    " Type=" + trRs.getString(2) +
					    " Algorithm=" + trRs.getString(3));
		    trRowFlag = trRs.next();
		}
		trStatement.close();
		break;
	    }
	default:
	    break;
	}
	
	// Single row tests use one query, the others one per parameter
	int numberOfParameters = 1;
	// Types 10 and 11 read a fixed set of columns in a single query. The other types run one query
	// per entry of DBChipParameterNames[testType], and each query adds one table row.
	if (testType!=0 && testType!=10 && testType!=11)
	    numberOfParameters = DBChipParameterNames[testType].length;
	
	
	/*               */
	/* BIG MAIN LOOP */
	/*               */

	// Go through the parameters
	for (int parameterNumber=0; 
	     parameterNumber<numberOfParameters; 
	     parameterNumber++) {
	    
	    // Statement to retrieve data from the database
	    StringBuffer queryStringBuffer = new StringBuffer();
	    queryStringBuffer.append("SELECT ");
	    
	    // Add the field names to the query
	    switch (testType) {
	    case 0:
		// Add the configuration and clock info
		queryStringBuffer.append(sctdaqDBTableNames[testType] + 
					 "." + "ICC_NOCONFIG");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "IDD_NOCONFIG");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "ICC_NOCLOCK");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "IDD_NOCLOCK");
		break;
	    // Type 10 selects twelve fixed columns: duration, fail time, and the minimum and maximum
	    // of T0, T1, Idet, Icc and Idd. They map one to one onto the twelve header cells written
	    // for this type.
	    case 10:
		// Add the leakage curent parameters
		queryStringBuffer.append(sctdaqDBTableNames[testType] + 
					 "." + "DURATION");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "FAIL_TIME");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "T0_MIN");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "T0_MAX");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "T1_MIN");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "T1_MAX");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "IDET_MIN");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "IDET_MAX");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "ICC_MIN");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "ICC_MAX");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "IDD_MIN");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "IDD_MAX");
		break;
	    // Type 11 selects just the two leakage current columns, matching its two-cell header and
	    // the two-value loop below.
	    case 11:
		// Add the leakage curent parameters
		queryStringBuffer.append(sctdaqDBTableNames[testType] + 
					 "." + "I_LEAK_150");
		queryStringBuffer.append("," +
					 sctdaqDBTableNames[testType] + 
					 "." + "I_LEAK_350");
		break;
	    // Other types select one parameter for every chip. Each column name is a chip prefix from
	    // chipDBnames followed by the parameter name, so the row holds one value per chip in
	    // chipDBnames order.
	    default:		
		// Begin the query - first chip
		queryStringBuffer.append(chipDBnames[0] + 
					 DBChipParameterNames[testType][parameterNumber]);
		
		// Loop and add other chips
		for (int chipNumber=1; chipNumber<chipDBnames.length; 
		     chipNumber++) {
		    
		    // Append additional chips
		    queryStringBuffer.append("," + chipDBnames[chipNumber] + 
					     DBChipParameterNames[testType][parameterNumber]);
		}
		break;
	    }

	    // The table comes from sctdaqDBTableNames at the test type's index; only the test number
	    // is bound.
	    queryStringBuffer.append(" FROM " + 
				     sctdaqDBTableNames[testType]);

	    // Specify the test number of interest
	    queryStringBuffer.append(" WHERE test_no=?");
	    
	    if (DEBUG) System.out.println(queryStringBuffer.toString());
	    
	    PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	    statement.setString(1, testNo);
	    ResultSet rs = statement.executeQuery();
	
	    // Process the rows
	    boolean rowFlag = rs.next();

	    while (rowFlag) {

		// Check whether first row
		if (rowNumber==0) {

		    // Make the table header
		    htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
		
		    // The header depends on the type. Fixed-column types get their own labels; per-chip
		    // types get a Parameter column followed by one column per chip.
		    if (testType==10){
			htmlStringBuffer.append("<tr><td><b>Duration</b></td>");
			htmlStringBuffer.append("<td><b>Fail Time</b></td>");
			htmlStringBuffer.append("<td><b>T0(min)</b></td>");
			htmlStringBuffer.append("<td><b>T0(max)</b></td>");
			htmlStringBuffer.append("<td><b>T1(min)</b></td>");
			htmlStringBuffer.append("<td><b>T1(max)</b></td>");
			htmlStringBuffer.append("<td><b>Idet(min)</b></td>");
			htmlStringBuffer.append("<td><b>Idet(max)</b></td>");
			htmlStringBuffer.append("<td><b>Icc(min)</b></td>");
			htmlStringBuffer.append("<td><b>Icc(max)</b></td>");
			htmlStringBuffer.append("<td><b>Idd(min)</b></td>");
			htmlStringBuffer.append("<td><b>Idd(max)</b></td></tr>");
		    }
		    else if (testType==0) {
			htmlStringBuffer.append("<tr><td><b>Icc NoConf</b></td>");
			htmlStringBuffer.append("<td><b>Idd NoConf</b></td>");
			htmlStringBuffer.append("<td><b>Icc NoClock</b></td>");
			htmlStringBuffer.append("<td><b>Idd NoClock</b></td></tr>\n");


		    }
		    else if (testType==11) {
			htmlStringBuffer.append("<tr><td><b>I @ 150V</b></td>");
			htmlStringBuffer.append("<td><b>I @ 350V</b></td></tr>\n");


		    }

		    else {
			
			// Table rows
			for (int col=0; col<13; col++) {
			    // Thirteen col elements: one for the Parameter label plus one per chip, which fits
			    // a chipDBnames of twelve entries.
			    htmlStringBuffer.append("<col width=*>\n");
			}
		    
			htmlStringBuffer.append("<tr><td><b>Parameter</b></td>");
			
			for (int col=0; col<chipDBnames.length; col++) {
			    String nm = chipDBnames[col];
			    // Header labels drop the last character of each chip column prefix.
			    nm=nm.substring(0,(nm.length()-1));
			    htmlStringBuffer.
				append("<td><b>"+nm+"</b></td>");
			}
			htmlStringBuffer.append("</tr>\n");
		    }
		}

		// Incremented after the header check, so only the very first row of the whole method
		// triggers the header, whichever parameter query it comes from.
		rowNumber++;

		if ((testType == 10) || (testType==0) || (testType==11)) {
		    htmlStringBuffer.
			append("<tr>");
		}
		else {
		    // Per-chip rows start with the readable parameter name from fullTestParameterNames, at
		    // the same type and parameter indexes used to build the query.
		    htmlStringBuffer.
			append("<tr><td>"+fullTestParameterNames[testType][parameterNumber]+"</td>");
		}

		// Set the data values
		if (testType==8 &&
		    (parameterNumber==1 || parameterNumber==2)) {
		    // For type 8, parameters 1 and 2 are parsed as doubles and printed in the 0.##E0
		    // pattern, so 0.000123 becomes 1.23E-4. A value that is null or not numeric throws
		    // here.
		    for (int valueNumber=0; valueNumber<chipDBnames.length;
			 valueNumber++) {
			double dmy = Double.valueOf(rs.getString(valueNumber+1)).doubleValue();
			DecimalFormat df1 = new DecimalFormat("0.##E0");
			htmlStringBuffer.append("<td>"+df1.format(dmy)+"</td>");
		    }
		}
		else if (testType==0) {
		    for (int valueNumber=0; valueNumber<4; valueNumber++) {
			htmlStringBuffer.append("<td>"+
						rs.getString(valueNumber+1)+
						"</td>");
		    }
		}
		else if (testType==10) {
		    // Type 10 prints its twelve columns in SELECT order, matching the twelve header cells.
		    for (int valueNumber=0; valueNumber<12; valueNumber++) {
			htmlStringBuffer.append("<td>"+
						rs.getString(valueNumber+1)+
						"</td>");
		    }
		}
		else if (testType==11) {
		    for (int valueNumber=0; valueNumber<2; valueNumber++) {
			htmlStringBuffer.append("<td>"+
						rs.getString(valueNumber+1)+
						"</td>");
		    }
		}
		else {
		    // Default types print one cell per chip, in the same order as the SELECT list and the
		    // chip header.
		    for (int valueNumber=0; valueNumber<chipDBnames.length;
			 valueNumber++) {
			htmlStringBuffer.append("<td>"+
						rs.getString(valueNumber+1)+
						"</td>");
		    }
		}
		
		htmlStringBuffer.
		    append("</tr>\n");
		
		// Read next row
		rowFlag = rs.next();
	    }
	    // Each parameter's statement is closed before the next parameter's query is prepared.
	    statement.close();
	}
	
	// Deal with case of no rows
	if (rowNumber==0) {

	    // No row from any parameter query means no table was opened, so only the message is
	    // written.
	    htmlStringBuffer.append("No test data found\n");
	}
	else {
		
	    htmlStringBuffer.append("</table>\n");
	}
	
	return htmlStringBuffer.toString();
    }

    /**
       <code>getHTMLDefectTable
       </code>
       Retrieve HTML-formatted defect data from the database
       @param testNo <code>String</code> test number
    */
    
    public static String getHTMLDefectTable(String testNo) 
	throws Exception {
	
	StringBuffer htmlStringBuffer = new StringBuffer();
	htmlStringBuffer.append("<h3>Defects</h3>\n");
	
	StringBuffer queryStringBuffer = new StringBuffer();
	// Make main part of query
	queryStringBuffer.append("SELECT CHAN_1ST,CHAN_LAST,DEFECT_NAME FROM DEFECTS WHERE TEST_NO=?");
	// Ordered by first channel, so defect ranges are listed from the lowest channel upward.
	queryStringBuffer.append(" ORDER BY CHAN_1ST");
    
	// Execute query
	Connection connection = 
	    SCTDBInterface.getInstance().connection;
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, testNo);

	if (DEBUG) System.out.println(queryStringBuffer.toString());
	
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	int nmbr = 0;
	
	// Process rows
	while (rowFlag) {
	
	    rowNumber++;
	    String chan1 = rs.getString(1);
	    String chan2 = rs.getString(2);
	    String defect = rs.getString(3);
	    
	    // Make the table header if first row
	    if (nmbr==0) {

		htmlStringBuffer.
		    append("<table cellspacing=5 border=1>\n");
		
		for (int col=0; col<2; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}
		htmlStringBuffer.
		    append("<tr><td><b>Channel</b></td><td><b>Defect Type</b></td></tr>\n");
	    }
	    nmbr++;

	    // A range collapses to one number when both ends agree: 12 to 12 shows 12, while 5 to 7
	    // shows 5-7. The comparison is on the text, so 007 and 7 would count as different ends.
	    String chanText = chan1;
	    if(!chan1.equals(chan2)) chanText = chan1+"-"+chan2;

	    htmlStringBuffer.
		append("<tr><td>"+chanText+"</td><td>"+defect+"</td></tr>\n");
	    
	    // Read next row
	    rowFlag = rs.next();
	}

	statement.close();
	
	if (nmbr==0) {
	    htmlStringBuffer.append("No defects found\n");
	}
	else {
	    // Else finish off table
	    htmlStringBuffer.append("</table>\n");
	}
	
	return htmlStringBuffer.toString();
    }
    


    /**
     * Builds a complete HTML page for one module serial number, or returns null when the serial is
     * not an itemised entry. Sections follow in a fixed order: evaluation for non-barrel modules,
     * signoff for barrel modules, assembly, rework, visual inspections, metrology, IV, IV quality,
     * SCTDAQ characterisations, and module quality for barrel modules. The evaluation, rework and
     * visual inspection sections catch their exceptions and log them to stderr, so the page is
     * still produced without them.
     */
    public static String getModuleReport(String moduleSerialNo) {
	
	// An exception from the existence check is swallowed, and report generation carries on as if
	// the item exists.
	try {
	    // Check it's an itemized serial number
	    if (!GeneralUtilities.itemExists(moduleSerialNo)) return null;
	}
	catch (Exception e) {
	}
	

	System.out.println("Generating detailed report for module "+
			   moduleSerialNo+". Be patient...");
	
	// #.### keeps at most three decimals and drops trailing zeros, so 1.23456 prints as 1.235 and
	// 2.5 stays 2.5. All IV currents on the page use it.
	String fmt = "#.###";
	DecimalFormat formatter = new DecimalFormat(fmt);
	
	// One ModuleInfo serves every later section. They ask it for the module kind, parts, sensors,
	// ASICs, metrology tests and hybrid serial.
	ModuleInfo moduleInfo = new ModuleInfo(moduleSerialNo);
	
	StringBuffer htmlStringBuffer = 
	    new StringBuffer(DaveUtils.getHTMLHeader("Module Summary Report for "+moduleSerialNo));
	
	// Check if it's a module
	if (!moduleInfo.isModule()) {
	    
	    // A serial that is not a module still gets a complete page, with the header, a short
	    // notice and the footer.
	    htmlStringBuffer.append("Sorry, "+moduleSerialNo+" is not a module!");
	    
	    htmlStringBuffer.append(DaveUtils.getHTMLFooter());
	    return htmlStringBuffer.toString();
	}
	
	// Add the module evaluation data
	try{
	    // Only non-barrel modules show the evaluation table. A failure is logged to stderr and the
	    // section is left out.
	    if (!moduleInfo.isBarrelModule()) 
	    	{
		    htmlStringBuffer.append(createModuleEvaluationTable(moduleSerialNo));
		}
	}
	
	catch (Exception e) {
	    System.err.println("Error retrieving module evaluation data: "+e.toString());
	}
	
	//---------------------------------
	// Module Signoff
	//---------------------------------
	
	
	SignoffDataInterface signoffdatainterface = null;
	// Barrel modules read the final signoff records first. Entries are numbered in Hashtable key
	// order, which Java leaves unspecified, so the numbering need not follow upload order.
	if( moduleInfo.isBarrelModule() )
	    {
		signoffdatainterface = new SignoffDataInterface(moduleSerialNo, "FINALSIGNOFF");
		
		htmlStringBuffer.append("<h3>Module Signoff Information</h3>");
		Hashtable signoffdatahash = signoffdatainterface.getSignoffDataHash();
		
		if (signoffdatahash.size() == 0)
		    {
			htmlStringBuffer.append(
						"None uploaded");
		    }
		else
		    {
			htmlStringBuffer.append("<table border=1>");
			
			int counter = 1;
			for(Enumeration enumerator = signoffdatahash.keys();
			    enumerator.hasMoreElements();)
			    {
				String primarykey = (String) enumerator.nextElement();
				
				htmlStringBuffer.append(
							"<tr><td colspan=2><font color=navy>" +
							(new Integer(counter)).toString() + " - " +
							signoffdatainterface.getUploaderInfo(primarykey) +
							"</font></td></tr>");
				

				//1 - Overall module qualification
				htmlStringBuffer.append(
							"<tr><td align=right><font color=navy>" +
							
							"Overall category:" +
							"</font></td><td>" +
							signoffdatainterface.getString(primarykey, 1, true) +
							"</td></tr>");
				
				//5 - Reason for failure
				if( (signoffdatainterface.getString(primarykey, 1, true)).matches("FAIL|Fail") )
				    {
					
					// The failure reason, field 5, is shown only when field 1 is exactly FAIL or
					// Fail, because String.matches must match the whole string.
					htmlStringBuffer.append(
								"<tr><td align=right><font color=navy>" +
								
								"Reason for FAIL:" +
								"</font></td><td>" +
								signoffdatainterface.getString(primarykey, 5, true) +
								"</td></tr>");
					
				    }

				//3 - Barrel 5, 6
				htmlStringBuffer.append(
							"<tr><td align=right><font color=navy>" +
							
							"Barrel Asignment:" +
							"</font></td><td>" +
							signoffdatainterface.getString(primarykey, 3, true) +
							"</td></tr>");
				
				//4 - Reason for barrel 5/6
				if( (signoffdatainterface.getString(primarykey, 3, true)).matches("[56]+") )
				    {
					
					// Field 4 is shown only when field 3 consists solely of the digits 5 and 6.
					// For example, 5 or 56 matches, but B5 or an empty value does not.
					htmlStringBuffer.append(
								"<tr><td align=right>" +
								
								"Reason for B5/6:" +
								"</td><td>" +
								signoffdatainterface.getString(primarykey, 4, true) +
								"</td></tr>");
					
				    }
								
				//2 - Comments
				htmlStringBuffer.append(
							"<tr><td align=right><font color=navy>" +
							
							"Comment:" +
							"</font></td><td>" +
							signoffdatainterface.getString(primarykey, 2, true) +
							"</td></tr>");
								

				counter++;
			    }
			htmlStringBuffer.append("</table>");
		    }
		// When the final signoff carries no quality information, the plain SIGNOFF records take
		// its place. The IV quality and module quality sections later read whichever interface is
		// left here. For non-barrel modules the variable stays null, but both of those sections
		// run only for barrel modules.
		if (!signoffdatainterface.qualityInfoIsPresent() )
		    {
			signoffdatainterface = new SignoffDataInterface(moduleSerialNo, "SIGNOFF");
		    }
	    }
				
	
	// Filled in the assembly section and passed on to ModuleIVInfo, so the assembly section must
	// run before the IV section.
	Vector sensor_vector = null;
	
	{
	    htmlStringBuffer.append("<h3>Assembly Information</h3>");
	    htmlStringBuffer.append("<table border=1>");
	    htmlStringBuffer.append(
				    "<tr><td><b>Component</b></td>" +
				    "<td><b>SerialNo</b></td>" +
				    "<td><b>Position</b></td>" +
				    "<td colspan=2><b>Details</td></tr>\n");
				    
	    // Forward modules skip moduleParts indexes 2 to 4. Every other part gets a row whose
	    // Position cell is always n/a.
	    for( int counter = 0; counter < moduleParts.length; counter++ )
		{
		    
		    // Forward modules skip parts 2 to 4
		    if( moduleInfo.isForwardModule() && counter <= 4 && counter >= 2 )
			{
			}
		    else
			{
			    String serialno = moduleInfo.getSerialNo(counter);
			    
			    String extra = "n/a";
			    // Only barrel modules get a datasheet cell: a Type0 link to the part's datasheet
			    // test, or a notice when none is recorded. Other modules show n/a.
			    if(moduleInfo.isBarrelModule())
				{
				    String dstestno = moduleInfo.getDataSheetTestNo(counter);
				    if(dstestno == null)
					{
					    extra = "Datasheet not available";
					}
				    else
					{
					    extra = "<a href=\"Type" + (new Integer(0)).toString() + "&ref=" + dstestno + "\">Datasheet</a>";
					}
				}
			    htmlStringBuffer.append(
						    "<tr>" +
						    "<td>" +
						    moduleParts[counter] +
						    "</td>" +
						    "<td>" +
						    serialno +
						    "</td>" +
						    "<td>" +
						    "n/a" +
						    "</td>" +
						    "<td colspan=2>" +
						    extra +
						    "</td>" +
						    "</tr>\n");
			}
		}

	    // For each sensor
	    {
		// Each sensor entry is a Hashtable with SERIALNO and POSITION keys. An empty list produces
		// one Not Uploaded row instead of sensor rows.
		sensor_vector = moduleInfo.getSensorList();
		
		int sensor_vector_size = sensor_vector.size();
		
		if(sensor_vector_size == 0)
		    {
			htmlStringBuffer.append(
						"<tr>" +
						"<td>Sensors</td>" +
						"<td>Not Uploaded.</td>" +
						"<td>n/a</td>" +
						"<td colspan=2>Data not available</td></tr>\n");
		    }
		else
		    {
			for( int counter = 0; counter < sensor_vector_size; counter++ )
			    {
				Hashtable sensor_hashtable = (Hashtable) sensor_vector.elementAt(counter);
				
				String serialno = (String) sensor_hashtable.get("SERIALNO");
				String position = (String) sensor_hashtable.get("POSITION");
				
				// Every sensor links to all of its test data through a Type4 reference to its
				// serial number.
				String extra = "<a " +
				    "href=Type" + (new Integer(4)).toString() + "&ref=" + serialno + ">All Test Data</a>";
				
				//----------------------
				// Determine sensor type
				//----------------------
				
				String sensor_string = "Sensor";
				
				// Forward-module sensors are labelled from the two digits that follow the first
				// seven digits of a fourteen-digit serial. For example, 12345670512345 carries 05
				// and becomes W22 Sensor. Other serials, and all sensors of non-forward modules,
				// keep the label Sensor.
				if( moduleInfo.isForwardModule() )
				    {
					if( serialno.matches("\\d{7}03\\d{5}") )
					    {
						sensor_string = "W12 Sensor";
					    }
					else if( serialno.matches("\\d{7}04\\d{5}") )
					    {
						sensor_string = "W21 Sensor";
					    }
					else if( serialno.matches("\\d{7}05\\d{5}") )
					    {
						sensor_string = "W22 Sensor";
					    }
					else if( serialno.matches("\\d{7}06\\d{5}") )
					    {
						sensor_string = "W31 Sensor";
					    }
					else if( serialno.matches("\\d{7}07\\d{5}") )
					    {
						sensor_string = "W32 Sensor";
					    }
				    }
				
				
				htmlStringBuffer.append(
							"<tr>" +
							"<td>" +
							sensor_string +
							"</td>" +
							"<td>" +
							serialno +
							"</td>" +
							"<td>" +
							position +
							"</td>" +
							"<td colspan=2>" +
							extra +
							"</td>" +
							"</tr>\n");
			    }
		    }
	    }
	    
	    // For each ASIC
	    {
		// ASIC rows number their position from 1 in list order and add the info text and
		// correction factor that ModuleInfo returns for each serial.
		Vector asic_vector = moduleInfo.getAsicList();
		
		int asic_vector_size = asic_vector.size();
		
		if( asic_vector_size == 0 )
		    {
			htmlStringBuffer.append(
						"<tr>" +
						"<td>ASICs</td>" +
						"<td>Not Uploaded.</td>" +
						"<td>n/a</td>" +
						"<td colspan=2>Data not available</td></tr>\n");
		    }
		else
		    {
			for( int counter = 0; counter < asic_vector_size; counter++ )
			    {
				String serialno = (String) asic_vector.elementAt(counter);
				
				String extra = moduleInfo.getASICInfo(serialno);
				String corrfact = moduleInfo.getASICcorrFactor(serialno);
				
				htmlStringBuffer.append(
							"<tr>" +
							"<td>ASIC</td>" +
							"<td>" + serialno + "</td>" +
							"<td>" + Integer.toString(counter + 1) + "</td>" +
							"<td>" + extra + "</td>" +
							"<td>cFactor " + corrfact + "</td></tr>\n");
			    }
		    }
	    }
	    
	    htmlStringBuffer.append("</table>");
	}

	// SCTDAQ dissambly logs
	try {
	    // reworks
	    String hybserno = moduleInfo.getHybridSerialNo();
	    // The rework table is keyed by the hybrid serial, so it is skipped when the module has no
	    // hybrid.
	    if (hybserno != null) {
		htmlStringBuffer.append(createASICReWorkTable(hybserno));
	    }

	}
	catch(Exception e) {
	    System.err.println("Error retrieving dissam logs: "+e.toString());
	}
	try {
	    // visual inspections
	    htmlStringBuffer.append(createVisualTestTable(moduleSerialNo,"Module"));
	    // Module and hybrid inspections share one try block, so a failure in the module table also
	    // drops the hybrid table.
	    htmlStringBuffer.append(createVisualTestTable(moduleInfo.getHybridSerialNo(),"Hybrid"));
	}
	catch(Exception e) {
	    System.err.println("Error downloading visual inspection info: "+e.toString());
	}
        System.out.println("Still working...");
	//------------------------
	// Metrology Data
	//------------------------
	
	{
	    htmlStringBuffer.append("<h3>Metrology Data</h3>");
	    
	    if( moduleInfo.noMetrologyTests() == 0 )
		{
		    htmlStringBuffer.append("No data uploaded.");
		}
	    else
		{
		    htmlStringBuffer.append("<table border=1>");
		    htmlStringBuffer.append("<tr><td>Type</td><td>Event</td><td>Status</td><td>Location</td><td>Date</td><td>Data</td></tr>\n");
		    
		    for( int counter = 0; counter < moduleInfo.noMetrologyTests(); counter++ )
			{
			    MetrologyTest metrologytest = moduleInfo.getMetrologyTest(counter);
			    
			    // XY tests link with Type2 and every other metrology type with Type3. The starting
			    // value 2 is only a default and is always replaced below.
			    int type = 2;
			    
			    if( metrologytest.getType().equals("XY") )
				{
				    type = 2;
				}
			    else
				{
				    type = 3;
				}
			    
			    String datarepresentation = "<a href=\"Type" + (new Integer(type)).toString() + "&ref=" + metrologytest.getTestNo() + "\">Datasheet</a>";
			    htmlStringBuffer.append("<tr><td>" + metrologytest.getType() + "</td>" +
						    "<td>" + metrologytest.getEvent() + "</td>" +
						    "<td>" + metrologytest.getStatus() + "</td>" +
						    "<td>" + metrologytest.getLocation() + "</td>" +
						    "<td>" + metrologytest.getDate() + "</td>" +
						    "<td>" + datarepresentation + "</td></tr>");
			}
		    htmlStringBuffer.append("</table>");
		}
	}

	//---------------------
	// IV Data
	//---------------------

	{
	    htmlStringBuffer.append("<h3>IV Data</h3>");
	}

	htmlStringBuffer.append("<table border=1>");
	htmlStringBuffer.append(
				"<tr><td>Component</td><td>Location</td><td>Date</td><td>150V</td><td>350V</td><td>500V</td><td>Temperature</td><td>Data</td></tr>\n");

	// The sensor list from the assembly section lets ModuleIVInfo compute the sensor-sum currents
	// shown in the first row.
	ModuleIVInfo moduleivinfo = new ModuleIVInfo(moduleSerialNo, sensor_vector);
	
	// Sensor Sum information
	htmlStringBuffer.append("<tr><td>Sensor Sum</td><td>" + moduleivinfo.getOrigin() + "</td><td>" + " - " + "</td>");
	
	// These sensor sums are the reference values for colouring the module readings below.
	double i150s_i = moduleivinfo.geti150SensorCurrent();      
	double i350s_i = moduleivinfo.geti350SensorCurrent();
	double i500s_i = moduleivinfo.geti500SensorCurrent();
	
	htmlStringBuffer.append("<td>" + formatter.format(i150s_i) + "</td>");
	htmlStringBuffer.append("<td>" + formatter.format(i350s_i) + "</td>");
	htmlStringBuffer.append("<td>" + formatter.format(i500s_i) + "</td>");
	
	htmlStringBuffer.append("<td>" + moduleivinfo.getTemperatureRange() + "</td>");
	htmlStringBuffer.append("<td>" + " - " + "</td></tr>");
	
	for( int counter = 0; counter < moduleivinfo.noModuleIVs(); counter++ )
	    {
		ModuleIV moduleiv = moduleivinfo.getModuleIV(counter);
		
		htmlStringBuffer.append("<tr><td>Module</td><td>" + moduleiv.getLocation() + "</td>" + "<td>" + moduleiv.getDate() + "</td>");
		
		double i150_i = moduleiv.geti150();
		// A reading of exactly zero is treated as missing and shown as a dash; no colouring is
		// applied to it.
		if( i150_i == 0 )
		    {
			htmlStringBuffer.append("<td>" + " - " + "</td>");
		    }
		else
		    {
			// A reading turns red only when the sensor sum is positive and the reading exceeds
			// 1.25 times that sum. With a sum of 2.0 the limit is 2.5, so 2.6 is red and 2.4 is
			// not. The same rule is used at 350V and 500V.
			if( i150s_i > 0 && i150_i > i150s_i*1.25 )
			    {
				htmlStringBuffer.append("<td><font color=red>");
			    }
			else
			    {
				htmlStringBuffer.append("<td>");
			    }
			htmlStringBuffer.append(formatter.format(i150_i) + "</td>");
		    }
		
		double i350_i = moduleiv.geti350();
		if( i350_i == 0 )
		    {
			htmlStringBuffer.append("<td>" + " - " + "</td>");
		    }
		else
		    {
			if( i350s_i > 0 && i350_i > i350s_i*1.25 )
			    {
				htmlStringBuffer.append("<td><font color=red>");
			    }
			else
			    {
				htmlStringBuffer.append("<td>");
			    }
			htmlStringBuffer.append(formatter.format(i350_i) + "</td>");
		    }
		
		double i500_i = moduleiv.geti500();
		if( i500_i == 0 )
		    {
			htmlStringBuffer.append("<td>" + " - " + "</td>");
		    }
		else
		    {
			if( i500s_i > 0 && i500_i > i500s_i*1.25 )
			    {
				htmlStringBuffer.append("<td><font color=red>" + formatter.format(i500_i) + "</font></td>");
			    }
			else
			    {
				htmlStringBuffer.append("<td>" + formatter.format(i500_i) + "</td>");
			    }
		    }
		
		
		htmlStringBuffer.append("<td>" + moduleiv.getTemperature() + "</td>");
		
		String link = moduleiv.getLink();
		
		if( link == null )
		    {
			htmlStringBuffer.append("<td>" + " - " + "</td>");
		    }
		else
		    {
			
			// Postscript plot files go through a Type6 reference, as in getHTMLPlotTable. Other
			// links are used as given.
			boolean isPostscript = (link.endsWith(".ps") || link.endsWith(".ps.gz"));
			
			if (isPostscript) {
			    link="Type"+Integer.toString(6)+
				"&ref="+link;
			}

			htmlStringBuffer.append("<td>" + "<a href=\"" + link + "\">Plot</a></td>");
		    }
		htmlStringBuffer.append("</tr>");
	    }
	
	htmlStringBuffer.append("</table>");
	
	// The IV quality section uses fields 6 and 7 of whichever signoff interface was kept above,
	// numbered in Hashtable key order.
	if( moduleInfo.isBarrelModule() )
	    {
		if( signoffdatainterface != null )
		    {
			htmlStringBuffer.append("<h3>IV Quality Information</h3>");
			
			
			Hashtable signoffdatahash = signoffdatainterface.getSignoffDataHash();
			
			if (signoffdatahash.size() == 0)
			    {
				htmlStringBuffer.append(
							"<p>None uploaded");
			    }
			else
			    {
				htmlStringBuffer.append("<table border=1>");
				
				int counter = 1;
				for(Enumeration enumerator = signoffdatahash.keys();
				    enumerator.hasMoreElements();)
				    {
					String primarykey = (String) enumerator.nextElement();
					
					htmlStringBuffer.append(
								"<tr><td colspan=2><font color=navy>" +
								(new Integer(counter)).toString() + " - " +
								signoffdatainterface.getUploaderInfo(primarykey) +
								"</font></td></tr>");
					
					htmlStringBuffer.append("<tr><td align=right valign=top><font color=navy>Category: </font></td><td>" +
								signoffdatainterface.getString(primarykey, 6, true) +
								"</td></tr>");


					htmlStringBuffer.append("<tr><td align=right valign=top><font color=navy>Comments: </font></td><td>" +
								signoffdatainterface.getString(primarykey, 7, true) +
								"</td></tr>");
										
					counter++;
				    }
				htmlStringBuffer.append("</table>");
			    }
		    }
	    }
	

	//-----------------------
	// Defects + Noise
	//-----------------------

	{
	    // One ModuleSCTDAQInfo supplies every characterisation row and the number of tests.
	    ModuleSCTDAQInfo moduledaqinfo = new ModuleSCTDAQInfo(moduleSerialNo);
	    htmlStringBuffer.append("<h3>SCTDAQ Characterisations</h3>\n");
	    
	    //-----------------------------------
	    // If there's some data here...
	    //-----------------------------------
	    
	    
	    if(moduledaqinfo.noTests() > 0)
		{
		    
		    htmlStringBuffer.append("<table border=1>\n");
		    htmlStringBuffer.append("<tr><td>Location</td>" +
					    "<td>Date</td>" +
					    "<td>Temperature</td>" +
					    "<td>DeltaT</td>" +
					    "<td colspan=2 align=center>Excluding Trim Defects</td>" +
					    "<td colspan=2 align=center>Including Trim Defects</td>" +
					    "<td>Link</td>" +
					    "<td>Failed Tests</td>" +
					    "</tr>\n");
		    htmlStringBuffer.append("<tr><td></td>" +
					    "<td></td>" +
					    "<td></td>" +
					    "<td></td>" +
					    "<td>N(defects)</td>" +
					    "<td>N(consecutive)</td>" +
					    "<td>N(defects)</td>" +
					    "<td>N(consecutive)</td>" +
					    "<td></td>" +
					    "<td></td>" +
					    "</tr>\n");
		    
		    for(int counter = 0; counter < moduledaqinfo.noTests(); counter++)
			{
			    SCTDAQCharacterisation sctdaqcharacterisation = moduledaqinfo.getCharacterisation(counter);
			    
			    //--------------------------------
			    // Decide which temperature to use
			    //--------------------------------
			    
			    String temperature = "Cold";
			    
			    // Anything above 10.0 degrees counts as Warm; 10.0 itself is Cold. This matches
			    // the t0>10 and t0<=10 split that getHTMLModuleSummaryData applies to the Warm and
			    // Cold keys.
			    if( sctdaqcharacterisation.getTemperature() > 10.0 )
				{
				    temperature = "Warm";
				}
			    
			    //--------------------------------
			    // DeltaT + Colouring 
			    //--------------------------------
			    
			    double d_t = sctdaqcharacterisation.getDeltaT();
			    String deltaT = (new DecimalFormat("#.###")).format(d_t) ;
			    
			    // DeltaT turns red at an absolute value of 1.0 or more, so -1.2 is red and 0.999
			    // is not.
			    if( Math.abs(d_t) >= 1.0 )
				{
				    deltaT = "<font color=red>" + deltaT + "</font>";
				}
			    
			    //--------------------------------
			    // Add row
			    //--------------------------------
			    
			    htmlStringBuffer.append(
						    "<tr>" +
						    "<td valign=top>" + sctdaqcharacterisation.getLocation() + "</td>" +
						    "<td valign=top>" + sctdaqcharacterisation.getDate() + "</td>" +
						    "<td valign=top>" + temperature + "</td>" +
						    "<td valign=top>" + deltaT + "</td>");
			    
			    // Defect counts fill the columns in header order: indexes 2 and 3 go under
			    // Excluding Trim Defects, and 0 and 1 under Including Trim Defects, each as
			    // defects then consecutive.
			    htmlStringBuffer.append("<td valign=top>" + Integer.toString(sctdaqcharacterisation.nDefects(2)) + "</td>");
			    htmlStringBuffer.append("<td valign=top>" + Integer.toString(sctdaqcharacterisation.nDefects(3)) + "</td>");
			    
			    htmlStringBuffer.append("<td valign=top>" + Integer.toString(sctdaqcharacterisation.nDefects(0)) + "</td>");
			    htmlStringBuffer.append("<td valign=top>" + Integer.toString(sctdaqcharacterisation.nDefects(1)) + "</td>");
			    
			    // The ref key is serial__location__date__temperature, for example S__L__D__Cold.
			    // getHTMLModuleSummaryData splits it on __ and uses the four parts to filter its
			    // queries.
			    String reference = moduleSerialNo + "__" + 
				sctdaqcharacterisation.getLocation() + "__" + 
				sctdaqcharacterisation.getDate() + "__" + 
				temperature;
			    
			    htmlStringBuffer.append("<td valign=top><a href=\"Type" + 
						    Integer.toString(8) + 
						    "&ref=" + 
						    reference  +
						    "\">Characterisation Report</a></td>");
			    
			    // Add column with list of failed tests
			    Set failedTests = sctdaqcharacterisation.getFailedTests();
			    // Failed test names are joined with line breaks in the Set's iteration order; an
			    // empty set shows a dash.
			    htmlStringBuffer.append("<td valign=top>");
			    if (failedTests.size()==0) {
				htmlStringBuffer.append(" - </td>");
			    }
			    else {
				Iterator testNameIterator = failedTests.iterator();
				int cnt = 0;
				while (testNameIterator.hasNext()) {
				    if (cnt>0) {
					htmlStringBuffer.append("<br>");
				    }
				    htmlStringBuffer.append(testNameIterator.next());
				    cnt++;
				}
				htmlStringBuffer.append("</td>");
			    }
			    
			    htmlStringBuffer.append("</tr>\n");
			    
			}
		    
		    // After the table closes, a link is added whose ref is the serial followed by a lone
		    // __. That splits into a single part, so the summary covers every test without
		    // location, date or temperature filters.
		    htmlStringBuffer.append("</table>");

		    // Add link to query for all tests
		    htmlStringBuffer.append("<br><a href=\"Type" + 
					    Integer.toString(8) + 
					    "&ref=" + 
					    moduleSerialNo  + "__" + 
					    "\">Click here</a> for a full report of *all* sctdaq tests performed on this module.");
		}
	    else
		{
		    
		    htmlStringBuffer.append("None uploaded.<br>");
		}
	}

    //---------------------------------
    // Module Quality Information
    //---------------------------------
    
    {
	
	// Module quality reads signoff fields 8 to 11. For barrel modules the interface was assigned
	// earlier, so it is never null here.
	if( moduleInfo.isBarrelModule() )
	    {
		htmlStringBuffer.append("<h3>Module Quality Information</h3>");
		
		Hashtable signoffdatahash = signoffdatainterface.getSignoffDataHash();
		
		if (signoffdatahash.size() == 0)
		    {
			htmlStringBuffer.append(
						"None uploaded");
		    }
		else
		    {
			htmlStringBuffer.append("<table border=1>");
			
			int counter = 1;
			for(Enumeration enumerator = signoffdatahash.keys();
			    enumerator.hasMoreElements();)
			    {
				String primarykey = (String) enumerator.nextElement();
				
				htmlStringBuffer.append (
							"<tr><td colspan=2><font color=navy>" +
							(new Integer(counter)).toString() + " - " +
							signoffdatainterface.getUploaderInfo(primarykey) +
							"</font></td></tr>");
				
				htmlStringBuffer.append  (
							"<tr><td align=right valign=top><font color=navy>Category: </font></td><td valign=top>" +
							signoffdatainterface.getString(primarykey, 8, true) +
							"</td></tr>");
				
				htmlStringBuffer.append  (
							"<tr><td align=right valign=top><font color=navy>Comments: </font></td><td valign=top>" +
							signoffdatainterface.getString(primarykey, 9, true) +
							"</td></tr>");
				
				htmlStringBuffer.append  (
								"<tr><td align=right valign=top><font color=navy>SCurve Category: </font></td><td valign=top>" +
								signoffdatainterface.getString(primarykey, 10, true) +
								"</td></tr>");
				
				htmlStringBuffer.append  (
								"<tr><td align=right valign=top><font color=navy>SCurve Comments: </font></td><td valign=top>" +
								signoffdatainterface.getString(primarykey, 11, true) +
								"</td></tr>");
				
				counter++;
			    }
			htmlStringBuffer.append("</table>");
		    }
	    }
    }

	// Finally, return the html
	
	htmlStringBuffer.append(DaveUtils.getHTMLFooter());
	return htmlStringBuffer.toString();
	
    }


    /**
       <code>getSensorMfrHTMLTable
       </code>
       Retrieve Vector of serial numbers as input and return HTML
       formatted list of sensor manufacturer test data
       @param serNos <code>Vector</code> sensor serial numbers
    */
    
    public static String 
	getSensorMfrHTMLTable(Vector serNos) throws Exception{
	
	StringBuffer htmlStringBuffer = new StringBuffer();
	
	htmlStringBuffer.append("<h3>General Wafer Properties</h3>\n");
	
	// Write a query
	
	// Get list of placeholders of the serial numbers for query
	String snList = "?";
	// One question mark per serial number, so three serials give ?,?,? and match the three values
	// prepareSerialStatement binds.
	for (int i=1; i<serNos.size(); i++) {
	    snList = snList + ",?";
	}
	
	StringBuffer queryStringBuffer = new StringBuffer("SELECT ");
	
	// Main query string
	queryStringBuffer.
	    append(" tests.ser_no,substr_orient,substr_origin,thickness,i_leak_150,i_leak_350,temperature FROM tests,tstdetmfrs");
	
	// Condition on serial number
	queryStringBuffer.
	    append(" WHERE tests.ser_no IN ("+snList+")");
	
	// Condition for test names
	queryStringBuffer.
	    append(" AND tests.test_name='DetMfrSheet'");
	
	// Joins each DetMfrSheet test to its manufacturer row by test number.
	String link = " AND tstdetmfrs.test_no=tests.test_no";
	
        queryStringBuffer.append(link);
	
	// Sort output
	queryStringBuffer.append(" ORDER BY tests.ser_no");
		
	// Execute the query
	
	Connection connection = 
	    SCTDBInterface.getInstance().connection;
	
	PreparedStatement statement = prepareSerialStatement(connection, queryStringBuffer.toString(), serNos);
	
	// Execute query
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	
	while (rowFlag) {
	    
	    // Check whether first row
	    if (rowNumber==0) {
		// Make the table header
		htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
		
		for (int col=0; col<4; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}
		
		htmlStringBuffer.append
		    ("<tr><td><b>Serial Number</b></td><td><b>Orientation</b></td><td><b>Origin</b></td><td><b>Thickness(um)</b></td></tr>");
	    }
	    rowNumber++;
	    
	    // Only the first four columns are shown
	    htmlStringBuffer.append("<tr>");
	    // The query returns seven columns, but only the first four (serial, orientation, origin
	    // and thickness) are shown, matching the four-column header.
	    for (int col=1; col<=4; col++) {	    
		
		
		String dataString = rs.getString(col);
		
		
		// Append a column to the row
		htmlStringBuffer.append("<td>"+dataString+"</td>");
	    }

	    htmlStringBuffer.append("</tr>\n");

	    // Read next row
	    rowFlag = rs.next();
	}
	
	statement.close();
	
	// Deal with case of no rows
	if (rowNumber==0) {
	    
	    htmlStringBuffer.append("<p>No data available\n");
	}
	else {
	    
	    // Else finish off table
	    htmlStringBuffer.append("</table>");
	}
	
	return htmlStringBuffer.toString();
    }

    /**
       <code>getSensorIVHTMLTable
       </code>
       Retrieve Vector of serial numbers as input and return HTML
       formatted list IV curve test data
       @param serNos <code>Vector</code> sensor serial numbers
    */

    public static String 
	getSensorIVHTMLTable(Vector serNos) throws Exception{

	SCTDBInterface sctrwcdb = SCTDBInterface.getInstance();
	// Measured IV scans grouped by serial number. Each key maps to a Vector of row Hashtables in
	// test-number order.
	Hashtable ivtests = new Hashtable();
	// Manufacturer rows in serial order. They drive the output, so a serial with IV scans but no
	// manufacturer sheet gets no rows at all.
	Vector ivtestsvec = new Vector();
	    
	StringBuffer htmlStringBuffer = new StringBuffer();
	
	htmlStringBuffer.append("<h3>IV Data</h3>\n");

	// Write a query

	// Get list of placeholders of the serial numbers for query
	String snList = "?";
	for (int i=1; i<serNos.size(); i++) {
	    snList = snList + ",?";
	}
	
	StringBuffer queryStringBuffer = new StringBuffer("SELECT ");

	// Main query string (manufacturer currents)
	queryStringBuffer.
		append(" tests.ser_no,tests.locn_name,tests.test_date,i_leak_150,i_leak_350,temperature FROM tests,tstdetmfrs");

	// Condition on serial number
	queryStringBuffer.
		append(" WHERE tests.ser_no IN ("+snList+")");

	// Condition for test names
	queryStringBuffer.
	    append(" AND tests.test_name='DetMfrSheet'");
	
	String link = " AND tstdetmfrs.test_no=tests.test_no";
	
        queryStringBuffer.append(link);

	// Sort output
	queryStringBuffer.append(" ORDER BY tests.ser_no");

	// Execute the query
	
	Connection connection = sctrwcdb.connection;

	PreparedStatement statement = prepareSerialStatement(connection, queryStringBuffer.toString(), serNos);

	// Execute query
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	

	while (rowFlag) {
	    
	    // Fetch sns
	    String serNo = rs.getString(1);

	    Hashtable mfrData = new Hashtable();
	    mfrData.put("SERIALNO",         serNo);
	    mfrData.put("NAME",         rs.getString(2));
	    mfrData.put("DATE",    DaveUtils.extractDate(rs.getString(3)));
	    mfrData.put("I150",       rs.getString(4));
	    mfrData.put("I350",     rs.getString(5));
	    mfrData.put("TEMP",   rs.getString(6));
	    // Manufacturer entries are always shown as Pass with the remark None.
	    mfrData.put("STATUS",     "Pass");
	    mfrData.put("COMNTS",     "None.");
	    
	    ivtestsvec.addElement(mfrData);
		
	    rowNumber++;

	    // Read next row
	    rowFlag = rs.next();
	}
	statement.close();
	    
	//-----------------------
	// Follow query for more!
	//-----------------------
	
	// Main query string (check where the currents are found)
	StringBuffer query2 = new StringBuffer("SELECT ");
	query2.
	    append("tests.test_no,tests.ser_no,tests.locn_name,tests.test_date,tests.problem,tests.pass,tstdetivs.temperature,tstdetivs.i_leak_150,tstdetivs.i_leak_350");
	query2.append(" FROM tests,tstdetivs");

	// Condition on serial number
	query2.
	    append(" WHERE tests.ser_no IN ("+snList+")");
	
	// Condition for test names
	query2.
	    append(" AND tests.test_name='DetIVscan'");

	String link2 = " AND tstdetivs.test_no=tests.test_no";

	query2.append(link2);

	query2.append(" ORDER BY tests.ser_no,tests.test_no");

	PreparedStatement statement2 = prepareSerialStatement(connection, query2.toString(), serNos);

	// Execute query
	ResultSet rs2 = statement2.executeQuery();
	
	boolean rowFlag2 = rs2.next();

	while (rowFlag2) {
	    
	    Hashtable ivdata = new Hashtable();
	    
	    // Test number
	    String testNo = rs2.getString(1);
	    
	    // Serial number
	    String serNo = rs2.getString(2);
	    
	    Vector anivtest = null;
	    // Rows arrive sorted by serial and test number, so appending keeps each serial's scans in
	    // test order. Putting the Vector back matters only for a serial seen for the first time.
	    if (ivtests.containsKey(serNo)) {
		anivtest = (Vector)ivtests.get(serNo);
	    } else {
		anivtest = new Vector();
	    }

	    ivdata.put("TESTNO",         testNo);
	    ivdata.put("SERIALNO",         serNo);
	    ivdata.put("NAME",         rs2.getString(3));
	    ivdata.put("DATE",    DaveUtils.extractDate(rs2.getString(4)));
	    String problem = rs2.getString(5);
	    String pass = rs2.getString(6);
	    String status;
	    // Pass YES with problem YES gives PROBLEM, pass YES alone gives Pass, and anything else
	    // gives FAIL. A null pass value, or a null problem value when pass is YES, throws.
	    if (pass.equals("YES")) {
		if (problem.equals("YES")) {
		    status = "PROBLEM";
		}
		else {
		    status = "Pass";
		}
	    }
	    else {
		status = "FAIL";
	    }
	    ivdata.put("STATUS",     status);
	    ivdata.put("TEMP",   rs2.getString(7));
	    ivdata.put("I150",       rs2.getString(8));
	    ivdata.put("I350",     rs2.getString(9));
	    
	    anivtest.addElement(ivdata);
	    ivtests.put(serNo, anivtest);
	    // Shares rowNumber with the first query, so the No data available message appears only
	    // when both queries return nothing.
	    rowNumber++;

	    // Read next row
	    rowFlag2 = rs2.next();
	}
	statement2.close();
	
	// Get comments for the new query
	String q2 = query2.toString();

	// Comments are fetched using the WHERE clause cut out of query2, up to the character before
	// AND tstdetivs. With two serials that is WHERE tests.ser_no IN (?,?) AND
	// tests.test_name='DetIVscan', passed with the serials to bind. Any edit to the query text
	// must keep both markers in place.
	Hashtable comments = GeneralUtilities.testComments
	    (q2.substring(q2.indexOf("WHERE"),(q2.indexOf("AND tstdetivs")-1)), (String[])serNos.toArray(new String[0]));
	
	//---------------------
	// Final building block
	//---------------------

	// Go through vector, creating table
	for (int i=0; i<ivtestsvec.size(); i++) {

	    // Check whether first row
	    if (i==0) {

		// Make the table header
		htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
	
		for (int col=0; col<8; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}

		htmlStringBuffer.append
		    ("<tr><td nowrap><b>Serial Number</b></td><td nowrap><b>Location</b></td><td nowrap><b>Date</b></td><td nowrap><b>I@150V</b></td><td nowrap><b>I@350V</b></td><td nowrap><b>Temp(C)</b></td><td nowrap><b>Status</b></td><td nowrap><b>Remarks</b></td></tr>\n");
	    }

	    htmlStringBuffer.append("<tr>");

	    // Fetch table row
	    Hashtable ivdata = (Hashtable)ivtestsvec.elementAt(i);

	    String serNo    = (String)  ivdata.get("SERIALNO");
	    String cnm      = (String)  ivdata.get("NAME");
	    String dte      = (String)  ivdata.get("DATE");
	    String i150      = (String)  ivdata.get("I150");
	    String i350    = (String)  ivdata.get("I350");
	    String temp     = (String)  ivdata.get("TEMP");
	    String status        = (String)  ivdata.get("STATUS");
	    String cms       = (String)  ivdata.get("COMNTS");
	    
	    // Fill data for module
	    
	    htmlStringBuffer.append("<td>"+serNo+"</td><td>"+cnm+"</td><td>"+dte+"</td><td>"+i150+"</td><td>"+i350+"</td><td>"+temp+"</td><td>"+status+"</td><td>"+cms+"</td></tr>\n");
	    
	    if (ivtests.containsKey(serNo)) {

		Vector values = (Vector)ivtests.get(serNo);
		    
		// Each manufacturer row is followed by that serial's measured scans. The location is shown
		// in green, any status other than Pass in red, and remarks in red whenever a comment
		// exists.
		for (int j=0; j<values.size(); j++){
		    
		    // Fetch table row
		    Hashtable ivdata2 = (Hashtable)values.elementAt(j);
		    String testNo    = (String)  ivdata2.get("TESTNO");
		    String serNo2      = (String)  ivdata2.get("SERIALNO");
		    String locn      = (String)  ivdata2.get("NAME");
		    locn = "<font color=green>"+locn+"</font>";
		    String date = (String)  ivdata2.get("DATE");
		    String i150p    = (String)  ivdata2.get("I150");
		    String i350p    = (String)  ivdata2.get("I350");
		    String temp2    = (String)  ivdata2.get("TEMP");
		    String pstatus        = (String)  ivdata2.get("STATUS");
		    if (!pstatus.equals("Pass")) {
		    	pstatus = "<font color=red>"+pstatus+"</font>";
		    }
		    String cmnps       = "None.";
		    // Comments are matched by test number, and only text other than None. is coloured.
		    if (comments.containsKey(testNo)) {
			cmnps = (String)comments.get(testNo);
		    }
		    if (!cmnps.equals("None.")){
			cmnps = "<font color=red>"+cmnps+"</font>";
		    }
	    
		    htmlStringBuffer.append("<tr><td>"+serNo2+"</td><td>"+locn+"</td><td>"+date+"</td><td>"+i150p+"</td><td>"+i350p+"</td><td>"+temp2+"</td><td>"+pstatus+"</td><td nowrap>"+cmnps+"</td></tr>\n");
	    
		}
	    }
	}


	// Deal with case of no rows
	if (rowNumber==0) {
	    
	    htmlStringBuffer.append("<p>No data available\n");
	}
	else {
	    
	    htmlStringBuffer.append("</table>");
	}

	return htmlStringBuffer.toString();
    }
    
    /**
       <code>getSensorDepletionHTMLTable
       </code>
       Retrieve Vector of serial numbers as input and return HTML
       formatted list of depletion voltage data
       @param serNos <code>Vector</code> sensor serial numbers
    */

    public static String 
	getSensorDepletionHTMLTable(Vector serNos) throws Exception{

	SCTDBInterface sctrwcdb = SCTDBInterface.getInstance();
	// Measured depletion results grouped by serial number, each key holding a Vector of row
	// Hashtables in test-number order.
	Hashtable vdeps = new Hashtable();
	// Manufacturer depletion rows in serial order. They drive the output, so a serial with only
	// DetVDep results shows nothing.
	Vector vdepsvec = new Vector();
	    
	StringBuffer htmlStringBuffer = new StringBuffer();
	
	htmlStringBuffer.append("<h3>Depletion Voltages</h3>\n");

	// Write a query

	// Get list of placeholders of the serial numbers for query
	String snList = "?";
	for (int i=1; i<serNos.size(); i++) {
	    snList = snList + ",?";
	}
	
	StringBuffer queryStringBuffer = new StringBuffer("SELECT ");

	// Main query string (manufacturer depletion voltages)
	queryStringBuffer.
		append(" tests.ser_no,tests.locn_name,tests.test_date,v_dep FROM tests,tstdetmfrs");

	// Condition on serial number
	queryStringBuffer.
		append(" WHERE tests.ser_no IN ("+snList+")");

	// Condition for test names
	queryStringBuffer.
	    append(" AND tests.test_name='DetMfrSheet'");
	
	String link = " AND tstdetmfrs.test_no=tests.test_no";
	
        queryStringBuffer.append(link);

	// Sort output
	queryStringBuffer.append(" ORDER BY tests.ser_no");

	// Execute the query
	
	Connection connection = sctrwcdb.connection;

	PreparedStatement statement = prepareSerialStatement(connection, queryStringBuffer.toString(), serNos);

	// Execute query
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();
	

	while (rowFlag) {
	    
	    // Fetch sns
	    String serNo = rs.getString(1);

	    Hashtable mfrData = new Hashtable();
	    mfrData.put("SERIALNO",         serNo);
	    mfrData.put("NAME",         rs.getString(2));
	    mfrData.put("DATE",    DaveUtils.extractDate(rs.getString(3)));
	    mfrData.put("VDEP",       rs.getString(4));
	    // Manufacturer values are always shown as Pass with the remark None.
	    mfrData.put("STATUS",     "Pass");
	    mfrData.put("COMNTS",     "None.");
	    
	    vdepsvec.addElement(mfrData);
		
	    rowNumber++;

	    // Read next row
	    rowFlag = rs.next();
	}
	statement.close();
	    
	//-----------------------
	// Follow query for more!
	//-----------------------
	
	// Main query string (check where the depletion voltages are found)
	StringBuffer query2 = new StringBuffer("SELECT ");
	query2.
	    append("tests.test_no,tests.ser_no,tests.locn_name,tests.test_date,tests.problem,tests.pass,tstdetopts.v_dep");
	query2.append(" FROM tests,tstdetopts");

	// Condition on serial number
	query2.
	    append(" WHERE tests.ser_no IN ("+snList+")");
	
	// Condition for test names
	query2.
	    append(" AND tests.test_name='DetVDep'");

	String link2 = " AND tstdetopts.test_no=tests.test_no";

	query2.append(link2);

	query2.append(" ORDER BY tests.ser_no,tests.test_no");

	PreparedStatement statement2 = prepareSerialStatement(connection, query2.toString(), serNos);

	// Execute query
	ResultSet rs2 = statement2.executeQuery();
	
	boolean rowFlag2 = rs2.next();

	while (rowFlag2) {
	    
	    Hashtable ivdata = new Hashtable();
	    
	    // Test number
	    String testNo = rs2.getString(1);
	    
	    // Serial number
	    String serNo = rs2.getString(2);
	    
	    Vector anivtest = null;
	    // Rows arrive sorted by serial and test number, so appending keeps each serial's results
	    // in test order.
	    if (vdeps.containsKey(serNo)) {
		anivtest = (Vector)vdeps.get(serNo);
	    } else {
		anivtest = new Vector();
	    }

	    ivdata.put("TESTNO",         testNo);
	    ivdata.put("SERIALNO",         serNo);
	    ivdata.put("NAME",         rs2.getString(3));
	    ivdata.put("DATE",    DaveUtils.extractDate(rs2.getString(4)));
	    String problem = rs2.getString(5);
	    String pass = rs2.getString(6);
	    String status;
	    // Pass YES with problem YES gives PROBLEM, pass YES alone gives Pass, and anything else
	    // gives FAIL, as in the IV table.
	    if (pass.equals("YES")) {
		if (problem.equals("YES")) {
		    status = "PROBLEM";
		}
		else {
		    status = "Pass";
		}
	    }
	    else {
		status = "FAIL";
	    }
	    ivdata.put("STATUS",     status);
	    ivdata.put("VDEP",   rs2.getString(7));
	   
	    anivtest.addElement(ivdata);
	    vdeps.put(serNo, anivtest);
	    // Shares rowNumber with the manufacturer query, so the no-data message needs both queries
	    // to be empty.
	    rowNumber++;

	    // Read next row
	    rowFlag2 = rs2.next();
	}
	statement2.close();
	
	// Get comments for the new query
	String q2 = query2.toString();

	// Cuts the WHERE clause of query2 up to the character before AND tstdetopts, giving WHERE
	// tests.ser_no IN (...) AND tests.test_name='DetVDep'. The comment lookup therefore covers the
	// same tests.
	Hashtable comments = GeneralUtilities.testComments
	    (q2.substring(q2.indexOf("WHERE"),(q2.indexOf("AND tstdetopts")-1)), (String[])serNos.toArray(new String[0]));
	
	//---------------------
	// Final building block
	//---------------------

	// Go through vector, creating table
	for (int i=0; i<vdepsvec.size(); i++) {

	    // Check whether first row
	    if (i==0) {

		// Make the table header
		htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
	
		for (int col=0; col<8; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}

		htmlStringBuffer.append
		    ("<tr><td nowrap><b>Serial Number</b></td><td nowrap><b>Location</b></td><td nowrap><b>Date</b></td><td nowrap><b>Depletion</b></td><td nowrap><b>Status</b></td><td nowrap><b>Remarks</b></td></tr>\n");
	    }

	    htmlStringBuffer.append("<tr>");

	    // Fetch table row
	    Hashtable ivdata = (Hashtable)vdepsvec.elementAt(i);

	    String serNo    = (String)  ivdata.get("SERIALNO");
	    String cnm      = (String)  ivdata.get("NAME");
	    String dte      = (String)  ivdata.get("DATE");
	    String vdep      = (String)  ivdata.get("VDEP");
	    String status        = (String)  ivdata.get("STATUS");
	    String cms       = (String)  ivdata.get("COMNTS");
	    
	    // Fill data for module
	    
	    htmlStringBuffer.append("<td>"+serNo+"</td><td>"+cnm+"</td><td>"+dte+"</td><td>"+vdep+"</td><td>"+status+"</td><td>"+cms+"</td></tr>\n");
	    
	    if (vdeps.containsKey(serNo)) {

		Vector values = (Vector)vdeps.get(serNo);
		    
		// Each manufacturer row is followed by the serial's measured depletion rows, in green
		// location and red non-Pass status.
		for (int j=0; j<values.size(); j++){
		    
		    // Fetch table row
		    Hashtable ivdata2 = (Hashtable)values.elementAt(j);
		    String testNo    = (String)  ivdata2.get("TESTNO");
		    String serNo2      = (String)  ivdata2.get("SERIALNO");
		    String locn      = (String)  ivdata2.get("NAME");
		    locn = "<font color=green>"+locn+"</font>";
		    String date = (String)  ivdata2.get("DATE");
		    String vdepp    = (String)  ivdata2.get("VDEP");
		    
		    String pstatus        = (String)  ivdata2.get("STATUS");
		    if (!pstatus.equals("Pass")) {
		    	pstatus = "<font color=red>"+pstatus+"</font>";
		    }
		    
		    // A test without a comment keeps None. and stays uncoloured; any real comment is shown
		    // in red.
		    String cmnps       = "None.";
			if (comments.containsKey(testNo)) {
				cmnps = (String)comments.get(testNo);
		    }
			if (!cmnps.equals("None.")){
	    		cmnps = "<font color=red>"+cmnps+"</font>";
	    	}
	    
		    htmlStringBuffer.append("<tr><td>"+serNo2+"</td><td>"+locn+"</td><td>"+date+"</td><td>"+vdepp+"</td><td>"+pstatus+"</td><td nowrap>"+cmnps+"</td></tr>\n");
	    
		}
	    }
	}


	// Deal with case of no rows
	if (rowNumber==0) {
	    
	    htmlStringBuffer.append("<p>No data available\n");
	}
	else {
	    
	    htmlStringBuffer.append("</table>");
	}

	return htmlStringBuffer.toString();
    }
	

	/**
       <code>getSensorDefectHTMLTable
       </code>
       Retrieve Vector of serial numbers as input and return HTML
       formatted summary of sensor defects
       @param serNos <code>Vector</code> sensor serial numbers
    */

    public static String 
	getSensorDefectHTMLTable(Vector serNos) throws Exception{

	SCTDBInterface sctrwcdb = SCTDBInterface.getInstance();
	    
	// Get list of placeholders of the serial numbers for query
	String snList = "?";
	for (int i=1; i<serNos.size(); i++) {
	    snList = snList + ",?";
	}

	Vector slist = new Vector();
	// Seven defect types in column order. Any other DEFECT_NAME is logged and ignored.
	final String[] dtypes = new String[]{"Pinhole","Oxide-Punchthrough","Short","Open","Implant-Open","Implant-Short","Resistor-Break"};
	Hashtable tnames = new Hashtable();
	final int ndefs = dtypes.length;
	// For each defect type, dhashes holds a Hashtable from test number to Integer count, and
	// dchans one from test number to a comma-separated channel list.
	Hashtable[] dhashes = new Hashtable[ndefs];
	Hashtable[] dchans = new Hashtable[ndefs];
	
	StringBuffer htmlStringBuffer = new StringBuffer("<h3>Defects Summary</h3>\n");

	// Define hashtable for defect types and array of hash tables for values
	for (int i=0; i<ndefs; i++) {
	    // tnames maps each type name to its column index, which selects the pair of tables to
	    // update.
	    tnames.put(dtypes[i],new Integer(i));
	    dhashes[i] = new Hashtable();
	    dchans[i] = new Hashtable();
	}
	
	// Hashtables of total number of defects
	Hashtable dtot = new Hashtable();
	// Hashtable of wafers
	Hashtable dwfr = new Hashtable();
	// Hashtables of dates and locations
	Hashtable dstr = new Hashtable();
	Hashtable dloc = new Hashtable();

	// First query: the tests of interest
	StringBuffer queryStringBuffer = 
	    new StringBuffer("SELECT tests.test_no,tests.ser_no,tests.test_date,tests.locn_name FROM tests");
	
	// Condition on serial number
	queryStringBuffer.append(" WHERE tests.ser_no IN ("+snList+")");
	
	// Condition for test types required
	queryStringBuffer.append(" AND ( tests.test_name='DetDefect' OR tests.test_name='DetMfrSheet')");

        // Order the query
        queryStringBuffer.append(" ORDER BY tests.ser_no,tests.test_no");

	// The query text is kept because the defect query reuses part of it as a subquery.
	String q1 = queryStringBuffer.toString();

	// Execute the query
	
	Connection connection = sctrwcdb.connection;

	PreparedStatement statement = prepareSerialStatement(connection, q1, serNos);

	ResultSet rs = statement.executeQuery();

	int rowNumber = 0;
	boolean rowFlag = rs.next();

	// Fetch information from rows
	while (rowFlag) {
	    
	    // Each test gets zero counts and an empty channel list for every type before any defect is
	    // read, so the lookups in the defect loop always find an entry.
	    rowNumber++;
	    String sid = rs.getString(2);
	    String tid = rs.getString(1);

	    dstr.put(tid,DaveUtils.extractDate(rs.getString(3)));
	    dloc.put(tid,rs.getString(4));
	    for (int i=0; i<ndefs; i++){
		dhashes[i].put(tid,new Integer(0));
		dchans[i].put(tid,"");
	    }
	    dtot.put(tid,new Integer(0));
	    dwfr.put(tid,sid);
	    // slist keeps the tests in serial and test-number order and drives the table rows.
	    slist.addElement(tid);
		
	    rowFlag = rs.next();
	}
	statement.close();

	// Second query: the defects of these tests
	String testSubQuery = "SELECT tests.test_no " + q1.substring(q1.indexOf("FROM"),q1.indexOf("ORDER")-1);
	
	// The subquery reuses q1 from FROM up to the character before ORDER, giving SELECT
	// tests.test_no FROM tests WHERE tests.ser_no IN (...) AND (...). Only tests already listed in
	// slist can therefore return defects.
	StringBuffer defQuery = new StringBuffer("SELECT tests.ser_no,tests.test_no,defect_name,chan_1st,chan_last");
	defQuery.append(" FROM tests,defects");
	defQuery.append(" WHERE tests.ser_no IN ("+snList+")");
	defQuery.append(" AND defects.test_no=tests.test_no");
	defQuery.append(" AND tests.test_no IN ("+testSubQuery+")");
	defQuery.append(" ORDER BY tests.ser_no,tests.test_no");

	// the serial numbers are asked for twice, in the query and in its sub-query
	Vector serNos2 = new Vector(serNos);
	// The placeholders appear twice, first in the outer IN list and then in the subquery, so the
	// serial list is bound twice in that order: two serials bind as s1,s2,s1,s2.
	serNos2.addAll(serNos);
	PreparedStatement statement2 = prepareSerialStatement(connection, defQuery.toString(), serNos2);

	ResultSet rs2 = statement2.executeQuery();

	boolean rowFlag2 = rs2.next();

	while (rowFlag2) {

	    // rowNumber also counts defect rows, but tests from the first query alone are enough to
	    // make it positive.
	    rowNumber++;
	    String sid = rs2.getString(1);
	    String tid = rs2.getString(2);
	    String typ = rs2.getString(3);
	    
	    int i1 = Integer.parseInt(rs2.getString(4));
	    int i2 = Integer.parseInt(rs2.getString(5));
	    
	    // Count defects
	    if (tnames.containsKey(typ)) {
		
		int tidx = ((Integer)tnames.get(typ)).intValue();
		int i0 = ((Integer)dhashes[tidx].get(tid)).intValue();
		int j0 = ((Integer)dtot.get(tid)).intValue();
		String chanlist = (String)dchans[tidx].get(tid);
		// Each channel in the inclusive range counts once. A Short from 10 to 12 adds 3 to both
		// the type count and the total, and appends 10,11,12 to the list.
		for (int n=i1; n<=i2; n++) {
		    if (!chanlist.equals("")){
			chanlist = chanlist + ",";
		    }
		    chanlist = chanlist + Integer.toString(n);
		    i0++;
		    j0++;
		}
		dhashes[tidx].put(tid,(new Integer(i0)));
		dchans[tidx].put(tid,(chanlist));
		dtot.put(tid,new Integer(j0));
	    } else {
		System.out.println("**WARNING** Strange defect declaration for "+sid+" was ignored: "+typ);
	    }
		
	    rowFlag2 = rs2.next();
	}
	statement2.close();
	
	// Go through slist, creating table

	for (int i=0; i<slist.size(); i++) {
	    
	    // Headings
	    if (i==0){
		htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
	    
		for (int col=0; col<11; col++) {
		    
		    htmlStringBuffer.append("<col width=* nowrap>\n");
		}
		htmlStringBuffer.append("<tr><td nowrap><b>Serial Number</b></td>" +
				    "<td nowrap><b>Location</b></td>" +
				    "<td nowrap><b>Date</b></td>" +
				    "<td nowrap><b>#Defects</b></td>");
		for (int n=0; n<ndefs; n++){
		    String xx=dtypes[n];
		    // Long type names are shortened only for the header cells; the lookups still use the
		    // full names.
		    if (xx.equals("Oxide-Punchthrough")) xx="Oxide-PT";
		    if (xx.equals("Implant-Open")) xx="Implant-O";
		    if (xx.equals("Implant-Short")) xx="Implant-S";
		    if (xx.equals("Resistor-Break")) xx="Resistor";
		    htmlStringBuffer.append("<td nowrap><b>" + xx + "</b></td>");
		}
	    }
		     
	    htmlStringBuffer.append("\n<tr>");
		     
	    String idq = (String)slist.elementAt(i);
	    String ser = (String)(dwfr.get(idq));
	    htmlStringBuffer.append("<td>" + ser + "</td>");
		    
	    // Now location (green unless manufacturer) and date
	    String loc_link = (String)(dloc.get(idq));
	    // Any location other than the two names tested here appears in green.
	    if (!(loc_link.equals("Hamamatsu") || loc_link.equals("CiS"))){
		loc_link = "<font color=green>"+loc_link+"</font>";
	    }
	    htmlStringBuffer.append("<td>" + loc_link + "</td>");
	    htmlStringBuffer.append("<td>" + dstr.get(idq) + "</td>");
	    htmlStringBuffer.append("<td>" + ((Integer)(dtot.get(idq))).toString() + "</td>");
		    
	    for (int n=0; n<ndefs; n++){
		// A non-empty channel list is shown in brackets after the count, for example 3 (10,11,12).
		String cl_defect = (String)(dchans[n].get(idq));
		if (!cl_defect.equals("")) {
		    cl_defect = " (" + cl_defect + ")";
		}

		htmlStringBuffer.append("<td nowrap>"+((Integer)(dhashes[n].get(idq))).toString()+cl_defect+"</td>");
		
	    }
	    
	    htmlStringBuffer.append("</tr>");
	}

	// Deal with case of no rows
	if (rowNumber==0) {
	    
	    htmlStringBuffer.append("No data available...");
	}
	else {
	    
	    htmlStringBuffer.append("\n</table>");
	}
	
	return htmlStringBuffer.toString();
    }



    /**
       <code>getSensorVisualTestHTMLTable
       </code>
       Retrieve Vector of serial numbers as input and return HTML
       formatted list of image test
       @param serNos <code>Vector</code> sensor serial numbers
    */

    public static String 
	getSensorVisualTestHTMLTable(Vector serNos) throws Exception{

	// Key names for the per-test row Hashtables stored in entries.
	String key = "TESTNO",
	    skey = "SERIALNO",
	    dkey = "DATE",
	    lkey = "LOCN", 
	    fkey = "FLAG"; 
	
	Hashtable entries = new Hashtable();
	Vector vtests = new Vector();	
	    
	// Get list of placeholders of the serial numbers for query
	String snList = "?";
	for (int i=1; i<serNos.size(); i++) {
	    snList = snList + ",?";
	}
	
	StringBuffer htmlStringBuffer = new StringBuffer();
	
	htmlStringBuffer.append("<h3>Visual Inspection Results</h3>\n");

	StringBuffer queryStringBuffer = new StringBuffer("SELECT ");

	// Main query string
	queryStringBuffer.
		append("tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,tests.problem,tests.pass");
	queryStringBuffer.append(" FROM tests");

	// Condition on serial number
	queryStringBuffer.
		append(" WHERE tests.ser_no IN ("+snList+")");

	// Condition for test names
	queryStringBuffer.
	    append(" AND tests.test_name='Visual_Inspection'");
	
	// Sort output
	queryStringBuffer.append(" ORDER BY tests.ser_no,tests.test_no");

	// Execute the query
	
	Connection connection = SCTDBInterface.getInstance().connection;

	PreparedStatement statement = prepareSerialStatement(connection, queryStringBuffer.toString(), serNos);

	// Execute query
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();

	// Fill table for each row
	while (rowFlag) {

	    rowNumber++;
	    
	    Hashtable line = new Hashtable();

	    // Test number
	    String testNo = rs.getString(1);
	    
	    line.put(skey, rs.getString(2));
	    line.put(dkey, DaveUtils.extractDate(rs.getString(3)));
	    // The location is stored already wrapped in green, and PROBLEM or FAIL statuses in red, so
	    // the output loop prints them unchanged.
	    line.put(lkey, "<font color=green>" + rs.getString(4) + "</font>");
	    
	    String problem = rs.getString(5);
	    String pass = rs.getString(6);
	    String status;
	    if (pass.equals("YES")) {
		if (problem.equals("YES")) {
		    status = "<font color=red>PROBLEM</font>";
		}
		else {
		    status = "Pass";
		}
	    }
	    else {
		status = "<font color=red>FAIL</font>";
	    }
	    line.put(fkey,status);

	    entries.put(testNo,line);
	    vtests.addElement(testNo);

	    // Read next row
	    rowFlag = rs.next();
	}
	statement.close();

	// Get test comments easily, like this
	
	String q1 = queryStringBuffer.toString();
	// Cuts WHERE ... up to the character before ORDER out of the query text, so comments and
	// images are looked up for exactly the tests listed above.
	String cmts = q1.substring(q1.indexOf("WHERE"),q1.indexOf("ORDER")-1);

	Hashtable comments = GeneralUtilities.testComments(cmts, (String[])serNos.toArray(new String[0]));

	// Get test images
	Hashtable images = GeneralUtilities.testImages(cmts, (String[])serNos.toArray(new String[0]));

	// Image list
	StringBuffer images2 = new StringBuffer("\n<h3>Image List:</h3>\n");
	// Counts the saved images; the Image List section is appended only when the count is above
	// zero.
	int n_images = 0;

	// Output table
	for (int i=0; i<vtests.size(); i++) {

	    // Check first row for header
	    if (i==0){
		
		// Make the table header
		htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
		
		for (int col=0; col<6; col++) {
		    
		    htmlStringBuffer.append("<col width=* nowrap>\n");
		}
		
		htmlStringBuffer.append("<tr><td nowrap><b>Serial Number</b></td>");
		htmlStringBuffer.append("<td nowrap><b>Location</b></td>");
		htmlStringBuffer.append("<td nowrap><b>Date</b></td>");
		htmlStringBuffer.append("<td nowrap><b>Status</b></td>");
		htmlStringBuffer.append("<td nowrap><b>Remarks</b></td>");
		htmlStringBuffer.append("<td><b>Pictures</b></td>");
	    }

	    htmlStringBuffer.append("\n<tr>");

	    String testNo = (String)vtests.elementAt(i);

	    // Fetch table row
	    Hashtable ivdata = (Hashtable)entries.get(testNo);
	    
	    htmlStringBuffer.append("<td>"+ivdata.get(skey)+"</td>");
	    htmlStringBuffer.append("<td>"+ivdata.get(lkey)+"</td>");
	    htmlStringBuffer.append("<td>"+ivdata.get(dkey)+"</td>");
	    htmlStringBuffer.append("<td>"+ivdata.get(fkey)+"</td>");

	    if (comments.containsKey(testNo)) {
		String cmnt = (String)comments.get(testNo);
		htmlStringBuffer.append("<td nowrap>"+cmnt+"</td>");
	    }
	    else {
		htmlStringBuffer.append("<td></td>");
	    }

	    if (images.containsKey(testNo)) {

		// Image vector holds title and file name pairs
		String fileName,title;
		Vector imgs = (Vector)images.get(testNo);
		// The Vector alternates title and file name. size()/2 pairs are read, so an unpaired title
		// at the end is skipped.
		for (int n=0; n<imgs.size()/2; n++){
		    n_images++;
		    title = (String)imgs.elementAt(2*n);
		    fileName = (String)imgs.elementAt((2*n)+1);
		    // Each image is saved under the directory given by preference 5, using its own file
		    // name. The img tag then refers to that same file name.
		    GeneralUtilities.saveImage(testNo, fileName, 
					  new File(PreferencesInterface.getInstance().getPreference(5),fileName));
		    images2.append("\n<p>"+title+":");
		    images2.append("\n<p><img src="+fileName+">");
		    // The first image title completes the test's own row. Each further title gets an extra
		    // row holding only the serial number and the title.
		    if (n==0){
			htmlStringBuffer.append("<td nowrap>"+title+"</td></tr>");
		    } else {
			htmlStringBuffer.append("\n<tr>");
			htmlStringBuffer.append("<td>"+ivdata.get(skey)+"</td>");
			htmlStringBuffer.append("<td></td>");
			htmlStringBuffer.append("<td></td>");
			htmlStringBuffer.append("<td></td>");
			htmlStringBuffer.append("<td></td>");
			htmlStringBuffer.append("<td nowrap>"+title+"</td>");
			htmlStringBuffer.append("</tr>");
		    }
		}
		
	    } else {
		htmlStringBuffer.append("<td></td></tr>");
	    }
	}

	// Check for no data
	if (rowNumber==0) {
	    
	    htmlStringBuffer.append("No data available ...");
	}
	else {
	    
	    htmlStringBuffer.append("</table>");
	}

	if (n_images>0){
	    htmlStringBuffer.append(images2);
	}

	return htmlStringBuffer.toString();
    }

   /**
       <code>getImageHTMLTable
       </code>
       Retrieve the images of a test and return them as HTML
       @param testNo <code>String</code> test number
    */
    
    public static String getImageHTMLTable(String testNo) 
	throws Exception {
	
	StringBuffer htmlStringBuffer = new StringBuffer();
	htmlStringBuffer.append("<h3>Images</h3>\n");
	
	StringBuffer queryStringBuffer = new StringBuffer("SELECT title,name FROM test_images WHERE test_no =?");
    
	// Execute query
	Connection connection = 
	    SCTDBInterface.getInstance().connection;
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, testNo);
	
	ResultSet rs = statement.executeQuery();

	String fileName,title ;

	// Titles and file names are stored alternately, so pair n sits at indexes 2n and 2n+1.
	Vector timgs = new Vector();
    
	boolean rowFlag = rs.next();
	
	// Process rows
	while (rowFlag) {
	    title = rs.getString(1);
	    fileName = rs.getString(2);
	    timgs.addElement(title);
	    timgs.addElement(fileName);
	    rowFlag = rs.next();
	}
	
	statement.close();
		
	// No images means nothing is saved and the section ends with None uploaded.
	if (timgs.size() == 0) 
	    {
		htmlStringBuffer.append("None uploaded.");
		return htmlStringBuffer.toString();
	    }
	
	for (int n=0; n<timgs.size()/2; n++){
	    title = (String)(timgs.elementAt(2*n));
	    fileName = (String)(timgs.elementAt((2*n)+1));
	    // Each image is written under the directory from preference 5 before its img tag refers to
	    // the same file name.
	    GeneralUtilities.saveImage(testNo, fileName, 
				       new File(PreferencesInterface.getInstance().getPreference(5),fileName));
	    htmlStringBuffer.append("\n<p>" + title + ":");
	    htmlStringBuffer.append("\n<p><img src=" + fileName + ">");
	}				
	
	return htmlStringBuffer.toString();
    }

    /**
       <code>getHTMLModuleSummaryData
       </code>
       Retrieve HTML-formatted test data information from the database
       @param summaryKey <code>String</code> module summary descriptor
    */
    
    public static String getHTMLModuleSummaryData(String summaryKey) 
	throws Exception {
	
	// The display-name and index lookups are used by the final table and by the defect lists.
	fillHashes();
	String locn = null;
	String date = null;
	boolean warm = false;
	boolean cold = false;
	// The key is either serial__location__date__temperature or just a serial. S__L__D__Warm gives
	// four parts and sets location, date and warm. S__ splits into one part, because split drops
	// trailing empty strings, so no location, date or temperature filter applies; any other part
	// count also leaves them unset.
	String cores[] = summaryKey.split("__");
	String serNo = cores[0];
	System.out.println("Downloading full sctdaq report for "+serNo+". Be patient...");
	if (cores.length==4){
	    locn = cores[1];
	    date = cores[2];
	    warm = cores[3].equals("Warm");
	    cold = cores[3].equals("Cold");
	}

	SCTDBInterface sctrwcdb = SCTDBInterface.getInstance();

	//-----------------
	// Defects
	//-----------------

	StringBuffer downCondi = new StringBuffer(" AND (tests.test_name LIKE 'Hyb%' OR tests.test_name LIKE 'DetModIV')");
	
	// downCondi is appended to every later query. Location and date add two placeholders only when
	// both are known, matching what prepareSummaryStatement binds.
	if (locn!=null && date!=null){
	    downCondi.append(" AND tests.locn_name=? AND tests.test_date=?");
	}
	// Every branch joins sct_tstdcsinfo on the test number, and every query lists that table in
	// FROM, so tests without a DCS row are left out. Warm and Cold also split the tests on t0 at
	// 10.
	if (warm){
	    downCondi.append(" AND sct_tstdcsinfo.t0>10 AND sct_tstdcsinfo.test_no=tests.test_no");
	} else if (cold){
	    downCondi.append(" AND sct_tstdcsinfo.t0<=10 AND sct_tstdcsinfo.test_no=tests.test_no");
	} else {
	    downCondi.append(" AND sct_tstdcsinfo.test_no=tests.test_no");
	}

	StringBuffer htmlStringBuffer = new StringBuffer("<h3>Test Data</h3>\n");

	// Defect totals per test: each row adds the size of its inclusive channel range.
	StringBuffer q2 = new StringBuffer("SELECT tests.test_no,defects.CHAN_1ST,defects.CHAN_LAST FROM tests,DEFECTS,sct_tstdcsinfo");
	q2.append(" WHERE tests.test_no=defects.test_no AND tests.ser_no=?");
	q2.append(downCondi);
    
	Connection connection = sctrwcdb.connection;
	
	PreparedStatement statement = prepareSummaryStatement(connection, q2.toString(), serNo, locn, date);
	
	if (DEBUG) System.out.println(q2.toString());
	
	ResultSet rs2 = statement.executeQuery();
		
	Hashtable defs = new Hashtable();

	boolean rowFlag2 = rs2.next();
	while (rowFlag2) {
	    String tnoX = rs2.getString(1);
	    int i1 = Integer.parseInt(rs2.getString(2));
	    int i2 = Integer.parseInt(rs2.getString(3));
	    int i0 = 0;
	    // i0 ends as CHAN_LAST-CHAN_1ST+1, so 4 to 6 adds 3; a reversed range adds 0.
	    for (int n=i1; n<=i2; n++) {
		i0++;
	    }
	    // Counts are kept as strings and re-parsed each time another range for the same test
	    // arrives.
	    if (defs.containsKey(tnoX)){
		String def0 = (String)defs.get(tnoX);
		int def1 = Integer.parseInt(def0);
		def1 = def1+i0;
		defs.put(tnoX, Integer.toString(def1));
	    } else {
		defs.put(tnoX,Integer.toString(i0));
	    }
	    rowFlag2 = rs2.next();
	}
	    
	statement.close();

	// Collects raw-data file links per test for the Raw Data column.
	StringBuffer q3 = new StringBuffer("SELECT tests.test_no,tests.test_name,test_rawdata.filename FROM tests,test_rawdata,sct_tstdcsinfo");
	q3.append(" WHERE tests.test_no=test_rawdata.test_no AND tests.ser_no=?");
	q3.append(downCondi);
	
	PreparedStatement statement2 = prepareSummaryStatement(connection, q3.toString(), serNo, locn, date);
	
	if (DEBUG) System.out.println(q3.toString());
	
	ResultSet rs3 = statement2.executeQuery();
		

	boolean rowFlag3 = rs3.next();

	Hashtable rlinks = new Hashtable();

	while (rowFlag3) {
	    String tnoX = rs3.getString(1);
	    String tname = rs3.getString(2);
	    String fid = rs3.getString(3);
	    String testName = "Raw Data";
	    // Hyb3PGain and HybRC files are labelled RC, HybTrim files Trim/Mask, and all others Raw
	    // Data. Several files for one test are joined with line breaks.
	    if (tname.equals("Hyb3PGain") || tname.equals("HybRC")){
		testName = "RC";
	    }
	    if (tname.equals("HybTrim")){
		testName = "Trim/Mask";
	    }
	    String rlnk = "Type7&ref="+tnoX;
	    if (rlinks.get(tnoX) != null){
		String oldlnk = (String)(rlinks.get(tnoX));
		rlinks.put(tnoX,oldlnk+"<br><a href="+rlnk+">"+testName+"</a>");
	    } else {
		rlinks.put(tnoX,"<a href="+rlnk+">"+testName+"</a>");
	    }
	    
	    rowFlag3 = rs3.next();
	}
	    
	statement2.close();

	// Collects plot links per test the same way getHTMLPlotTable builds them.
	StringBuffer q4 = new StringBuffer("SELECT tests.test_no,tests.ser_no,web_links.web_link_desc,web_links.url FROM tests,web_links,sct_tstdcsinfo");
	q4.append(" WHERE tests.test_no=web_links.test_no AND tests.ser_no=?");
	q4.append(downCondi);
	
	PreparedStatement statement3 = prepareSummaryStatement(connection, q4.toString(), serNo, locn, date);
	
	if (DEBUG) System.out.println(q4.toString());
	
	ResultSet rs4 = statement3.executeQuery();
		

	boolean rowFlag4 = rs4.next();

	Hashtable plots = new Hashtable();

	while (rowFlag4) {
	    String tnoX = rs4.getString(1);
	    String sn = rs4.getString(2);
	    String desc = rs4.getString(3);
	    String url = rs4.getString(4);
	    // Postscript is detected before the module parameter is appended, as in getHTMLPlotTable.
	    boolean isPostscript = (url.endsWith(".ps") || url.endsWith(".ps.gz"));
	    if (url.indexOf("http://files.example/atlassct/cgibin/getfile.pl?file=")!=-1){
		url = url + "&module="+sn;
	    }

	    if (isPostscript)  url = "Type6&ref="+url;

	    if (plots.get(tnoX) != null){
		String oldurl = (String)(plots.get(tnoX));
		plots.put(tnoX,oldurl+"<br><a href="+url+">"+desc+"</a>");
	    } else {
		plots.put(tnoX,"<a href="+url+">"+desc+"</a>");
	    }
	    
	    rowFlag4 = rs4.next();
	}
	    
	statement3.close();

	// Selects the trim range type plus one tr_ntrim column per chip. The range text is later
	// appended to the test name.
	StringBuffer q6 = new StringBuffer("SELECT tests.test_no,tr_type");
	for (int i=0; i<chipDBnames.length; i++){
	    q6.append(","+chipDBnames[i]+"tr_ntrim");
	}
	q6.append(" FROM tests,sct_tsthybtrim,sct_tstdcsinfo");
	q6.append(" WHERE tests.test_no=sct_tsthybtrim.test_no AND tests.ser_no=?");
	// The extra name filter has no placeholder, so the binding indexes set by
	// prepareSummaryStatement still line up.
	q6.append(" AND tests.test_name LIKE 'HybTrim'");
	q6.append(downCondi);
	
	PreparedStatement statement4 = prepareSummaryStatement(connection, q6.toString(), serNo, locn, date);
	
	if (DEBUG) System.out.println(q6.toString());
	
	ResultSet rs6 = statement4.executeQuery();
		

	boolean rowFlag6 = rs6.next();
	
	// Holds one summary caption per test number. A later query's caption replaces an earlier one
	// for the same test.
	Hashtable trims = new Hashtable();
	// Summary caption per test number
	Hashtable captions = new Hashtable();
	String captionx;

	while (rowFlag6) {
	    
	    String tnoX = rs6.getString(1);
	    int bad = 0;
	    int trimRange = 0;
	    String rangeText = rs6.getString(2);
	    trims.put(tnoX,rangeText);
	    // Each chip adds 128 minus its tr_ntrim value. If two chips report 126 and the rest 128,
	    // bad is 4 and the caption reads 4 channels masked; a total of 0 sets no caption.
	    for (int i=0; i<chipDBnames.length; i++){
		trimRange = Integer.parseInt(rs6.getString(3+i));
		bad += (128-trimRange);
	    }
	    if (bad>0){
		captionx = Integer.toString(bad)+" channels masked";
		captions.put(tnoX,captionx);
	    }
	    rowFlag6 = rs6.next();
	}
	    
	statement4.close();
	
	StringBuffer q7 = new StringBuffer("SELECT tests.test_no");
	for (int i=0; i<chipDBnames.length; i++){
	    q7.append(","+chipDBnames[i]+"DELAY");
	}
	q7.append(" FROM tests,sct_tsthybdelay,sct_tstdcsinfo");
	q7.append(" WHERE tests.test_no=sct_tsthybdelay.test_no AND tests.ser_no=?");
	q7.append(" AND tests.test_name LIKE 'HybDelay'");
	q7.append(downCondi);
	
	PreparedStatement statement5 = prepareSummaryStatement(connection, q7.toString(), serNo, locn, date);
	
	if (DEBUG) System.out.println(q7.toString());
	
	ResultSet rs7 = statement5.executeQuery();
		

	boolean rowFlag7 = rs7.next();
	
	while (rowFlag7) {
	    String tnoX = rs7.getString(1);
	    //Default values, will be overwritten
	    int b1 = 1000;
	    // The minimum and maximum delay start from 1000 and 0, which assumes delays fall within
	    // that range.
	    int b2 = 0;
	    for (int i=0; i<chipDBnames.length; i++){
		int dly = Integer.parseInt(rs7.getString(2+i));
		if (dly>b2) b2=dly;
		if (dly<b1) b1=dly;
	    }
	
	    //Here caption string is constructed and stored for later calling
	    captionx = "Delay from "+b1+" to "+b2;
	    captions.put(tnoX,captionx);
		
	    rowFlag7 = rs7.next();
	}
	    
	statement5.close();

	StringBuffer q12 = new StringBuffer("SELECT tests.test_no");
	for (int i=0; i<chipDBnames.length; i++){
	    q12.append(","+chipDBnames[i]+"RC_MN_GAIN");
	}
	for (int i=0; i<chipDBnames.length; i++){
	    q12.append(","+chipDBnames[i]+"RC_MN_ENC");
	}
	q12.append(" FROM tests,sct_tsthybrc,sct_tstdcsinfo");
	q12.append(" WHERE tests.test_no=sct_tsthybrc.test_no AND tests.ser_no=?");
	q12.append(downCondi);
	
	PreparedStatement statement12 = prepareSummaryStatement(connection, q12.toString(), serNo, locn, date);
	
	if (DEBUG) System.out.println(q12.toString());
	
	ResultSet rs12 = statement12.executeQuery();
		

	boolean rowFlag12 = rs12.next();

	while (rowFlag12) {
	    String tnoX = rs12.getString(1);
	    //Default values, will be overwritten
	    double a1 = 1000.;
	    double a2 = 0.;
	    int b1 = 99000;
	    int b2 = 0;
	    // Gain extremes come from columns 2 to n+1, where n is the number of chips in chipDBnames.
	    for (int i=0; i<chipDBnames.length; i++){
		double b = Double.valueOf(rs12.getString(2+i)).doubleValue();
		if (b>a2) a2=b;
		if (b<a1) a1=b;
	    }
	    for (int i=0; i<chipDBnames.length; i++){
		// ENC values are read from column 14 onward, which is where the second block starts when
		// chipDBnames has twelve entries. The noise query below uses the same layout.
		int bb = Integer.valueOf(rs12.getString(14+i)).intValue();
		if (bb>b2) b2=bb;
		if (bb<b1) b1=bb;
	    }
	    
	    //Here caption string is constructed and stored for later calling
	    captionx = "Gain from "+a1+" to "+a2+"mV/fC<br>"+
		"Noise from "+b1+" to "+b2+" ENC";

	    captions.put(tnoX,captionx);
		
	    rowFlag12 = rs12.next();
	}
	    
	statement12.close();

	StringBuffer q9 = new StringBuffer("SELECT tests.test_no");
	for (int i=0; i<chipDBnames.length; i++){
	    q9.append(","+chipDBnames[i]+"NO_MN_OCC");
	}
	for (int i=0; i<chipDBnames.length; i++){
	    q9.append(","+chipDBnames[i]+"NO_NSE");
	}
	q9.append(" FROM tests,sct_tsthybnoise,sct_tstdcsinfo");
	q9.append(" WHERE tests.test_no=sct_tsthybnoise.test_no AND tests.ser_no=?");
	q9.append(" AND tests.test_name LIKE 'HybNoise'");
	q9.append(downCondi);
	
	PreparedStatement statement9 = prepareSummaryStatement(connection, q9.toString(), serNo, locn, date);
	
	if (DEBUG) System.out.println(q9.toString());
	
	ResultSet rs9 = statement9.executeQuery();
		

	boolean rowFlag9 = rs9.next();

	while (rowFlag9) {
	    String tnoX = rs9.getString(1);
	    //Default values, will be overwritten
	    double a1 = 1000.;
	    double a2 = 0.;
	    int b1 = 99000;
	    int b2 = 0;
	    for (int i=0; i<chipDBnames.length; i++){
		double b = Double.valueOf(rs9.getString(2+i)).doubleValue();
		if (b>a2) a2=b;
		if (b<a1) a1=b;
	    }
	    for (int i=0; i<chipDBnames.length; i++){
		int bb = Integer.valueOf(rs9.getString(14+i)).intValue();
		if (bb>b2) b2=bb;
		if (bb<b1) b1=bb;
	    }
	    // Occupancy extremes are printed in the 0.##E0 pattern, so 0.00045 becomes 4.5E-4.
	    DecimalFormat df1 = new DecimalFormat("0.##E0");
	    String a1s = df1.format(a1);
	    String a2s = df1.format(a2);
	    //Here caption string is constructed and stored for later calling
	    captionx = "Occupancy at 1fC from "+a1s+" to "+a2s+
		"<br>Estimated ENC from "+b1+" to "+b2+" ENC";

	    captions.put(tnoX,captionx);
		
	    rowFlag9 = rs9.next();
	}
	    
	statement9.close();

	StringBuffer qy = new StringBuffer("SELECT tests.test_no");
	for (int i=0; i<chipDBnames.length; i++){
	    qy.append(","+chipDBnames[i]+"TW");
	}
	qy.append(" FROM tests,sct_tsthybTW,sct_tstdcsinfo");
	qy.append(" WHERE tests.test_no=sct_tsthybtw.test_no AND tests.ser_no=?");
	qy.append(downCondi);
	
	PreparedStatement statementy = prepareSummaryStatement(connection, qy.toString(), serNo, locn, date);
	
	if (DEBUG) System.out.println(qy.toString());
	
	ResultSet rsy = statementy.executeQuery();
		

	boolean rowFlagy = rsy.next();
	int nmty = 0;

	while (rowFlagy) {
	    String tnoX = rsy.getString(1);
	    //Default values, will be overwritten
	    double a1 = 1000.;
	    double a2 = 0.;
	    nmty++;
	    // Timewalk minimum and maximum over all chips, starting from 1000 and 0.
	    for (int i=0; i<chipDBnames.length; i++){
		double b = Double.valueOf(rsy.getString(2+i)).doubleValue();
		if (b>a2) a2=b;
		if (b<a1) a1=b;
	    }
	    
	    //Here caption string is constructed and stored for later calling
	    captionx = "Timewalk from "+a1+" to "+a2+" ns";

	    captions.put(tnoX,captionx);
		
	    rowFlagy = rsy.next();
	}
	    
	statementy.close();

	System.out.println("Retrieved all data, now compiling list...");

	//---------------
	// Final query 
	//---------------
	
	StringBuffer queryStringBuffer = new StringBuffer("SELECT tests.test_no,tests.test_name,tests.test_date,tests.locn_name,tests.pass,tests.problem,sct_tstdcsinfo.t0,sct_tstdcsinfo.t1");
	// The final query lists every matching test, ordered by date and then test number, and each
	// row becomes one line of the table.
	queryStringBuffer.append(" FROM tests,sct_tstdcsinfo WHERE tests.test_no=sct_tstdcsinfo.test_no AND tests.ser_no=?");
	queryStringBuffer.append(downCondi);
	queryStringBuffer.append(" ORDER BY tests.test_date,tests.test_no");
	
	PreparedStatement statementd = prepareSummaryStatement(connection, queryStringBuffer.toString(), serNo, locn, date);
	ResultSet rsd = statementd.executeQuery();
	
	boolean rowFlagd = rsd.next();
	int nmtd = 0;

	// Process rows
	while (rowFlagd) {

	    if (nmtd==0) {
		// Make the table header
		htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
		
		for (int col=0; col<10; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}
		htmlStringBuffer.
		    append("<tr><td valign=top align=left><b>Test</b></td>" +
			   "<td valign=top align=left><b>Date</b></td>" +
			   "<td valign=top align=left><b>Location</b></td>" +
			   "<td valign=top align=left><b>Status</b></td>" +
			   "<td valign=top align=left><b>T0</b></td>" +
			   "<td valign=top align=left><b>T1</b></td>" +
			   "<td valign=top align=left><b>Comments</b></td>" +
			   "<td valign=top align=left><b>Summary</b></td>" +
			   "<td valign=top align=left><b>Raw Data</b></td>" +
			   "<td valign=top align=left><b>Plots</b></td></tr>\n");
	    }
	    
	    String tNo = rsd.getString(1);
	    String tName = rsd.getString(2);
	    // The display name falls back to the database name. Tests with a trim entry get Range plus
	    // the trim type appended, with no space between them.
	    String dName = tName;
	    if (sctdaqTestNameHash.containsKey(tName)){
		dName = (String)sctdaqTestNameHash.get(tName);
	    } 
	    if (trims.containsKey(tNo)){
		dName = dName+"Range "+trims.get(tNo);
	    }

	    String mdate = DaveUtils.extractDate(rsd.getString(3));
	    String loc = rsd.getString(4);
	    String status;
	    String pass = rsd.getString(5);
	    String problem = rsd.getString(6);
	    // FAIL in red unless pass is YES; then Problem when problem is YES, otherwise Pass in
	    // green.
	    status = "<font color=red>FAIL</font>";
	    if(pass.equals("YES")){
		if(problem.equals("YES")){
		    status = "Problem";
		} else {
		    status = "<font color=green>Pass</font>";
		}
	    }
		
	    String t0 = rsd.getString(7);
	    String t1 = rsd.getString(8);
		
	    String targ = "";
	    if (captions.containsKey(tNo)) {
		
		if(!targ.equals("")){
		    targ += "<br>";
		}
		String txt = (String)captions.get(tNo);
		targ += txt;
	    }
	    // The summary cell holds the caption, if any, followed by either the defect count in bold
	    // or No defects, separated by a line break.
	    if (defs.containsKey(tNo)) {
		if (!targ.equals("")) targ += "<br>";
		targ = targ +  "<b>"+defs.get(tNo)+" defect(s)</b>";
	    } else {
		if (!targ.equals("")) targ += "<br>";
		targ = targ + "No defects";
	    }
	    
	    // ipos is the test's index in the lookup. Only tests found there get a Type5 Test Report
	    // link whose ref is testNo__ipos.
	    int ipos = -1;
	    if (sctdaqTestNumberHash.containsKey(tName)){
		ipos = ((Integer)sctdaqTestNumberHash.get(tName)).intValue();
	    }

	    String temp1 = "";
	    if (ipos!=-1){
		temp1 = "<a href=\"Type" + 
		    Integer.toString(5) + 
		    "&ref=" + 
		    tNo + "__" + Integer.toString(ipos) +
		    "\">Test Report</a>";
	    }
	    if (!sctdaqTestNameHash.containsKey(tName)){
		temp1 = "";
	    }
		
	    String temp2 = "";
	    String temp3 = "";

	    if (rlinks.containsKey(tNo)){
		temp2 = (String)(rlinks.get(tNo));
	    }
	    if (plots.containsKey(tNo)){
		temp3 = (String)(plots.get(tNo));
	    }
	    
	    // Add information to table
	    htmlStringBuffer.append("<tr>" +
				    "<td valign=top align=left>" + dName + "</td>" +
				    "<td valign=top align=left>" + mdate + "</td>" +
				    "<td valign=top align=left>" + loc + "</td>");
	    htmlStringBuffer.append(
				    "<td valign=top align=left>" + status + "</td>" +
				    "<td valign=top align=left>" + t0 + "</td>" +
				    "<td valign=top align=left>" + t1 + "</td>" +
				    "<td valign=top align=left>" + targ + "</td>");
	    htmlStringBuffer.append("<td valign=top align=left>" +
				    temp1 + "</td>");
	    htmlStringBuffer.append("<td valign=top align=left>" + temp2 + "</td>");
	    htmlStringBuffer.append("<td valign=top align=left>" + temp3 + "</td>");
	    htmlStringBuffer.append("</tr>\n");

	    nmtd++;
    
	    
		rowFlagd = rsd.next();
	}
	    
	statementd.close();

	// Deal with case of no tests
	if (nmtd==0) {
	    
	    // Without tests the page ends here, so the statistics and defect lists are not written.
	    htmlStringBuffer.append("<p>No tests found for "+serNo+"\n");
	    
	    return htmlStringBuffer.toString();
	}
		
	htmlStringBuffer.append("</table>\n");
	
	htmlStringBuffer.append("<p><font face=Arial color=NAVY size=+1>Defects</font>\n");

	StringBuffer defquery = new StringBuffer("SELECT tests.test_no,tests.test_name,tests.test_date,tests.locn_name,CHAN_1ST,CHAN_LAST,DEFECT_NAME FROM DEFECTS,tests,sct_tstdcsinfo WHERE tests.test_no=defects.test_no");
	defquery.append(" AND tests.ser_no=?");
	defquery.append(downCondi);
	// Defects are ordered by first channel, then by date and test, so the channel lists below
	// appear in channel order.
	defquery.append(" ORDER by defects.chan_1st,tests.test_date,tests.test_no");

	PreparedStatement statement8 = prepareSummaryStatement(connection, defquery.toString(), serNo, locn, date);
	
	if (DEBUG) System.out.println(defquery.toString());
	
	ResultSet rs8 = statement8.executeQuery();

	boolean rowFlag8 = rs8.next();

	// nxa is the longest range of any defect, and nxtna the longest among non-trim defects.
	// Single-channel defects never change them, so both stay 0 when every defect covers one
	// channel.
	int nxa = 0;
	int nxtna = 0;

	Hashtable ntrims = new Hashtable();
	Hashtable notrims = new Hashtable();
	Hashtable alldefs = new Hashtable();
	Vector chs = new Vector();
	Vector chs2 = new Vector();

	while (rowFlag8) {
	    
	    String tNo = rs8.getString(1);
	    String tName = rs8.getString(2);
	    String dName = tName;
	    if (sctdaqTestNameHash.containsKey(tName)){
		dName = (String)sctdaqTestNameHash.get(tName);
	    }
	    if (trims.containsKey(tNo)){
		dName = dName+"Range "+trims.get(tNo);
	    }
	    // A defect counts as a trim defect when the test's display name contains Trim; -1 means it
	    // is a non-trim defect.
	    int trm = dName.indexOf("Trim");

	    String mdate = DaveUtils.extractDate(rs8.getString(3));
	    String loc = rs8.getString(4);

	    String chan1 = rs8.getString(5);
	    String chan2 = rs8.getString(6);
	    String defa = chan1;
	    int ichan1 = Integer.parseInt(chan1);
	    int ichan2 = Integer.parseInt(chan2);
	    int idiff = ichan2-ichan1;
	    String def1 = rs8.getString(7);

	    int ncons = 1;

	    if (idiff>0){
		defa = chan1+"-"+chan2;
		ncons = idiff+1;
		if (ncons>nxa) nxa = ncons;
		if (ncons>nxtna && trm ==-1) nxtna = ncons;
	    }

	    // Each description names the defect, then the test, location and date, for example Short
	    // (X at L on D).
	    String def2 = def1 + " (" + dName + " at "+ loc + " on " + mdate + ")";

	    // Mark each channel: bit 1 for trim defects, bit 2 for others
	    for (int n=ichan1; n<=ichan2; n++){
		// Bit 1 marks a channel with a trim defect and bit 2 one with a non-trim defect, so a
		// channel seen with both ends up as 3.
		String scha = Integer.toString(n);
		if (alldefs.containsKey(scha)){
		    int v = ((Integer)alldefs.get(scha)).intValue();
		    if (trm==-1) {
			v = v | 2;
		    } else {
			v = v | 1;
		    }
		    alldefs.put(scha,new Integer(v));
		} else {
		    int v;
		    if (trm==-1) {
			v = 2;
		    } else {
			v = 1;
		    }
		    alldefs.put(scha,new Integer(v));
		}
	    }
	    
	    // Now construct strings
	    if (trm==-1){
		// Defects are grouped by their channel text, such as 5-7. chs and chs2 keep the first-seen
		// order of these keys, and an identical description is listed only once.
		if (notrims.containsKey(defa)){
		    Vector vd = (Vector)notrims.get(defa);
		    if (!vd.contains(def2)) vd.addElement(def2);
		    notrims.put(defa,vd);
		} else {
		    chs.addElement(defa);
		    Vector vv = new Vector();
		    vv.addElement(def2);
		    notrims.put(defa,vv);
		}
	    } else {
		if (ntrims.containsKey(defa)){
		    Vector vd = (Vector)ntrims.get(defa);
		    if (!vd.contains(def2)) vd.addElement(def2);
		    ntrims.put(defa,vd);
		} else {
		    chs2.addElement(defa);
		    Vector vv = new Vector();
		    vv.addElement(def2);
		    ntrims.put(defa,vv);
		}
	    }
		    rowFlag8 = rs8.next();
	}
	    
	statement8.close();	
	
	int nadefs = 0;
	int ndefs2 = 0;
	int nind = 0;
	int nadefs2 = 0;
	Enumeration defEnum = alldefs.keys();
	while(defEnum.hasMoreElements()){
	    // A channel with value 3 counts in all four statistics; value 1 counts only under any and
	    // trim, and value 2 only under any and non-trim.
	    int j = ((Integer)alldefs.get(defEnum.nextElement())).intValue();
	    if (j>0) nadefs++;
	    if ((j&1)>0) ndefs2++;
	    if ((j&2)>0) nind++;
	    if ((j&3)==3) nadefs2++;
	}

	htmlStringBuffer.append("<br><br><b>Statistics</b>\n");
	htmlStringBuffer.append("<br><table cellspacing=5 border=1>\n");
	htmlStringBuffer.append("<col width=*><col width=*>\n");
	htmlStringBuffer.append("<tr><td align=left>Channels with any defect(s)</td><td align=left>"+nadefs+"</td></tr>\n");
	htmlStringBuffer.append("<tr><td align=left>Channels with non-trim defect(s)</td><td align=left>"+nind+"</td></tr>\n");
	htmlStringBuffer.append("<tr><td align=left>Channels with trim defect(s)</td><td align=left>"+ndefs2+"</td></tr>\n");
	htmlStringBuffer.append("<tr><td align=left>Channels with non-trim and trim defect(s)</td><td align=left>"+nadefs2+"</td></tr>\n");
	htmlStringBuffer.append("<tr><td align=left>Max consecutive bad channels (non-trim defects only)</td><td align=left>"+nxtna+"</td></tr>\n");
	htmlStringBuffer.append("<tr><td align=left>Max consecutive bad channels (any defect)</td><td align=left>"+nxa+"</td></tr>\n");
	htmlStringBuffer.append("</table>");

	htmlStringBuffer.append("<br>");

	htmlStringBuffer.append("<br><b>Non-Trim Defects</b>");

	if (chs.size()==0){
	    htmlStringBuffer.append("<br>No defective channels");
	} else {
	    htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
	    htmlStringBuffer.append("<col width=*><col width=*>\n");
	    htmlStringBuffer.append("<tr><td align=left><b>Channel(s)</b></td>");
	    htmlStringBuffer.append("<td align=left><b>Non-Trim Defects</b></td></tr>");
	    for (int m=0; m<chs.size(); m++){
		String h = (String)chs.elementAt(m);
		Vector vxx = (Vector)notrims.get(h);
		htmlStringBuffer.append("<tr><td align=left>"+h+"</td><td align=left>");
		for (int k=0; k<vxx.size(); k++){
		    if (k>0) htmlStringBuffer.append("<br>");
		    htmlStringBuffer.append(vxx.elementAt(k));
		}	
		htmlStringBuffer.append("</td></tr>");
	    }
	    htmlStringBuffer.append("</table>");
	}
	htmlStringBuffer.append("<br>");
	htmlStringBuffer.append("<br><b>Trim Defects</b>");

	if (chs2.size()==0){
	    htmlStringBuffer.append("<br>No defective channels");
	} else {
	    htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
	    htmlStringBuffer.append("<col width=*><col width=*>\n");
	    htmlStringBuffer.append("<tr><td align=left><b>Channel(s)</b></td>");
	    htmlStringBuffer.append("<td align=left><b>Trim Defects</b></td></tr>");

	    for (int m=0; m<chs2.size(); m++){
		String h = (String)chs2.elementAt(m);
		Vector vxx = (Vector)ntrims.get(h);
		htmlStringBuffer.append("<tr><td align=left>"+h+"</td><td align=left>");
		for (int k=0; k<vxx.size(); k++){
		    if (k>0) htmlStringBuffer.append("<br>");
		    htmlStringBuffer.append(vxx.elementAt(k));
		}	
		htmlStringBuffer.append("</td></tr>");
	    }
	    htmlStringBuffer.append("</table><br>");
	}

	return htmlStringBuffer.toString();

    }





    /**
       <code>createVisualTestTable
       </code>
       Retrieve serial number and creates table showing visual inspection 
       back from database.
       @param serNo <code>String</code> serial number
       @param type <code>String</code> type of object 
    */

    public static String 
	createVisualTestTable(String serNo, String type) throws Exception{

	// Rows are collected first, so comments and images can be fetched once for all tests of the
	// serial.
	Hashtable entries = new Hashtable();
	Vector vtests = new Vector();	

	String key = "TESTNO",
	    skey = "SERIALNO",
	    dkey = "DATE",
	    lkey = "LOCN", 
	    fkey = "FLAG"; 

	StringBuffer htmlStringBuffer = new StringBuffer("<h3>Visual Inspections of "+type+"</h3>");

        Connection connection = 
	    SCTDBInterface.getInstance().connection; 
	
	// Now generate query 

	StringBuffer queryStringBuffer = new StringBuffer("SELECT ");
	queryStringBuffer.
	    append("tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,tests.problem,tests.pass");

	queryStringBuffer.append(" FROM tests");
	queryStringBuffer.append(" WHERE tests.ser_no = ?");
	queryStringBuffer.append(" AND tests.test_name='Visual_Inspection'");
	queryStringBuffer.append(" ORDER BY tests.test_date, tests.test_no");

	// Execute the query
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, serNo);
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();

	// Go through table to pick up test numbers
	while (rowFlag) {

	    rowNumber++;

	    // Define new entry in hashtables
	    Hashtable line = new Hashtable();

	    // Test number
	    String testNo = rs.getString(1);

	    line.put(skey,rs.getString(2));
	    line.put(dkey,DaveUtils.extractDate(rs.getString(3)));
	    line.put(lkey,rs.getString(4));
	    
	    String problem = rs.getString(5);
	    String pass = rs.getString(6);
	    String status;
	    if (pass.equals("YES")) {
		if (problem.equals("YES")) {
		    status = "PROBLEM";
		}
		else {
		    // Here a passing test is shown as Ok rather than Pass.
		    status = "Ok";
		}
	    }
	    else {
		status = "FAIL";
	    }
	    line.put(fkey,status);

	    entries.put(testNo,line);
	    vtests.addElement(testNo);
	    
	    rowFlag = rs.next();
	}

	statement.close();

	// If there are no rows
	if (rowNumber==0){
	    // With no inspections the section ends with None uploaded and skips the comment and image
	    // lookups.
	    htmlStringBuffer.append("None uploaded");
	    return htmlStringBuffer.toString();
	} 
	
	// Get test comments easily, like this
	
	String q1 = queryStringBuffer.toString();
	// Passes WHERE tests.ser_no = ? AND tests.test_name='Visual_Inspection', cut from the query
	// text, together with the serial to bind.
	String cmts = q1.substring(q1.indexOf("WHERE"),q1.indexOf("ORDER")-1);

	Hashtable comments = GeneralUtilities.testComments(cmts, serNo);

	// Get test images
	Hashtable images = GeneralUtilities.testImages(cmts, serNo);

	// Makes the table header

	htmlStringBuffer.append("<table border=1>\n");
	htmlStringBuffer.append("<tr><td>Date</td><td>Location</td><td>Status</td><td>Comments</td><td>Images</td></tr>\n");
	
	// Go through test numbers, rendering table
	
	for (int i=0; i<vtests.size(); i++) {

	    // Begin row
	    htmlStringBuffer.append("<tr>");

	    String testNo = (String)vtests.elementAt(i);

	    Hashtable ivdata = (Hashtable)entries.get(testNo);
	    
	    htmlStringBuffer.append("<td>"+ivdata.get(dkey)+"</td>");
	    htmlStringBuffer.append("<td>"+ivdata.get(lkey)+"</td>");
	    htmlStringBuffer.append("<td>"+ivdata.get(fkey)+"</td>");

	    if (comments.containsKey(testNo)) {
		String cmnt = (String)comments.get(testNo);
		htmlStringBuffer.append("<td>"+cmnt+"</td>");
	    }
	    else {
		htmlStringBuffer.append("<td>None</td>");
	    }

	    // Link
	    
	    String visname =  "Visual Inspection of "+serNo+" at "+ivdata.get(lkey)+" on "+ivdata.get(dkey);

	    if (images.containsKey(testNo)) {

		// Image vector holds title and file name pairs; link the titles
		Vector imgs = (Vector)images.get(testNo);

		htmlStringBuffer.append("<td>");
		// Only even indexes hold titles. Each becomes a Type10 link whose ref is the test number
		// followed directly by the visname text.
		for (int n=0; n<imgs.size(); n++){
		    if (n%2!=0) continue;
		    if (n>0) htmlStringBuffer.append("<br>");
		    htmlStringBuffer.append("<a href=\"Type" + 
					    Integer.toString(10) + 
					    "&ref=" + 
					    testNo + 
					    visname +
					    "\">" + 
					    imgs.elementAt(n)+"</a>");
		}

		htmlStringBuffer.append("</td>");
	    } else {
		
		htmlStringBuffer.append("<td></td>");
	    }

	    htmlStringBuffer.append("</tr>\n");
	}

	htmlStringBuffer.append("</table>");

	return htmlStringBuffer.toString();

    }




    /**
       <code>createModuleEvaluationTable
       </code>
       creates table showing module evaluation information
       back from the database
       @param serNo <code>String</code> serial number
    */

    public static String 
	createModuleEvaluationTable(String serNo) throws Exception{

	Hashtable entries = new Hashtable();
	Vector vtests = new Vector();	

	String key = "TESTNO",
	    skey = "SERIALNO",
	    dkey = "DATE",
	    lkey = "LOCN", 
	    pkey = "PASS",
	    prkey = "PROBLEM"; 

	StringBuffer htmlStringBuffer = new StringBuffer("<h3>Module Evaluation Data</h3>");

        Connection connection = 
	    SCTDBInterface.getInstance().connection; 
	
	// Now generate query 

	StringBuffer queryStringBuffer = new StringBuffer("SELECT ");
	queryStringBuffer.
	    append("tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,tests.problem,tests.pass");

	queryStringBuffer.append(" FROM tests");
	queryStringBuffer.append(" WHERE tests.ser_no = ?");
	queryStringBuffer.append(" AND tests.test_name='ModEvaluation'");
	queryStringBuffer.append(" ORDER BY tests.test_date, tests.test_no");

	// Execute the query
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, serNo);
	ResultSet rs = statement.executeQuery();
	
	int rowNumber = 0;
	boolean rowFlag = rs.next();

	// Go through table to pick up test numbers
	while (rowFlag) {

	    rowNumber++;

	    // Define new entry in hashtables
	    Hashtable line = new Hashtable();

	    // Test number
	    String testNo = rs.getString(1);

	    line.put(skey,rs.getString(2));
	    line.put(dkey,DaveUtils.extractDate(rs.getString(3)));
	    line.put(lkey,rs.getString(4));
	    
	    String problem = rs.getString(5);
	    String pass = rs.getString(6);
	    // Pass and problem are stored as raw database values and shown in separate columns instead
	    // of a derived status.
	    line.put(prkey,problem);
	    line.put(pkey,pass);

	    entries.put(testNo,line);
	    vtests.addElement(testNo);
	    
	    rowFlag = rs.next();
	}

	statement.close();

	// If there are no rows
	if (rowNumber==0){
	    htmlStringBuffer.append("None uploaded");
	    return htmlStringBuffer.toString();
	} 
	
	// Get test comments easily, like this
	
	String q1 = queryStringBuffer.toString();
	String cmts = q1.substring(q1.indexOf("WHERE"),q1.indexOf("ORDER")-1);

	// This comment lookup passes an extra true argument to testComments; the image lookup uses the
	// same call as the visual inspection table.
	Hashtable comments = GeneralUtilities.testComments(cmts,true, serNo);

	// Get test images
	Hashtable images = GeneralUtilities.testImages(cmts, serNo);

	// Makes the table header

	htmlStringBuffer.append("<table border=1>\n");
	htmlStringBuffer.append("<tr><td>Date</td><td>Location</td><td>Pass</td><td>Problem</td><td>Comments</td><td>Images</td></tr>\n");
	
	// Go through test numbers, rendering table
	
	for (int i=0; i<vtests.size(); i++) {

	    // Begin row
	    htmlStringBuffer.append("<tr>");

	    String testNo = (String)vtests.elementAt(i);

	    Hashtable ivdata = (Hashtable)entries.get(testNo);
	    
	    htmlStringBuffer.append("<td>"+ivdata.get(dkey)+"</td>");
	    htmlStringBuffer.append("<td>"+ivdata.get(lkey)+"</td>");
	    htmlStringBuffer.append("<td>"+ivdata.get(pkey)+"</td>");
	    htmlStringBuffer.append("<td>"+ivdata.get(prkey)+"</td>");

	    if (comments.containsKey(testNo)) {
		String cmnt = (String)comments.get(testNo);
		htmlStringBuffer.append("<td>"+cmnt+"</td>");
	    }
	    else {
		htmlStringBuffer.append("<td>None</td>");
	    }

	    // Link
	    
	    String visname =  "Visual Inspection of "+serNo+" at "+ivdata.get(lkey)+" on "+ivdata.get(dkey);

	    if (images.containsKey(testNo)) {

		// Image vector holds title and file name pairs; link the titles
		Vector imgs = (Vector)images.get(testNo);

		htmlStringBuffer.append("<td>");
		for (int n=0; n<imgs.size(); n++){
		    if (n%2!=0) continue;
		    if (n>0) htmlStringBuffer.append("<br>");
		    htmlStringBuffer.append("<a href=\"Type" + 
					    Integer.toString(10) + 
					    "&ref=" + 
					    testNo + 
					    visname +
					    "\">" + 
					    imgs.elementAt(n)+"</a>");
		}

		htmlStringBuffer.append("</td>");
	    } else {
		
		htmlStringBuffer.append("<td></td>");
	    }

	    htmlStringBuffer.append("</tr>\n");
	}

	htmlStringBuffer.append("</table>");

	return htmlStringBuffer.toString();

    }





    /**
       <code>createASICReWorkTable
       </code>
       Retrieve serial number and creates table showing ASICs
       removed from the hybrid
       @param serNo <code>String</code> module or hybrid serial number
    */

    public static String 
	createASICReWorkTable(String serNo) throws Exception{
	
	StringBuffer htmlStringBuffer = 
	    new StringBuffer("<h3>ASIC Replacements</h3>\n");
	
	// Lists parts logged as disassembled from this assembly, ordered by disassembly date.
	StringBuffer queryStringBuffer = new StringBuffer("SELECT ser_no,locn_name,disassm_date,posn FROM DISASSMLOGS where ASSM_SER_NO=?");
	// Keeps only serials that no longer appear among the assembly's current items. Both
	// placeholders are bound to the same serial.
	queryStringBuffer.append(" AND ser_no NOT IN (SELECT ser_no FROM ASSM_ITEMS where assm_ser_no=?)");
	queryStringBuffer.append(" ORDER BY DISASSM_DATE");

	// Execute the query
	
	Connection connection = 
	    SCTDBInterface.getInstance().connection;
	
	PreparedStatement statement = connection.prepareStatement(queryStringBuffer.toString());
	statement.setString(1, serNo);
	statement.setString(2, serNo);

	if (DEBUG) System.out.println(queryStringBuffer.toString());
	
	ResultSet rs = statement.executeQuery();
	
	int nmbr = 0;
	boolean rowFlag = rs.next();

	while (rowFlag) {
	    
	    // Check whether first row
	    if (nmbr==0) {

		// Make the table header
		htmlStringBuffer.append("<table cellspacing=5 border=1>\n");
	
		for (int col=0; col<4; col++) {
		    
		    htmlStringBuffer.append("<col width=*>\n");
		}

		htmlStringBuffer.append
		    ("<tr><td valign=top align=left><b>Serial No</b></td>" +
		     "<td valign=top align=left><b>Location</b></td>" +
		     "<td valign=top align=left><b>Date</b></td>" +
		     "<td valign=top align=left><b>Position</b></td></tr>\n");
	    }
	    nmbr++;
	    
	    String sernow = rs.getString(1);
	    String posn = rs.getString(4);

	    String locnD  = rs.getString(2);
	    String date = rs.getString(3);
	    
	    // The disassembly date goes through DaveUtils.extractDate, the same as the test dates
	    // elsewhere.
	    htmlStringBuffer.append("<tr><td>" + sernow + "</td><td>" + locnD + "</td><td>"+DaveUtils.extractDate(date)+"</td><td>"+ posn + "</td></tr>\n");

	    rowFlag = rs.next(); 
	}

	statement.close();

	// Deal with case of no rows
	if (nmbr==0) {
	    
	    htmlStringBuffer.append("None uploaded.\n");
        }
	else {
	    
	    htmlStringBuffer.append("</table>\n");
	}
	
	
	return htmlStringBuffer.toString();

    }


}
