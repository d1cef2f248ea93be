/*
 * Stacks the parent gui's colour scale pane above its tables pane in one vertical box under a
 * "Display Status" title; both panes must already exist in the parent before this constructor
 * runs.
 */
package DisplayGUI;

public class DisplayStatusPane extends javax.swing.JPanel implements displayParams {
    
    gui guiControl;
    
    public DisplayStatusPane( gui parentWindow ) {
        guiControl = parentWindow;
        this.setBackground(backgroundColor);
        this.setLayout( new javax.swing.BoxLayout( this, javax.swing.BoxLayout.Y_AXIS ) );
        this.add(guiControl.colorScalePane);
        this.add(guiControl.tablesDisplayPane);
        // set border
        this.setBorder(new javax.swing.border.TitledBorder(null, 
                "Display Status", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
                javax.swing.border.TitledBorder.DEFAULT_POSITION, 
                new java.awt.Font("Arial", 0, 11), new java.awt.Color(0, 0, 153)));
    }
    
}
