package ZenveRio;

import java.awt.*;
import java.io.*;
import java.sql.*;
import javax.swing.*;

/** Points the program at a fresh in-memory H2 database made from sctdb.sql and fills it. */
public class TestDB {
    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open.
     * Without it the tables and rows would vanish with the last connection.
     */
    public static final String URL =
        "jdbc:h2:mem:sctdb;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sctdb.sql'";

    /** Loads rows.sql, then runs the given statements; returns the program's connection. */
    public static Connection load(String... sql) throws Exception {
        // Must be set before getInstance is first called in this JVM.
        System.setProperty("Sct.DB.URL", URL);
        Connection c = SCTDBInterface.getInstance().connection;
        Statement s = c.createStatement();
        s.execute("RUNSCRIPT FROM 'classpath:rows.sql'");
        for (String q : sql) s.execute(q);
        // Only the statement is closed; the connection is the program's shared one.
        s.close();
        return c;
    }

    /** Sets the preferences file to a fresh one holding the given preference lines. */
    public static void prefs(String lines) throws IOException {
        // A new file on each call, so each test class starts from its own preferences.
        File f = File.createTempFile("prefs", ".txt");
        Writer w = new FileWriter(f);
        w.write(lines);
        w.close();
        System.setProperty("Sct.Preferences.File", f.getPath());
    }

    /** Answers the next modal dialog of the given type: picks choice in its combo box (or types it
     *  into its text field) and presses the button named button. Returns the answering thread. */
    public static Thread answer(final Class type, final String choice, final String button) {
        // The dialog is modal and blocks the thread that opened it, so it has to be answered from
        // another thread.
        Thread t = new Thread() {
            public void run() {
                try {
                    Window d = null;
                    while (d == null) {
                        // Polls every 100 ms with no timeout. If the dialog never shows, this
                        // thread and any join on it wait forever.
                        Thread.sleep(100);
                        // isShowing skips windows that getWindows still lists after they were
                        // closed.
                        for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) d = w;
                    }
                    final Window dialog = d;
                    // Swing components are touched only on the event thread.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            JComboBox box = (JComboBox) find(dialog, JComboBox.class, null);
                            // A combo box wins over a text field; with choice null only the button
                            // is pressed.
                            if (choice != null && box != null) box.setSelectedItem(choice);
                            else if (choice != null) ((JTextField) find(dialog, JTextField.class, null)).setText(choice);
                            ((AbstractButton) find(dialog, AbstractButton.class, button)).doClick();
                        }
                    });
                } catch (Exception e) {
                    // This ends only this thread; join does not rethrow it in the test.
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        return t;
    }

    /** The first component of the given type (and text, if not null) inside c. */
    public static Component find(Container c, Class type, String text) {
        for (Component k : c.getComponents()) {
            // A non-null text casts the match to AbstractButton, so text may be given only for
            // button types.
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return k;
            // Depth-first, so the first match in component order wins.
            if (k instanceof Container) {
                Component f = find((Container) k, type, text);
                if (f != null) return f;
            }
        }
        // Null when nothing matches; callers that cast and use the result then fail with a
        // NullPointerException.
        return null;
    }
}
