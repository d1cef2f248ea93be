package DisplayGUI;

import java.io.File;

/**
 * The IV scan chosen in the Index table in IVscan Data mode: the scan file and the module it
 * belongs to.
 */
public class IVTestSelection {

    private File file;
    private String serialNo;

    /**
     * Both values are kept as given and never change after construction.
     */
    public IVTestSelection(File file, String serialNo) {
        this.file = file;
        this.serialNo = serialNo;
    }

    public File getFile() {
        return file;
    }

    public String getSerialNo() {
        return serialNo;
    }
}
