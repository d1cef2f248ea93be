/*
 * Builds the "Test List" menu and passes its choices on to the display. Each filter item calls the
 * DisplayStatus setter for the mode in force with the item's test index. The auto-select check box
 * only sets the public autoSelectMode field. The comparison item switches the display option
 * between 2 and 0, then sets the colour scale and updates the tables, in that order. Each time the
 * menu opens, the comparison item is refreshed from the display's current state.
 */
package DisplayGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The "Test List" menu: a filter that limits the test list of the Test Results and reference
 * modes to one test type (TestDataInfo.testMenuNames), and the auto-select switch, which makes a
 * table update select the newest test instead of keeping the chosen one.
 */
public class GuiMenus implements displayParams, TestDataInfo {

    gui guiControl;
    public boolean autoSelectMode = false;
    private JMenu testListMenu;
    private JRadioButtonMenuItem allTests;

    public GuiMenus(gui guiControl) {
        this.guiControl = guiControl;
        testListMenu = new JMenu("Test List");
        testListMenu.setFont(menuFont);
        ButtonGroup group = new ButtonGroup();
        // Filter index -1 means no filter, the same value ISInterface keeps for "all tests".
        allTests = addFilterItem("All Tests", -1, group);
        allTests.setSelected(true);
        testListMenu.addSeparator();
        for (int i = 0; i < testMenuNames.length; i++) {
            // Undefined tests get no item, but each item keeps i, its position in testMenuNames,
            // so filter indices still match TestSelection.getTestIndex().
            if (testIsDefined[i]) addFilterItem(testMenuNames[i], i, group);
        }
        testListMenu.addSeparator();
        final JCheckBoxMenuItem auto = new JCheckBoxMenuItem("Auto-select newest test", autoSelectMode);
        auto.setFont(menuFont);
        auto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                autoSelectMode = auto.isSelected();
            }
        });
        testListMenu.add(auto);
        // the Test Results picture compared with the SCTDAQ reference (display option 2)
        final JCheckBoxMenuItem compare = new JCheckBoxMenuItem("Compare with SCTDAQ Reference");
        compare.setFont(menuFont);
        compare.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                guiControl.displayPane.setDisplayOption(compare.isSelected() ? 2 : 0);
                guiControl.colorScalePane.setColorScale();
                guiControl.tablesDisplayPane.updateTables(true);
            }
        });
        testListMenu.add(compare);
        testListMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                // The check mark is reread on every opening, since the display option can change
                // elsewhere, for example through resetDisplayOption.
                compare.setSelected(guiControl.displayPane.getDisplayOption() == 2);
                // Comparison is offered only in Test Results mode; in other modes the item stays
                // visible but greyed.
                compare.setEnabled(guiControl.displayStatus.getStatus() == DisplayStatus.TEST_DATA);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    public JMenu getTestListMenu() {
        return testListMenu;
    }

    /** Shows "All Tests" as the filter in force. */
    public void resetTestListFilter() {
        // setSelected fires no action event, so this only changes the mark and the mode is not
        // entered again.
        allTests.setSelected(true);
    }

    private JRadioButtonMenuItem addFilterItem(String name, final int filterIndex, ButtonGroup group) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(name);
        item.setFont(menuFont);
        group.add(item);
        testListMenu.add(item);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DisplayStatus ds = guiControl.displayStatus;
                switch (ds.getStatus()) {
                    case DisplayStatus.SCTDB_DATA: ds.setSCTDBDataMode(filterIndex); break;
                    case DisplayStatus.SCTDB_RODDAQ_DATA: ds.setSCTDBRodDaqMode(filterIndex); break;
                    // Any mode other than the two reference modes, such as Data Manager, goes to
                    // Test Results mode when a filter is chosen.
                    default: ds.setTestDataMode(filterIndex); break;
                }
            }
        });
        return item;
    }
}
