/*
 * Drives the Data Manager and Test Results modes from objects written into a temporary scratch
 * directory, an archive directory and database rows loaded before the window is built. Two test
 * objects are seeded, a Strobe Delay run 1234 and a 3 Point Gain run 1240, together with raw scans
 * and a PASS summary for run 1240. Tests run in name order on one shared window, and each test
 * that adds a test object deletes it again so that later tests find the two seeded rows. Changes
 * made on disk are picked up by polling, so the tests wait with await, re-checking a condition on
 * the event thread.
 */
package DisplayGUI;

import static org.junit.Assert.*;

import is.Repository;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** Data Manager and Test Results modes fed by objects written into the scratch directory (run under xvfb-run). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TestDataModesTest {

    static gui window;
    static File scratch, archive;
    static final String SN1 = "20220170200101", SN2 = "20220170200102", SN3 = "20220170200103";

    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        scratch = Files.createTempDirectory("scratch").toFile();
        archive = Files.createTempDirectory("archive").toFile();
        write("SctGUI.TestData.4.1234.0.2", "TestData\n");                     // Strobe Delay, scans 0-1
        write("SctGUI.TestData.5.1240.0.1", "TestData\n");                     // 3 Point Gain
        // Module ...0101 gets two scans for run 1234 and one for run 1240, and ...0102 gets one
        // for run 1234; test2 checks these counts.
        for (String name : new String[] {"1234.0." + SN1, "1234.1." + SN1, "1234.0." + SN2, "1240.0." + SN1})
            write("EventData.SctData::RawScanResult." + name, "RawScanResult\n");
        // The PASS summary with gain 55 for the first module in run 1240, which test7 expects to
        // see as Pass.
        write("SctGUI.TestSummary.1240.0." + SN1, "TestSummaryIS\n" + summary(SN1, "PASS", 55, ""));
        System.setProperty("Sct.Scratch.Dir", scratch.getPath());
        System.setProperty("Sct.Archive.Dir", archive.getPath());
        System.setProperty("Sct.Preferences.File", File.createTempFile("prefs", ".txt").getPath());
        System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", new File("stubs/sample_partition.xml").getAbsolutePath());
        // module ...0101: an SCTDAQ strobe delay test (PASS) in the database, its SCTDAQ reference
        ZenveRio.TestDB.load("INSERT INTO TESTS VALUES (201, " + SN1 + ", 'HybDelay', 'Oxford', DATE '2004-05-12', '1234-5', 'YES', 'NO', 'ABC')",
            "INSERT INTO SCT_TSTDAQINFO VALUES (201, 'pc1', '3.42', 'module', '12:00:00')",
            "INSERT INTO SCT_TSTDCSINFO VALUES (201, 25.5, 20.0, 150, 0.5, 3.5, 900, 4.0, 500, 10)",
            "INSERT INTO SCT_TSTHYBDELAY VALUES (201, 11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25, 26)");
        // Reuses the event-thread helper of MainWindowTest.
        MainWindowTest.onEdt(new Runnable() { public void run() { window = new gui(); window.setVisible(true); } });
    }

    static void write(String name, String text) throws Exception {
        Files.write(new File(scratch, name).toPath(), text.getBytes());
    }

    /** A 3 Point Gain summary as GeneralUtilities.getTestString writes it: gain (column 2) on every chip. */
    static String summary(String sn, String result, int gain, String defects) {
        // Header lines hold the serial number, test name, result and location, followed by a
        // tab-separated chip table.
        StringBuffer s = new StringBuffer("SERIALNO=" + sn + "\n3 Point Gain\n" + result + "\nLOCATION=Lab\n");
        s.append("Chip\tvt50\tvt50rms\tgain\t\n");
        // Twelve chip rows, M0 to M11, each with vt50 110, rms 2 and the given gain.
        for (int c = 0; c < 12; c++) s.append("M" + c + "\t110\t2\t" + gain + "\n");
        // Defects follow their own heading; an empty string leaves the list empty.
        return s.append("Defects:\n" + defects).toString();
    }

    /**
     * The result passes out through an array, since the anonymous Runnable can only write through
     * a final reference. Checked exceptions are rethrown unchecked, and invokeAndWait then reports
     * them as an InvocationTargetException.
     */
    static <T> T onEdt(final Callable<T> c) throws Exception {
        final Object[] r = new Object[1];
        MainWindowTest.onEdt(new Runnable() { public void run() {
            try { r[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); }
        } });
        return (T)r[0];
    }

    static void run(final Runnable r) throws Exception {
        MainWindowTest.onEdt(r);
    }

    /** Waits up to 5 s (the store is polled each second) for the condition on the event thread. */
    static void await(final Callable<Boolean> condition) throws Exception {
        // Up to 50 polls 100 ms apart; the final assert evaluates the condition once more, so it
        // still passes if the condition turned true on the last poll.
        for (int i = 0; i < 50 && !onEdt(condition); i++) Thread.sleep(100);
        assertTrue(onEdt(condition));
    }

    static JTable index() { return window.tablesDisplayPane.indexTable.getTable(); }
    static JTable results() { return window.tablesDisplayPane.resultsTable.getTable(); }
    /**
     * The value the module's cell holds for the picture in the current mode.
     */
    static double data(String sn) { return ConfigurationInterface.getInstance().getModuleCell(sn).getData(); }

    static void chooseTest(final int row) throws Exception {
        // Selecting the row on the event thread fires the table's selection handling, which
        // chooses the test.
        run(new Runnable() { public void run() { index().setRowSelectionInterval(row, row); } });
    }

    @Test
    public void test1LeavingTheModeDropsItsSubscription() throws Exception {
        run(new Runnable() { public void run() { window.displayStatus.setISMode(); } });
        assertEquals(Arrays.asList("Strobe Delay", "3 Point Gain"), MainWindowTest.column(index(), 0));
        // The new object is written after leaving the mode, and the 2.5 s sleep covers at least
        // two polls, so the count staying at 2 shows nothing is still watching.
        run(new Runnable() { public void run() { window.displayStatus.setModuleGroupSelectionMode(); } });
        write("SctGUI.TestData.8.1250.0.1", "TestData\n");
        Thread.sleep(2500);
        assertEquals(2, window.tablesDisplayPane.getTestControlObjectNames().size());
        // Removed so that later tests start with two tests.
        new File(scratch, "SctGUI.TestData.8.1250.0.1").delete();
    }

    @Test
    public void test2DataManagerCountsAndTestResultValuesWithNoData() throws Exception {
        run(new Runnable() { public void run() { window.displayStatus.setISMode(); } });
        chooseTest(0);  // Strobe Delay, run 1234: raw scans per module
        // Two scans of run 1234 for the first module, one for the second, none for the third.
        assertEquals(2.0, data(SN1), 0);
        assertEquals(1.0, data(SN2), 0);
        assertEquals(0.0, data(SN3), 0);
    }

    @Test
    public void test3ClickedModuleListsItsObjects() throws Exception {
        run(new Runnable() { public void run() {
            window.displayStatus.setISMode();
            index().setRowSelectionInterval(0, 0);
            Rectangle box = ConfigurationInterface.getInstance().getModuleCell(SN1)
                .getPolygon(ConfigurationInterface.SCT_VIEWS).getBounds();
            // Same centring offset as in MainWindowTest.
            int x = box.x + box.width / 2 + (window.displayPane.getWidth() - DisplayPanel.DRAW_WIDTH) / 2;
            window.displayPane.dispatchEvent(new MouseEvent(window.displayPane, MouseEvent.MOUSE_CLICKED,
                0, 0, x, box.y + box.height / 2, 1, false, MouseEvent.BUTTON1));
        } });
        assertEquals("Raw Data for " + SN1, window.tablesDisplayPane.resultsTable.tableTitle.getText());
        assertEquals(Arrays.asList("EventData.SctData::RawScanResult.1234.0." + SN1,
            "EventData.SctData::RawScanResult.1234.1." + SN1), MainWindowTest.column(results(), 0));

        write("EventData.SctData::RawScanResult.1234.0." + SN3, "RawScanResult\n");  // the tables are rebuilt
        // Waits until the new object has been counted. The checks that follow show that rebuilding
        // the tables keeps the clicked module's list.
        await(new Callable<Boolean>() { public Boolean call() { return data(SN3) == 1.0; } });
        assertEquals("Raw Data for " + SN1, window.tablesDisplayPane.resultsTable.tableTitle.getText());
        assertEquals(Arrays.asList("EventData.SctData::RawScanResult.1234.0." + SN1,
            "EventData.SctData::RawScanResult.1234.1." + SN1), MainWindowTest.column(results(), 0));
    }

    @Test
    public void test4NewTestsAndObjectsUpdateTablesAndPicture() throws Exception {
        run(new Runnable() { public void run() { window.displayStatus.setISMode(); } });
        chooseTest(0);
        // A third test, and a second run-1234 scan for the second module, raising its count from 1
        // to 2.
        write("SctGUI.TestData.8.1250.0.1", "TestData\n");
        write("EventData.SctData::RawScanResult.1234.1." + SN2, "RawScanResult\n");
        await(new Callable<Boolean>() { public Boolean call() {
            return index().getRowCount() == 3 && data(SN2) == 2.0;
        } });
        // The new test is added as the third row.
        assertEquals("Noise Occupancy", index().getValueAt(2, 0));
        assertEquals(0, index().getSelectedRow());  // auto-select is off: the chosen test stays
        new File(scratch, "SctGUI.TestData.8.1250.0.1").delete();
        await(new Callable<Boolean>() { public Boolean call() { return index().getRowCount() == 2; } });
        // Set directly from the test thread; reset below so that later tests run with auto-select
        // off.
        window.guiMenus.autoSelectMode = true;      // on: the newest test is chosen
        write("SctGUI.TestData.3.1260.0.1", "TestData\n");  // the newest run, under a lower test code
        // Row 2 is selected although code 3 is below the seeded codes 4 and 5, so rows are not
        // ordered by test code.
        await(new Callable<Boolean>() { public Boolean call() { return index().getSelectedRow() == 2; } });
        // Re-entering the mode with auto-select on chooses the newest test again.
        run(new Runnable() { public void run() { window.displayStatus.setISMode(); } });
        assertEquals(Arrays.asList("Strobe Delay", "3 Point Gain", "Pipeline"), MainWindowTest.column(index(), 0));
        assertEquals(2, index().getSelectedRow());  // entering the mode: the newest too
        window.guiMenus.autoSelectMode = false;
        new File(scratch, "SctGUI.TestData.3.1260.0.1").delete();
        await(new Callable<Boolean>() { public Boolean call() { return index().getRowCount() == 2; } });
    }

    @Test
    public void test5ArchivedTestIsRetrievedThenCounted() throws Exception {
        // The raw scan exists only in the archive; the object in scratch refers to run 1300.
        new File(archive, "EventData.SctData::RawScanResult.1300.0." + SN3).createNewFile();
        write("Archive.TestData.3.1300.0.1", "TestData\n");
        run(new Runnable() { public void run() { window.displayStatus.setISMode(); } });
        assertEquals("Pipeline", index().getValueAt(2, 0));  // run 1300: the last row
        // Choosing the archived test copies its scan into scratch, as the next assert checks, and
        // then counts it.
        chooseTest(2);
        assertTrue(new File(scratch, "EventData.SctData::RawScanResult.1300.0." + SN3).isFile());
        assertEquals(1.0, data(SN3), 0);
        // The first module has no run-1300 scans, so its count is 0.
        assertEquals(0.0, data(SN1), 0);
        new File(scratch, "Archive.TestData.3.1300.0.1").delete();
    }

    @Test
    public void test6ColourScaleOfAFullBypassInTheDataManagerIsReadOnly() throws Exception {
        write("SctGUI.TestData.2.1270.0.1", "TestData\n");  // Full Bypass
        run(new Runnable() { public void run() { window.displayStatus.setISMode(); } });
        // Row 2 is the new run 1270, after the seeded runs 1234 and 1240.
        chooseTest(2);
        run(new Runnable() { public void run() {
            BookkeepingTest.menuItem(window.colorScalePane.dataPopupMenu.getPopupMenu(), "Edit Display Colours/Scale...").doClick();
        } });
        ColorScaleChooser chooser = window.colorScalePane.colorScaleChooser;
        boolean editable = true;
        // editable stays true if no Gradient Scale box is found, so the assert below also needs
        // the box to exist.
        for (java.awt.Component box : MainWindowTest.find(chooser.getContentPane(), javax.swing.JCheckBox.class))
            if (((javax.swing.JCheckBox)box).getText().equals("Gradient Scale")) editable = box.isEnabled();
        chooser.dispose();
        new File(scratch, "SctGUI.TestData.2.1270.0.1").delete();
        // Cleaned up before the assert, so a failure still leaves two tests for test7.
        await(new Callable<Boolean>() { public Boolean call() { return index().getRowCount() == 2; } });
        assertFalse(editable);  // status 3 is read only, whatever the test
    }

    @Test
    public void test7PublishedTestSummaryISShowsInTestResults() throws Exception {
        run(new Runnable() { public void run() { window.displayStatus.setTestDataMode(-1); } });
        // Waits for the two seeded tests to be listed after the mode switch.
        await(new Callable<Boolean>() { public Boolean call() { return index().getRowCount() == 2; } });
        // Row 1 is the 3 Point Gain run 1240 with the seeded PASS summary.
        chooseTest(1);
        TestSummaryIS result = new TestSummaryIS();
        result.dataString = summary(SN2, "FAIL", 38, "12-14 : dead\n");
        // The published FAIL with gain 38 and a dead-strip defect is picked up on a later poll,
        // hence the await.
        new Repository().publish("SctGUI.TestSummary.1240.0." + SN2, result);
        await(new Callable<Boolean>() { public Boolean call() {
            return MainWindowTest.column(results(), 1).equals(Arrays.asList("Pass", "Fail", "No Data"));
        } });
        // A failed result gives the module the value 2.0.
        assertEquals(2.0, data(SN2), 0);
    }

    @Test
    public void test8ComparisonWithTheSctdaqReferenceFromTheDatabase() throws Exception {
        // A PASS summary for run 1234, to compare with the Strobe Delay test loaded for this
        // module in start.
        write("SctGUI.TestSummary.1234.0." + SN1, "TestSummaryIS\n" + summary(SN1, "PASS", 55, ""));
        run(new Runnable() { public void run() { window.displayStatus.setTestDataMode(-1); } });
        chooseTest(0);  // Strobe Delay, run 1234
        run(new Runnable() { public void run() {
            BookkeepingTest.menuItem(window.guiMenus.getTestListMenu().getPopupMenu(), "Compare with SCTDAQ Reference").doClick();
            ((JList)MainWindowTest.find(window.selectorPane, JList.class).get(1)).setSelectedValue("Result Status", false);
        } });
        assertEquals(1.0, data(SN1), 0);   // no worse than its reference: good
        assertEquals(-1.0, data(SN2), 0);  // no result: no data
    }
}
