/*
 * Starts the main window once with a seeded scratch directory, a temporary preferences file and
 * the sample partition, then drives it through a fixed sequence of tests. The scratch directory
 * holds six raw-scan files: runs 1234, 1240 and 12400, each for two modules. Tests run in name
 * order and share the one window, and test4 relies on the scratch files left untouched by the
 * earlier tests. Helpers search component trees, read table columns from the model, and poll for
 * windows that other code shows.
 */
package DisplayGUI;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import javax.swing.*;
import javax.swing.table.TableModel;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** The main window as started with the sample configuration (run under xvfb-run). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {

    static gui window;
    static File scratch;

    @BeforeClass
    public static void start() throws Exception {
        // An assumption failure here marks every test in the class as skipped when no display is
        // available, instead of failing them.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        scratch = Files.createTempDirectory("scratch").toFile();
        // Run 12400 shares its leading digits with 1240, so test4 can check that deleting run 1240
        // leaves the 12400 files alone.
        for (String run : new String[] {"1234", "1240", "12400"})
            for (String sn : new String[] {"20220170200101", "20220170200102"})
                new File(scratch, "EventData.SctData::RawScanResult." + run + ".0." + sn).createNewFile();
        // These properties are set before the window is created below.
        System.setProperty("Sct.Scratch.Dir", scratch.getPath());
        System.setProperty("Sct.Preferences.File", File.createTempFile("prefs", ".txt").getPath());
        System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", new File("stubs/sample_partition.xml").getAbsolutePath());
        // invokeAndWait builds the window on the event thread and returns only once it exists, so
        // every test can use the static field.
        onEdt(new Runnable() { public void run() { window = new gui(); window.setVisible(true); } });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Depth first in component order, adding a matching container before its descendants; callers
     * that take get(i) depend on this order.
     */
    static List<Component> find(Container c, Class type) {
        List<Component> found = new ArrayList<Component>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(child);
            if (child instanceof Container) found.addAll(find((Container)child, type));
        }
        return found;
    }

    /**
     * Reads the model rather than the view, so sorting or column moves in the view do not change
     * the result; String.valueOf turns a null cell into "null".
     */
    static List<String> column(JTable table, int col) {
        List<String> values = new ArrayList<String>();
        TableModel m = table.getModel();
        for (int r = 0; r < m.getRowCount(); r++) values.add(String.valueOf(m.getValueAt(r, col)));
        return values;
    }

    /** The selector's lists: 0 views, 1 display parameters. */
    static JList list(int i) {
        // The index is a position in find's depth-first order within the selector pane.
        return (JList)find(window.selectorPane, JList.class).get(i);
    }

    /**
     * Polls every 100 ms for up to 100 rounds, about 10 s, and returns the first showing window of
     * the type; this runs off the event thread so the window can appear meanwhile.
     */
    static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            Thread.sleep(100);
        }
        // fail throws, so the return below is never reached.
        fail("no " + type.getSimpleName() + " shown");
        return null;
    }

    @Test
    public void test1OpensInModuleConfigurationWithGroupCounts() throws Exception {
        assertEquals(0, window.selectorPane.getViewIndex()); // Barrel 3, the first view with modules
        assertEquals(DisplayStatus.MODULE_GROUP_SELECTION, window.displayStatus.getStatus());
        JTable index = window.tablesDisplayPane.indexTable.getTable();
        assertEquals("ModuleGroup 0", index.getModel().getValueAt(0, 0));
        // One count per module group row: two modules in group 0 and one in group 1, with the
        // other six groups empty.
        assertEquals(Arrays.asList("2", "1", "0", "0", "0", "0", "0", "0"), column(index, 1));
        assertNotNull(window.colorScalePane.getColorScale());
    }

    @Test
    public void test2ClickedModuleListsItsGroupAndBocParameterShowsConfiguredValues() throws Exception {
        // Mode, selections and click all run in one event-thread block, so the view is set before
        // the click position is computed.
        onEdt(new Runnable() { public void run() {
            window.displayStatus.setModuleGroupSelectionMode();
            list(1).setSelectedIndex(0);
            list(0).setSelectedIndex(1); // Barrel 4: two modules of group 1
            Rectangle box = ConfigurationInterface.getInstance().getModuleCell("20220170200201")
                .getPolygon(ConfigurationInterface.SCT_VIEWS).getBounds();
            // The drawing is centred horizontally in the pane, so half the spare width is added; a
            // 900-pixel pane with an 800-pixel drawing shifts the click by 50.
            int x = box.x + box.width / 2 + (window.displayPane.getWidth() - DisplayPanel.DRAW_WIDTH) / 2;
            // A single, non-popup left click at the centre of the module's polygon bounds.
            window.displayPane.dispatchEvent(new MouseEvent(window.displayPane, MouseEvent.MOUSE_CLICKED,
                0, 0, x, box.y + box.height / 2, 1, false, MouseEvent.BUTTON1));
        } });
        assertEquals("20220170200201", window.displayPane.getLastClickedCell().getSerialNo());
        assertEquals(Arrays.asList("20220170200201", "20220170200202"),
            column(window.tablesDisplayPane.resultsTable.getTable(), 0));

        // Selecting the parameter by value refills the results table, whose second column then
        // holds one configured value per module.
        onEdt(new Runnable() { public void run() { list(1).setSelectedValue("RX Threshold", false); } });
        assertEquals(Arrays.asList("56.0", "58.0"), column(window.tablesDisplayPane.resultsTable.getTable(), 1));
    }

    @Test
    public void test3DisplaySelectionSwitchesToProbeDataCounts() throws Exception {
        onEdt(new Runnable() { public void run() {
            window.displayStatus.setModuleGroupSelectionMode();
            // The first item of the second menu-bar menu opens the DisplayChoiceToolbar awaited
            // below; it is enabled only once a configuration is loaded.
            JMenuItem item = window.getJMenuBar().getMenu(1).getItem(0);
            assertTrue(item.isEnabled());
            item.doClick();
        } });
        // Waited for from the test thread, since the toolbar may show after the event-thread block
        // has returned.
        final DisplayChoiceToolbar toolbar = waitForWindow(DisplayChoiceToolbar.class);
        onEdt(new Runnable() { public void run() {
            for (Component b : find(toolbar.getContentPane(), JRadioButton.class))
                if (((JRadioButton)b).getText().equals("Probe Data")) ((JRadioButton)b).doClick();
        } });
        assertEquals(DisplayStatus.PROBE_DATA, window.displayStatus.getStatus());
        JTable index = window.tablesDisplayPane.indexTable.getTable();
        assertEquals("0", index.getModel().getValueAt(0, 0));
        assertEquals("8", String.valueOf(index.getModel().getValueAt(0, 1)));
    }

    @Test
    public void test4QuitPromptListsRunsCancelKeepsWindowOkDeletesChosenRun() throws Exception {
        // invokeLater rather than invokeAndWait: the closing event opens a modal prompt, which
        // would block the event-thread call until it closed.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        } });
        final ExitPrompt prompt = waitForWindow(ExitPrompt.class);
        final JTable runs = (JTable)find(prompt.getContentPane(), JTable.class).get(0);
        // Each run appears once, however many module files it has.
        assertEquals(Arrays.asList("1234", "1240", "12400"), column(runs, 0));
        onEdt(new Runnable() { public void run() { button(prompt, "Cancel").doClick(); } });
        // Gives the Cancel action time to finish before the window and files are checked.
        Thread.sleep(300);
        assertTrue(window.isShowing());
        // Cancel deleted none of the six files.
        assertEquals(6, scratch.list().length);

        // Ok, as exitForm runs it: delete the selected run 1240 only, not 12400
        final ExitPrompt[] ok = new ExitPrompt[1];
        // Built with invokeLater because it is modal; the array keeps a reference so okToExit can
        // be read afterwards.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            ok[0] = new ExitPrompt(window, true);
            ok[0].setVisible(true);
        } });
        final ExitPrompt second = waitForWindow(ExitPrompt.class);
        onEdt(new Runnable() { public void run() {
            for (Component c : find(second.getContentPane(), JCheckBox.class))
                if (((JCheckBox)c).getText().equals("Delete Selected Runs")) ((JCheckBox)c).doClick();
            ((JTable)find(second.getContentPane(), JTable.class).get(0)).setRowSelectionInterval(1, 1);
            button(second, "Ok").doClick();
        } });
        onEdt(new Runnable() { public void run() { assertTrue(ok[0].okToExit()); } });
        String[] left = scratch.list();
        Arrays.sort(left);
        // Six files minus the two of run 1240.
        assertEquals(4, left.length);
        // The dots on both sides keep run 12400's files from matching.
        for (String f : left) assertFalse(f, f.contains(".1240."));
    }

    /**
     * Returns the first button whose text matches exactly, searched in find's order.
     */
    static JButton button(Window w, String text) {
        for (Component c : find((Container)w, JButton.class))
            if (((JButton)c).getText().equals(text)) return (JButton)c;
        throw new AssertionError("no button " + text);
    }
}
