package DisplayGUI;

import GuiComponents.System.SystemInterface;

import Sct_CalibrationController.CalibrationController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

/**
 * Status panel of the calibration controller: whether the controller can be reached and the last
 * request it took, looked up again every second until close(). Its buttons offer the test menus
 * (TestsMenu) as popups.
 */
public class CalibrationControllerPanel2 extends JPanel implements displayParams {

    /**
     * Read on every tick for the menu bar's test menus, which are rebuilt alongside this panel's
     * own.
     */
    gui guiControl;
    private JLabel stateLabel = new JLabel();
    private JLabel requestLabel = new JLabel();
    private Timer timer;
    /** Its own test menus: a popup shown here cannot also open from the menu bar's menu. */
    private TestsMenu testsMenu;

    public CalibrationControllerPanel2(gui guiControl) {
        this.guiControl = guiControl;
        setLayout(new BorderLayout());
        setBackground(backgroundColor);
        setMinimumSize(new Dimension(300, 140));
        setPreferredSize(new Dimension(300, 140));
        setBorder(new TitledBorder(null, "Calibration Controller", TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11), new Color(0, 0, 153)));
        stateLabel.setFont(displayCCBoldFont);
        stateLabel.setForeground(darkBlueColor);
        requestLabel.setFont(displayCCFont);
        JPanel labels = new JPanel(new GridLayout(2, 1));
        labels.setBackground(backgroundColor);
        labels.add(stateLabel);
        labels.add(requestLabel);
        add(labels, BorderLayout.NORTH);

        JPanel buttons = new JPanel(new GridLayout(4, 2));
        buttons.setBackground(backgroundColor);
        testsMenu = new TestsMenu(guiControl);
        // One button per test menu from BOCTESTS_MENU to SCTDAQTESTS_MENU, so those indices must
        // run without gaps. With four fixed rows, the grid adds columns if there are more than
        // eight.
        for (int i = TestsMenu.BOCTESTS_MENU; i <= TestsMenu.SCTDAQTESTS_MENU; i++) {
            // This is a final copy because the anonymous listener cannot capture the changing loop
            // variable.
            final int menu = i;
            final JButton button = new JButton(testsMenu.getMenu(i).getText());
            button.setFont(displayCCFont);
            button.setMargin(new Insets(1, 1, 1, 1));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The popup opens just below the button: x is 0, y is the button's height.
                    testsMenu.getPopupMenu(menu).show(button, 0, button.getHeight());
                }
            });
            buttons.add(button);
        }
        add(buttons, BorderLayout.CENTER);

        // Filled once now so the labels are not blank for the first second before the timer fires.
        updateState();
        // The Swing Timer runs updateState on the event thread, so it may set labels and menus
        // directly.
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateState();
            }
        });
        timer.start();
    }

    /** Shows the controller's state and last request; once it is reachable, fills the
     *  "Complete Test List" menus from its test library. */
    private void updateState() {
        CalibrationController cc;
        try {
            // Any failure while looking up the controller counts as "not available" rather than
            // stopping the timer.
            cc = SystemInterface.getInstance() == null ? null : SystemInterface.getInstance().getCalibrationController();
        } catch (Exception e) {
            cc = null;
        }
        stateLabel.setText(cc != null ? "Controller available" : "Controller not available");
        String request = cc == null ? "" : "Status: " + cc.getStatus();
        requestLabel.setText(request);
        // A null tool tip removes it while the controller cannot be reached.
        requestLabel.setToolTipText(cc == null ? null : request);
        if (cc != null) {
            // This runs every second while the controller is reachable, rebuilding both this
            // panel's menus and the menu bar's.
            testsMenu.buildAutoTestsMenu();
            guiControl.menuActions.testsMenu.buildAutoTestsMenu();
        }
    }

    /** Stops watching the controller. */
    public void close() {
        // Until stopped, the timer keeps polling and keeps this panel referenced.
        timer.stop();
    }
}
