package DisplayGUI;

import GuiComponents.System.SystemInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

/**
 * Status panel of the calibration controller: whether the controller can be reached, looked up
 * again every few seconds until close().
 */
public class CalibrationControllerPanel2 extends JPanel implements displayParams {

    gui guiControl;
    private JLabel stateLabel = new JLabel();
    private Timer timer;

    public CalibrationControllerPanel2(gui guiControl) {
        this.guiControl = guiControl;
        setBackground(backgroundColor);
        setMinimumSize(new Dimension(300, 50));
        setPreferredSize(new Dimension(300, 50));
        setBorder(new TitledBorder(null, "Calibration Controller", TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11), new Color(0, 0, 153)));
        stateLabel.setFont(displayCCFont);
        stateLabel.setForeground(darkBlueColor);
        add(stateLabel);
        updateState();
        timer = new Timer(5000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateState();
            }
        });
        timer.start();
    }

    private void updateState() {
        boolean available;
        try {
            available = SystemInterface.getInstance() != null
                && SystemInterface.getInstance().getCalibrationController() != null;
        } catch (Exception e) {
            available = false;
        }
        stateLabel.setText(available ? "Controller available" : "Controller not available");
    }

    /** Stops watching the controller. */
    public void close() {
        timer.stop();
    }
}
