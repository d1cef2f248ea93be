/*
 * Tests the menus that send requests to the calibration controller, and the controller panel, on
 * the sample configuration. The window is started with the controller marked unavailable through a
 * system property. The test named a_ sorts first and clears that property, then waits for the
 * panel to report the controller as available. The later tests click menu items and read the
 * controller's status string. Clicks are queued with invokeLater, and the helpers then poll for
 * the panel text, for modal dialogs or for the status.
 */
package DisplayGUI;

import static org.junit.Assert.*;

import GuiComponents.System.SystemInterface;
import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import javax.swing.*;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** The test menus and the calibration controller panel on the sample configuration (run under xvfb-run). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TestsMenuTest {

    static gui window;

    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("Sct.Scratch.Dir", Files.createTempDirectory("scratch").toString());
        System.setProperty("Sct.Preferences.File", File.createTempFile("prefs", ".txt").getPath());
        System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", new File("stubs/sample_partition.xml").getAbsolutePath());
        // Keeps the controller unavailable until the first test clears the property.
        System.setProperty("Sct.CalibrationController.Unavailable", "true");
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { window = new gui(); window.setVisible(true); } });
    }

    @AfterClass
    public static void stop() {
        // Cleared again in case the first test failed before clearing it.
        System.clearProperty("Sct.CalibrationController.Unavailable");
        // window is null when the headless assumption skipped start, but this method still runs.
        if (window != null) { window.calibrationControllerPanel.close(); window.dispose(); }
    }

    static JMenu barMenu(String text) {
        for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++)
            if (window.getJMenuBar().getMenu(i).getText().equals(text)) return window.getJMenuBar().getMenu(i);
        throw new AssertionError("no menu " + text);
    }

    static void click(MenuElement menu, String text) throws Exception {
        // Looks only at the direct children of a menu or popup; items in submenus are not found.
        for (final Component c : menu instanceof JMenu ? ((JMenu)menu).getMenuComponents() : ((JPopupMenu)menu).getComponents())
            if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(text)) {
                // Queued rather than run and waited for, because the item may open a modal dialog;
                // callers then wait with dialog, panelShows or status.
                SwingUtilities.invokeLater(new Runnable() { public void run() { ((JMenuItem)c).doClick(); } });
                return;
            }
        throw new AssertionError("no item " + text);
    }

    static String status() throws Exception {
        // A fixed pause for the queued click to run before the status is read; the status is not
        // checked for change.
        Thread.sleep(300);
        return SystemInterface.getInstance().getCalibrationController().getStatus();
    }

    /** Waits for the panel to show a label starting with text (it looks every second). */
    static void panelShows(String text) throws Exception {
        // Checks at once, then every 100 ms for about 3 s, looking at the labels' text.
        for (int i = 0; i < 30; i++, Thread.sleep(100))
            for (Component c : MainWindowTest.find(window.calibrationControllerPanel, JLabel.class))
                if (((JLabel)c).getText().startsWith(text)) {
                    // An empty invokeAndWait returns only after the events already queued have
                    // run, so the panel's update has finished.
                    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } }); // its update ends
                    return;
                }
        fail("panel does not show " + text);
    }

    /** The message of the next modal message dialog, which is then closed with OK. */
    static String dialog() throws Exception {
        // About 5 s of polling for any showing JDialog; its first JOptionPane and first button are
        // taken as the message and OK.
        for (int i = 0; i < 50; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    final JOptionPane pane = (JOptionPane)MainWindowTest.find((Container)w, JOptionPane.class).get(0);
                    final JButton ok = (JButton)MainWindowTest.find(pane, JButton.class).get(0);
                    SwingUtilities.invokeAndWait(new Runnable() { public void run() { ok.doClick(); } });
                    // The message is read after OK has closed the dialog.
                    return String.valueOf(pane.getMessage());
                }
        fail("no dialog");
        return null;
    }

    @Test
    public void a_unavailableControllerMenusSayItThenTheListFillsWhenItComesBack() throws Exception {
        panelShows("Controller not available");
        JMenu all = barMenu("Complete Test List");
        // Without the controller the list holds only a placeholder item.
        assertEquals(1, all.getItemCount());
        assertEquals("Not available", all.getItem(0).getText());
        // NMask leads to two dialogs in turn, which are read and closed in order.
        click(barMenu("Digital Tests"), "NMask");
        assertEquals("Could not get Calibration Controller", dialog());
        assertEquals("Attempt to send a null TestRequest to the CalbrationController", dialog());
        click(barMenu("Boc Setup"), "Raw Scan");
        assertEquals("Error communicating with Calibration Controller [GuiMenuBar2:RawScan]", dialog());

        // Once the property is cleared, the panel's next check finds the controller.
        System.clearProperty("Sct.CalibrationController.Unavailable");
        panelShows("Controller available");
        // The refilled menu has one item per test name in the controller's library.
        assertEquals(SystemInterface.getInstance().getCalibrationController().getTestLibrary().getTestNames().length,
            all.getItemCount());
    }

    @Test
    public void test1NamedTestsGoToTheLibraryAndThePanelShowsTheLastRequest() throws Exception {
        click(barMenu("Digital Tests"), "FullByPass (Endcap)");
        // The status names the test, then the crate, slot and ROD with their module count.
        assertTrue(status().startsWith("test FullBypassEndcap requested; crate 1 slot 7 ROD 11: 3 modules"));
        panelShows("Status: test FullBypassEndcap requested");
        click(barMenu("Complete Test List"), "MarkSpaceRatio");
        assertTrue(status().startsWith("test MarkSpaceRatio requested; crate 1 slot 7 ROD 11: 3 modules 20220170200101 Rx 0x3f/0x3f"));
    }

    @Test
    public void test2RawScanFromThePanelsPopup() throws Exception {
        for (final Component c : MainWindowTest.find(window.calibrationControllerPanel, JButton.class))
            if (((JButton)c).getText().equals("Boc Setup"))
                SwingUtilities.invokeAndWait(new Runnable() { public void run() { ((JButton)c).doClick(); } });
        // The popup the button opened is the first element of the current menu selection path.
        JPopupMenu popup = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
        assertTrue(popup.isShowing());
        click(popup, "Raw Scan");
        assertTrue(status().startsWith("scan RawScan(10,false) requested"));
    }

    @Test
    public void test3CharacterizationSequence() throws Exception {
        click(barMenu("Sequences"), "Characterization");
        assertTrue(status().startsWith("sequence Characterization requested"));
    }

    @Test
    public void test4FullBypassOfTheExerciserSwitchesToTestResults() throws Exception {
        click(barMenu("SCTDAQ Exerciser"), "Full Bypass");
        assertTrue(status().startsWith("high-level test FullBypass requested"));
        // The exerciser's Full Bypass also switches the display to Test Results.
        assertEquals(DisplayStatus.TEST_DATA, window.displayStatus.getStatus());
    }
}
