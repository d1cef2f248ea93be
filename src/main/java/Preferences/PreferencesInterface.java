package Preferences;

import java.io.*;
import java.util.*;

/**
 * The user's preferences, kept as PREFERENCE<n>=<text> lines at the top of the preferences file
 * (ColorScaleManager keeps its %COLORSCALE blocks after them). The file is named by the system
 * property Sct.Preferences.File, else .sctgui_preferences in the user's home directory.
 */
public class PreferencesInterface {
    public static final String NOT_DEFINED = "Not defined";
    /** What each preference in use is for, by number. */
    public static final String[] names = {"", "Upload institute", "SCT database password", "Upload file directory", "PostScript viewer command",
        "Output directory", "DCS server", "", "IV data directory", "Book-keeping directory"};

    private static PreferencesInterface instance;
    private final File prefsFile;
    /**
     * Keys are Integer preference numbers, values the text after "=".
     */
    private final Map values = new HashMap();

    private PreferencesInterface() {
        String name = System.getProperty("Sct.Preferences.File");
        prefsFile = name != null ? new File(name) : new File(System.getProperty("user.home"), ".sctgui_preferences");
        for (Iterator i = readHead().iterator(); i.hasNext();) {
            String line = (String) i.next();
            // "PREFERENCE" is 10 characters, so e.g. "PREFERENCE6=host" gives key 6 and value
            // "host". When a number appears twice, the later line wins.
            if (line.matches("PREFERENCE\\d+=.*"))
                values.put(Integer.valueOf(line.substring(10, line.indexOf('='))), line.substring(line.indexOf('=') + 1));
        }
    }

    /**
     * The file is read once, at the first call; later edits by other programs are not seen.
     */
    public static synchronized PreferencesInterface getInstance() {
        if (instance == null) instance = new PreferencesInterface();
        return instance;
    }

    public File getPrefsFile() {
        return prefsFile;
    }

    /** The stored text of preference n, or "Not defined". */
    public String getPreference(int n) {
        String value = (String) values.get(Integer.valueOf(n));
        // An empty stored text counts as not defined.
        return value == null || value.length() == 0 ? NOT_DEFINED : value;
    }

    /** Stores preference n and rewrites the file, keeping the lines from the first %COLORSCALE on. */
    public void setPreference(int n, String value) throws IOException {
        // The map is updated first, so the new value stays in use even if writing the file fails.
        values.put(Integer.valueOf(n), value);
        List tail = new ArrayList();
        if (prefsFile.exists()) {
            BufferedReader br = new BufferedReader(new FileReader(prefsFile));
            String line;
            boolean inScales = false;
            while ((line = br.readLine()) != null) {
                // From the first %COLORSCALE line on, every line is kept as it is, PREFERENCE-like
                // or not.
                if (line.startsWith("%COLORSCALE")) inScales = true;
                // Old preference lines before the colour scales are dropped and rewritten from the
                // map; other lines of the head are kept but move after the preferences.
                if (inScales || !line.matches("PREFERENCE\\d+=.*")) tail.add(line);
            }
            br.close();
        }
        // FileWriter empties the file, which is why the whole old content was read into tail
        // first.
        BufferedWriter bw = new BufferedWriter(new FileWriter(prefsFile));
        // TreeMap writes the preferences in number order.
        for (Iterator i = new TreeMap(values).entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            bw.write("PREFERENCE" + e.getKey() + "=" + e.getValue());
            bw.newLine();
        }
        for (Iterator i = tail.iterator(); i.hasNext();) {
            bw.write((String) i.next());
            bw.newLine();
        }
        bw.close();
    }

    /** The lines before the first %COLORSCALE line. */
    private List readHead() {
        List lines = new ArrayList();
        // A missing file means no preferences.
        if (!prefsFile.exists()) return lines;
        try {
            BufferedReader br = new BufferedReader(new FileReader(prefsFile));
            String line;
            while ((line = br.readLine()) != null && !line.startsWith("%COLORSCALE")) lines.add(line);
            br.close();
        } catch (IOException e) {
            // On a read error the lines read so far are still returned.
            System.err.println("Preferences: cannot read " + prefsFile + ": " + e);
        }
        return lines;
    }
}
