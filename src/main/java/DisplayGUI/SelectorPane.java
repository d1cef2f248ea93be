/*
 * Holds the four choices that decide what the detector picture shows, and turns each user change
 * into a redraw. initParamList rebuilds the mode label and the view, parameter and option lists
 * from the current DisplayStatus. A shared updating flag keeps these rebuilds from firing the
 * listeners. selectionChanged re-enters the module-group and probe modes and refreshes colour
 * scale, tables and display for the other modes. The getters let the other panes read the current
 * category, view, parameter and option.
 */
package DisplayGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.border.TitledBorder;

/**
 * Chooses what the detector picture shows: the view category (SCT views or ROD crates), the view,
 * the display parameter of the current mode and an option of that parameter (module group, DCS
 * value). Any change redraws the display and tables.
 */
public class SelectorPane extends JPanel implements displayParams, TestDataInfo, SCTInfo {

    /**
     * Shared hub whose displayStatus, tablesDisplayPane, colorScalePane, displayPane and
     * isInterface fields are read here; displayStatus and tablesDisplayPane may still be null
     * while initParamList first runs.
     */
    gui guiControl;
    private JLabel modeLabel = new JLabel();
    /**
     * Its selected index is used directly as the view category index, so the item order must
     * follow ConfigurationInterface's category numbering, with SCT_VIEWS compared against it.
     */
    private JComboBox categoryBox = new JComboBox(new String[] {"SCT Views", "ROD Crate Views"});
    private JList viewList = new JList();
    private JList paramList = new JList();
    private JComboBox optionBox = new JComboBox();
    /** Set while the lists are rebuilt, so that their events do not redraw. */
    private boolean updating = false;
    /** Whether a view has been chosen, by the user or after the first configuration. */
    private boolean viewChosen = false;

    public SelectorPane(gui guiControl) {
        this.guiControl = guiControl;
        setBackground(backgroundColor);
        setBorder(new TitledBorder(null, "Selection", TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11), new Color(0, 0, 153)));
        setLayout(new GridBagLayout());
        modeLabel.setFont(displayBoldFont);
        modeLabel.setForeground(darkBlueColor);
        viewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        paramList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        viewList.setFont(displayTextFont);
        paramList.setFont(displayTextFont);
        categoryBox.setFont(displayTextFont);
        optionBox.setFont(displayTextFont);
        // Everything sits in one column, one component per row; the weights give spare height
        // mostly to the view list (0.5), then the parameter list (0.4) and the option box (0.1).
        add(modeLabel, 0, 0);
        add(new JLabel("View category"), 1, 0);
        add(categoryBox, 2, 0);
        add(new JLabel("View"), 3, 0);
        add(scroll(viewList, 260), 4, 0.5);
        add(new JLabel("Display parameter"), 5, 0);
        add(scroll(paramList, 180), 6, 0.4);
        add(new JLabel("Option"), 7, 0);
        add(optionBox, 8, 0.1);

        categoryBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A user choice of category sets viewChosen, so fillViewList will not override the
                // choice with the first view that holds modules.
                if (updating) return;
                viewChosen = true;
                fillViewList();
                selectionChanged();
            }
        });
        viewList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a mouse drag are skipped, so each choice redraws
                // once.
                if (updating || e.getValueIsAdjusting()) return;
                viewChosen = true;
                selectionChanged();
            }
        });
        paramList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (updating || e.getValueIsAdjusting()) return;
                // The options depend on the parameter, so they are rebuilt before the redraw reads
                // them.
                fillOptions();
                selectionChanged();
            }
        });
        optionBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!updating) selectionChanged();
            }
        });
        // At construction displayStatus may be unset, in which case status 0 is used.
        initParamList();
    }

    /**
     * Places c in column 0 at grid row `row`; labels take the display text font.
     */
    private void add(JComponent c, int row, double weighty) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        gc.weighty = weighty;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(2, 4, 2, 4);
        if (c instanceof JLabel) c.setFont(displayTextFont);
        super.add(c, gc);
    }

    private JScrollPane scroll(JList list, int height) {
        JScrollPane pane = new JScrollPane(list);
        // Both lists share the width of 170 and differ only in preferred height; the minimum of 80
        // keeps them usable when the panel shrinks.
        pane.setPreferredSize(new Dimension(170, height));
        pane.setMinimumSize(new Dimension(170, 80));
        return pane;
    }

    /** Rebuilds the mode's parameter list, keeping the chosen parameter and option when the
     *  lists stay the same. */
    public void initParamList() {
        int status = guiControl.displayStatus == null ? 0 : guiControl.displayStatus.getStatus();
        modeLabel.setText(DisplayStatus.statusNames[status]);
        fillViewList();
        String[] params;
        switch (status) {
            case DisplayStatus.MODULE_GROUP_SELECTION: params = configParams; break;
            case DisplayStatus.PROBE_DATA: params = new String[] {"Module Probe Data"}; break;
            case DisplayStatus.IS_MONITOR: params = new String[] {"Raw Data", "Analysed Data", "Test Results"}; break;
            case DisplayStatus.TEST_DATA:
            case DisplayStatus.SCTDB_DATA:
            case DisplayStatus.SCTDB_RODDAQ_DATA:
                TestSelection t = guiControl.tablesDisplayPane == null ? null
                    : guiControl.tablesDisplayPane.getTestSelection();
                // A missing test selection or an index outside testParameters gives an empty list
                // instead of an array index exception.
                params = t == null || t.getTestIndex() < 0 || t.getTestIndex() >= testParameters.length
                    ? new String[0] : testParameters[t.getTestIndex()];
                break;
            case DisplayStatus.DCS_DATA: params = dcsOptions; break;
            case DisplayStatus.IV_DATA: params = new String[] {"Result Status", "Sensor Current (microAmps)", "DCS"}; break;
            default: params = new String[0]; break;
        }
        // The list is replaced only when its items differ, which keeps the user's chosen
        // parameter. Replacing the data clears the selection, so index 0 is chosen again, with
        // updating set so no redraw fires.
        if (!sameItems(paramList, params)) {
            updating = true;
            paramList.setListData(params);
            if (params.length > 0) paramList.setSelectedIndex(0);
            updating = false;
        }
        fillOptions();
    }

    /** The views of the chosen category: the 22 SCT views or the configured ROD crates. After the
     *  first configuration the first view holding modules is chosen. */
    private void fillViewList() {
        ConfigurationInterface config = ConfigurationInterface.getInstance();
        // ROD crate view names come in the iteration order of the map's key set.
        String[] views = getViewCategoryIndex() == ConfigurationInterface.SCT_VIEWS ? SCTViewNames
            : (String[])config.getRodCrateViewMap().keySet().toArray(new String[0]);
        // The flag covers both the list rebuild and the automatic choice below, so neither
        // triggers selectionChanged.
        updating = true;
        if (!sameItems(viewList, views)) {
            viewList.setListData(views);
            if (views.length > 0) viewList.setSelectedIndex(0);
        }
        // This runs only until a view is chosen. For example, if Barrel 3 and Barrel 4 hold no
        // modules and Barrel 5 does, index 2 is selected. While unconfigured, the check is retried
        // on the next call.
        if (!viewChosen && config.isConfigured()) {
            for (int i = 0; i < views.length; i++) {
                if (config.getSerialNumberList(getViewCategoryIndex(), i).size() > 0) {
                    viewList.setSelectedIndex(i);
                    viewChosen = true;
                    break;
                }
            }
        }
        updating = false;
    }

    /** Options of the chosen parameter: the module groups for "Module Group", the DCS values for
     *  a DCS parameter, none otherwise. */
    private void fillOptions() {
        int status = guiControl.displayStatus == null ? 0 : guiControl.displayStatus.getStatus();
        String param = getDisplayParameter();
        String[] options = new String[0];
        // Parameter 0 of the module-group mode gets eight options, ModuleGroup 0 to ModuleGroup 7,
        // whose indices are the group numbers.
        if (status == DisplayStatus.MODULE_GROUP_SELECTION && getDisplayParameterIndex() == 0) {
            options = new String[8];
            for (int k = 0; k < 8; k++) options[k] = "ModuleGroup " + k;
        } else if (param != null && param.matches(".*DCS.*")) {
            options = dcsOptions;
        } else if (status == DisplayStatus.IV_DATA && getDisplayParameterIndex() == 1) {
            options = guiControl.isInterface.getIVVoltages();
        }
        String[] current = new String[optionBox.getItemCount()];
        for (int i = 0; i < current.length; i++) current[i] = (String)optionBox.getItemAt(i);
        // Arrays.equals compares element by element. The model is replaced only on a real change,
        // so an unchanged list keeps the user's option.
        if (!Arrays.equals(current, options)) {
            updating = true;
            optionBox.setModel(new DefaultComboBoxModel(options));
            // An empty model gets index -1, so getMouseClickIndex reports no option.
            optionBox.setSelectedIndex(options.length > 0 ? 0 : -1);
            updating = false;
        }
    }

    /**
     * The lists match only if their sizes and every element match in order; each entry of items
     * must be non-null.
     */
    private boolean sameItems(JList list, String[] items) {
        if (list.getModel().getSize() != items.length) return false;
        for (int i = 0; i < items.length; i++) {
            if (!items[i].equals(list.getModel().getElementAt(i))) return false;
        }
        return true;
    }

    /** Redraws for the new choice; modes 1 and 2 are entered again, which fetches their data. */
    private void selectionChanged() {
        DisplayStatus ds = guiControl.displayStatus;
        // Relies on displayStatus being set before the first user event, since it is not checked
        // for null here.
        switch (ds.getStatus()) {
            case DisplayStatus.MODULE_GROUP_SELECTION: ds.setModuleGroupSelectionMode(); break;
            case DisplayStatus.PROBE_DATA: ds.setProbeDataMode(); break;
            default:
                // The colour scale is set before the tables and colours that are derived from it,
                // and the picture is repainted last.
                guiControl.colorScalePane.setColorScale();
                guiControl.tablesDisplayPane.updateTables();
                guiControl.displayPane.setDisplayColors();
                guiControl.displayPane.refreshDisplay();
                break;
        }
    }

    public String getDisplayParameter() {
        return (String)paramList.getSelectedValue();
    }

    public int getDisplayParameterIndex() {
        return paramList.getSelectedIndex();
    }

    /** The chosen option (module group or DCS value), -1 for none. */
    public int getMouseClickIndex() {
        return optionBox.getSelectedIndex();
    }

    /** Chooses option index (a clicked module's group) and redraws. */
    public void setMouseClickIndex(int index) {
        // An index outside the options is ignored. A valid one fires the option box's listener,
        // which redraws because updating is false.
        if (index >= 0 && index < optionBox.getItemCount()) optionBox.setSelectedIndex(index);
    }

    public String getOption() {
        return (String)optionBox.getSelectedItem();
    }

    /** The IV value shown: the chosen option, else the parameter itself. */
    public String getIVParameter() {
        // Without options, such as for IV parameters 0 and 2, the parameter name itself is
        // returned.
        return getOption() != null ? getOption() : getDisplayParameter();
    }

    public int getViewCategoryIndex() {
        return categoryBox.getSelectedIndex();
    }

    public int getViewIndex() {
        // Returns -1 while no view is selected, for example when the ROD crate map is empty.
        return viewList.getSelectedIndex();
    }
}
