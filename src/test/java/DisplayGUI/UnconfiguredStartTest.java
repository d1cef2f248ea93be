/*
 * Checks that a window started without a configuration path shows the UNDEFINED status, disables
 * the first item of the second menu, and puts the status name on a selector label.
 */
package DisplayGUI;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.*;

/** Started without a configuration file, the window opens unconfigured and says so. */
public class UnconfiguredStartTest {

    @Test
    public void opensUnconfigured() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // System properties are shared by the whole JVM, and other test classes set this path.
        System.clearProperty("SCTDAQ_ROD_CONFIGURATION_PATH");
        System.setProperty("Sct.Preferences.File", File.createTempFile("prefs", ".txt").getPath());
        final gui[] window = new gui[1];
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            window[0] = new gui();
            window[0].setVisible(true);
        } });
        assertEquals(DisplayStatus.UNDEFINED, window[0].displayStatus.getStatus());
        assertFalse(window[0].getJMenuBar().getMenu(1).getItem(0).isEnabled());
        boolean said = false;
        for (java.awt.Component c : MainWindowTest.find(window[0].selectorPane, javax.swing.JLabel.class))
            said |= DisplayStatus.statusNames[DisplayStatus.UNDEFINED].equals(((javax.swing.JLabel)c).getText());
        assertTrue(said);
    }
}
