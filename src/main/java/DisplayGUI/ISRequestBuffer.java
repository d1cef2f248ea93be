package DisplayGUI;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps the time of the last update received from the information service, shown in the Index
 * table's "Last Update" column in DCS Conditions mode.
 */
public class ISRequestBuffer {

    private Date lastUpdate;

    /** Records that an update has just arrived. */
    public synchronized void update() {
        // Until update() is first called there is no time to show, so the Last Update column reads
        // "None".
        lastUpdate = new Date();
    }

    public synchronized String getLastUpdateTime() {
        if (lastUpdate == null) return "None";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastUpdate);
    }
}
