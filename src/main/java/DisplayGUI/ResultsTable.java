package DisplayGUI;

import guiUtilities.myTableAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The Results table of the Data pane: one row per module (or per information-service object of
 * the clicked module), header row first.
 */
public class ResultsTable implements displayParams {

    gui guiControl;
    public JLabel tableTitle = new JLabel();
    private myTableAdapter model = new myTableAdapter();
    private JTable table = new JTable(model);

    public ResultsTable(gui guiControl) {
        this.guiControl = guiControl;
        table.setFont(tableFont);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public JTable getTable() {
        return table;
    }

    /** Shows tableVector (header row first) and selects row selectedIndex (-1 none). */
    public void refresh(Vector tableVector, int selectedIndex) {
        model.reTable(tableVector);
        // An index from an older, longer table is ignored here, because setRowSelectionInterval
        // throws IllegalArgumentException for a row out of range.
        if (selectedIndex >= 0 && selectedIndex < model.getRowCount()) {
            table.setRowSelectionInterval(selectedIndex, selectedIndex);
        }
    }

    public void refresh(Vector tableVector, String title) {
        refresh(tableVector, -1);
        setTitle(title);
    }

    /** Shows resultsVector under title; a non-empty indexTableTitles also replaces the Index
     *  table's content. */
    public void refresh(Vector indexTableTitles, Vector resultsVector, String title) {
        // An empty indexTableTitles leaves the Index table as it is.
        if (indexTableTitles.size() > 0) {
            guiControl.tablesDisplayPane.indexTable.refresh(indexTableTitles, -1);
        }
        refresh(resultsVector, title);
    }

    public void setTitle(String title) {
        tableTitle.setText(title == null ? "" : title);
    }

    public String getSelectedObject() {
        int row = table.getSelectedRow();
        // Column 0 of the selected row; null when no row is selected.
        return row < 0 ? null : String.valueOf(model.getValueAt(row, 0));
    }

    public int getSelectedIndex() {
        return table.getSelectedRow();
    }

    /**
     * The information-service objects of a module: the files in the scratch directory whose name
     * holds its serial number, limited to the chosen test's run and scans when a test is chosen.
     * A null cell gives the header row only.
     */
    public Vector getISTableList(ModuleCell cell) {
        Vector list = new Vector();
        Vector row = new Vector();
        row.addElement("IS Object");
        list.addElement(row);
        String dirname = System.getProperty("Sct.Scratch.Dir");
        // Without the scratch directory property, or without a cell, only the header row is
        // returned.
        if (cell == null || dirname == null) return list;
        TestSelection selection = guiControl.tablesDisplayPane.getTestSelection();
        String regex = ".*" + cell.getSerialNo() + ".*";
        // The serial number must come directly after whatever getRunScanRegex matches, so files of
        // other runs or scans are left out.
        if (selection != null) regex = ".*" + selection.getRunScanRegex() + cell.getSerialNo() + ".*";
        File[] files = new File(dirname).listFiles(new isFileFilter(regex));
        // listFiles gives null when the directory is missing or cannot be read.
        if (files == null) return list;
        // Sorted by path name, so the rows keep the same order between refreshes.
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            row = new Vector();
            row.addElement(files[i].getName());
            list.addElement(row);
        }
        return list;
    }
}
