package DisplayGUI;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Title banner of the main window: the program's name over the current display mode's name.
 */
public class banner extends JPanel implements displayParams {

    public banner() {
        setBackground(backgroundColor);
        setLayout(new java.awt.GridLayout(2, 1));
        JLabel title = new JLabel("SctGui", JLabel.CENTER);
        title.setFont(displayTitleFont);
        title.setForeground(darkBlueColor);
        add(title);
        JLabel subtitle = new JLabel("SCT module display", JLabel.CENTER);
        subtitle.setFont(displayTextFont);
        subtitle.setForeground(displayTextColor);
        add(subtitle);
    }
}
