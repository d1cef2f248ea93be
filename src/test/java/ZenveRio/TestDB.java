package ZenveRio;

import java.io.*;
import java.sql.*;

/** Points the program at a fresh in-memory H2 database made from sctdb.sql and fills it. */
public class TestDB {
    public static final String URL =
        "jdbc:h2:mem:sctdb;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sctdb.sql'";

    /** Loads rows.sql, then runs the given statements; returns the program's connection. */
    public static Connection load(String... sql) throws Exception {
        System.setProperty("Sct.DB.URL", URL);
        Connection c = SCTDBInterface.getInstance().connection;
        Statement s = c.createStatement();
        s.execute("RUNSCRIPT FROM 'classpath:rows.sql'");
        for (String q : sql) s.execute(q);
        s.close();
        return c;
    }

    /** Sets the preferences file to a fresh one holding the given preference lines. */
    public static void prefs(String lines) throws IOException {
        File f = File.createTempFile("prefs", ".txt");
        Writer w = new FileWriter(f);
        w.write(lines);
        w.close();
        System.setProperty("Sct.Preferences.File", f.getPath());
    }
}
