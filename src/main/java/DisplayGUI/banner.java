package DisplayGUI;

import javax.swing.JPanel;

/**
 * Title banner of the main window; gui creates it but does not show it.
 */
public class banner extends JPanel {
}
