/*
 * Keeps the comments for one module in a text file named after its serial number, under a
 * ModuleComments directory, and shows them in a table where the user can add, edit and delete
 * them. fillTable reads that file into table rows. updateComments reads the same file into memory,
 * then rewrites it through a temporary file with one record added, changed or left out. The
 * buttons and the popup menu call these two methods in turn. Edit and delete are chosen by setting
 * updateIndex or deleteIndex from the last right-clicked row before updateComments runs. Each
 * record is a header line INDEX=n;USER=u;DATE=d followed by its comment lines.
 */
package DisplayGUI;

import Preferences.PreferencesInterface;

import guiUtilities.DaveUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

/**
 * Window listing the comments stored for a module and letting the user
 * add, edit and delete them.
 */
public class ModuleCommentPrompt extends JFrame implements displayParams {
    /**
     * Table model shared by table and fillTable; it is reloaded from the comment file after each
     * change.
     */
    private guiUtilities.myTableAdapter commentTable;
    private javax.swing.JTable table;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton okButton;
    private javax.swing.JTextArea comment;
    private javax.swing.JTextField username;
    private javax.swing.JMenu optionsMenu;

    /**
     * Placeholder shown in the comment area. updateComments refuses it as comment text, and
     * okButtonActionPerformed puts it back after a save that passed validation.
     */
    private String defaultString = "Enter your comment(s) here.";
    /**
     * Picks the file <serialNo>.txt that both fillTable and updateComments use; update can switch
     * it to another module.
     */
    String serialNo = null;
    /**
     * Set false by updateComments when validation fails, so okButtonActionPerformed keeps the
     * typed text; okButtonActionPerformed sets it back to true after every press.
     */
    boolean resetFields = true;
    /**
     * Position of the record being edited, or -1. It is set by the Edit menu item and used by
     * updateComments to rewrite that record.
     */
    int updateIndex = -1;
    /**
     * Position of the record to leave out on the next rewrite, or -1. Only the Delete menu item
     * sets it, and while it is set updateComments skips input validation.
     */
    int deleteIndex = -1;
    /**
     * Table row under the last right or middle click, read by both popup menu actions.
     */
    int rowSelect = -1;

    /**
     * The menu is built first because its listeners only read the text fields and the table when
     * an item is chosen, and by then initComponents has created them. initComponents shows the
     * window, so the table is filled just after it appears.
     */
    public ModuleCommentPrompt(String serialNo) {
        this.serialNo = serialNo;

        createMenus();
        initComponents();
        fillTable();

    }// constructor

    /**
     * Reads the count kept by the table model, which fillTable reloads.
     */
    public int getNoComments(){
        return commentTable.recordCount;
    }
    /**
     * Lays the window out in a two-column grid: title, list label, comment table, name field,
     * comment area, then the two buttons on row 5. It then sizes, centres and shows the window.
     */
    private void initComponents() {
        this.getContentPane().setBackground(backgroundColor);
        commentTable = new guiUtilities.myTableAdapter();
        table = new javax.swing.JTable(commentTable);
        jScrollPane1 = new javax.swing.JScrollPane(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane(table);
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // Closing from the title bar hides and disposes the window, the same as the Close button.
        addWindowListener(new java.awt.event.WindowAdapter() {
                              public void windowClosing(java.awt.event.WindowEvent evt) {
                                  closeDialog(evt);
                              }
                          }
        );

        jLabel1.setText("Add Comments for " + serialNo);
        jLabel1.setFont(displayTitleFont);
        jLabel1.setForeground(darkBlueColor);
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new Insets(5,5,5,5);
        gridBagConstraints1.weighty=0.1;
        getContentPane().add(jLabel1, gridBagConstraints1);

        jLabel2.setText("Existing comments:");
        jLabel2.setFont(displayScaleFont);
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.insets = new Insets(5,5,0,5);
        gridBagConstraints2.weighty=0.1;
        gridBagConstraints2.anchor = GridBagConstraints.SOUTHWEST;
        getContentPane().add(jLabel2, gridBagConstraints2);

        jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
        table.setBackground(new java.awt.Color(255, 255, 255));
        table.setFont(displayScaleFont);
        jScrollPane1.setBorder(new javax.swing.border.BevelBorder(BevelBorder.LOWERED));
        jScrollPane1.setMaximumSize(new java.awt.Dimension(600, 300));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(50, 50));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 100));
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 2;
        gridBagConstraints11.gridwidth = 2;
        gridBagConstraints11.insets = new Insets(0,5,5,5);
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.weighty=0.3;
        getContentPane().add(jScrollPane1, gridBagConstraints11);
        // Right or middle clicks on the table open the Options popup built in createMenus.
        table.addMouseListener(new tableMouseAdapter());


        JLabel uLabel = new JLabel("Your name:");
        uLabel.setFont(displayScaleFont);
        GridBagConstraints gridBagCon =new GridBagConstraints();
        gridBagCon.gridx=0;
        gridBagCon.gridy=3;
        gridBagCon.weightx=0.5;
        gridBagCon.insets=new Insets(5,5,5,5);
        gridBagCon.anchor=GridBagConstraints.EAST;

        getContentPane().add(uLabel,gridBagCon);

        username = new javax.swing.JTextField(10);
        username.setFont(displayScaleFont);
        gridBagCon =new GridBagConstraints();
        gridBagCon.gridx=1;
        gridBagCon.gridy=3;
        gridBagCon.insets=new Insets(5,5,5,5);
        gridBagCon.weighty=0.1;
        gridBagCon.weightx=0.5;
        gridBagCon.anchor=GridBagConstraints.WEST;

        getContentPane().add(username,gridBagCon);

        comment = new javax.swing.JTextArea();
        comment.setFont(displayScaleFont);
        comment.setLineWrap(true);
        comment.setWrapStyleWord(true);
        JScrollPane sp1=new JScrollPane(comment);
        sp1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp1.setPreferredSize( new Dimension(600,100 ) );
        GridBagConstraints gbc=new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=4;
        gbc.insets = new Insets(5,5,5,5);
        gbc.gridwidth=2;
        gbc.weighty=0.3;
        gbc.anchor=GridBagConstraints.CENTER;
        getContentPane().add(sp1,gbc);

        // The comment area starts with the placeholder, which must be replaced before Add Comment
        // will save.
        comment.setText(defaultString);
        comment.selectAll();
        comment.setCaretPosition(0);

        okButton.setText("Add Comment");
        okButton.addActionListener(new java.awt.event.ActionListener() {
                               public void actionPerformed(java.awt.event.ActionEvent evt) {
                                   okButtonActionPerformed(evt);
                               }
                           }
        );
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.ipadx = 0;
        gridBagConstraints3.ipady = 0;
        getContentPane().add(okButton, gridBagConstraints3);
        okButton.requestFocusInWindow();

        cancelButton.setText("Close");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
                                   public void actionPerformed(java.awt.event.ActionEvent evt) {
                                       cancelButtonActionPerformed(evt);
                                   }
                               }
        );
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        gridBagConstraints4.weighty = 0.1;
        getContentPane().add(cancelButton, gridBagConstraints4);

        // Centres the packed window: with a 1920 pixel wide screen and a 640 pixel wide window, x
        // is (1920 - 640) / 2 = 640.
        pack();
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Dimension dialogSize = getSize();
        setLocation((screenSize.width - (int) dialogSize.getWidth()) / 2, (screenSize.height - (int) dialogSize.getHeight()) / 2);
        show();
    }


    /**
     * Saves through updateComments in whichever mode updateIndex and deleteIndex select, then
     * rereads the file. The placeholder comes back only if the save passed validation, so rejected
     * text stays for correction; the user name is kept either way.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateComments();
        fillTable();
        if(resetFields){
            comment.setText(defaultString);
            comment.selectAll();
            comment.setCaretPosition(0);
        }
        resetFields = true;
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        closeDialog(null);
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Reuses this window for another module: the title, the file read by fillTable and the table
     * all follow the new serial number. It does not clear updateIndex or the text fields.
     */
    public void update(String serialNo){
        this.serialNo = serialNo;
        jLabel1.setText("Add Comments for " + serialNo);
        fillTable();
        setVisible(true);
    }
    /**
     * Rebuilds the table model from the module's comment file. The vector passed to reTable holds
     * the column names first, then one row per record of date, user and comment text. A comment's
     * lines are joined with <br> so the row shows them in one cell.
     */
    private void fillTable() {
        // first define the table columns
        int records = 0;
        Vector recordData = new Vector();
        Vector columns = new Vector();
        columns.addElement("Date");
        columns.addElement("User");
        columns.addElement("Comment(s)");

        recordData.addElement(columns);
        Vector ins = null;
        try {
            // A missing file is not an error: the model gets only the column names, and the label
            // reports no comments.
            File rf = new File(PreferencesInterface.getInstance().getPreference(9) + "/ModuleComments",serialNo + ".txt");
            // Same header pattern as updateComments: group 1 is the index, group 2 the user and
            // group 3 the date. The user group is greedy, so it ends at the last ;DATE= on the
            // line.
            Pattern indexPattern = Pattern.compile("^INDEX=(\\d+);USER=(.*);DATE=(.*)$");


            if(rf.exists()){
                BufferedReader br = new BufferedReader(new FileReader(rf));
                String line;
                StringBuffer sb = null;
                while ((line = br.readLine()) != null) {
                    Matcher m = indexPattern.matcher(line);
                    // A header closes the previous record, if there is one, and starts a new row
                    // with the date and then the user, in column order. Example:
                    // INDEX=0;USER=u1;DATE=d1 followed by the lines a and b gives the row d1, u1,
                    // a<br>b.
                    if(m.matches()){
                        if(sb != null){
                            ins.addElement(sb.toString());
                            recordData.addElement(ins);
                        }
                        sb = new StringBuffer();
                        records ++;
                        ins = new Vector();
                        ins.addElement(line.substring(m.start(3),m.end(3)));
                        ins.addElement(line.substring(m.start(2),m.end(2)));
                    }else{
                        // Lines before the first header belong to no record and are dropped.
                        if(sb != null){ // start uploading text
                            // add html style newline
                            if(sb.length() != 0 ) sb.append("<br>");
                            sb.append(line);
                        }
                    }
                }
                // finally if stuff on the buffer add it
                if(sb != null && sb.length() > 0 ){
                    // The last record becomes a row only if it has text. A trailing header with no
                    // lines is still counted in records but shows no row.
                    ins.addElement(sb.toString());
                    recordData.addElement(ins);
                }


                br.close();
            }

        } catch (Exception e) {
            // Errors go to stderr only; the rows read so far are still loaded below.
            System.err.println("Exception building table: " + e.toString());
        }
        commentTable.reTable(recordData);
        // Narrow preferred widths for date and user leave most of the room to the comment column;
        // they are set after reTable has loaded the new rows.
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        table.getColumnModel().getColumn(1).setPreferredWidth(80);
        // records counts header lines, so it can be one more than the number of rows, as noted
        // above.
        if (records == 0) {
            jLabel2.setText("There are no comments uploaded for this module yet:");
        } else {
            jLabel2.setText("There are " + Integer.toString(records) + " previously uploaded comments. Right mouse-click on a row for edit options:");
        }

    }

    /**
     * Rewrites the module's comment file in one of three modes: add when updateIndex and
     * deleteIndex are both -1, replace the record at updateIndex, or drop the record at
     * deleteIndex. It reads every record into memory, writes the kept ones and any new one to a
     * temporary file, then swaps that file in for the original.
     */
    private void updateComments(){
        if(deleteIndex < 0){
            // The user name must contain at least one ASCII letter or digit; the rest of the
            // pattern accepts anything. Returning here leaves updateIndex and deleteIndex as they
            // were, so an edit in progress stays pending.
            if(!username.getText().matches(".*[a-zA-Z0-9]+.*[\\s]*.*")) {
                JOptionPane.showMessageDialog(null, "Unvalid username. Please try again.") ;
                resetFields = false;
                return;
            }
            // The placeholder text is rejected even though it would otherwise pass the pattern. The
            // comment may span lines, so the dot matches line ends too.
            if(!comment.getText().matches("(?s).*[a-zA-Z0-9]+.*[\\s]*.*") || comment.getText().equals(defaultString)) {
                JOptionPane.showMessageDialog(null, "Unvalid comment. Please try again.") ;
                resetFields = false;
                return;
            }
        }
        try {
            // If the directory is absent, the method returns without resetting the indexes; the
            // directory is not created here.
            File baseDirectory = new File(PreferencesInterface.getInstance().getPreference(9) + "/ModuleComments");
            if (!baseDirectory.exists()) {
                JOptionPane.showMessageDialog(null,"Missing directory. Check that you have defined your 'book-keeping directory\n" +
                        "in your Preferences, and check it has a subdirectory named 'ModuleComments'");
                return;
            }
            File rf = new File(baseDirectory,serialNo + ".txt");
            // The temporary file sits in the same directory as the comment file it will replace.
            File tempFile = new File(baseDirectory,"sctGUI.txt");
            Pattern indexPattern = Pattern.compile("^INDEX=(\\d+);USER=(.*);DATE=(.*)$");

            // counter numbers records by their order in the file, not by the INDEX value stored on
            // the header. This matches the row numbers fillTable produces, which rowSelect refers
            // to.
            int counter = 0;
            DaveUtils.getTodaysDate(false);

            StringBuffer sb = null;
            BufferedReader br = null;
            if(rf.exists()){
                br = new BufferedReader(new FileReader(rf));

            }

            HashMap newEntry = new HashMap();
            HashMap entries = new HashMap();
            if(br != null){
                String line =null;
                while((line=br.readLine())!=null){
                    System.out.println("line="+line);
                    Matcher m = indexPattern.matcher(line);
                    // A header stores the pending record under key counter before starting the
                    // next one; the first header finds newEntry empty and stores nothing.
                    if(m.matches()){
                        if(newEntry.size()>0){
                            newEntry.put("COMMENT",sb.toString());
                            System.out.println("adding key "+counter);
                            entries.put(new Double(counter),newEntry);
                            newEntry = new HashMap();
                            counter++;
                        }
                        sb = new StringBuffer();
                        newEntry.put("USER",line.substring(m.start(2),m.end(2)));
                        newEntry.put("DATE",line.substring(m.start(3),m.end(3)));
                    }else{
                        // Text lines are joined with newlines here, not the <br> used for display.
                        // A text line that itself matches the header pattern is read as the start
                        // of a new record.
                        if(sb.length() != 0 ) sb.append("\n");
                        sb.append(line);

                    }
                }
                // The last record is stored even when it has no text, with an empty comment. An
                // empty file leaves entries empty.
                if(sb != null){
                    newEntry.put("COMMENT",sb.toString());
                    System.out.println("adding key "+counter);
                    entries.put(new Double(counter),newEntry);
                }

                br.close();
            }

            BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));
            // number of entries written to the new file
            int saved = 0;
            // Keys run from 0 to size-1 because counter goes up by one, so each stored record is
            // visited in file order. Example: with three records, deleting position 1 writes
            // INDEX=0 and INDEX=2 and leaves saved at 2. The gap does not matter, because
            // positions are recounted on the next read.
            for(int i=0;i<entries.size();i++){
                Double key = new Double(i);
                if(entries.containsKey(key)){
                   if(i==deleteIndex){
                       // do not copy the selected entry if deleting
                   } else{
                        saved++;
                       HashMap entry = (HashMap)entries.get(key);
                       String user = (String)entry.get("USER");
                       String date = (String)entry.get("DATE");
                       String commentText = (String)entry.get("COMMENT");
                        // overwrite info if updating...but ignore if deleting
                        if( (updateIndex == i) ) {
                            bw.write("INDEX=" + Integer.toString(i) + ";USER=" + username.getText() + ";DATE=" + DaveUtils.getTodaysDate(false));
                        } else {
                            bw.write("INDEX=" + Integer.toString(i) + ";USER=" + user + ";DATE=" + date );
                        }
                        bw.newLine();
                            // overwrite comment if updating...but ignore if deleting
                        if( updateIndex == i ){ // overwrite the updated one
                            // Line breaks in the text area become separate lines in the file, and
                            // the next read joins them back together.
                            bw.write(comment.getText());
                        } else {
                            bw.write(commentText);
                        }
                        bw.newLine();
                   }
                } else {
                   System.err.println("missing key "+key.toString());
                }
            }
            // A new comment goes last, with INDEX equal to the number of records read: after three
            // records it is INDEX=3.
            if((updateIndex <0) && (deleteIndex<0)){ // add a new comment
                saved++;
                bw.write("INDEX=" + Integer.toString(entries.size()) + ";USER=" + username.getText() + ";DATE=" + DaveUtils.getTodaysDate(false));
                bw.newLine();
                bw.write(comment.getText());
                bw.newLine();
            }
            bw.close();
            // for this module there are no uploaded comments - ok to quit
            if(saved == 0){
                rf.delete();
            }else{
                // The original is removed before the rename. A missing original counts as removed,
                // as happens for the first comment on a module.
                if(rf.exists() ? rf.delete() : true) {
                    tempFile.renameTo(rf);
                    // OK rebuild the file
                    if(rf.exists()){
                        // now the saved file is fine remove temp..
                        tempFile.delete();
                    }else {
                        JOptionPane.showMessageDialog(null,"Comment file lost!! Hopefully there is a backup at " + tempFile.getAbsolutePath());
                    }
                } else {
                    JOptionPane.showMessageDialog(null,"Cannot replace " + rf.getAbsolutePath() + "; the changed comments are at " + tempFile.getAbsolutePath());
                }
            }

        } catch(Exception e) {
            JOptionPane.showMessageDialog(null,"Exception saving comments: " + e.toString());
        }
        // Reached after success or after an exception, but not after the early returns above; the
        // window goes back to add mode.
        updateIndex = -1;
        deleteIndex = -1;
       okButton.setText("Add Comment");
    }

    /**
     * Opens the Options popup at the pointer for right or middle clicks on a row.
     */
    class tableMouseAdapter extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            // The switch compares the whole modifier mask, so a click with Shift or Ctrl held
            // gives a different value and opens no menu.
            switch(e.getModifiers()){
                case MouseEvent.BUTTON2_MASK:
                case MouseEvent.BUTTON3_MASK:
                    // The clicked row is selected so the user can see which record Edit and Delete
                    // will act on.
                    rowSelect = table.rowAtPoint(new Point(e.getX(),e.getY()));
                    table.getSelectionModel().setSelectionInterval(rowSelect,rowSelect);
                    JPopupMenu popupMenu = optionsMenu.getPopupMenu();

                    popupMenu.show(e.getComponent(), e.getX(),e.getY());
                    // show makes the table the popup's invoker; the invoker is set back to
                    // optionsMenu afterwards.
                    popupMenu.setInvoker(optionsMenu);
            }
        }
    }

    /**
     * Builds the Options menu whose popup the table shows. Its two items only set state and call
     * the save and reload methods.
     */
    public void createMenus(){

        optionsMenu = new JMenu("Options");

        JMenuItem optionItem = new JMenuItem("Edit...");
        optionItem.setFont(displayScaleFont);
        optionItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Edit only loads the row into the form and switches to update mode; nothing is
                // written until the OK button, now labelled Change comment, is pressed. Turning
                // <br> back into newlines undoes the joining done by fillTable, so a comment that
                // itself contained <br> also gets a line break there.
                username.setText((String) table.getValueAt(rowSelect,1));
                String tempString=(String) table.getValueAt(rowSelect,2);
                comment.setText(tempString.replaceAll("<br>","\n"));
                updateIndex = rowSelect;
                okButton.setText("Change comment");

            }
        });
        this.optionsMenu.add(optionItem);
        optionItem = new JMenuItem("Delete");
        optionItem.setFont(displayScaleFont);

        optionItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                System.out.println("delete");
                // Delete takes effect at once, without asking for confirmation and without going
                // through the OK button. A pending edit is dropped, not written.
                updateIndex = -1;
                // With deleteIndex set, updateComments skips the name and comment checks, leaves
                // that row out and resets both indexes; fillTable then shows the shorter list.
                deleteIndex= rowSelect;
                updateComments();
                fillTable();

            }
        });
        this.optionsMenu.add(optionItem);
    }

}
