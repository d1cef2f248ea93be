package DisplayGUI;

import Preferences.PreferencesInterface;

import SummaryReader.Test;

import is.Repository;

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

    public ISInterface(gui guiControl) {
        this.guiControl = guiControl;
    }

    /** Subscribes for the mode in force and shows what is known so far. */
    public void subscribe() {
        guiControl.tablesDisplayPane.updateTables();
        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
    }

    /** As subscribe(), with the test list limited to one test type (-1: all tests). */
    public void subscribe(int listFilterIndex) {
        this.listFilterIndex = listFilterIndex;
        subscribe();
    }

    /** Drops the subscription of the mode left; until the data modes subscribe through the
     *  information service, there is none to drop. */
    public void unsubscribe() {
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
}
