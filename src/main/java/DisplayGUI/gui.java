/*
 * Main application window. The constructor creates the shared interfaces, menus and panes, lays
 * the panes out in a grid, and puts the display into configuration mode before attaching a
 * ConfigurationListener. The panes and helpers are public fields, and most of them receive this
 * frame in their constructors, so they reach one another through it; TestsMenu, for example, reads
 * displayStatus from it. Closing the window goes through a confirmation prompt and then an ordered
 * shutdown.
 */
package DisplayGUI;

import ZenveRio.UploadProgressMonitor;

import guiUtilities.HTMLViewer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class gui extends JFrame implements displayParams, TestDataInfo {

    public DisplayStatus displayStatus;
    public DisplayStatusPane displayStatusPane;
    public JPanel bannerPane;
    public DisplayPanel displayPane;
    public ISInterface isInterface;
    public CalibrationControllerPanel2 calibrationControllerPanel;
    public MenuActions menuActions;
    public HTMLViewer htmlViewer;
    public TablesDisplayPane tablesDisplayPane;
    public ColorScalePane colorScalePane;
    public SelectorPane selectorPane;
    private ConfigurationListener configurationListener;
    public UploadProgressMonitor uploader;
    public GuiMenus guiMenus;
    
    /** Creates new form gui */
    public gui() {
        super("SctGui");
        // Called first, with its result discarded, so whatever getInstance sets up happens before
        // any pane is built.
        ConfigurationInterface.getInstance();
        isInterface = new ISInterface(this);
        htmlViewer = HTMLViewer.getInstance();
        uploader = new UploadProgressMonitor(this);
        guiMenus = new GuiMenus(this);
        menuActions = new MenuActions(this);
        // The menu bar is built before initComponents, and its display items start disabled.
        setJMenuBar(menuActions.createMenuBar());
        menuActions.enableDisplayMenuItems(false);
        initComponents();
        // Closing is handled by the windowClosing listener, so the window stays open unless
        // exitForm ends the program.
        setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        // These calls need displayPane and displayStatus, which exist only after initComponents
        // has run.
        displayPane.initPanelParameters();
        displayStatus.setConfigurationMode();
        displayPane.setDisplayColors();
        displayPane.refreshDisplay();
        // Created last, once the display has been initialised.
        configurationListener = new ConfigurationListener(this);      
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
        displayStatus = new DisplayStatus(this);
        selectorPane = new SelectorPane(this);
        bannerPane = new banner();
        displayPane = new DisplayPanel(this);
        tablesDisplayPane = new TablesDisplayPane(this);
        colorScalePane = new ColorScalePane(this);
        displayStatusPane = new DisplayStatusPane(this);
        calibrationControllerPanel = new CalibrationControllerPanel2(this);
        
        JPanel boxesPane = new JPanel();
        boxesPane.setBackground(new Color(255, 255, 255));
        boxesPane.setLayout(new GridBagLayout());
        // Column 2 stacks calibrationControllerPanel, colorScalePane and tablesDisplayPane in rows
        // 0 to 2, with weighty 0.1, 0.2 and 0.7. For example, 100 pixels of extra height are split
        // 10, 20 and 70 across those rows.
        GridBagConstraints cp4 = new GridBagConstraints();
        cp4.gridx = 2;
        cp4.gridy = 1;
        cp4.weighty=0.2;
        cp4.insets = new Insets(10,10,0,10);
        cp4.fill=GridBagConstraints.BOTH;
        boxesPane.add(colorScalePane,cp4);
        
        GridBagConstraints cp3 = new GridBagConstraints();
        cp3.gridx = 2;
        cp3.gridy = 2;
        cp3.weighty=0.7;
        cp3.weightx=0.0;
        cp3.insets = new Insets(10,10,0,10);
        cp3.fill=GridBagConstraints.BOTH;
        boxesPane.add(tablesDisplayPane,cp3);
        


        // Columns 0 and 1 hold selectorPane and displayPane, each spanning all three rows. Their
        // weightx of 0.1 and 0.5, against 0 for column 2, give extra width to columns 0 and 1 in a
        // 1 to 5 ratio. selectorPane fills only vertically, so it keeps its preferred width within
        // its column.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx=0.1;
        gridBagConstraints.gridheight=3;
        gridBagConstraints.insets = new Insets(10,10,10,0);
        gridBagConstraints.fill=GridBagConstraints.VERTICAL;
        boxesPane.add(selectorPane,gridBagConstraints);
        
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.insets = new Insets(10,10,0,10);
        gridBagConstraints4.fill=GridBagConstraints.BOTH;
        gridBagConstraints4.weighty=0.1;
        boxesPane.add(calibrationControllerPanel,gridBagConstraints4);
        
        
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.weightx=0.5;
        gridBagConstraints2.gridheight=3;
        gridBagConstraints2.insets = new Insets(10,0,10,10);
        gridBagConstraints2.ipadx=5;
        gridBagConstraints2.fill=GridBagConstraints.BOTH;
        boxesPane.add(displayPane,gridBagConstraints2);
        
        
        setContentPane(boxesPane);

        pack();
    }//GEN-END:initComponents

    /** Exit the Application */
    public void exitForm(WindowEvent evt) {//GEN-FIRST:event_exitForm
        ExitPrompt ep = new ExitPrompt(this,true);
        ep.setLocationRelativeTo(this);
        ep.setVisible(true);
        // okToExit is read once setVisible returns; returning here keeps the application running.
        if (!ep.okToExit()) {
               return; //we will not exit
        }
        // Shutdown steps run in this order before System.exit ends the JVM.
        calibrationControllerPanel.close();
        displayStatus.unsubscribeAll();
        htmlViewer.close();
        configurationListener.close();
        System.exit(0);
    }//GEN-LAST:event_exitForm

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        gui mainwindow = new gui();
        // The constructor does all the setup; this only makes the frame visible.
        mainwindow.show();
    }
    
    /**
     * Synchronized on the frame; returns whether the upload monitor reports itself busy.
     */
    public synchronized boolean getUploaderStatus() {
        return uploader.isBusy();
    }

}
