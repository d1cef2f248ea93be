package DisplayGUI;

import Preferences.PreferencesInterface;

import SummaryReader.DefectInfo;
import SummaryReader.Test;
import SummaryReader.TestInfo;

import is.InfoListener;
import is.Repository;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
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
        subscribed = true;
        subscribeTests();
        guiControl.tablesDisplayPane.updateTables();
        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
    }

    /** As subscribe(), with the test list limited to one test type (-1: all tests). */
    public void subscribe(int listFilterIndex) {
        this.listFilterIndex = listFilterIndex;
        subscribe();
    }

    /** Drops the subscription of the mode left. */
    public void unsubscribe() {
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
        if (status == DisplayStatus.IS_MONITOR) repository.subscribe(null, DATA_REGEX, dataListener);
        if (status == DisplayStatus.TEST_DATA) repository.subscribe(null, SUMMARY_REGEX, dataListener);
    }

    /** Whether the test passes the test-list filter, which holds in the Test Results and reference modes. */
    private boolean listedTest(String name) {
        int status = guiControl.displayStatus.getStatus();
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
        guiControl.selectorPane.initParamList();
        int parameter = guiControl.selectorPane.getDisplayParameterIndex();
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
                Double v = parameterValue(getSCTDBTest(selection.getTestSummaryObjectHeader() + serialNo),
                    parameter, guiControl.selectorPane.getMouseClickIndex());
                if (guiControl.displayPane.getDisplayOption() == 2 && parameter != 3) { // DCS: its own scale
                    value = comparison(parameter, v, parameterValue(getSCTDBTest(
                        selection.getSCTDBObjectHeader() + serialNo), parameter, guiControl.selectorPane.getMouseClickIndex()));
                } else if (v != null) {
                    value = v.doubleValue();
                }
            }
            config.getModuleCell(serialNo).setData(value);
        }
        guiControl.colorScalePane.setColorScale();
        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
    }

    /**
     * The value of display parameter index parameter (TestDataInfo.testParameters) in a test
     * summary, null when it holds none: 0 result (0 pass, 1 problem, 2 fail), 1 defects,
     * 2 bad channels, 3 the DCS reading dcsIndex, then the mean over the chips of column
     * parameter-4 of the chip table.
     */
    static Double parameterValue(Test test, int parameter, int dcsIndex) {
        if (test == null) return null;
        switch (parameter) {
            case 0:
                String result = test.getTestInfo().get(TestInfo.RESULT);
                if (result == null) return null;
                return new Double(result.equals("PASS") ? 0 : result.equals("PROBLEM") ? 1 : 2);
            case 1:
                return new Double(test.getDefects().size());
            case 2:
                Set channels = new HashSet();
                for (Iterator i = test.getDefects().iterator(); i.hasNext();) {
                    channels.addAll(((DefectInfo)i.next()).getBadChannelSet());
                }
                return new Double(channels.size());
            case 3:
                return test.getDCSInfo().get(dcsIndex);
            default:
                if (parameter < 0 || test.getDataBlock() == null) return null;
                try {
                    Double left = test.getDataBlock().get(2, parameter - 4);
                    Double right = test.getDataBlock().get(3, parameter - 4);
                    if (left == null || right == null) return left == null ? right : left;
                    return new Double((left.doubleValue() + right.doubleValue()) / 2);
                } catch (ArrayIndexOutOfBoundsException e) {
                    return null;
                }
        }
    }

    /**
     * A value against the SCTDAQ reference's, on the scale "Comparison with SCTDAQ Reference":
     * -1 no data, 1 good, 2 poor. The result, defects and bad channels are good when no worse
     * than the reference; other values when within 10 % of it.
     */
    static double comparison(int parameter, Double value, Double reference) {
        if (value == null || reference == null) return -1;
        double v = value.doubleValue(), r = reference.doubleValue();
        boolean good = parameter <= 2 ? v <= r : Math.abs(v - r) <= 0.1 * Math.abs(r);
        return good ? 1 : 2;
    }
}
