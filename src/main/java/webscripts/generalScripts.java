/*
 * Builds text files from the test database using SQL assembled by string concatenation, all run on
 * the shared connection from SCTDBInterface.getInstance(). getPositionMap turns an assembly's item
 * list into "serial=view, Row r, Position p" lines. makeDataReferenceFile and
 * makeBarrelReferenceFiles each query one test type, split by whether the recorded t0 is above 10.
 * Each keeps only the newest test per serial number, through the ORDER BY plus a set of serials
 * already seen, and writes one line per serial. The barrel variant also runs a second query for
 * defects and rewrites each buffered line with defect counts before writing it.
 */
package webscripts;

import DisplayGUI.SCTDBAssemblyInfo;
import DisplayGUI.SCTInfo;

import ZenveRio.SCTDBInfo;
import ZenveRio.SCTDBInterface;

import guiUtilities.DaveUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class generalScripts {

    /**
     * Returns one line per item of assembly index numa, ordered by serial. numa indexes both
     * SCTInfo.SCTSerialNumbers and SCTInfo.SCTViewNames, so it must be valid for both. Row and
     * position come from SCTDBAssemblyInfo parsing the posn string.
     */
    public static Vector getPositionMap(int numa) throws Exception {
	Vector vpos = new Vector();
	StringBuffer query = new StringBuffer("SELECT ser_no,posn FROM assm_items WHERE");
	query.append(" assm_ser_no="+SCTInfo.SCTSerialNumbers[numa]);
	query.append(" ORDER BY ser_no");
	Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
	ResultSet rs = stmt.executeQuery(query.toString());
	while (rs.next()){
	    String ser_no = rs.getString(1);
	    String posn = rs.getString(2);
	    SCTDBAssemblyInfo inf = new SCTDBAssemblyInfo(posn);
	    vpos.addElement(ser_no+"="+SCTInfo.SCTViewNames[numa]+", Row "+inf.getRow()+", Position "+inf.getPos());
	}
	stmt.close();
	return vpos;
    }

    /**
     * Writes rootDir/<test name>_Reference_warm.txt or _Reference_cold.txt, one line per serial as
     * "SN=<sn>TESTNO=<n>DATA=" followed by twelve ';'-separated chip fields. For testCode 4 each
     * field is one value; otherwise it is two values joined by '*', matching the one or two
     * columns per chip added to the SELECT.
     */
    public static void makeDataReferenceFile(String rootDir, int testCode, boolean warm) throws Exception{

	// Rows arrive ordered by serial, then by date and test number descending, so the first row
	// seen for a serial is its newest test and later ones are skipped.
	Set found = new HashSet();
	
	StringBuffer query = new StringBuffer("SELECT tests.ser_no,tests.TEST_no,tests.locn_name,tests.test_date");
	switch(testCode){
	case 4:
	    for (int i=0;i<SCTDBInfo.chipDBnames.length;i++){
		query.append(","+SCTDBInfo.chipDBnames[i]+"DELAY");
	    }
	    break;
	case 5:
	    for (int i=0;i<SCTDBInfo.chipDBnames.length;i++){
		query.append(","+SCTDBInfo.chipDBnames[i]+"RC_MN_ENC,"+SCTDBInfo.chipDBnames[i]+"RC_MN_GAIN");
	    }
	    break;
	case 8:
	    for (int i=0;i<SCTDBInfo.chipDBnames.length;i++){
		query.append(","+SCTDBInfo.chipDBnames[i]+"NO_NSE,"+SCTDBInfo.chipDBnames[i]+"NO_MN_OCC");
	    }
	    break;
	}
	query.append(" FROM "+SCTDBInfo.sctdaqDBTableNames[testCode]+",tests,sct_tstdcsinfo,SCT_TSTDAQINFO");
	query.append(" WHERE tests.TEST_name = '"+SCTDBInfo.sctdaqDBTestNames[testCode]+"'");
	query.append(" AND tests.ser_no IN (SELECT ser_no FROM items WHERE locn_name='Oxford')");
	query.append(" AND tests.TEST_no = "+SCTDBInfo.sctdaqDBTableNames[testCode]+".TEST_no");
	query.append(" AND SCT_TSTDAQINFO.version NOT LIKE 'SctRodDaq%' AND SCT_TSTDAQINFO.test_no=tests.TEST_no");
	// The warm flag picks tests with t0 above 10, otherwise t0 of 10 or less, so the warm and cold
	// files split on the same threshold.
	if (warm) query.append(" AND sct_tstdcsinfo.t0>10 AND sct_tstdcsinfo.TEST_no=tests.TEST_no");
	else query.append(" AND sct_tstdcsinfo.t0<=10 AND sct_tstdcsinfo.TEST_no=tests.TEST_no");
	query.append(" ORDER BY tests.ser_no,tests.TEST_date DESC,tests.TEST_no DESC");

	BufferedWriter bw = null;
	String suffix = "_Reference_cold";
	if (warm) suffix = "_Reference_warm";
	File refFile = new File(rootDir,SCTDBInfo.sctdaqDBTestNames[testCode]+suffix+".txt");
	System.out.println("Downloading reference "+SCTDBInfo.sctdaqNormalTestNames[testCode]+" data to "+refFile.getAbsolutePath());
	Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
	System.out.println(query.toString());
	ResultSet rs = stmt.executeQuery(query.toString());
	while (rs.next()){
	    int col = 1;
	    String ser_no = rs.getString(col++);
	    if (!found.contains(ser_no)){
		found.add(ser_no);
		StringBuffer sb = new StringBuffer("SN="+ser_no);
		sb.append("TESTNO="+rs.getString(col++));
		// Location and date are only printed to the console and are not written to the file.
		String loc = rs.getString(col++);
		String date = DaveUtils.extractDate(rs.getString(col++));
		System.out.println("sn="+ser_no+", location="+loc+" date="+date);
		sb.append("DATA=");
		for (int i=0;i<12;i++){
		    if (i>0) sb.append(";");
		    sb.append(rs.getString(col++));
		    if (testCode!=4){
			sb.append("*");
			sb.append(rs.getString(col++));
		    }
		}
		// The writer is opened on the first line written, so no file is created when the query
		// returns no rows.
		if (bw==null){
		    bw = new BufferedWriter(new FileWriter(refFile));
		}
		bw.write(sb.toString());
		bw.newLine();
	    }
	}
	if (bw!=null)bw.close();
	stmt.close();	
    }

    public static void makeBarrelReferenceFiles(String rootDir, int testCode, boolean warm) throws Exception{

	// Splits a run_no such as "12-34" into run 12 and scan 34; a value that does not match leaves
	// both as "-1".
	Pattern sep = Pattern.compile("(\\d+)-(\\d+)");
	// Captures the parts around the "XX" defect placeholder of a buffered line, with the test
	// number as group 3 so it can key the defect maps.
	Pattern comp = Pattern.compile("(.*)DEF=XX(CFACTORS=.*TESTNO=)(\\d+)(LOC=.*)");

	// two-decimal formatting of floating points, with a point whatever the default locale
	DecimalFormat twoDecimals = new DecimalFormat("#.##",new DecimalFormatSymbols(Locale.US));

	// Indexed by testCode to name the output files.
	String[] prefix = {"","","FullBypass","Pipeline","StrobeDelay","3PtGain","TrimRange","NPtGain","NoiseOccupancy","TimeWalk","",""};
	// One pass per barrel index 0 to 3. Barrel b selects assembly SCTSerialNumbers[b] and is named
	// Barrel b+3 in the file name and log.
	for (int barrel=0; barrel<4; barrel++){
	    Set found = new HashSet();
	    Vector v = new Vector();

	    String temp = "cold";
	    if (warm) temp = "warm";

	    // obtain measurements
	    StringBuffer query = new StringBuffer("SELECT tests.ser_no,tests.TEST_no,tests.locn_name,tests.test_date,tests.run_no");
	    query.append(",sct_tstdcsinfo.T0,sct_tstdcsinfo.T1,sct_tstdcsinfo.Vdet,sct_tstdcsinfo.Idet,sct_tstdcsinfo.Vcc,sct_tstdcsinfo.Icc,sct_tstdcsinfo.Vdd,sct_tstdcsinfo.Idd");
	    for (int i=0;i<SCTDBInfo.chipDBnames.length;i++){
		for (int j=0;j<SCTDBInfo.DBChipParameterNames[testCode].length;j++){
		    // Test 2 keeps only the first two chip parameters, and tests 5 and 7 keep the first
		    // nine. The read loop below repeats this exact condition, so columns are consumed in
		    // the order they were selected.
		    if ((testCode!=2||j<2) && (testCode!=5||j<9) && (testCode!=7||j<9)) query.append(","+SCTDBInfo.chipDBnames[i]+SCTDBInfo.DBChipParameterNames[testCode][j]);
		}
	    }
	    query.append(" FROM "+SCTDBInfo.sctdaqDBTableNames[testCode]+",tests,sct_tstdcsinfo,SCT_TSTDAQINFO");
	    query.append(" WHERE tests.TEST_name = '"+SCTDBInfo.sctdaqDBTestNames[testCode]+"'");
	    query.append(" AND tests.ser_no IN (SELECT ser_no FROM assm_items WHERE assm_ser_no="+SCTInfo.SCTSerialNumbers[barrel]+")");
	    query.append(" AND tests.TEST_no = "+SCTDBInfo.sctdaqDBTableNames[testCode]+".TEST_no");
	    query.append(" AND SCT_TSTDAQINFO.version NOT LIKE 'SctRodDaq%' AND SCT_TSTDAQINFO.test_no=tests.TEST_no");
	    if (warm) query.append(" AND sct_tstdcsinfo.t0>10 AND sct_tstdcsinfo.TEST_no=tests.TEST_no");
	    else query.append(" AND sct_tstdcsinfo.t0<=10 AND sct_tstdcsinfo.TEST_no=tests.TEST_no");
	    query.append(" ORDER BY tests.ser_no,tests.TEST_date DESC,tests.TEST_no DESC");

	    BufferedWriter bw = null;
	    String barrelName = "_Barrel"+Integer.toString(barrel+3);
	    String suffix = "_Reference_cold";
	    if (warm) suffix = "_Reference_warm";
	    File refFile = new File(rootDir,prefix[testCode]+barrelName+suffix+".txt");
	    System.out.println("Downloading "+temp+" reference "+SCTDBInfo.sctdaqNormalTestNames[testCode]+" data from Barrel "+Integer.toString(barrel+3)+" to "+refFile.getAbsolutePath());
	    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
	    ResultSet rs = stmt.executeQuery(query.toString());
	    StringBuffer allTestNumbs = new StringBuffer();
	    try {
	    while (rs.next()){
		int col = 1;
		String ser_no = rs.getString(col++);
		if (!found.contains(ser_no)){
		    found.add(ser_no);
		    String testno = rs.getString(col++);
		    String loc = rs.getString(col++);
		    String date = DaveUtils.extractDate(rs.getString(col++));
		    String scno = rs.getString(col++);
		    String rno = "-1";
		    String sno = "-1";
		    Matcher ms = sep.matcher(scno);
		    if (ms.matches()) {
			rno = scno.substring(ms.start(1),ms.end(1));
			sno = scno.substring(ms.start(2),ms.end(2));
		    }
		    StringBuffer sb0 = new StringBuffer("DCS=");
		    String t0 = rs.getString(col++);
		    String t1 = rs.getString(col++);
		    // tdiff is |t0 - t1| to two decimals; for example, t0 "25.3" and t1 "22.1" give "3.2".
		    String tdiff = twoDecimals.format(Math.abs(Double.valueOf(t0).doubleValue()-Double.valueOf(t1).doubleValue()));
		    sb0.append(t0+"*"+t1+"*"+tdiff);
		    // Reads the six DCS columns Vdet to Idd. The second one (Idet) is multiplied by 1000
		    // and rounded to two decimals, so 0.0012345 becomes "1.23".
		    for (int nS=0; nS<6; nS++){
			sb0.append("*");
			if (nS==1){
			    sb0.append(twoDecimals.format(Double.valueOf(rs.getString(col++)).doubleValue()*1000.));
			}
			else sb0.append(rs.getString(col++));
		    }

		    StringBuffer sb = new StringBuffer("DATA=");
		    for (int i=0;i<SCTDBInfo.chipDBnames.length;i++){
			// Each chip segment starts with the first two characters of its DB name followed by
			// ":" and ends with ";".
			sb.append(SCTDBInfo.chipDBnames[i].substring(0,2)+":");
			for (int j=0;j<SCTDBInfo.DBChipParameterNames[testCode].length;j++){
			    if ((testCode!=2||j<2) && (testCode!=5||j<9) && (testCode!=7||j<9)){
				// The filter always keeps j=0, so the first value of a chip never gets a leading
				// '*'.
				if (j>0) sb.append("*");
				sb.append(rs.getString(col++));
			    }
			}
			// pad with empty placeholder fields
			if (testCode==5 || testCode==7) for (int q=0; q<3; q++) sb.append("*.");
			if (testCode==8) for (int q=0; q<2; q++) sb.append("*.");
			sb.append(";");
		    }
		    // The line carries DEF=XX as a placeholder that is replaced once defects are known. It
		    // is followed by twelve unit correction factors, an empty CONF= field, then test
		    // number, location and date. allTestNumbs gathers the test numbers comma-separated for
		    // the defect query.
		    v.addElement("RUN="+rno+"SCAN="+sno+"SN="+ser_no+sb+sb0+"DEF=XXCFACTORS=1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00CONF=TESTNO="+testno+"LOC="+loc+"DATE="+date);
		    if (allTestNumbs.length()!=0) allTestNumbs.append(",");
		    allTestNumbs.append(testno);
		}
	    }
	    } finally { stmt.close(); }

	    // get defect information from DB
	    // defectMap holds the number of defects per test, defectChan holds a map of the defective channels per test
	    Map defectMap = new HashMap();
	    Map defectChan = new HashMap();
	    // Skipping the defect query when no lines were collected keeps the IN list from being
	    // empty.
	    if (v.size()>0){
		System.out.println("Get defects for "+prefix[testCode]+"...");
		StringBuffer query2 = new StringBuffer();
		query2.append("SELECT defects.defect_name,defects.chan_1st,defects.chan_last,defects.test_no");
		query2.append(" FROM defects");
		query2.append(" WHERE defects.TEST_no IN ("+allTestNumbs.toString()+")");
		Statement stmt2 = SCTDBInterface.getInstance().connection.createStatement();
		ResultSet rs2 = stmt2.executeQuery(query2.toString());
		while (rs2.next()){
		    String defectName = rs2.getString(1);
		    String chanFirstS = rs2.getString(2);
		    String chanLastS  = rs2.getString(3);
		    String test_no    = rs2.getString(4);
		    // Each defect row adds one to its test's count, so nDef counts defect records, while
		    // overlapping channel ranges are merged in the per-test channel map.
		    if (defectMap.containsKey(test_no)){
			Integer i = (Integer)defectMap.get(test_no);
			int nd = i.intValue();
			++nd;
			defectMap.put(test_no, new Integer(nd));
		    }
		    else defectMap.put(test_no, new Integer(1));
		    int chanFirst = Integer.valueOf(chanFirstS).intValue();
		    int chanLast = Integer.valueOf(chanLastS).intValue();
		    // Channels chanFirst to chanLast inclusive go into the test's map, which serves as a
		    // set. For example, rows 10-12 and 12-13 for one test give a count of 2 and 4 distinct
		    // channels.
		    Map ch = new HashMap();
		    if (defectChan.containsKey(test_no)) ch = (Map)defectChan.get(test_no);
		    for (int i=chanFirst; i<=chanLast; i++){
			Integer ii = new Integer(i);
			if (!ch.containsKey(ii)) ch.put(ii, "1");
		    }
		    defectChan.put(test_no, ch);
		}
		stmt2.close();
	    }
	    
	    for (int i=0; i<v.size(); i++){
		Matcher mc = comp.matcher((String)v.elementAt(i));
		String trun = "";
		String tcomb = "";
		String ttest_no="";
		String tloc="";
		if (mc.matches()){
		    trun = ((String)v.elementAt(i)).substring(mc.start(1),mc.end(1));
		    tcomb = ((String)v.elementAt(i)).substring(mc.start(2),mc.end(2));
		    ttest_no = ((String)v.elementAt(i)).substring(mc.start(3),mc.end(3));
		    tloc = ((String)v.elementAt(i)).substring(mc.start(4),mc.end(4));

		    String nDef = "0";
		    String nChans = "0";
		    // Both maps are keyed by test number, which is what comp's third group holds.
		    if (defectMap.containsKey(ttest_no)) {
			nDef = ((Integer)defectMap.get(ttest_no)).toString();
			if (defectChan.containsKey(ttest_no)){
			    nChans = Integer.toString(((Map)defectChan.get(ttest_no)).size());
			}
		    }
		    // Replaces the placeholder with "<defects>*<channels>", for example "DEF=2*4", or
		    // "DEF=0*0" for a test with no defect rows.
		    v.setElementAt(trun+"DEF="+nDef+"*"+nChans+tcomb+ttest_no+tloc, i);
		}
		else System.out.println("**ERROR cant match line "+v.elementAt(i));
		// As in makeDataReferenceFile, a barrel with no rows gets no file.
		if (bw==null) {
		    System.out.println("opening "+refFile.getAbsolutePath());
		    bw = new BufferedWriter(new FileWriter(refFile));
		}
		bw.write((String)v.elementAt(i));
		bw.newLine();
	    }
	    if (bw!=null)bw.close();
	}
    }

}
