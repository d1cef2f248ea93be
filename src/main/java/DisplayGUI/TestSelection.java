package DisplayGUI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The test chosen in the Index table (Data Manager, Test Results and reference modes), described
 * by its information-service object name
 * <pre>  &lt;server&gt;.TestData.&lt;test code&gt;.&lt;run&gt;.&lt;first scan&gt;.&lt;number of scans&gt;</pre>
 * where the test code indexes TestDataInfo.testMenuNames. A test on the server "Archive" is one
 * whose data were archived and must be retrieved before they can be shown.
 */
public class TestSelection implements TestDataInfo {

    /**
     * The greedy first group takes everything before the last ".TestData." that is followed by
     * four numbers, so a server name may itself contain dots.
     */
    private static final Pattern NAME =
        Pattern.compile("(.*)\\.TestData\\.(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");

    private String objectName;
    /**
     * Stays -1 when the name does not match; run and scan numbers then stay 0 and every header
     * getter returns null.
     */
    private int testIndex = -1;
    private int runNo;
    private int scanNo;
    private int noScans;
    private boolean retrievedData;

    public TestSelection(String objectName) {
        this.objectName = objectName;
        Matcher m = NAME.matcher(objectName);
        if (m.matches()) {
            // An exact, case-sensitive match: only the server "Archive" marks data that must be
            // retrieved first.
            retrievedData = m.group(1).equals("Archive");
            // A digit run too long for an int makes parseInt throw NumberFormatException out of
            // the constructor.
            testIndex = Integer.parseInt(m.group(2));
            runNo = Integer.parseInt(m.group(3));
            scanNo = Integer.parseInt(m.group(4));
            noScans = Integer.parseInt(m.group(5));
        }
    }

    /** The test code, -1 when the name does not follow the pattern above. */
    public int getTestIndex() {
        return testIndex;
    }

    public String getTestName() {
        // A code outside testMenuNames shows the whole object name instead of a test name.
        return testIndex >= 0 && testIndex < testMenuNames.length ? testMenuNames[testIndex] : objectName;
    }

    public int getRunNo() {
        return runNo;
    }

    public int getScanNo() {
        return scanNo;
    }

    public int getNoScans() {
        return noScans;
    }

    public boolean isRetrievedData() {
        return retrievedData;
    }

    /** Matches the rest of a SctData:: object name from the run of any scan of this test on,
     *  e.g. ".1234.5.20220040000123" for run 1234, scans 5 and 6. */
    public String getRunScanRegex() {
        // E.g. run 1234, first scan 5, 2 scans gives "\.1234\.(5|6)\..*".
        StringBuffer regex = new StringBuffer("\\." + runNo + "\\.(");
        // With 0 scans there is still one alternative, the first scan.
        for (int i = 0; i < Math.max(noScans, 1); i++) {
            if (i > 0) regex.append("|");
            regex.append(scanNo + i);
        }
        return regex.append(")\\..*").toString();
    }

    /** Prefix of the SCTDAQ reference results of this test type, one object per module serial. */
    public String getSCTDBObjectHeader() {
        return testIndex < 0 ? null : "SCTDBData.SCTDAQ" + testIndex + ".";
    }

    /** Prefix of this test's own results, one TestSummaryIS per module serial, on the test's
     *  server: "<server>.TestSummary.<run>.<first scan>.". */
    public String getTestSummaryObjectHeader() {
        // ".TestData." is known to be present because testIndex >= 0 only after a match. E.g.
        // "Srv.TestData.5.1234.5.2" gives "Srv.TestSummary.1234.5.".
        return testIndex < 0 ? null : objectName.substring(0, objectName.lastIndexOf(".TestData."))
            + ".TestSummary." + runNo + "." + scanNo + ".";
    }

    /** Prefix of the ROD-DAQ reference results of this test type. */
    public String getSCTDBRodDaqObjectHeader() {
        return testIndex < 0 ? null : "SCTDBData.RODDAQ" + testIndex + ".";
    }
}
