/*
 * Dialog shown when quitting. It lists the runs that have data files in the Sct.Scratch.Dir
 * scratch directory and lets the user delete the files of all runs, of selected runs, or of none.
 * The constructor builds the widgets, then checkArchiveService may disable deletion while the
 * archiving or analysis service is busy, then fillTable counts the files of each run. OK sets
 * confirmExit and closes the dialog; Cancel or the window close button only closes it. The caller
 * then asks okToExit, which deletes the chosen files only when OK was pressed and returns whether
 * to quit.
 */
package DisplayGUI;

import AnalysisServiceI.AnalysisServiceInterface;

import ArchivingServiceI.ArchivingServiceInterface;

import GuiComponents.System.SystemInterface;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ExitPrompt extends javax.swing.JDialog
  implements displayParams {

  private guiUtilities.myTableAdapter runTable;
  private boolean confirmExit = false;
  private JTable table;
  /**
   * Maps each run number (Integer) to its count of matching data files; filled once, by fillTable.
   */
  private Hashtable runNumberHash = new Hashtable();	// keyed by run number

  /**
   * Order matters: checkArchiveService must run after initComponents has created the checkboxes it
   * clears and disables.
   */
  public ExitPrompt( java.awt.Frame parent, boolean modal ) {
    super (parent, modal);
    initComponents();
    checkArchiveService();
    fillTable();
  }

  /**
   * Number of records held by the table model, as counted by myTableAdapter.
   */
  public int getNoRuns() {
    return( runTable.recordCount );
  }
  /**
   * Deletion happens here rather than on OK, so files are removed only when the caller actually
   * asks to exit. confirmExit stays set after the dialog is disposed, so this can be called after
   * it closes.
   */
  public boolean okToExit() {
    if( !confirmExit ) {
      return(false);
    }
    deleteDataFiles();
    return(true);
  }

  private void initComponents() {

    // Begin GUI creation
    getContentPane().setBackground(backgroundColor);
    runTable = new guiUtilities.myTableAdapter();
  	table = new JTable( runTable );
    jScrollPane1 = new javax.swing.JScrollPane(table);
    table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    jScrollPane1 = new javax.swing.JScrollPane( table );
    deleteSelectedRuns = new javax.swing.JCheckBox();
    deleteAllRuns = new javax.swing.JCheckBox();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();

    getContentPane().setLayout(new GridBagLayout());

    addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(java.awt.event.WindowEvent evt) {
          closeDialog(evt);
        }
      }
    );

    jLabel1.setText("Quit SctGUI?");
    jLabel1.setFont(displayTitleFont);
    jLabel1.setForeground(darkBlueColor);
    GridBagConstraints grid00 = new GridBagConstraints();
    grid00.gridx = 0;
    grid00.gridy = 0;
    grid00.gridwidth = 2;
    grid00.insets = new java.awt.Insets(5, 5, 5, 5);
    grid00.weighty = 0.1;
    getContentPane().add(jLabel1, grid00);

    jLabel2.setText("Delete data files on exit?");
    jLabel2.setFont(displayScaleFont);
    GridBagConstraints grid01 = new GridBagConstraints();
    grid01.gridx = 0;
    grid01.gridy = 1;
    grid01.gridwidth = 2;
    grid01.insets = new java.awt.Insets(5, 5, 0, 5);
    grid01.weighty = 0.1;
    grid01.anchor = GridBagConstraints.SOUTHWEST;
    getContentPane().add(jLabel2, grid01);

    jScrollPane1.setBackground(new Color( 0xFF, 0xFF, 0xFF ) );
    table.setBackground(new Color( 0xFF, 0xFF, 0xFF ) );
    jScrollPane1.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    jScrollPane1.setMaximumSize(new java.awt.Dimension(300, 300));
    jScrollPane1.setMinimumSize(new java.awt.Dimension(50, 50));
    jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 100));
    GridBagConstraints grid02 = new GridBagConstraints();
    grid02.gridx = 0;
    grid02.gridy = 2;
    grid02.gridwidth = 2;
    grid02.insets = new java.awt.Insets(0, 5, 5, 5);
    grid02.fill = GridBagConstraints.BOTH;
    // The table row takes 0.6 of the extra height and the other rows 0.1 each, so resizing mostly
    // grows the run list.
    grid02.weighty = 0.6;
    getContentPane().add(jScrollPane1, grid02);

    deleteSelectedRuns.setText("Delete Selected Runs");
    deleteSelectedRuns.setFont(displayScaleFont);
    deleteSelectedRuns.setBackground(backgroundColor);
    deleteSelectedRuns.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          // The two checkboxes exclude each other by hand rather than through a ButtonGroup, so
          // both may be unchecked, which means delete nothing.
          if (deleteSelectedRuns.isSelected()) {
            deleteAllRuns.setSelected(false);
          }
        }
      });
    GridBagConstraints grid10 = new GridBagConstraints();
    grid10.gridx = 0;
    grid10.gridy = 3;
    grid10.insets = new java.awt.Insets(5, 5, 5, 5);
    grid10.anchor = GridBagConstraints.EAST;
    grid10.weightx = 0.5;
    grid10.weighty = 0.1;
    getContentPane().add(deleteSelectedRuns, grid10);

    // Deleting all runs is the default unless checkArchiveService later clears it.
    deleteAllRuns.setSelected(true);
    deleteAllRuns.setText("Delete all Runs");
    deleteAllRuns.setFont(displayScaleFont);
    deleteAllRuns.setBackground(backgroundColor);
    deleteAllRuns.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          if (deleteAllRuns.isSelected()) {
            deleteSelectedRuns.setSelected(false);
          }
        }
      });
    GridBagConstraints grid11 = new GridBagConstraints();
    grid11.gridx = 1;
    grid11.gridy = 3;
    grid11.insets = new java.awt.Insets(5, 5, 5, 5);
    grid11.anchor = GridBagConstraints.WEST;
    grid11.weightx = 0.5;
    grid11.weighty = 0.1;
    getContentPane().add(deleteAllRuns, grid11);

    okButton.setText("Ok");
    okButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          okButtonActionPerformed(evt);
        }
      });
    GridBagConstraints grid20 = new GridBagConstraints();
    grid20.gridx = 0;
    grid20.gridy = 4;
    grid20.insets = new java.awt.Insets(5, 5, 5, 5);
    grid20.anchor = GridBagConstraints.WEST;
		getContentPane().add(okButton, grid20);
		okButton.requestFocusInWindow();

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          cancelButtonActionPerformed(evt);
        }
      });
    GridBagConstraints grid21 = new GridBagConstraints();
    grid21.gridx = 1;
    grid21.gridy = 4;
    grid21.insets = new java.awt.Insets(5, 5, 5, 5);
    grid21.anchor = GridBagConstraints.EAST;
    grid21.weighty = 0.1;
    getContentPane().add(cancelButton, grid21);
    deleteAllRuns.setEnabled( true );
    deleteSelectedRuns.setEnabled( true );

    pack();
  }

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    confirmExit = true;
    closeDialog(null);
  }

  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
    closeDialog(null);
  }

  /** Closes the dialog */
  private void closeDialog(java.awt.event.WindowEvent evt) {
    setVisible(false);
    dispose();
  }

  // Variables declaration
  private ButtonGroup buttonGroup1;
  private javax.swing.JButton cancelButton;
  private javax.swing.JCheckBox deleteAllRuns;
  private javax.swing.JCheckBox deleteSelectedRuns;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JButton okButton;

  // End of variables declaration

  private void fillTable() {
    try {
      Vector runNumbers = new Vector();
      String data_fname_class = "SctData::\\w*";
      String data_fname_filter = data_fname_class + "\\.";
      String data_fname_runnumber = "(\\d+)";
      String data_fname_scannumber = "\\.\\d+\\.";
      // The module part is either 14 digits or the pseudo-module name; matches() needs the whole
      // file name to end right there.
      String data_fname_module = "(\\d{14}" + "|" + "SCTTestAPI_PseudoModule" + ")";
      String data_fname_target = data_fname_filter + data_fname_runnumber + data_fname_scannumber + data_fname_module;
      // Group 1 is the run number. For SctData::RawScanResult.123.4.12345678901234 the pattern
      // matches and group 1 gives 123; a name with text after the module does not match and is not
      // counted.
      Pattern pat = Pattern.compile( ".*" + data_fname_target );
      Matcher m;
      String dirname;
      // With the property unset or the directory missing, the table is left as initComponents made
      // it.
      if( (dirname = System.getProperty("Sct.Scratch.Dir", null)) != null ) { // if directory not defined just ignore
        File dir = new File( dirname );
        if( dir.exists() ) {
          File[] afiles = dir.listFiles( new isFileFilter(".*SctData::.*") ); // all data files
          String cname;
          for ( int i = 0; i < afiles.length; i++ ) {
            cname = afiles[i].getName();
            m = pat.matcher( cname );
            if( m.matches() ) {
              Integer crunno = Integer.valueOf( cname.substring( m.start(1), m.end(1) ) );
              // The first file of a run records count 1 and adds its run number once to
              // runNumbers; later files only raise the count. For example, three files of run 123
              // give one row showing 3.
              if ( !runNumberHash.containsKey( crunno ) ) {
                runNumberHash.put( crunno, new Integer( 1 ) );
                runNumbers.addElement( crunno );
              }
              else {
                int filecount = ((Integer) runNumberHash.get( crunno )).intValue();
                filecount ++;
                runNumberHash.put( crunno, new Integer( filecount ) );
              }
            }
          } // build table
          // Integers sort numerically, so run 9 is listed before run 10.
          Collections.sort( runNumbers );
          Vector tableHeaders = new Vector();
          Vector rowAdapter = new Vector();
          tableHeaders.addElement("Run Number");
          tableHeaders.addElement("# data files");
          // The header vector goes first in the rows handed to reTable, ahead of one row of run
          // number and file count per run.
          rowAdapter.addElement( tableHeaders );
          Vector tableData;
          for( int i = 0; i < runNumbers.size(); i++ ) {
            tableData = new Vector();
            Integer bnumber = (Integer) runNumbers.elementAt(i);
            tableData.addElement( bnumber );
            tableData.addElement( runNumberHash.get(bnumber) );
            rowAdapter.addElement( tableData );
          }
          runTable.reTable( rowAdapter );
        }
      }
    } catch (Exception ex) {
      // Any exception, including one from an unreadable directory, is only printed and leaves the
      // table unfilled.
      System.err.println("Exception deleting IS files: " + ex.toString());
    }
    return;
  }

  private void deleteDataFiles() {
    try {
      File[] afiles;
      String dirname;
      if( (dirname = System.getProperty("Sct.Scratch.Dir", null)) == null ) { // if directory not defined just ignore
        return;
      }
      File dir = new File( dirname );
      if( !dir.exists() ) {
        return;
      }
      // Null means no deletion is wanted: either neither box is checked, or selected-runs mode is
      // on with no rows selected.
      String pat = getFileRegex();
      if( pat == null ) {
        return;
      }
      // In delete-all mode the regex keeps every name containing SctData::, whether or not
      // fillTable counted that file.
      afiles = dir.listFiles( new isFileFilter( pat ) );
      if( afiles.length == 0 ) {
        return;
      }
      System.out.println( "Deleting " + afiles.length + " data files ..." );
      int deletes = 0;
      int failures = 0;
      // File.delete reports failure by returning false rather than throwing, so failures are
      // counted and reported without stopping the loop.
      for ( int i = 0; i < afiles.length; i++ ) {
        if( afiles[i].delete() ) {
          deletes++;
        } else {
          failures++;
        }
      }
      System.out.println( deletes + " files confirmed deleted." );
      if ( failures > 0 ) System.out.println( "*** " + failures + " files were not deleted!" );
    } catch (Exception ex) {
      System.err.println("Exception deleting IS files: " + ex.toString());
    }
    return;
  }

  private String getFileRegex() {
    // Delete-all is tested first, though the checkbox listeners keep both boxes from being checked
    // together.
    if( deleteAllRuns.isSelected() ) {
      return( ".*SctData::.*" );
    } else if( deleteSelectedRuns.isSelected() ) {
      // For selected runs 12 and 345 the result is ".*SctData::\w*\.(12|345)\..*".
      StringBuffer regex = new StringBuffer( ".*SctData::\\w*\\." );
      ListSelectionModel selections = table.getSelectionModel();
      int hits = 0;
      Integer ibnum;
      String sbnum;
      // group the selected run numbers as alternatives
      regex.append( "(" );
      // Selection indices are used directly as model rows; they match while the table has no
      // sorter.
      for( int i = 0; i < runTable.getRowCount(); i++ ) {
        if( selections.isSelectedIndex(i) ) {
          hits++;
          ibnum = (Integer) runTable.getValueAt( i, 0 );
          sbnum = ibnum.toString();
          if ( hits > 1 ) regex.append( "|" );
          regex.append( sbnum );
        }
      }
      // With no rows selected, null is returned and nothing is deleted.
      if ( hits == 0 ) {
        return( null );
      }
      regex.append( ")" );
      // The \. after the group keeps run 12 from also matching run 123, because the 3 that follows
      // 12 is not a dot.
      regex.append( "\\..*" );
      return( regex.toString() );
    } else {
      return( null );
    }
  }

  /**
   * Clears and disables both delete options when the archiving service, or else the analysis
   * service, reports busy work or a non-empty queue, so getFileRegex returns null and no files are
   * removed. A null service is skipped. A communication failure is only printed and leaves the
   * options enabled.
   */
  private void checkArchiveService() {
    ArchivingServiceInterface asi;
    AnalysisServiceInterface anas;

    try {   // make sure Archiving and Analysis Services are not busy:
      asi = SystemInterface.getInstance().getArchivingService();
      anas = SystemInterface.getInstance().getAnalysisService();
      if( asi != null && ((asi.busy() > 0) || (asi.queueLength() > 0)) ) {
        System.out.println( "SctGUI: Archiving Service busy or not finished - will not permit file deletions");
        deleteAllRuns.setSelected( false );
        deleteSelectedRuns.setSelected( false );
        deleteAllRuns.setEnabled( false );
        deleteSelectedRuns.setEnabled( false );
      } else if( anas != null && ((anas.busy() > 0) || (anas.queueLength() > 0)) ) {
        System.out.println( "SctGUI: Analysis Service busy or not finished - will not permit file deletions");
        deleteAllRuns.setSelected( false );
        deleteSelectedRuns.setSelected( false );
        deleteAllRuns.setEnabled( false );
        deleteSelectedRuns.setEnabled( false );
      }
    } catch ( Exception e ) {
      System.err.println( "SctGUI: communication failure with Archiving or Analysis Service - " + e.toString() );
    }
    return;
  }
}
