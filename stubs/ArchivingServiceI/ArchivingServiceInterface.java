package ArchivingServiceI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

/**
 * Stand-in for the archiving service: retrieve copies the archived objects in the directory named
 * by the system property Sct.Archive.Dir whose names match into the scratch directory
 * (Sct.Scratch.Dir; unset, nothing is copied), where the information service stand-in keeps its
 * objects. Archived objects are files named like those, "<server>.<dataset>.<run>.<scan>.<module>".
 */
public class ArchivingServiceInterface {
    private int busy = 0;

    public synchronized int busy() {
        return busy;
    }

    public int queueLength() {
        return 0;
    }

    private static String glob(String s) {
        return Pattern.quote(s).replace("*", "\\E.*\\Q");
    }

    /** dataset and pattern (the module part) may hold "*" wild cards. */
    public void retrieve(String runNo, String scanNo, String dataset, String pattern) throws IOException {
        String archive = System.getProperty("Sct.Archive.Dir");
        String scratch = System.getProperty("Sct.Scratch.Dir");
        Pattern p = Pattern.compile(".*" + glob(dataset + "." + runNo + "." + scanNo + ".") + glob(pattern));
        String[] names = archive == null || scratch == null ? null : new File(archive).list();
        int copied = 0;
        synchronized (this) { busy++; }
        try {
            for (int i = 0; names != null && i < names.length; i++)
                if (p.matcher(names[i]).matches()) {
                    Files.copy(new File(archive, names[i]).toPath(), new File(scratch, names[i]).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                    copied++;
                }
        } finally {
            synchronized (this) { busy--; }
        }
        System.out.println("ArchivingService stand-in: retrieve run " + runNo + " scan " + scanNo + " " + dataset + " "
            + pattern + ": " + copied + " objects copied from " + archive + " to " + scratch);
    }
}
