/*
 * Loads, for one module serial number, every HybRC test joined with its DCS temperature record,
 * wraps each as a characterisation, then annotates those same objects with defect counts and
 * failed test names. The constructor runs three private loaders in a fixed order: the list loader
 * fills Tests, and the defect and failure loaders then walk Tests. Each of those two issues one
 * query per entry, keyed on serial, location, date and which side of T0=10 the test sits. All
 * three share the statement and resultSet fields and the single database connection, and any
 * exception stops the chain with Tests left as far as it got.
 */
package ZenveRio;

import guiUtilities.DaveUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Retrieves test characterisation data for a module (ie. test results which always
 * include both a temperature of operation and an ambient temperature) from the 
 * production database and provides access to that data to query functions 
 */
public class ModuleSCTDAQInfo implements SCTDBInfo {
        /**
         * Holds whichever prepared query is currently running so that its finally block can close
         * it; each loader overwrites it, so it only refers to one query at a time.
         */
        Statement statement;
        ResultSet resultSet;
        StringBuffer sqlStat;

        SCTDBInterface db;

        String moduleSerialNo;

        /**
         * Characterisations in the order the HybRC query returns them, by date then test number; a
         * position in this Vector is the index getCharacterisation takes.
         */
        Vector Tests;

        /**
         * Maps a database test name to its display name; failed tests whose name is not a key are
         * dropped by getFailedTests.
         */
        Map testNameMap;

        DecimalFormat ivFormatter = new DecimalFormat("#.###");
        DecimalFormat temperatureFormatter = new DecimalFormat("#.#");

        boolean DEBUG = false;

        public ModuleSCTDAQInfo(String serialNo) {
                this.moduleSerialNo = serialNo;

                Tests = new Vector();
                
                testNameMap = new HashMap();
                // Pairs the two arrays by position, so the normal-name array must be at least as
                // long as the database-name array; a repeated database name keeps the later
                // display name.
                for (int ii=0;ii<sctdaqDBTestNames.length;ii++) {
                    testNameMap.put(sctdaqDBTestNames[ii], sctdaqNormalTestNames[ii]);
                }

                db = SCTDBInterface.getInstance();
                // Order matters: getDefects and getFailedTests only iterate over entries that
                // getCharacterisationList has already added, so running them first would do
                // nothing. An exception is printed, not rethrown, so callers can receive an object
                // with fewer tests or without defect data and should rely on noTests.
                try {
                        getCharacterisationList();
                        getDefects();
                        getFailedTests();
                } catch (Exception e) {
                        System.err.println(e.toString());
                }
        }

        public int noTests() {
            return Tests.size();
        }

        /**
         * Returns the test at the given position, or prints a message and returns null when the
         * index is at or past the end; valid indices run from 0 to noTests()-1.
         */
        public SCTDAQCharacterisation getCharacterisation(int testIndex) {
                if (testIndex >= Tests.size()) {
                        System.out.println("Invalid sctdaq test index");
                        return null;
                }

                return (SCTDAQCharacterisation) Tests.elementAt(testIndex);
        }

        private void getCharacterisationList() throws Exception {

                // Throws before preparing a statement because db.connection stays null when the
                // singleton could not connect.
                if (!db.isConnected()) throw new Exception("No database connection");

                StringBuffer sqlStat = new StringBuffer("SELECT ");
                sqlStat.append("tests.ser_no,tests.locn_name,tests.test_date,sct_tstdcsinfo.T0,sct_tstdcsinfo.T1");
                sqlStat.append(" FROM tests,sct_tstdcsinfo");
                sqlStat.append(" WHERE tests.ser_no = ?");
                sqlStat.append(" AND tests.test_name = 'HybRC'");
                sqlStat.append(" AND sct_tstdcsinfo.test_no=tests.test_no");
                sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
                // The serial number is bound as a parameter rather than spliced into the SQL text.
                PreparedStatement query = db.connection.prepareStatement(sqlStat.toString());
                query.setString(1, moduleSerialNo);
                statement = query;
                try {

                if (DEBUG)
                        System.out.println(sqlStat.toString());
                resultSet = query.executeQuery();

                String serialNo,location;
                String testDate;
                double setpoint,temp,temp1;
                SCTDAQCharacterisation test;

                boolean cont = resultSet.next();
                while (cont) {
                        serialNo = resultSet.getString(1);
                        location = resultSet.getString(2);
                        testDate = DaveUtils.extractDate(resultSet.getString(3));
                        // T0 and T1 are read as strings and parsed, so a null or non-numeric
                        // column throws and ends loading for this module.
                        setpoint = Double.parseDouble(resultSet.getString(4));
                        // The stored temperature is T0 minus T1; for T0=20 and T1=5 it is 15.0,
                        // while T1=128 gives 0.0 whatever T0 is.
                        temp1 = Double.parseDouble(resultSet.getString(5));
                        // a T1 reading of 128 is treated as invalid
                        temp = (temp1 != 128) ? setpoint - temp1: 0.0;

                        test = new SCTDAQCharacterisation(location,testDate,setpoint,temp);

                        Tests.addElement(test);

                        cont = resultSet.next();
                }
                
                } finally { statement.close(); }

        }
        
        /**
         * Sets four defect counters on each characterisation already in Tests. Each test gets its
         * own query over hybrid tests with the same serial, location and date, on the same side of
         * the T0=10 split as that test.
         */
        private void getDefects() throws Exception {
            
            for (int ii=0;ii<Tests.size();ii++) {
                SCTDAQCharacterisation sctdaqTest = (SCTDAQCharacterisation)Tests.elementAt(ii);
                String location = sctdaqTest.getLocation();
                String date = sctdaqTest.getDate();
                // getTemperature is the setpoint T0, the value the SQL filter below splits at 10.
                boolean highTemp = sctdaqTest.getTemperature() > 10.0;
                

                if (!db.isConnected()) throw new Exception("No database connection");
                StringBuffer sqlStat;
                sqlStat = new StringBuffer("SELECT ");
                sqlStat.append("chan_1st,chan_last,defect_name");
                sqlStat.append(" FROM tests,defects,sct_tstdcsinfo");
                sqlStat.append(" WHERE tests.ser_no = ? AND tests.locn_name=?");
                sqlStat.append(" AND tests.test_name LIKE 'Hyb%'");
                sqlStat.append(" AND defects.test_no=tests.test_no AND sct_tstdcsinfo.test_no=tests.test_no");
                sqlStat.append(" AND tests.test_date=?");
                if (highTemp)
                    sqlStat.append(" AND sct_tstdcsinfo.T0>10");
                else
                    sqlStat.append(" AND sct_tstdcsinfo.T0<=10");
                sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
                PreparedStatement query = db.connection.prepareStatement(sqlStat.toString());
                query.setString(1, moduleSerialNo);
                query.setString(2, location);
                query.setString(3, date);
                statement = query;
                try {

                if (DEBUG)
                    System.out.println(sqlStat.toString());
                resultSet = query.executeQuery();

                String first,last;
                boolean isTRdefect;
                int firstChan,lastChan;
                int maxrange = 0;
                int nontrmaxrange = 0;
                int range = 0;
                int nondefects = 0;
                int nontrdefects = 0;
                // Channels already counted, one table for all defects and one for non-TR defects;
                // they make overlapping or repeated rows count each channel only once.
                Hashtable show = new Hashtable();
                Hashtable showNonTr = new Hashtable();
                boolean cont = resultSet.next();
                while (cont) {
                    first = resultSet.getString(1);
                    last = resultSet.getString(2);
                    // A defect counts as TR when its name contains TR_ anywhere, not only as a
                    // prefix.
                    isTRdefect = resultSet.getString(3).indexOf("TR_") != -1;

                    firstChan = Integer.parseInt(first);
                    lastChan = Integer.parseInt(last);

                    // Ranges are inclusive, so chan_1st=2 and chan_last=5 gives 4; the maxima
                    // track the widest single row, not neighbouring rows joined together.
                    range = lastChan - firstChan + 1;
                    if (range > maxrange)
                        maxrange = range;
                    if (!isTRdefect)
                        if (range > nontrmaxrange)
                            nontrmaxrange = range;

                    // count each channel only once
                    for (int jj=firstChan;jj<=lastChan;jj++) {
                        // Example: rows 0-3 named TR_x and 2-5 non-TR give all-defect channels
                        // 0..5, so 6, with a largest range of 4; non-TR channels are 2..5, so 4,
                        // with a largest non-TR range of 4.
                        Integer anInteger = new Integer(jj);
                        if (!show.containsKey(anInteger)) {
                            show.put(anInteger,"1");
                            nondefects++;
                        }
                        if (!isTRdefect && !showNonTr.containsKey(anInteger)) {
                            showNonTr.put(anInteger,"1");
                            nontrdefects++;
                        }
                    }
                    cont = resultSet.next();
                }
                // 0: all defects, 1: largest contiguous range,
                // 2: non-TR defects, 3: largest contiguous non-TR range
                sctdaqTest.setDefects(0,nondefects);
                sctdaqTest.setDefects(1,maxrange);
                sctdaqTest.setDefects(2,nontrdefects);
                sctdaqTest.setDefects(3,nontrmaxrange);
                Tests.setElementAt(sctdaqTest,ii);
                } finally { statement.close(); }
                
            }
            
        }
        
        /**
         * Adds to each characterisation the display names of hybrid tests stored with pass='NO'
         * for the same serial, location, date and temperature side, using the same per-test query
         * pattern as getDefects.
         */
        private void getFailedTests() throws Exception {
            
            for (int ii=0;ii<Tests.size();ii++) {
                SCTDAQCharacterisation sctdaqTest = (SCTDAQCharacterisation)Tests.elementAt(ii);
                String location = sctdaqTest.getLocation();
                String date = sctdaqTest.getDate();
                boolean highTemp = sctdaqTest.getTemperature() > 10.0;
                

                if (!db.isConnected()) throw new Exception("No database connection");
                StringBuffer sqlStat;
                sqlStat = new StringBuffer("SELECT ");
                sqlStat.append("test_name");
                sqlStat.append(" FROM tests,sct_tstdcsinfo");
                sqlStat.append(" WHERE tests.ser_no = ? AND tests.locn_name=?");
                sqlStat.append(" AND tests.pass='NO'");
                sqlStat.append(" AND tests.test_name LIKE 'Hyb%'");
                sqlStat.append(" AND sct_tstdcsinfo.test_no=tests.test_no");
                sqlStat.append(" AND tests.test_date=?");
                if (highTemp)
                    sqlStat.append(" AND sct_tstdcsinfo.T0>10");
                else
                    sqlStat.append(" AND sct_tstdcsinfo.T0<=10");
                sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
                PreparedStatement query = db.connection.prepareStatement(sqlStat.toString());
                query.setString(1, moduleSerialNo);
                query.setString(2, location);
                query.setString(3, date);
                statement = query;
                try {

                if (DEBUG)
                    System.out.println(sqlStat.toString());
                resultSet = query.executeQuery();

                String name;
                boolean cont = resultSet.next();
                while (cont) {
                    // A database name missing from testNameMap yields null and is skipped; a name
                    // that appears in two rows is added twice, since no duplicate check is made
                    // here.
                    name = (String)testNameMap.get(resultSet.getString(1));
                    if (name != null)
                        sctdaqTest.addFailedTest(name);
                    cont = resultSet.next();
                }
                } finally { statement.close(); }
                
            } 
        }
                
                
}
