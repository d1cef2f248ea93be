/*
 * Builds the main window's menu bar (File, Display, the test menus, the test-list menu,
 * Configuration and Preferences) and keeps the Display Selection item, the test-list menu and the
 * Display Selection window in step with the display mode. Menu actions call into the gui's panes
 * and into singletons. Adding a module goes through ConfigurationInterface and then refreshes the
 * tables and the display. Updating RX thresholds reads test results from the information-service
 * repository, compares them with the thresholds RxThresholdData read from the files, and passes
 * the rows and a user-given limit to RxThresholdData.updateXMLfiles. createMenuBar has to run
 * before enableDisplayMenuItems, because it creates displaySelectionItem.
 */
package DisplayGUI;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import Preferences.Preference;
import Preferences.PreferencesInterface;

import is.Repository;

/**
 * Builds the main window's menu bar and keeps its items in step with the display mode.
 */
public class MenuActions implements displayParams {

    gui guiControl;
    /** When set, a newly loaded configuration is also uploaded as assembly information. */
    public boolean enableAutoUpload = false;
    /**
     * Created by createMenuBar and null until then.
     */
    private JMenuItem displaySelectionItem;
    /**
     * Null until Display Selection... is first chosen; updateMenuStates skips it while it is null.
     */
    private DisplayChoiceToolbar displayChoiceToolbar;
    /** The test menus, in the menu bar and as popups in the calibration controller panel. */
    public TestsMenu testsMenu;

    public MenuActions(gui guiControl) {
        this.guiControl = guiControl;
    }

    public JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        fileMenu.setFont(menuFont);
        JMenuItem quit = new JMenuItem("Quit");
        quit.setFont(menuFont);
        quit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                guiControl.exitForm(null);
            }
        });
        fileMenu.add(quit);
        menuBar.add(fileMenu);

        JMenu displayMenu = new JMenu("Display");
        displayMenu.setFont(menuFont);
        displaySelectionItem = new JMenuItem("Display Selection...");
        displaySelectionItem.setFont(menuFont);
        displaySelectionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // One window, built on first use; closing it only hides it.
                if (displayChoiceToolbar == null) {
                    displayChoiceToolbar = new DisplayChoiceToolbar(guiControl);
                } else {
                    // Resyncs the window's button to the current mode before showing it again,
                    // since the mode may have changed while it was hidden.
                    displayChoiceToolbar.setButton(guiControl.displayStatus.getStatus());
                    displayChoiceToolbar.setVisible(true);
                }
            }
        });
        displayMenu.add(displaySelectionItem);
        menuBar.add(displayMenu);
        testsMenu = new TestsMenu(guiControl);
        // Adds one menu for each index from BOCTESTS_MENU to SCTDAQTESTS_MENU inclusive, so those
        // constants must be consecutive in that order.
        for (int i = TestsMenu.BOCTESTS_MENU; i <= TestsMenu.SCTDAQTESTS_MENU; i++) menuBar.add(testsMenu.getMenu(i));

        // guiMenus must already exist when createMenuBar is called.
        menuBar.add(guiControl.guiMenus.getTestListMenu());
        addBookkeepingMenus(menuBar);
        return menuBar;
    }

    /** Items that need a loaded configuration. */
    public void enableDisplayMenuItems(boolean enable) {
        displaySelectionItem.setEnabled(enable);
        updateMenuStates();
    }

    /** The test-list filter applies to the Test Results and reference modes only; the Display
     *  Selection window shows the mode in force. */
    public void updateMenuStates() {
        // displayStatus can be null before the status object exists; the menus are then set as for
        // UNDEFINED.
        int status = guiControl.displayStatus == null ? DisplayStatus.UNDEFINED
            : guiControl.displayStatus.getStatus();
        // Uses the numeric order of the DisplayStatus constants: only statuses from TEST_DATA to
        // SCTDB_RODDAQ_DATA inclusive enable the menu.
        guiControl.guiMenus.getTestListMenu().setEnabled(status >= DisplayStatus.TEST_DATA
            && status <= DisplayStatus.SCTDB_RODDAQ_DATA);
        if (displayChoiceToolbar != null) displayChoiceToolbar.setButton(status);
    }

    //---------------------------------
    // Book-keeping: configuration, preferences, colour scales, assembly upload, RX thresholds
    //---------------------------------

    private void addBookkeepingMenus(JMenuBar menuBar) {
        JMenu configMenu = new JMenu("Configuration");
        configMenu.setFont(menuFont);
        addItem(configMenu, "Add Module...", new ActionListener() {
            public void actionPerformed(ActionEvent e) { addModule(); }
        });
        addItem(configMenu, "Upload Assembly Information Now", new ActionListener() {
            public void actionPerformed(ActionEvent e) { guiControl.isInterface.uploadAssemblyInfo(); }
        });
        // The check box starts from the current flag, and each toggle writes its state back to
        // enableAutoUpload.
        final JCheckBoxMenuItem auto = new JCheckBoxMenuItem("Upload Assembly Information After Loading", enableAutoUpload);
        auto.setFont(menuFont);
        auto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { enableAutoUpload = auto.isSelected(); }
        });
        configMenu.add(auto);
        addItem(configMenu, "Update RX Thresholds...", new ActionListener() {
            public void actionPerformed(ActionEvent e) { updateRxThresholds(); }
        });
        menuBar.add(configMenu);

        JMenu prefsMenu = new JMenu("Preferences");
        prefsMenu.setFont(menuFont);
        for (int i = 0; i < PreferencesInterface.names.length; i++) {
            // Empty names are skipped, so unused preference indices get no menu item.
            if (PreferencesInterface.names[i].length() == 0) continue;
            // The final copy captures this iteration's index, so each item opens the Preference
            // dialog for its own preference.
            final int n = i;
            addItem(prefsMenu, PreferencesInterface.names[i] + "...", new ActionListener() {
                public void actionPerformed(ActionEvent e) { new Preference(guiControl, n); }
            });
        }
        prefsMenu.addSeparator();
        addItem(prefsMenu, "Reset All Colour Scales", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears the scales first, then updates the colour scale pane and the display
                // colours before redrawing, so the redraw uses the reset colours.
                ColorScaleManager.getInstance().clearAll();
                guiControl.colorScalePane.setColorScale();
                guiControl.displayPane.setDisplayColors();
                guiControl.displayPane.refreshDisplay();
            }
        });
        menuBar.add(prefsMenu);
    }

    private void addItem(JMenu menu, String text, ActionListener action) {
        JMenuItem item = new JMenuItem(text);
        item.setFont(menuFont);
        item.addActionListener(action);
        menu.add(item);
    }

    /** Asks for a serial number and a place and adds the module there (ConfigurationInterface.addModule). */
    void addModule() {
        JTextField serial = new JTextField(14), row = new JTextField("0"), position = new JTextField("1"),
            mur = new JTextField("0");
        JComboBox view = new JComboBox(SCTInfo.SCTViewNames);
        // Preselects the view the selector shows when it is in the SCT view category; otherwise
        // the first view is used.
        view.setSelectedIndex(guiControl.selectorPane.getViewCategoryIndex() == ConfigurationInterface.SCT_VIEWS
            ? guiControl.selectorPane.getViewIndex() : 0);
        JPanel panel = new JPanel(new GridLayout(0, 2));
        String[] labels = {"Serial number", "View", "Row (endcap quadrant)", "Position", "MUR"};
        Object[] fields = {serial, view, row, position, mur};
        for (int i = 0; i < labels.length; i++) {
            panel.add(new JLabel(labels[i]));
            // The cast is needed because fields holds both text fields and the combo box.
            panel.add((java.awt.Component)fields[i]);
        }
        // Cancelling or closing the dialog leaves the configuration untouched.
        if (JOptionPane.showConfirmDialog(guiControl, panel, "Add Module", JOptionPane.OK_CANCEL_OPTION)
            != JOptionPane.OK_OPTION) return;
        String error;
        try {
            // A null result means success; any other value is the message shown to the user.
            error = ConfigurationInterface.getInstance().addModule(view.getSelectedIndex(),
                Integer.parseInt(row.getText().trim()), Integer.parseInt(position.getText().trim()),
                Integer.parseInt(mur.getText().trim()), 0, serial.getText().trim());
        } catch (NumberFormatException ex) {
            // A blank or non-numeric row, position or MUR lands here, so nothing is added.
            error = "Row, position and MUR must be numbers";
        }
        if (error != null) {
            JOptionPane.showMessageDialog(guiControl, error, "Add Module", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Tables and display are refreshed only after a successful add.
        guiControl.tablesDisplayPane.updateTables();
        guiControl.displayPane.refreshDisplay();
    }

    /**
     * Rows for RxThresholdData.updateXMLfiles from the results of the RX-threshold test chosen in
     * the test list: each configured module's TestSummaryIS holds lines STREAM0=<threshold> and
     * STREAM1=<threshold>, compared with the threshold in the configuration files; those that
     * differ by more than the limit the user gives are written.
     */
    void updateRxThresholds() {
        TestSelection test = guiControl.tablesDisplayPane.getTestSelection();
        // A test must be chosen in the test list and must have a summary object header, which is
        // used to name each module's result object.
        if (test == null || test.getTestSummaryObjectHeader() == null) {
            JOptionPane.showMessageDialog(guiControl, "Choose the RX threshold test in the test list first.");
            return;
        }
        RxThresholdData rx = RxThresholdData.getInstance();
        // Re-reads the configuration files so that the old thresholds compared below are current.
        rx.refresh();
        Vector rows = new Vector();
        Vector header = new Vector();
        String[] titles = {"Module", "Stream", "MUR", "Channel", "New", "Old", "Difference"};
        for (int i = 0; i < titles.length; i++) header.addElement(titles[i]);
        // Row 0 is the header, so a size of 1 later means no thresholds were found.
        rows.addElement(header);
        Repository repository = new Repository();
        // Captures stream 0 or 1 and a non-blank value; for example "STREAM1=0x2a" gives stream 1
        // and value "0x2a".
        Pattern line = Pattern.compile("STREAM([01])=(\\S+)");
        // One serial-number set per view; a module that is in several views is looked up once for
        // each of them.
        Set[] views = ConfigurationInterface.getInstance().buildSerialNumberMap();
        for (int v = 0; v < views.length; v++) {
            for (Iterator i = views[v].iterator(); i.hasNext();) {
                String sn = (String)i.next();
                TestSummaryIS result = new TestSummaryIS();
                // The object name is the header followed by the serial number; modules with no
                // result object are skipped.
                if (!repository.getValue(test.getTestSummaryObjectHeader() + sn, result)) continue;
                Matcher m = line.matcher(result.dataString);
                while (m.find()) {
                    int stream = Integer.parseInt(m.group(1));
                    String old = rx.getStreamFileData(sn, stream);
                    // Streams that have no threshold in the files are left out.
                    if (old == null) continue;
                    Vector row = new Vector();
                    row.addElement(rx.getModuleID(sn));
                    row.addElement(Integer.valueOf(stream));
                    row.addElement(rx.getMurID(sn));
                    // The module id also fills the Channel column, because a module's id is also
                    // the id of its channel block.
                    row.addElement(rx.getModuleID(sn));
                    row.addElement(m.group(2));
                    row.addElement(old);
                    // Integer.decode reads decimal, 0x hex or leading-zero octal; for example new
                    // "0x30" (48) against old "40" gives a difference of 8.
                    row.addElement(Integer.valueOf(Integer.decode(m.group(2)).intValue() - Integer.decode(old).intValue()));
                    rows.addElement(row);
                }
            }
        }
        // Only the header row is present, so there is nothing to update.
        if (rows.size() == 1) {
            JOptionPane.showMessageDialog(guiControl, "No RX threshold results of the configured modules for the chosen test.");
            return;
        }
        String limit = JOptionPane.showInputDialog(guiControl,
            (rows.size() - 1) + " thresholds found. Update those that differ by more than:", "0");
        // A null result means the dialog was cancelled.
        if (limit == null) return;
        // Passes every row, header included, together with the limit; choosing which rows to write
        // is left to updateXMLfiles.
        rx.updateXMLfiles(rows, Integer.parseInt(limit.trim()));
        // Problems met while writing are reported only after the update.
        if (rx.getErrorString() != null) JOptionPane.showMessageDialog(guiControl, rx.getErrorString());
    }
}
