/*
 * Checks the reference, DCS and IV scan modes of one shared main window over the sample partition,
 * reading the results and index tables after each mode switch. start() prepares two IV scan files,
 * preferences pointing at DCS and the IV folder, and two strobe delay tests of module ...0101 in
 * the database. The tests switch the window's mode themselves, on the event thread, and the last
 * one builds its IV scan without the window.
 */
package DisplayGUI;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;
import javax.swing.*;
import org.junit.*;

/** Reference, DCS and IV scan modes of the main window on the sample configuration (Barrel 3:
 *  modules ...0101, ...0102, ...0103; run under xvfb-run). */
public class DataModesTest {

    static gui window;
    /**
     * Scratch folder where the window caches downloaded data and reads DCS readings.
     */
    static File scratch;

    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        scratch = Files.createTempDirectory("scratch").toFile();
        File ivDir = Files.createTempDirectory("iv").toFile();
        // A scan of ...0101 with voltage lines from 0 to 20 V in 10 V steps and three points, the
        // last at 1.25.
        Files.write(new File(ivDir, "20220170200101_IV.txt").toPath(), ("Vstart : 0.0\nVstop : 20.0\nVstep : 10.0\n"
            + "#V I\n0.0 0.0\n10.0 0.5\n20.0 1.25\n#V microA\n").getBytes());
        Files.write(new File(ivDir, "20220170200102_IV.txt").toPath(), "#V I\n0.0 0.0\n".getBytes()); // no voltages
        System.setProperty("Sct.Scratch.Dir", scratch.getPath());
        System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", new File("stubs/sample_partition.xml").getAbsolutePath());
        // PREFERENCE8 names the folder the IV scan lister offers files from.
        ZenveRio.TestDB.prefs("PREFERENCE6=DCS\nPREFERENCE8=" + ivDir + "\n");
        // module ...0101: an SCTDAQ strobe delay test (PASS) and a later ROD-DAQ one (FAIL)
        ZenveRio.TestDB.load("INSERT INTO TESTS VALUES (201, 20220170200101, 'HybDelay', 'Oxford', DATE '2004-05-12', '1234-5', 'YES', 'NO', 'ABC'),"
            + " (202, 20220170200101, 'HybDelay', 'RAL', DATE '2005-01-20', '77-1', 'NO', 'NO', 'XYZ')",
            "INSERT INTO SCT_TSTDAQINFO VALUES (201, 'pc1', '3.42', 'module', '12:00:00'), (202, 'rod', 'SctRodDaq 1.0', 'module', '09:00:00')",
            "INSERT INTO SCT_TSTDCSINFO VALUES (201, 25.5, 20.0, 150, 0.5, 3.5, 900, 4.0, 500, 10), (202, 27, 20.0, 150, 0.5, 3.5, 900, 4.0, 500, 10)",
            "INSERT INTO SCT_TSTHYBDELAY VALUES (201, 11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25, 26), (202, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1)");
        onEdt(new Runnable() { public void run() { window = new gui(); window.setVisible(true); } });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Returns the text of the given column of the results table, one entry per module row.
     */
    static java.util.List<String> results(int col) {
        return MainWindowTest.column(window.tablesDisplayPane.resultsTable.getTable(), col);
    }

    /**
     * The second list of the selector pane holds the parameters; the value is chosen without
     * scrolling.
     */
    static void chooseParameter(final String name) throws Exception {
        onEdt(new Runnable() { public void run() {
            ((JList)MainWindowTest.find(window.selectorPane, JList.class).get(1)).setSelectedValue(name, false);
        } });
    }

    static void showStrobeDelayTestIn(final int mode) throws Exception {
        onEdt(new Runnable() { public void run() {
            // Both reference modes take -1, then get the same single test name as their test list.
            if (mode == DisplayStatus.SCTDB_DATA) window.displayStatus.setSCTDBDataMode(-1);
            else window.displayStatus.setSCTDBRodDaqMode(-1);
            Vector tests = new Vector();
            tests.add("SctGUI.TestData.4.1234.5.1"); // a strobe delay test in the test list
            window.tablesDisplayPane.setTestTable(tests);
        } });
    }

    @Test
    public void referenceModesShowEachModulesNewestSctdaqOrRodDaqTest() throws Exception {
        showStrobeDelayTestIn(DisplayStatus.SCTDB_DATA);
        // All three Barrel 3 modules are listed even though only ...0101 has tests.
        assertEquals(Arrays.asList("20220170200101", "20220170200102", "20220170200103"), results(0));
        assertEquals(Arrays.asList("Oxford", " - ", " - "), results(1));
        assertEquals(Arrays.asList("2004-05-12", " - ", " - "), results(2));
        assertEquals(Arrays.asList("Pass", "No Data", "No Data"), results(3));
        chooseParameter("Strobe Delay");
        // The twelve delay values of test 201, 11 to 16 and 21 to 26, sum to 222, and 222 / 12 =
        // 18.5.
        assertEquals(18.5, ConfigurationInterface.getInstance().getModuleCell("20220170200101").getData(), 1e-9);
        // The downloaded test is cached in the scratch folder under its test kind and serial
        // number.
        assertTrue(new File(scratch, "SCTDBData.SCTDAQ4.20220170200101").isFile());

        showStrobeDelayTestIn(DisplayStatus.SCTDB_RODDAQ_DATA);
        chooseParameter("Result Status");
        // In this mode the date is column 1 and the status column 2, one column earlier than in
        // the SCTDAQ mode above.
        assertEquals(Arrays.asList("2005-01-20", " - ", " - "), results(1));
        // The ROD-DAQ mode shows test 202, dated 2005, rather than the older SCTDAQ test 201.
        assertEquals(Arrays.asList("Fail", "No Data", "No Data"), results(2));
    }

    @Test
    public void dcsModeShowsChannelValuesFromTheServerAndFollowsThem() throws Exception {
        // Each reading is a file named after its crate, channel and quantity, holding a type line
        // and a value; the value n/a gives No Data.
        Files.write(new File(scratch, "DCS.Crate02.Channel00.VDET").toPath(), "Float\n150.0\n".getBytes());
        Files.write(new File(scratch, "DCS.Crate02.Channel02.VDET").toPath(), "Float\nn/a\n".getBytes());
        onEdt(new Runnable() { public void run() { window.displayStatus.setDCSDataMode(); } });
        onEdt(new Runnable() { public void run() { } }); // the first reading's update
        JTable index = window.tablesDisplayPane.indexTable.getTable();
        assertEquals("DCS", index.getValueAt(0, 0));
        String firstUpdate = (String)index.getValueAt(0, 1);
        // The index row holds the time of the last update, set once the first reading arrives.
        assertNotEquals("None", firstUpdate);
        // Channel 00 belongs to ...0101 and channel 02, whose reading is n/a, to ...0103.
        assertEquals(Arrays.asList("150.0", "No Data", "No Data"), results(1));

        // The pause makes the time of the next update differ from the first one.
        Thread.sleep(1000);
        Files.write(new File(scratch, "DCS.Crate02.Channel01.T0").toPath(), "Float\n25.5\n".getBytes());
        Files.write(new File(scratch, "DCS.Crate02.Channel01.T1").toPath(), "Float\n20.0\n".getBytes());
        Thread.sleep(2500); // the stand-in polls once a second
        chooseParameter("TDiff (degC)");
        // 25.5 - 20.0 = 5.5 for ...0102 on channel 01; the other modules have no temperatures.
        assertEquals(Arrays.asList("No Data", "5.5", "No Data"), results(1));
        assertNotEquals(firstUpdate, index.getValueAt(0, 1));
    }

    @Test
    public void ivModeImportsScansAndShowsStatusAndCurrentAtChosenVoltage() throws Exception {
        // Queued, because the mode opens the IV scan lister window, which is then awaited.
        SwingUtilities.invokeLater(new Runnable() { public void run() { window.displayStatus.setIVDataMode(); } });
        final IVScanLister lister = MainWindowTest.waitForWindow(IVScanLister.class);
        onEdt(new Runnable() { public void run() {
            ((JList)MainWindowTest.find(lister.getContentPane(), JList.class).get(0)).setSelectionInterval(0, 1);
            MainWindowTest.button(lister, "Import").doClick();
        } });
        assertEquals("20220170200101_IV.txt", window.tablesDisplayPane.indexTable.getTable().getValueAt(0, 0));
        onEdt(new Runnable() { public void run() {
            window.tablesDisplayPane.indexTable.getTable().setRowSelectionInterval(0, 0);
        } });
        // ...0101's scan passes; ...0102's file has no voltage lines and fails; ...0103 has no
        // scan.
        assertEquals(Arrays.asList("Pass", "Fail", "No Data"), results(1));
        chooseParameter("Sensor Current (microAmps)");
        // The voltage chosen for the current is the scan's Vstop, 20.0 V.
        assertEquals("I at 20.0 V", window.selectorPane.getOption());
        assertEquals(Arrays.asList("1.25", "No Data", "No Data"), results(1));
    }

    @Test
    public void ivScanWithAFractionalStepKeepsItsLastPointAlsoUnderACommaLocale() throws Exception {
        File f = File.createTempFile("ivscan", ".txt");
        Files.write(f.toPath(), ("Vstart : 0.0\nVstop : 0.3\nVstep : 0.1\n"
            + "#V I\n0.0 0.5\n0.1 0.75\n0.2 1.0\n0.3 1.25\n#V microA\n").getBytes());
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, while the scan file uses dots.
        Locale.setDefault(Locale.GERMANY);
        try {
            SummaryReader.IVTest iv = new SummaryReader.IVTest();
            iv.addIVData(f);
            // Four points from 0.0 to 0.3 in 0.1 steps; adding 0.1 three times gives slightly more
            // than 0.3, yet the last point is kept.
            assertEquals(Arrays.asList(0.0, 0.1, 0.2, 0.3), iv.getVList());
            assertEquals(Arrays.asList(0.5, 0.75, 1.0, 1.25), iv.getIList());
        } finally {
            // Restores the default locale for other tests run in the same JVM.
            Locale.setDefault(locale);
        }
    }
}
