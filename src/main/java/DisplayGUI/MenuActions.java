package DisplayGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Builds the main window's menu bar and keeps its items in step with the display mode.
 */
public class MenuActions implements displayParams {

    gui guiControl;
    /** When set, a newly loaded configuration is also uploaded as assembly information. */
    public boolean enableAutoUpload = false;
    private JMenuItem displaySelectionItem;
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
                    displayChoiceToolbar.setButton(guiControl.displayStatus.getStatus());
                    displayChoiceToolbar.setVisible(true);
                }
            }
        });
        displayMenu.add(displaySelectionItem);
        menuBar.add(displayMenu);
        testsMenu = new TestsMenu(guiControl);
        for (int i = TestsMenu.BOCTESTS_MENU; i <= TestsMenu.SCTDAQTESTS_MENU; i++) menuBar.add(testsMenu.getMenu(i));

        menuBar.add(guiControl.guiMenus.getTestListMenu());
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
        int status = guiControl.displayStatus == null ? DisplayStatus.UNDEFINED
            : guiControl.displayStatus.getStatus();
        guiControl.guiMenus.getTestListMenu().setEnabled(status >= DisplayStatus.TEST_DATA
            && status <= DisplayStatus.SCTDB_RODDAQ_DATA);
        if (displayChoiceToolbar != null) displayChoiceToolbar.setButton(status);
    }
}
