package DisplayGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

/**
 * Watches the partition file named by SCTDAQ_ROD_CONFIGURATION_PATH and reloads the configuration
 * into the display when the file changes, until close().
 */
public class ConfigurationListener {

    gui guiControl;
    private Timer timer;
    private long lastModified;

    public ConfigurationListener(gui guiControl) {
        this.guiControl = guiControl;
        // Taken at start, so the file already there does not cause a reload on the first tick.
        lastModified = modificationTime();
        timer = new Timer(2000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                long time = modificationTime();
                // Any change of the time triggers a reload, including the file going (0) or the
                // property being set later.
                if (time != lastModified) {
                    lastModified = time;
                    reload();
                }
            }
        });
        timer.start();
    }

    /** Last change of the partition file, 0 when none is set or found. */
    private long modificationTime() {
        String path = System.getProperty("SCTDAQ_ROD_CONFIGURATION_PATH");
        // File.lastModified gives 0 for a missing file or an I/O error.
        return path == null ? 0 : new File(path).lastModified();
    }

    /** Clears the old configuration, loads the new one and redraws. */
    private void reload() {
        // The configuration must be refreshed before status, colours and repaint read it.
        ConfigurationInterface.getInstance().Refresh();
        guiControl.displayStatus.setConfigurationMode();
        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
    }

    public void close() {
        timer.stop();
    }
}
