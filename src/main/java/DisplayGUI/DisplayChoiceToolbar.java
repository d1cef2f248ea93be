/*
 * Builds a small frame of radio buttons, one for each display mode named in
 * DisplayStatus.statusNames after the unconfigured entry, and turns a click into a call on the
 * parent gui's DisplayStatus that switches the display mode. Button index i-1 stands for status
 * code i. Both the initial selection and setButton rely on that mapping, so the order of
 * statusNames must match the numbering of the mode constants. The frame shows itself as soon as it
 * is built, and closing it only hides it, so its buttons stay usable.
 */
package DisplayGUI;

import Preferences.PreferencesInterface;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class DisplayChoiceToolbar extends javax.swing.JFrame implements displayParams {
    
    /**
     * Parent window; its displayStatus must already exist when the toolbar is built, because the
     * constructor reads the current status from it.
     */
    gui guiControl;
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Holds statusNames.length - 1 buttons, eight with the nine names defined in DisplayStatus;
     * index 0 is Module Configuration.
     */
    private JRadioButton[] jRadioButton;
    
    public DisplayChoiceToolbar( gui parentWindow ) {
        super( "Display Selection" );
        this.guiControl = parentWindow;
        initComponents();
    }
    
    private void initComponents() {
        int i;
        
        buttonGroup1 = new javax.swing.ButtonGroup();
        jRadioButton = new JRadioButton[DisplayStatus.statusNames.length - 1];
        
        getContentPane().setBackground( backgroundColor );
        getContentPane().setLayout(new java.awt.FlowLayout());
        
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });
        
        // Starts at 1 so that entry 0, the unconfigured label, gets no button; button i-1 receives
        // the listener for status code i.
        for (i = 1; i < DisplayStatus.statusNames.length; i++) {
            // The first field is not a button
            
            //Create a regular radio button.
            jRadioButton[i - 1] = new JRadioButton();
            
            jRadioButton[i-1].setFont(displayScaleFont);
            jRadioButton[i-1].setBackground(backgroundColor);
            jRadioButton[i-1].setText(DisplayStatus.statusNames[i]);
            buttonGroup1.add(jRadioButton[i - 1]);
            getContentPane().add(jRadioButton[i - 1]);
            // Every code from 1 to 8 has a case below; a code added to statusNames without a case
            // would get a button that does nothing when clicked.
            switch (i) {
                case DisplayStatus.MODULE_GROUP_SELECTION:
                {
                    jRadioButton[i - 1].addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            guiControl.displayStatus.setModuleGroupSelectionMode();
                        }
                    });
                }
                break;
                case DisplayStatus.TEST_DATA:
                {
                    // Passing -1 resets the test list filter, but if test data mode is already
                    // active with filter index -1 the call returns at once and nothing changes.
                    jRadioButton[i - 1].addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            guiControl.displayStatus.setTestDataMode(-1);
                        }
                    });
                }
                break;
                case DisplayStatus.SCTDB_DATA:
                {
                    jRadioButton[i - 1].addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            guiControl.displayStatus.setSCTDBDataMode(-1);
                        }
                    });
                }
                break;
                case DisplayStatus.SCTDB_RODDAQ_DATA:
                {
                    jRadioButton[i - 1].addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            guiControl.displayStatus.setSCTDBRodDaqMode(-1);
                        }
                    });
                }
                break;
                case DisplayStatus.IS_MONITOR:
                {
                    jRadioButton[i - 1].addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            guiControl.displayStatus.setISMode();
                        }
                    });
                }
                break;
                case DisplayStatus.DCS_DATA:
                {
                    jRadioButton[i - 1].addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            guiControl.displayStatus.setDCSDataMode();
                        }
                    });
                }
                break;
                case DisplayStatus.IV_DATA:
                {
                    jRadioButton[i - 1].addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            // When preference 8 is NOT_DEFINED the user is only warned; the switch
                            // to IV data mode below still happens.
                            if (PreferencesInterface.getInstance().getPreference(
                                    8).equals(
                                    PreferencesInterface.NOT_DEFINED)) {
                                JOptionPane.showMessageDialog(null, 
                                        "You have not defined the IV data directory." +
                                        " You need to do this before importing IV scan data.");
                            }
                            guiControl.displayStatus.setIVDataMode();
                        }
                    });
                }
                break;
                case DisplayStatus.PROBE_DATA:
                {
                    jRadioButton[i - 1].addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            guiControl.displayStatus.setProbeDataMode();
                        }
                    });
                }
                break;
                
            } // end switch
        }
        
        // Set the initial selection
        i = guiControl.displayStatus.getStatus() - 1;
        // Status UNDEFINED (0) gives -1 here, so before a configuration is loaded no button is
        // selected.
        if (i >= 0) {
            jRadioButton[i].setSelected(true);
        }
        
        pack();
        setVisible(true);
    }
    
    /**
     * Hides rather than disposes, so the frame and its buttons survive for later setButton calls
     * and can be shown again.
     */
    private void exitForm(java.awt.event.WindowEvent evt) {
        setVisible(false);
    }
    
    /**
     * Selects the button for a status code without firing its action listener. For example, code 4
     * selects jRadioButton[3], Test Results. Code 0 selects nothing, and a code above 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setButton(int i) {
        i = i - 1;
        if(i >= 0) {
            jRadioButton[i].setSelected(true);
        }
    }
     
}
