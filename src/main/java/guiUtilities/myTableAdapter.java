package guiUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * The implementation of the AbstractTableModel which holds
 * spreadsheet data
 *
 */
public class myTableAdapter extends AbstractTableModel {
    
    /**
     * One Vector per data row, after the header row is removed. Each row needs at least
     * getColumnCount() elements, because cells are read by index.
     */
    public Vector rows;
    public int recordCount;
    public String[] columnNames = {};

    // Constructor
    public myTableAdapter() {
         rows = new Vector ();
         recordCount = 0;
    }

    /**
     * Loads a Vector of row Vectors - the first row
     * contains the column names, subsequent rows contain data
     *
     */
    public void reTable (Vector theRows) {
        // Retrieve the headers, if any
        if (theRows.size()>0) {
            // Get the first row
            Vector headerRow = (Vector) theRows.elementAt(0);
            // And get the number of columns
            int cols = headerRow.size();
            // Create an array to hold the header names
            columnNames = new String[cols];
            // And load those header names from the headerRow
            // The order of the columns in this header array will need
            // to correspond to the order of column data loaded onto
            // the display panel at column creation time.
            for (int index=0; index<cols; index++) {
                columnNames[index] = (String) headerRow.elementAt(index);
            }
            // The header is removed from the passed Vector itself. Passing the same Vector twice
            // would make its first data row the header.
            theRows.removeElementAt(0);
        }
        rows = theRows;
        recordCount = (theRows.size()>=0) ? theRows.size() : 0;
        // JTable treats a null event as a full structure change, so the columns are rebuilt from
        // the new names.
        fireTableChanged (null);
    }

    public String getColumnName (int column) {
        // A null header name is shown as an empty heading.
        if (columnNames[column]!=null) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public Class getColumnClass (int column) {
        // Returns the class of the first cell associated with column; Object when there is no
        // data row or that cell is null
        Object firstCell = (getRowCount () > 0) ? getValueAt (0, column) : null;
        return (firstCell != null) ? firstCell.getClass() : Object.class;
    }

    public boolean isCellEditable (int row, int col) {
        return false;
    }

    public int getColumnCount () {
        return columnNames.length;
    }

    public int getRowCount () {
        return rows.size();
    }
    
    public Object getValueAt (int row, int col) {
        Vector r = (Vector) rows.elementAt(row);
        return r.elementAt(col);
    }
   

    public void setValueAt (Object value, int row, int col) {        
        ((Vector) rows.elementAt(row)).setElementAt(value, col);
    }

    public void printTableData () {
        int rowCount = this.getRowCount ();
        int colCount = this.getColumnCount ();
        for (int r=0; r<rowCount; r++) {
            System.out.print ("    row "+r+":");
            Vector tableRow = (Vector) rows.elementAt(r);
            for (int c=0; c<colCount; c++) {
                System.out.print ("  "+tableRow.elementAt(c));
            }
            System.out.println ();
        }
        System.out.println ("--------------------------");
    } // end printTableData

    public void writeTXT (File outFile) {
        // The file and its BufferedWriter wrapper are closed however the export ends
        try (FileWriter fileWriter = new FileWriter(outFile);
             BufferedWriter out = new BufferedWriter(fileWriter)) {

            int rowCount = this.getRowCount ();
            int colCount = this.getColumnCount ();

            // Build the header row
            String headerRow = "";
            for (int c=0; c<colCount; c++) {
                // Write out semicolon delimited text
                // Names are joined with ";" and have no trailing separator. For example, headers A
                // and B give "A;B".
                headerRow = headerRow + (c==0 ? getColumnName (c) : ";" + getColumnName (c));
            }
            // Now write out the data
            out.write (headerRow, 0, headerRow.length());
            // Add a line break
            out.newLine();

            // Now build the data
            for (int r=0; r<rowCount; r++) {
                String tableRow = "";
                for (int c=0; c<colCount; c++) {
                    // Write out semicolon delimited text
                    Object colObject = this.getValueAt (r, c);
                    // A null cell is written as an empty field, so row {1, null} gives "1;".
                    String colStr = (colObject == null ? "" : colObject.toString ());
                    tableRow = tableRow + (c==0 ? colStr : ";" + colStr);
                }
                // Now write out the data
                out.write (tableRow, 0, tableRow.length());
                // Add a line break
                out.newLine();
            }
            out.close(); // close the output stream
            System.out.println ("Saved file semicolon-delimited text file "+outFile.getAbsolutePath ());
        } catch (Exception e) {
           // Write failures are printed and shown to the user.
           System.out.println ("Error creating file "+outFile.getAbsolutePath ()+" : "+e.toString());
           JOptionPane.showMessageDialog (null, "Error creating file "+outFile.getAbsolutePath ()+" : "+e.toString());
        }
    }  // end writeTXT
}
