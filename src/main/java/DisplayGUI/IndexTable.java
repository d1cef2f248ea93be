package DisplayGUI;

import guiUtilities.myTableAdapter;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Index table of the Data pane: module groups, tests, servers or IV scans, by mode. It keeps
 * the test list (information-service object names) and the imported IV scans; choosing a row
 * selects that group, test or scan for the display.
 */
public class IndexTable implements displayParams {

    gui guiControl;
    public JLabel tableTitle = new JLabel();
    private myTableAdapter model = new myTableAdapter();
    private JTable table = new JTable(model);
    private Vector objectNames = new Vector();
    private Vector ivScans = new Vector();
    private TestSelection testSelection;
    /**
     * Set while refresh changes the selection itself, so those changes are not taken as user
     * choices that would rebuild the panes.
     */
    private boolean refreshing = false;

    public IndexTable(gui guiControl) {
        this.guiControl = guiControl;
        table.setFont(tableFont);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Acts only on the final selection, not on each step of a mouse drag.
                if (!e.getValueIsAdjusting() && !refreshing) rowChosen();
            }
        });
    }

    public JTable getTable() {
        return table;
    }

    /** Shows tableVector (header row first) and selects row selectedIndex (-1 none). */
    public void refresh(Vector tableVector, int selectedIndex) {
        refreshing = true;
        model.reTable(tableVector);
        // An index outside the new rows clears the selection instead of throwing.
        if (selectedIndex >= 0 && selectedIndex < model.getRowCount()) {
            table.setRowSelectionInterval(selectedIndex, selectedIndex);
        } else {
            table.clearSelection();
        }
        // Recomputed from the new selection. It is null when the selected row is not a test.
        testSelection = selectedTestFromRow();
        refreshing = false;
    }

    public void setTitle(String title) {
        tableTitle.setText(title == null ? "" : title);
    }

    public String getSelectedObject() {
        int row = table.getSelectedRow();
        // Column 0 of the chosen row as text, or null with no selection.
        return row < 0 ? null : String.valueOf(model.getValueAt(row, 0));
    }

    public int getSelectedIndex() {
        return table.getSelectedRow();
    }

    /** Row of the chosen test while the table lists tests (modes 3 to 6), else -1. */
    public int getSelectedTest() {
        int status = guiControl.displayStatus.getStatus();
        int row = table.getSelectedRow();
        if (status < DisplayStatus.IS_MONITOR || status > DisplayStatus.SCTDB_RODDAQ_DATA) return -1;
        // A row past the test list, or -1 with no selection, gives -1.
        return row < objectNames.size() ? row : -1;
    }

    public TestSelection getTestSelection() {
        return testSelection;
    }

    public void setNullTestSelection() {
        testSelection = null;
    }

    public String getTestControlObjectName() {
        int row = getSelectedTest();
        return row < 0 ? null : (String)objectNames.elementAt(row);
    }

    public Vector getObjectNames() {
        return objectNames;
    }

    /** Tests in run order, then first scan, so that the last row is the newest test. */
    private static final Comparator RUN_ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            TestSelection s = new TestSelection((String)a), t = new TestSelection((String)b);
            // Parses both names on every comparison. Example: run 5 scan 2 sorts before run 5 scan
            // 3, which sorts before run 6 scan 0.
            return s.getRunNo() != t.getRunNo() ? s.getRunNo() - t.getRunNo() : s.getScanNo() - t.getScanNo();
        }
    };

    public void setTableContent(Vector testList) {
        // Sorts a copy, so the caller's vector keeps its order.
        objectNames = new Vector(testList);
        Collections.sort(objectNames, RUN_ORDER);
    }

    public void addTableObject(String fullname) {
        // A name already listed is not added again. Re-sorting keeps the newest test in the last
        // row.
        if (!objectNames.contains(fullname)) objectNames.addElement(fullname);
        Collections.sort(objectNames, RUN_ORDER);
    }

    public void removeTableObject(String fullname) {
        // Removal keeps the remaining names in run order, so no re-sort is needed.
        objectNames.removeElement(fullname);
    }

    /** The test list: header row, then one row per test object. */
    public Vector getTestTableList() {
        // Row 0 is the header, as refresh expects.
        Vector list = new Vector();
        Vector row = new Vector();
        row.addElement("Test");
        row.addElement("Run");
        row.addElement("Scan");
        row.addElement("# Scans");
        list.addElement(row);
        for (int i = 0; i < objectNames.size(); i++) {
            TestSelection t = new TestSelection((String)objectNames.elementAt(i));
            row = new Vector();
            row.addElement(t.getTestName());
            row.addElement(Integer.toString(t.getRunNo()));
            row.addElement(Integer.toString(t.getScanNo()));
            row.addElement(Integer.toString(t.getNoScans()));
            list.addElement(row);
        }
        return list;
    }

    /** Adds an IV scan file of module serialNo to the IV scan list. */
    public void addIVScan(File file, String serialNo) {
        // No duplicate check: importing the same file twice lists it twice.
        ivScans.addElement(new IVTestSelection(file, serialNo));
    }

    /** The imported IV scans, each an IVTestSelection. */
    public Vector getIVScans() {
        // Returns the live vector, so changes made through it show in the IV scan list.
        return ivScans;
    }

    /** The IV scan list: header row, then one row per imported scan. */
    public Vector getIVScanList() {
        Vector list = new Vector();
        Vector row = new Vector();
        row.addElement("IV scan");
        row.addElement("Serial No");
        list.addElement(row);
        for (int i = 0; i < ivScans.size(); i++) {
            IVTestSelection s = (IVTestSelection)ivScans.elementAt(i);
            row = new Vector();
            row.addElement(s.getFile().getName());
            row.addElement(s.getSerialNo());
            list.addElement(row);
        }
        return list;
    }

    /** The chosen IV scan in IVscan Data mode, else null. */
    public IVTestSelection getIVTestSelection() {
        int row = table.getSelectedRow();
        // Rows index ivScans directly, matching the order getIVScanList lists them.
        if (guiControl.displayStatus.getStatus() != DisplayStatus.IV_DATA
            || row < 0 || row >= ivScans.size()) return null;
        return (IVTestSelection)ivScans.elementAt(row);
    }

    private TestSelection selectedTestFromRow() {
        String name = getTestControlObjectName();
        return name == null ? null : new TestSelection(name);
    }

    /** A row chosen by the user: a module group in mode 1, else a test or scan to show. */
    private void rowChosen() {
        int row = table.getSelectedRow();
        if (row < 0) return;
        // In this mode a click never changes testSelection. It only passes the row on, and only
        // while display parameter index 0 is chosen.
        if (guiControl.displayStatus.getStatus() == DisplayStatus.MODULE_GROUP_SELECTION) {
            if (guiControl.selectorPane.getDisplayParameterIndex() == 0) {
                guiControl.selectorPane.setMouseClickIndex(row);
            }
            return;
        }
        // Set before the panes are rebuilt, so any that read getTestSelection see the new row.
        testSelection = selectedTestFromRow();
        guiControl.selectorPane.initParamList();
        guiControl.colorScalePane.setColorScale();
        guiControl.tablesDisplayPane.updateTables(true);
    }
}
