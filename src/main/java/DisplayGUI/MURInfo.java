package DisplayGUI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The modules of one MUR as RxThresholdData reads them from the partition files: module id
 * (which is also the id of its channel block) to serial number, and the receiver threshold of
 * each stream, as read (current) and as to be written (new).
 */
public class MURInfo {
    private final String murId;
    private final File xmlFile;
    private final Map idToSerial = new HashMap();
    private final Map serialToId = new HashMap();
    /**
     * Both maps use the key "<module id>/<stream>". For example, module id m and stream 1 give
     * "m/1".
     */
    private final Map current = new HashMap(); // "<module id>/<stream>" -> threshold text
    private final Map changed = new HashMap();

    public MURInfo(String murId, File xmlFile) {
        this.murId = murId;
        this.xmlFile = xmlFile;
    }

    public void addModule(String moduleId, String serialNo) {
        idToSerial.put(moduleId, serialNo);
        // A second module with the same serial number replaces the earlier serial-to-id entry.
        serialToId.put(serialNo, moduleId);
    }

    public boolean containsModule(String moduleId) {
        return idToSerial.containsKey(moduleId);
    }

    public void addThr(String moduleId, int stream, String threshold, boolean isNew) {
        (isNew ? changed : current).put(moduleId + "/" + stream, threshold);
    }

    /** The threshold of the module's stream, read (isNew false) or to be written; null when none. */
    public String getRxThrData(String serialNo, int stream, boolean isNew) {
        String id = getModuleID(serialNo);
        // Null when the serial number is unknown or that stream has no threshold of the requested
        // kind.
        return id == null ? null : (String) (isNew ? changed : current).get(id + "/" + stream);
    }

    public String getModuleID(String serialNo) {
        return (String) serialToId.get(serialNo);
    }

    /**
     * Looks up by module id, which is also the channel block id.
     */
    public String getSerialno(String channelId) {
        return (String) idToSerial.get(channelId);
    }

    /** The file where this MUR was first seen. */
    public File getXMLFile() {
        return xmlFile;
    }
}
