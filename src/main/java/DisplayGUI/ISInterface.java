package DisplayGUI;

import Preferences.PreferencesInterface;

import SummaryReader.DCSInfo;
import SummaryReader.DataBlock;
import SummaryReader.DefectInfo;
import SummaryReader.IVTest;
import SummaryReader.Test;
import SummaryReader.TestInfo;

import ZenveRio.GeneralUtilities;
import ZenveRio.SCTDBInfo;
import ZenveRio.SCTDBInterface;

import is.Info;
import is.InfoListener;
import is.Istream;
import is.Repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The display's link to the information service (stand-in: is.Repository, objects kept in the
 * scratch directory). It holds the subscription of the data mode in force, the test-list filter,
 * the time of the last update and the count of published objects.
 */
public class ISInterface {

    gui guiControl;
    public ISRequestBuffer isRequestBuffer = new ISRequestBuffer();
    public ISCounter isCounter = new ISCounter();
    private Repository repository = new Repository();
    /** -1: no test-list filter, else an index into TestDataInfo.testMenuNames. */
    private int listFilterIndex = -1;
    private boolean subscribed = false;

    public ISInterface(gui guiControl) {
        this.guiControl = guiControl;
    }

    /** Subscribes for the mode in force and shows what is known so far. */
    public void subscribe() {
        // Set first: the event-thread tasks of both listeners act only while this is true.
        subscribed = true;
        subscribeTests();
        guiControl.tablesDisplayPane.updateTables();
        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
    }

    /** As subscribe(), with the test list limited to one test type (-1: all tests). */
    public void subscribe(int listFilterIndex) {
        // The filter stays for later subscribe() calls until set again.
        this.listFilterIndex = listFilterIndex;
        subscribe();
    }

    /** Drops the subscription of the mode left. */
    public void unsubscribe() {
        unsubscribeModuleData();
        // Cleared before unsubscribing, so updates already queued on the event thread are ignored.
        subscribed = false;
        repository.unsubscribe(testListener);
        repository.unsubscribe(dataListener);
    }

    public int getListFilterIndex() {
        return listFilterIndex;
    }

    /**
     * Checks the configured barrel modules against the assemblies in the SCT database and offers
     * to register new ones, with the upload preferences (3 upload directory, 1 institute, 2
     * password).
     */
    public void uploadAssemblyInfo() {
        PreferencesInterface prefs = PreferencesInterface.getInstance();
        SCTDBAssemblyChecker checker = new SCTDBAssemblyChecker(guiControl,
            ConfigurationInterface.getInstance().buildSerialNumberMap(), prefs.getPreference(3),
            prefs.getPreference(1), prefs.getPreference(2), PreferencesInterface.NOT_DEFINED);
        if (checker.isOkToStart()) checker.start();
    }

    /** The test summary published as a TestSummaryIS under objectName, null when there is none. */
    public Test getSCTDBTest(String objectName) {
        TestSummaryIS summary = new TestSummaryIS();
        if (!repository.getValue(objectName, summary)) return null;
        return new Test(summary.dataString);
    }

    //---------------------------------
    // Reference (modes 5, 6), DCS (mode 7) and IV scan (mode 8) data
    //---------------------------------

    /** DCS values of a power-supply channel, one object each, named by DCSInfo's order. */
    static final String[] dcsNames = {"VDET", "IDET", "T0", "T1", "VCC", "ICC", "VDD", "IDD", "IPIN"};
    /** Reference objects published since the mode was entered. */
    private HashSet publishedReferences = new HashSet();
    private InfoListener dcsListener;

    /** Drops the DCS subscription and forgets the published reference tests. */
    private void unsubscribeModuleData() {
        if (dcsListener != null) repository.unsubscribe(dcsListener);
        dcsListener = null;
        publishedReferences.clear();
    }

    /**
     * Sets each module of the view to its value in modes 5 to 8 (no value: NaN), lists the values
     * in the Results table and redraws. Called whenever the tables are rebuilt in these modes.
     */
    public void setModuleData(int status) {
        ConfigurationInterface config = ConfigurationInterface.getInstance();
        SelectorPane selector = guiControl.selectorPane;
        // The parameter list is set up before the scale and values read the selector.
        selector.initParamList();
        guiControl.colorScalePane.setColorScale();
        // DCS values are subscribed once per mode entry, on first use.
        if (status == DisplayStatus.DCS_DATA && dcsListener == null) subscribeDCS();
        // The IV files are read once for all modules, not once per module.
        Hashtable ivScans = status == DisplayStatus.IV_DATA ? getIVScans() : null;
        for (Iterator i = config.getSerialNumberList(selector.getViewCategoryIndex(),
                 selector.getViewIndex()).iterator(); i.hasNext();) {
            String serialNo = (String)i.next();
            double value = Double.NaN;
            switch (status) {
                case DisplayStatus.SCTDB_DATA:
                case DisplayStatus.SCTDB_RODDAQ_DATA:
                    Test test = getReferenceTest(status, serialNo);
                    if (test != null) value = getTestValue(test, selector.getDisplayParameterIndex(),
                        selector.getMouseClickIndex());
                    break;
                case DisplayStatus.DCS_DATA:
                    value = getDCSValue(serialNo, selector.getDisplayParameterIndex());
                    break;
                case DisplayStatus.IV_DATA:
                    // A module with no imported scan gets null here, and so NaN.
                    value = getIVValue((IVTest)ivScans.get(serialNo), serialNo);
                    break;
            }
            config.getModuleCell(serialNo).setData(value);
        }
        // DCS values are not listed in the Results table.
        if (status != DisplayStatus.DCS_DATA) guiControl.tablesDisplayPane.listTestResults();
        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
    }

    /**
     * The module's reference test of the selected test type from the production database: its
     * newest SCTDAQ (mode 5) or ROD-DAQ (mode 6) test, published once per mode entry as a
     * TestSummaryIS named by the selection's SCTDB object header and the serial number.
     */
    private Test getReferenceTest(int status, String serialNo) {
        TestSelection selection = guiControl.tablesDisplayPane.getTestSelection();
        // The test index must be within sctdaqDBTestNames; otherwise there is no reference.
        if (selection == null || selection.getTestIndex() < 0
            || selection.getTestIndex() >= SCTDBInfo.sctdaqDBTestNames.length) return null;
        boolean sctdaq = status == DisplayStatus.SCTDB_DATA;
        String name = (sctdaq ? selection.getSCTDBObjectHeader()
                       : selection.getSCTDBRodDaqObjectHeader()) + serialNo;
        // add is false if this name was already tried in this mode entry, whether or not a test
        // was found.
        if (publishedReferences.add(name)) {
            String testNo = null;
            try {
                Connection con = SCTDBInterface.getInstance().connection;
                // With no connection nothing is published or removed, and an object published
                // earlier under this name is still returned.
                if (con != null) {
                    PreparedStatement stat = con.prepareStatement("SELECT tests.test_no FROM tests,sct_tstdaqinfo"
                        + " WHERE tests.ser_no=? AND tests.test_name=? AND sct_tstdaqinfo.test_no=tests.test_no"
                        + " AND sct_tstdaqinfo.version " + (sctdaq ? "NOT " : "") + "LIKE 'SctRodDaq%'"
                        + " ORDER BY tests.test_date DESC,tests.test_no DESC");
                    try {
                    stat.setString(1, serialNo);
                    stat.setString(2, SCTDBInfo.sctdaqDBTestNames[selection.getTestIndex()]);
                    ResultSet r = stat.executeQuery();
                    if (r.next()) testNo = r.getString(1);
                    } finally { stat.close(); }
                    // When the database has no such test, an old object is removed so that
                    // getSCTDBTest returns null.
                    if (testNo == null) repository.remove(name);
                }
                if (testNo != null) {
                    TestSummaryIS summary = new TestSummaryIS();
                    summary.dataString = GeneralUtilities.getTestString(selection.getTestIndex(), testNo);
                    repository.publish(name, summary);
                }
            } catch (Exception e) {
                // Failures are only logged; the name stays recorded and is not retried until the
                // mode is re-entered.
                System.err.println("SctGUI::ISInterface - no reference test for " + serialNo + ": " + e);
            }
        }
        return getSCTDBTest(name);
    }

    /**
     * A test's value for parameter index (TestDataInfo.testParameters): 0 result status (0 pass,
     * 1 problem, 2 fail), 1 defect count, 2 bad channels, 3 the DCS value dcsIndex, else the mean
     * of the left and right chip means of data column index-4. NaN when the test has none.
     */
    public double getTestValue(Test test, int index, int dcsIndex) {
        Double value = null;
        switch (index) {
            case 0:
                String result = test.getTestInfo().get(TestInfo.RESULT);
                if (result == null) return Double.NaN;
                // Any result other than PASS or PROBLEM counts as 2.
                return result.equals("PASS") ? 0 : result.equals("PROBLEM") ? 1 : 2;
            case 1:
                return test.getDefects().size();
            case 2:
                // A set, so a channel named by several defects counts once.
                HashSet channels = new HashSet();
                for (Iterator i = test.getDefects().iterator(); i.hasNext();) {
                    channels.addAll(((DefectInfo)i.next()).getBadChannelSet());
                }
                return channels.size();
            case 3:
                value = test.getDCSInfo().get(dcsIndex);
                break;
            default:
                DataBlock block = test.getDataBlock();
                // Negative indices also end here, as NaN.
                if (block == null || index < 4) break;
                Double left = block.get(2, index - 4), right = block.get(3, index - 4);
                value = left == null ? right : right == null ? left
                    : Double.valueOf((left.doubleValue() + right.doubleValue()) / 2);
                break;
        }
        return value == null ? Double.NaN : value.doubleValue();
    }

    /** Tells the display of DCS values that appear, change or go on the DCS server (preference 6). */
    private void subscribeDCS() {
        dcsListener = new InfoListener() {
            public void infoCreated(String name) { dcsChanged(); }
            public void infoUpdated(String name) { dcsChanged(); }
            public void infoDeleted(String name) { dcsChanged(); }
        };
        // Every object on that server whose name starts with "Crate" is watched.
        repository.subscribe(PreferencesInterface.getInstance().getPreference(6), "Crate.*", dcsListener);
        // Called once at once, so values already on the server are shown.
        dcsChanged();
    }

    private void dcsChanged() {
        isRequestBuffer.update();
        // Listener calls may come from any thread, so the table update is posted to the event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The mode is checked when the task runs, since it can change after the event.
                if (guiControl.displayStatus.getStatus() == DisplayStatus.DCS_DATA) {
                    guiControl.tablesDisplayPane.updateTables();
                }
            }
        });
    }

    /**
     * The module's DCS value index (as DCSInfo.get numbers them) from the objects
     * "Crate&lt;nn&gt;.Channel&lt;nn&gt;.&lt;VDET|IDET|...&gt;" of its power-supply channel on the
     * DCS server (preference 6); NaN when the module has no channel or value.
     */
    public double getDCSValue(String serialNo, int index) {
        String channel = ConfigurationInterface.getInstance().getSNInfo(serialNo, 0);
        // "-1" marks a module with no power-supply channel.
        if (channel.equals("-1")) return Double.NaN;
        // A one-element array so the anonymous Info can hand back the text it reads.
        final String[] text = new String[1];
        Info value = new Info("Float") {
            public void refreshGuts(Istream in) {
                // One Info is reused, so text[0] is only valid just after getValue returns true.
                text[0] = in.getString().trim();
            }
        };
        DCSInfo dcs = new DCSInfo();
        String server = PreferencesInterface.getInstance().getPreference(6);
        for (int i = 0; i < dcsNames.length; i++) {
            try {
                // The channel is joined to the value name with no separator, so it must end with
                // its own.
                if (repository.getValue(server + "." + channel + dcsNames[i], value)) dcs.put(i, text[0]);
            } catch (NumberFormatException e) {
                // A value that is not a number is left out, and the other values are still read.
                System.err.println("SctGUI::ISInterface - not a number: " + server + "." + channel + dcsNames[i]);
            }
        }
        Double d = dcs.get(index);
        return d == null ? Double.NaN : d.doubleValue();
    }

    /** The imported IV scans read with IVTest, by serial number: the chosen scan for its module,
     *  else the last one imported. */
    private Hashtable getIVScans() {
        Hashtable scans = new Hashtable();
        IVTestSelection chosen = guiControl.tablesDisplayPane.getIVTestSelection();
        Vector imported = guiControl.tablesDisplayPane.indexTable.getIVScans();
        for (int i = 0; i < imported.size(); i++) {
            IVTestSelection s = (IVTestSelection)imported.elementAt(i);
            // Other scans of the chosen scan's module are skipped. For other modules a later
            // import replaces an earlier one, so the last one wins.
            if (chosen != null && chosen != s && chosen.getSerialNo().equals(s.getSerialNo())) continue;
            IVTest iv = new IVTest();
            iv.setSerialNo(s.getSerialNo());
            iv.addIVData(s.getFile());
            scans.put(s.getSerialNo(), iv);
        }
        return scans;
    }

    /** The voltages of the chosen IV scan, highest first, labelled as the selector offers them. */
    public String[] getIVVoltages() {
        IVTestSelection chosen = guiControl.tablesDisplayPane.getIVTestSelection();
        if (chosen == null) return new String[0];
        IVTest iv = new IVTest();
        iv.addIVData(chosen.getFile());
        List volts = iv.getVList();
        String[] labels = new String[volts.size()];
        // The list is read from its end, e.g. volts 10, 20, 30 give labels for 30, 20, 10.
        for (int i = 0; i < labels.length; i++) labels[i] = "I at " + volts.get(labels.length - 1 - i) + " V";
        return labels;
    }

    /**
     * A module's IV value for the chosen parameter: 0 result status (0 pass: the scan holds I-V
     * points, 2 fail: none), 1 its current at the chosen voltage, 2 its DCS value.
     */
    private double getIVValue(IVTest iv, String serialNo) {
        SelectorPane selector = guiControl.selectorPane;
        switch (selector.getDisplayParameterIndex()) {
            case 0:
                return iv == null ? Double.NaN : iv.getVList().isEmpty() ? 2 : 0;
            case 1:
                if (iv == null || selector.getOption() == null) return Double.NaN;
                int v = iv.getVList().indexOf(Double.valueOf(selector.getOption().replaceAll("[^\\d.-]", "")));
                return v < 0 ? Double.NaN : iv.getCurrentData(v).doubleValue();
            case 2:
                return getDCSValue(serialNo, selector.getMouseClickIndex());
        }
        return Double.NaN;
    }

    // Tests and their data (Data Manager and Test Results modes). A test is an object named
    // "<server>.TestData.<test code>.<run>.<first scan>.<number of scans>" (see TestSelection);
    // its data are the SctData:: objects "<server>.SctData::<class>.<run>.<scan>.<serial>" and
    // its results the TestSummaryIS objects "<server>.TestSummary.<run>.<first scan>.<serial>".

    private static final String TEST_REGEX = ".*\\.TestData\\.\\d+\\.\\d+\\.\\d+\\.\\d+";
    private static final String DATA_REGEX = ".*\\.SctData::.*";
    private static final String SUMMARY_REGEX = ".*\\.TestSummary\\..*";

    /** A test appearing joins the list (the newest is chosen in auto-select mode); one going leaves it. */
    private InfoListener testListener = new InfoListener() {
        public void infoCreated(final String name) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Checked on the event thread, since the test may arrive after unsubscribe;
                    // new tests must also pass the filter.
                    if (!subscribed || !listedTest(name)) return;
                    guiControl.tablesDisplayPane.addNewTest(name);
                    guiControl.tablesDisplayPane.updateTables();
                }
            });
        }

        public void infoUpdated(String name) {
        }

        public void infoDeleted(final String name) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (subscribed) guiControl.tablesDisplayPane.removeTest(name);
                }
            });
        }
    };

    /** Objects or results appearing, changing or going redraw the chosen test's values. */
    private InfoListener dataListener = new InfoListener() {
        public void infoCreated(String name) {
            redraw();
        }

        public void infoUpdated(String name) {
            redraw();
        }

        public void infoDeleted(String name) {
            redraw();
        }

        private void redraw() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (subscribed) guiControl.tablesDisplayPane.updateTables(true);
                }
            });
        }
    };

    /** Fills the test list from the service and subscribes to the mode's tests and data. */
    private void subscribeTests() {
        int status = guiControl.displayStatus.getStatus();
        // Only the modes numbered from IS_MONITOR to SCTDB_RODDAQ_DATA have a test list, so this
        // relies on DisplayStatus's numbering.
        if (status < DisplayStatus.IS_MONITOR || status > DisplayStatus.SCTDB_RODDAQ_DATA) return;
        String[] names = repository.list(null, TEST_REGEX);
        Vector tests = new Vector();
        for (int i = 0; i < names.length; i++) {
            if (listedTest(names[i])) tests.addElement(names[i]);
        }
        // a row chosen in the former mode or list is no test of this one
        guiControl.tablesDisplayPane.indexTable.getTable().clearSelection();
        guiControl.tablesDisplayPane.setTestTable(tests);
        repository.subscribe(null, TEST_REGEX, testListener);
        // Data Manager mode redraws on SctData objects and Test Results mode on test summaries;
        // the reference modes watch only the test list.
        if (status == DisplayStatus.IS_MONITOR) repository.subscribe(null, DATA_REGEX, dataListener);
        if (status == DisplayStatus.TEST_DATA) repository.subscribe(null, SUMMARY_REGEX, dataListener);
    }

    /** Whether the test passes the test-list filter, which holds in the Test Results and reference modes. */
    private boolean listedTest(String name) {
        int status = guiControl.displayStatus.getStatus();
        // The filter never applies in Data Manager mode.
        return listFilterIndex < 0 || status == DisplayStatus.IS_MONITOR
            || new TestSelection(name).getTestIndex() == listFilterIndex;
    }

    /**
     * Gives each module of the view the value of the chosen test (none: NaN): in Data Manager
     * mode the number of its objects of the chosen kind, after retrieving archived ones; in Test
     * Results mode the chosen parameter of its test summary. Then redraws with the test's scale.
     */
    public void showTestData() {
        int status = guiControl.displayStatus.getStatus();
        TablesDisplayPane tables = guiControl.tablesDisplayPane;
        TestSelection selection = tables.getTestSelection();
        // The parameter list is set up before its index is read.
        guiControl.selectorPane.initParamList();
        int parameter = guiControl.selectorPane.getDisplayParameterIndex();
        // Archived objects are checked before modules' objects are counted.
        if (status == DisplayStatus.IS_MONITOR) tables.checkForRetrievedObjects();
        ConfigurationInterface config = ConfigurationInterface.getInstance();
        Iterator i = config.getSerialNumberList(guiControl.selectorPane.getViewCategoryIndex(),
            guiControl.selectorPane.getViewIndex()).iterator();
        while (i.hasNext()) {
            String serialNo = (String)i.next();
            double value = Double.NaN;
            if (selection != null && status == DisplayStatus.IS_MONITOR) {
                value = isCounter.countModuleObjects(parameter, selection.getRunScanRegex(), serialNo);
            } else if (selection != null && selection.getTestSummaryObjectHeader() != null) {
                value = testValue(getSCTDBTest(selection.getTestSummaryObjectHeader() + serialNo), parameter);
                // Parameter 3 (DCS) keeps its own scale and is not compared.
                if (guiControl.displayPane.getDisplayOption() == 2 && parameter != 3) { // DCS: its own scale
                    value = comparison(parameter, value,
                        testValue(getReferenceTest(DisplayStatus.SCTDB_DATA, serialNo), parameter));
                }
            }
            config.getModuleCell(serialNo).setData(value);
        }
        guiControl.colorScalePane.setColorScale();
        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
    }

    /**
     * A value against the SCTDAQ reference's, on the scale "Comparison with SCTDAQ Reference":
     * -1 no data, 1 good, 2 poor. The result, defects and bad channels are good when no worse
     * than the reference; other values when within 10 % of it.
     */
    static double comparison(int parameter, double value, double reference) {
        if (Double.isNaN(value) || Double.isNaN(reference)) return -1;
        // Parameters 0 to 2 are counts where lower is better, e.g. value 5 with reference 4 is
        // poor. Other parameters allow 10 %: reference 100 takes 90 to 110, and a reference of 0
        // takes only 0.
        boolean good = parameter <= 2 ? value <= reference : Math.abs(value - reference) <= 0.1 * Math.abs(reference);
        return good ? 1 : 2;
    }

    /** The parameter's value in the test, NaN for none. */
    private double testValue(Test test, int parameter) {
        // The selector's mouse-click index serves as the DCS value index.
        return test == null ? Double.NaN : getTestValue(test, parameter, guiControl.selectorPane.getMouseClickIndex());
    }
}
