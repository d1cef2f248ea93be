/*
 * Drives the running main window through the module popup and the Configuration and Preferences
 * menus, then checks the files, preferences and in-memory cells those actions change. start()
 * builds one shared window over a temporary directory holding copies of the two sample XML files,
 * a preferences text and a small database. Steps that open a modal dialog are queued with
 * invokeLater, and pane() then polls for the dialog and answer() closes it; other steps run
 * through onEdt and block until done. Tests run in name order, so test4 runs before test5, and
 * each later test sees the files and cells the earlier ones changed.
 */
package DisplayGUI;

import static org.junit.Assert.*;

import ZenveRio.TestDB;
import guiUtilities.HTMLViewer;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.*;
import javax.swing.*;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** The module popup and the Configuration and Preferences menus on a copy of the sample
 *  configuration, with a database of barrel 3's assembly (run under xvfb-run). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BookkeepingTest {

    /**
     * Created once in start() and shared by every test, so changes to its modes and selections
     * carry over from one test to the next.
     */
    static gui window;
    /**
     * dir is the scratch, comment and preference directory; partition is the copied partition file
     * that tests 3, 5 and 8 change and then read back.
     */
    static File dir, partition;

    @BeforeClass
    public static void start() throws Exception {
        // A failed assumption makes JUnit skip the whole class rather than fail it when no display
        // is available.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        dir = Files.createTempDirectory("book").toFile();
        // Both files are copied because test8 writes thresholds into sample_endcap.xml as well as
        // the partition file, and the originals under stubs must stay unchanged.
        for (String f : new String[] {"sample_partition.xml", "sample_endcap.xml"})
            Files.copy(Paths.get("stubs", f), new File(dir, f).toPath());
        partition = new File(dir, "sample_partition.xml");
        // test1 expects the comment file of a module to be written into this folder.
        new File(dir, "ModuleComments").mkdir();
        // PREFERENCE2 holds a space, which test4 checks reaches the uploader as a single argument;
        // PREFERENCE5 is the one test6 edits; the Module Group colour scale has exactly two
        // points, which test7 counts before resetting it.
        TestDB.prefs("PREFERENCE1=Oxford\nPREFERENCE2=p w\nPREFERENCE3=" + dir + "\nPREFERENCE5=" + dir + "\nPREFERENCE9=" + dir
            + "\n%COLORSCALE TITLE=Module GroupLOG=0GRAD=0\nVALUE=0LABEL=0RED=255GREEN=0BLUE=0\n"
            + "VALUE=7LABEL=7RED=0GREEN=0BLUE=255\n");
        // Module ...0103 is the only Barrel 3 module without an ASSM_ITEMS row, and test4 expects
        // exactly one new module and uploads ...0103; test 201 of ...0101 gives the reports of
        // test2 something to show.
        TestDB.load("INSERT INTO ITEMS VALUES (20220170200101, 'bmModule', 'Oxford', 'YES', 'Oxford', 'M1', 'NO'),"
            + " (20220170200102, 'bmModule', 'Oxford', 'YES', 'Oxford', 'M2', 'NO'),"
            + " (20220170200103, 'bmModule', 'Oxford', 'NO', 'Oxford', 'M3', 'NO'),"
            + " (20220170200201, 'bmModule', 'Oxford', 'YES', 'Oxford', 'M4', 'NO'),"
            + " (20220170200202, 'bmModule', 'Oxford', 'YES', 'Oxford', 'M5', 'NO')",
            "INSERT INTO ASSM_ITEMS VALUES (20220380000003, 20220170200101, 1, 'bmModule'),"
            + " (20220380000003, 20220170200102, 2, 'bmModule'), (20220380000004, 20220170200201, 48, 'bmModule'),"
            + " (20220380000004, 20220170200202, 42, 'bmModule')",
            "INSERT INTO TESTS VALUES (201, 20220170200101, 'HybDelay', 'Oxford', DATE '2004-05-12', '1234-5', 'YES', 'NO', 'ABC')",
            "INSERT INTO SCT_TSTDCSINFO VALUES (201, 25.5, 20.0, 150, 0.5, 3.5, 900, 4.0, 500, 10)",
            "INSERT INTO SCT_TSTDAQINFO VALUES (201, 'pc1', '3.42', 'module', '12:00:00')");
        // Both properties are set before the window is built on the next line.
        System.setProperty("Sct.Scratch.Dir", dir.getPath());
        System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", partition.getPath());
        // invokeAndWait guarantees window is assigned before any test method starts.
        onEdt(new Runnable() { public void run() { window = new gui(); window.setVisible(true); } });
    }

    /**
     * invokeAndWait cannot be called on the event thread itself, and an exception thrown inside r
     * comes back wrapped in an InvocationTargetException.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Right-clicks module sn of Barrel 3 and chooses the popup entry named item. */
    static void popup(final String sn, final String item) throws Exception {
        onEdt(new Runnable() { public void run() {
            // Puts the display into module group mode with the first entry of the selector's first
            // list chosen, the view the popup's comment calls Barrel 3.
            window.displayStatus.setModuleGroupSelectionMode();
            ((JList)MainWindowTest.find(window.selectorPane, JList.class).get(0)).setSelectedIndex(0);
            // The bounds of the module's polygon in the SCT view give the point to click: the
            // centre of that box.
            Rectangle box = ConfigurationInterface.getInstance().getModuleCell(sn)
                .getPolygon(ConfigurationInterface.SCT_VIEWS).getBounds();
            // The drawing area is centred in displayPane, so x is shifted by half of the pane's
            // width beyond DRAW_WIDTH; y needs no shift.
            int x = box.x + box.width / 2 + (window.displayPane.getWidth() - DisplayPanel.DRAW_WIDTH) / 2;
            // dispatchEvent delivers the right-button click synchronously, without the event
            // queue, so the popup is open when this runnable returns.
            window.displayPane.dispatchEvent(new MouseEvent(window.displayPane, MouseEvent.MOUSE_CLICKED,
                0, 0, x, box.y + box.height / 2, 1, false, MouseEvent.BUTTON3));
        } });
        // The chosen entry may open a modal dialog, which would block invokeAndWait, so it is
        // queued; the popup's lightweight items are found under the layered pane.
        SwingUtilities.invokeLater(new Runnable() { public void run() { menuItem(window.getLayeredPane(), item).doClick(); } });
    }

    /**
     * Returns the first item whose text matches exactly; since JMenu extends JMenuItem, menu
     * titles match as well.
     */
    static JMenuItem menuItem(Container c, String text) {
        for (Component k : MainWindowTest.find(c, JMenuItem.class))
            if (((JMenuItem)k).getText().equals(text)) return (JMenuItem)k;
        throw new AssertionError("no item " + text);
    }

    /** Chooses menu item text of the menu bar's menu named menu. */
    static void menu(final String menu, final String text) {
        // Queued for the same modal-dialog reason as in popup; nothing here waits for the click to
        // take effect.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            JMenuBar bar = window.getJMenuBar();
            // Every menu with a matching title is searched; an AssertionError from menuItem is
            // thrown on the event thread, so the test sees it only when a later wait times out.
            for (int i = 0; i < bar.getMenuCount(); i++)
                if (bar.getMenu(i).getText().equals(menu)) menuItem(bar.getMenu(i).getPopupMenu(), text).doClick();
        } });
    }

    /**
     * Decodes with the platform's default charset.
     */
    static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** The option pane of the next dialog shown (the uploader starts a JVM: up to 30 s). */
    static JOptionPane pane() throws Exception {
        // 300 rounds of 100 ms give the 30 s limit; the sleep sits in the update part, so the
        // first look is made at once.
        for (int i = 0; i < 300; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    // Only the first option pane inside each showing dialog is considered.
                    java.util.List<Component> p = MainWindowTest.find((JDialog)w, JOptionPane.class);
                    if (!p.isEmpty() && !(((JOptionPane)p.get(0)).getMessage() instanceof Object[])) { // not the upload's progress
                        Thread.sleep(200); // the dialog's own shown event resets its value: let it pass first
                        // An empty invokeAndWait lets every event queued before it run, so the
                        // pane is settled when returned.
                        onEdt(new Runnable() { public void run() { } });
                        return (JOptionPane)p.get(0);
                    }
                }
        throw new AssertionError("no dialog");
    }

    /** Answers the dialog's pane with value. */
    static void answer(final JOptionPane pane, final Object value) throws Exception {
        // Setting the value makes the dialog built by JOptionPane close, and it becomes what the
        // show call returns: an option constant or an option text such as "Register now".
        onEdt(new Runnable() { public void run() { pane.setValue(value); } });
    }

    @Test
    public void test1CommentsRejectAnEmptyCommentAndKeepAnAddedOne() throws Exception {
        // The comment dialog opens with an empty text area, so the first Add Comment below has
        // only a user name.
        popup("20220170200101", "Comments...");
        final ModuleCommentPrompt prompt = MainWindowTest.waitForWindow(ModuleCommentPrompt.class);
        // Queued, not waited on, because the rejection opens a modal message dialog.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            ((JTextField)MainWindowTest.find(prompt.getContentPane(), JTextField.class).get(0)).setText("Ann");
            MainWindowTest.button(prompt, "Add Comment").doClick();
        } });
        JOptionPane rejected = pane();
        assertEquals("Unvalid comment. Please try again.", rejected.getMessage());
        answer(rejected, JOptionPane.OK_OPTION);
        // This comment is valid and opens no dialog, so the click can run synchronously.
        onEdt(new Runnable() { public void run() {
            ((JTextArea)MainWindowTest.find(prompt.getContentPane(), JTextArea.class).get(0)).setText("glue checked");
            MainWindowTest.button(prompt, "Add Comment").doClick();
        } });
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            ((JTextArea)MainWindowTest.find(prompt.getContentPane(), JTextArea.class).get(0)).setText("pads\nbonds\nglue");
            MainWindowTest.button(prompt, "Add Comment").doClick();
        } });
        onEdt(new Runnable() { public void run() { prompt.dispose(); } });
        // The file holds two entries, the first with index 0, each as a header line then the
        // comment's lines, with the three-line comment kept line by line; without DOTALL, DATE=.*
        // stays inside the header line.
        assertTrue(text(new File(dir, "ModuleComments/20220170200101.txt")).matches(
            "INDEX=0;USER=Ann;DATE=.*\nglue checked\nINDEX=\\d+;USER=Ann;DATE=.*\npads\nbonds\nglue\n?"));
    }

    @Test
    public void test2ReportsOfTheModuleFromTheDatabase() throws Exception {
        String[] items = {"SCTDAQ Tests", "Module Summary Report"};
        String[] titles = {"SCTDAQ Tests of 20220170200101", "Summary Report for Module 20220170200101"};
        // Each report opens the shared HTMLViewer, whose caption label names the module.
        for (int k = 0; k < 2; k++) {
            popup("20220170200101", items[k]);
            // Polls up to 100 times at 100 ms, about 10 s, for the caption.
            for (int i = 0; i < 100 && !caption(titles[k]); i++) Thread.sleep(100);
            assertTrue(caption(titles[k]));
            Thread.sleep(500); // the download thread ends
        }
    }

    /** Whether the report viewer shows the caption. */
    static boolean caption(String text) {
        // isShowing excludes a label that exists but whose window is hidden.
        for (Component c : MainWindowTest.find(HTMLViewer.getInstance(), JLabel.class))
            if (text.equals(((JLabel)c).getText()) && c.isShowing()) return true;
        return false;
    }

    @Test
    public void test3ModuleGroupIsWrittenToTheConfigurationFile() throws Exception {
        // The old cell is kept to show, at the end, that the reload replaces it with a new object.
        ModuleCell cell = ConfigurationInterface.getInstance().getModuleCell("20220170200102");
        popup("20220170200102", "Module Group...");
        final JOptionPane choice = pane();
        // The group is entered as the input value before the OK value closes the dialog.
        onEdt(new Runnable() { public void run() { choice.setInputValue("3"); choice.setValue(JOptionPane.OK_OPTION); } });
        Thread.sleep(300);
        // Module ...0102 has id 1 in the partition file, and its group attribute is rewritten
        // there.
        assertTrue(text(partition).contains("<module id=\"1\" group=\"3\">20220170200102</module>"));
        // The current cell already carries group 3 before the file is reloaded.
        assertEquals(3, ConfigurationInterface.getInstance().getModuleCell("20220170200102").getModuleGroup());
        Thread.sleep(2500); // the configuration listener reloads the changed file
        assertNotSame(cell, ConfigurationInterface.getInstance().getModuleCell("20220170200102"));
    }

    @Test
    public void test5AddModuleShowsTheLocationErrorThenPlacesIt() throws Exception {
        // Position 1 is tried first to get the location error, then position 2 is accepted.
        for (String pos : new String[] {"1", "2"}) {
            menu("Configuration", "Add Module...");
            JOptionPane form = pane();
            // The form is the pane's message; its first text field takes the serial number and its
            // third the position, and the second is left as it is.
            java.util.List<Component> f = MainWindowTest.find((Container)form.getMessage(), JTextField.class);
            ((JTextField)f.get(0)).setText("20220170200104");
            ((JTextField)f.get(2)).setText(pos);
            answer(form, JOptionPane.OK_OPTION);
            if (pos.equals("1")) {
                JOptionPane error = pane();
                // Position 1 of that barrel is held by ...0103, which test4 writes at pos 1 in the
                // assembly file.
                assertEquals("That location already taken by 20220170200103", error.getMessage());
                answer(error, JOptionPane.OK_OPTION);
            }
        }
        Thread.sleep(300);
        ModuleCell added = ConfigurationInterface.getInstance().getModuleCell("20220170200104");
        assertEquals(2, added.getPosition());
        // The added module gets a polygon, so it is drawn in the SCT view.
        assertNotNull(added.getPolygon(ConfigurationInterface.SCT_VIEWS));
    }

    @Test
    public void test4UploadNowWritesTheAssemblyFileAndRunsTheUploader() throws Exception {
        // a stand-in uploader that keeps its arguments and reports one item assembled
        Files.write(new File(dir, "UploadAssmData.java").toPath(), ("public class UploadAssmData { public static void main(String[] a)"
            + " throws Exception { java.nio.file.Files.write(java.nio.file.Paths.get(a[0] + \".args\"), String.join(\"|\", a).getBytes());"
            + " System.out.println(\"start\\nItem assembled 20220170200103\\nDB transaction commited.\"); } }").getBytes());
        // The system compiler returns 0 on success; the class file lands in dir beside its source.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, dir + "/UploadAssmData.java"));
        // With dir on the gui class path, the uploader run finds this UploadAssmData, as the .args
        // file checked at the end confirms.
        System.setProperty("guiclasspath", dir.getPath());
        Thread.sleep(2500); // any reload from an earlier change is over
        menu("Configuration", "Upload Assembly Information Now");
        JOptionPane register = pane();
        // Only ...0103 lacks an assembly row among the Barrel 3 modules in the database, hence one
        // new module.
        assertEquals("You have 1 new modules on Barrel 3. Do you want register their positions? ", register.getMessage());
        answer(register, "Register now");
        JOptionPane done = pane();
        // The counts come from the one "Item assembled" line the uploader class prints.
        assertEquals("Uploader Task Completed.\nYou had uploaded 1 items out of 1", done.getMessage());
        answer(done, JOptionPane.OK_OPTION);
        // The file is named after assembly 20220380000003 and lists ...0103 with index 7 and a
        // further token that contains no white space.
        assertTrue(text(new File(dir, "20220380000003.jassm")).matches(
            "%Assembly\nASSEMBLY ITEM : 20220380000003\n# index 7 row 0 pos 1\n20220170200103  7  \\S+"));
        String jassm = new File(dir, "20220380000003.jassm").getAbsolutePath();
        // The arguments, joined with |, are the assembly file's absolute path, the text oxup and
        // PREFERENCE2's value.
        assertEquals(jassm + "|oxup|p w", text(new File(jassm + ".args"))); // the password with its space is one argument
    }

    @Test
    public void test6PreferenceItemEditsItsPreference() throws Exception {
        menu("Preferences", "Output directory...");
        // The preference editor opens in its own window rather than an option pane, so it is
        // awaited by class.
        final Preferences.Preference editor = MainWindowTest.waitForWindow(Preferences.Preference.class);
        onEdt(new Runnable() { public void run() {
            ((JTextField)MainWindowTest.find(editor.getContentPane(), JTextField.class).get(0)).setText("/tmp/out");
            // The default button commits the edited text to preference 5.
            editor.getRootPane().getDefaultButton().doClick();
        } });
        assertEquals("/tmp/out", Preferences.PreferencesInterface.getInstance().getPreference(5));
        // Preference 5 is read back from the file as well as from memory.
        String prefs = text(Preferences.PreferencesInterface.getInstance().getPrefsFile());
        assertTrue(prefs, prefs.matches("(?s)PREFERENCE.*PREFERENCE5=/tmp/out\n.*%COLORSCALE.*")); // above the colour scales, where a restart reads it
    }

    @Test
    public void test7ResetAllColourScalesDropsTheSavedOnes() throws Exception {
        // Module group mode shows the Module Group scale loaded from the preferences text in
        // start().
        onEdt(new Runnable() { public void run() { window.displayStatus.setModuleGroupSelectionMode(); } });
        // Two points, from the two VALUE lines of that scale.
        assertEquals(2, window.colorScalePane.getColorScale().getScalePoints().size());
        menu("Preferences", "Reset All Colour Scales");
        Thread.sleep(300);
        // Reset drops every saved scale from the preferences file.
        assertFalse(text(Preferences.PreferencesInterface.getInstance().getPrefsFile()).contains("%COLORSCALE"));
        // The scale shown afterwards is a default with more than two points.
        assertTrue(window.colorScalePane.getColorScale().getScalePoints().size() > 2);
    }

    @Test
    public void test8RxThresholdsOfTheChosenTestBeyondTheLimitAreWritten() throws Exception {
        // The test data file and the two summaries give the RX update a chosen test and the new
        // stream thresholds of one module in each XML file.
        Files.write(new File(dir, "SctGUI.TestData.12.1300.0.1").toPath(), "TestData\n".getBytes());
        Files.write(new File(dir, "SctGUI.TestSummary.1300.0.20220170200201").toPath(),
            "TestSummaryIS\nSERIALNO=20220170200201\nSTREAM0=0x3a\nSTREAM1=0x3c\n".getBytes());
        Files.write(new File(dir, "SctGUI.TestSummary.1300.0.20220170200301").toPath(),
            "TestSummaryIS\nSTREAM1=0x36\n".getBytes()); // a module of the included sample_endcap.xml
        // IS mode with the first index row selected makes this test the chosen one for the update.
        onEdt(new Runnable() { public void run() {
            window.displayStatus.setISMode();
            window.tablesDisplayPane.indexTable.getTable().setRowSelectionInterval(0, 0);
        } });
        menu("Configuration", "Update RX Thresholds...");
        JOptionPane limit = pane();
        // Three thresholds: two streams of ...0201 and one stream of ...0301.
        assertEquals("3 thresholds found. Update those that differ by more than:", limit.getMessage());
        limit.setInputValue("2"); // stream 0: 0x38 -> 0x3a stays, stream 1: 0x39 -> 0x3c and 0x31 -> 0x36 are written
        answer(limit, JOptionPane.OK_OPTION);
        JOptionPane updated = pane();
        assertEquals("Updated 2 lines within 3 MURs in 2 files. See console for details.", updated.getMessage());
        answer(updated, JOptionPane.OK_OPTION);
        String xml = text(partition);
        // Stream 0 of ...0201 stays 0x38, as its difference of 2 is not more than the limit.
        assertTrue(xml.contains("<stream0 threshold=\"0x38\"/>") && xml.contains("<stream1 threshold=\"0x3c\"/>"));
        // Each changed file keeps a copy with _original added to its name.
        assertTrue(new File(dir, "sample_partition_original.xml").exists());
        assertTrue(text(new File(dir, "sample_endcap.xml")).contains("<stream1 threshold=\"0x36\"/>"));
        assertTrue(new File(dir, "sample_endcap_original.xml").exists());

        // a commented-out MUR ahead of the included file's MUR: its update stops, the file stays whole
        File endcap = new File(dir, "sample_endcap.xml");
        // whole keeps the intact file so it can be written back after the error case.
        String whole = text(endcap), commented = whole.replace("<MUR id=\"3\"", "<!-- <MUR id=\"9\"> -->\n<MUR id=\"3\"");
        Files.write(endcap.toPath(), commented.getBytes());
        // The new value 0x3a differs from the file's 0x36 by 4, more than the limit of 2, so an
        // update is due.
        Files.write(new File(dir, "SctGUI.TestSummary.1300.0.20220170200301").toPath(), "TestSummaryIS\nSTREAM1=0x3a\n".getBytes());
        Thread.sleep(2500); // the configuration listener reloads the partition file written above
        JOptionPane error = rxUpdate("2");
        // The commented-out MUR 9 is read as a MUR the configuration does not know, and the update
        // stops with this message.
        assertTrue(error.getMessage().toString().startsWith("Found unrecognised MUR 9 in "));
        answer(error, JOptionPane.OK_OPTION);
        // The stopped update leaves the file exactly as it was written.
        assertEquals(commented, text(endcap));
        // the next update, on the mended file, is not stopped by that error
        Files.write(endcap.toPath(), whole.getBytes());
        updated = rxUpdate("2");
        // ...0201's thresholds were already written or within the limit, so only stream 1 of
        // ...0301 changes: one line, one MUR, one file.
        assertEquals("Updated 1 lines within 1 MURs in 1 files. See console for details.", updated.getMessage());
        answer(updated, JOptionPane.OK_OPTION);
        assertTrue(text(endcap).contains("<stream1 threshold=\"0x3a\"/>"));
    }

    /** Update RX Thresholds of the chosen test with limit: the dialog that follows. */
    static JOptionPane rxUpdate(String limit) throws Exception {
        // The same mode and row selection as in test8 pick the test before each update.
        onEdt(new Runnable() { public void run() {
            window.displayStatus.setISMode();
            window.tablesDisplayPane.indexTable.getTable().setRowSelectionInterval(0, 0);
        } });
        menu("Configuration", "Update RX Thresholds...");
        JOptionPane input = pane();
        input.setInputValue(limit);
        answer(input, JOptionPane.OK_OPTION);
        // The dialog after the limit is either an error or the summary of lines written.
        return pane();
    }
}
