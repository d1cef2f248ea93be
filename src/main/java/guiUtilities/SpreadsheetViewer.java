/*
 * A Swing window shows rows of data in a read-only table and saves them as semicolon-delimited
 * text. One shared instance is built when the class loads and is reached through getInstance. A
 * caller passes a title and rows to update, which hands the rows to the myTableAdapter model,
 * enables Save only when data rows remain, and shows the window. Save opens a file chooser at
 * preference folder 5 and leaves the writing to the model. Closing only hides the window, so the
 * same instance can be refilled later.
 */
package guiUtilities;

import Preferences.PreferencesInterface;

import java.awt.GridBagLayout;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Window to view and save as text raw data and results
 *
 */
public class SpreadsheetViewer extends JFrame implements ListSelectionListener {

    /**
     * Built when the class loads; every caller of getInstance gets this one window and its table
     * model.
     */
    private static SpreadsheetViewer instance = new SpreadsheetViewer();
    int selectedRow;
    ListSelectionModel rowSM;
    /**
     * Shared by the table and the Save action; update replaces its rows in place, so the table
     * never needs rebuilding.
     */
    myTableAdapter db = new myTableAdapter();

    /** Creates new form SpreadsheetViewer */
    public SpreadsheetViewer() {
        super("Spreadsheet Viewer");
        // -1 stands for no selected row until valueChanged records one.
        selectedRow = -1;
        initComponents ();
    }
    
    public static SpreadsheetViewer getInstance() {
        return instance;
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        scrollPane = new javax.swing.JScrollPane();
        saveButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();

        getContentPane().setLayout(new GridBagLayout());

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        // The table reads from db, so rows loaded later by reTable appear through its
        // table-changed event.
        table = new JTable(db);
        table.setSelectionMode (javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.setFont (new java.awt.Font ("Arial", java.awt.Font.PLAIN, 10));
        
        // Enable the new table selection warnings
        rowSM = table.getSelectionModel();
        rowSM.addListSelectionListener (this);
        // Replaces the scroll pane created above with one wrapping the table; only this one is
        // sized and added.
        scrollPane = new JScrollPane(table);
                
       
        scrollPane.setMaximumSize (new java.awt.Dimension (900, 800));
        scrollPane.setMinimumSize (new java.awt.Dimension (800, 150));
        scrollPane.setPreferredSize (new java.awt.Dimension (800, 150));
        scrollPane.setBorder (new javax.swing.border.BevelBorder (javax.swing.border.BevelBorder.LOWERED));
        // Constraints for JScrollPane
        java.awt.GridBagConstraints scrollPaneConstraints = new java.awt.GridBagConstraints ();
        // Grid layout: title in row 0, table in row 1 across both columns, buttons in row 2.
        scrollPaneConstraints.gridx = 0;
        scrollPaneConstraints.gridy = 1;
        scrollPaneConstraints.gridwidth = 2;
        scrollPaneConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The largest vertical weight, so the table takes most extra height when the window grows.
        scrollPaneConstraints.weighty = 0.85;
        scrollPaneConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        getContentPane().add(scrollPane, scrollPaneConstraints);

        saveButton.setText("Save spreadsheet");
        saveButton.setFont (new java.awt.Font ("Arial", java.awt.Font.PLAIN, 10));
        java.awt.GridBagConstraints saveButtonConstraints = new java.awt.GridBagConstraints ();
        saveButtonConstraints.gridx = 0;
        saveButtonConstraints.gridy = 2;
        saveButtonConstraints.weightx = 0.5;
        saveButtonConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        saveButtonConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        getContentPane().add(saveButton, saveButtonConstraints);
        // Stays disabled until update loads at least one data row.
        saveButton.setEnabled (false);

        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                final JFileChooser fc 
                    = new JFileChooser (PreferencesInterface.getInstance().getPreference(5));
                int returnVal = fc.showSaveDialog(null);
                // Cancel or a chooser error returns without writing anything.
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    // user cancelled
                    return;
                } 
                // User has selected a filename
                File file = fc.getSelectedFile ();
                // Use the table model object to do the actual file saving
                db.writeTXT(file);
            }
        });
        
        closeButton.setText("Close");
        closeButton.setFont (new java.awt.Font ("Arial", java.awt.Font.PLAIN, 10));
        java.awt.GridBagConstraints closeButtonConstraints = new java.awt.GridBagConstraints ();
        closeButtonConstraints.gridx = 1;
        closeButtonConstraints.gridy = 2;
        closeButtonConstraints.weightx = 0.5;
        closeButtonConstraints.weighty = 0.1;
        closeButtonConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        closeButtonConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        getContentPane().add(closeButton, closeButtonConstraints);

        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Only hides, keeping the singleton and its data for the next update call.
                setVisible (false);
            }
        });
        
        titleLabel.setText("title");
        titleLabel.setFont (new java.awt.Font ("Arial", java.awt.Font.PLAIN, 10));
        titleLabel.setForeground (new java.awt.Color (51, 0, 153));
        java.awt.GridBagConstraints titleLabelConstraints = new java.awt.GridBagConstraints ();
        titleLabelConstraints.gridx = 0;
        titleLabelConstraints.gridy = 0;
        titleLabelConstraints.gridwidth = 2;
        titleLabelConstraints.weighty = 0.05;
        titleLabelConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        titleLabelConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        titleLabelConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        getContentPane().add(titleLabel, titleLabelConstraints);
      
        pack();
    }//GEN-END:initComponents
    
     private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        setVisible (false);
    }//GEN-LAST:event_exitForm
    
    /**
     * Records the selected table row when the selection changes
     */
     public void valueChanged(ListSelectionEvent e) {
        // Reset before the adjusting check, so while a selection is still changing selectedRow
        // reads -1 until the final event arrives.
        selectedRow = -1;
        if (e.getValueIsAdjusting()) {
            return;
        }

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
            // Single selection mode makes the minimum index the one selected row.
            selectedRow = lsm.getMinSelectionIndex();
        }
    }
    
    public void update (String reqdTitle, Vector reqdRawData) {
        titleLabel.setText(reqdTitle);
        // reTable takes the first row as column names and removes it from reqdRawData, so the
        // caller's Vector shrinks by one. For example, a header plus two data rows leaves
        // recordCount at 2 and enables Save; a header alone leaves 0 and disables it.
        db.reTable(reqdRawData);

        // Now activate/deactivate the save indicators
        if (db.recordCount>0) {
            saveButton.setEnabled (true);
        } else {
            saveButton.setEnabled (false);
        }
        // Makes the window visible, whether it was hidden or never shown.
        this.show();
    } // end update method
    
    

    /**
     * Returns the index of the first selected table row, or -1 if none
     */
    public int getSelectedRow () {
        // Reads the selection model directly rather than selectedRow, so it also reflects a
        // selection that is still adjusting; an empty selection gives -1.
        return this.rowSM.getMinSelectionIndex();   
    }
    
   
    
    // -------------------------------------------------------
    //    Variables declaration - do not modify
    // -------------------------------------------------------

    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTable table;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel titleLabel;
    // End of variables declaration
    
}
