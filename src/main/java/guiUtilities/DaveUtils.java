package guiUtilities;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small static helpers shared by the viewers and the database reports:
 * date texts, html page frames, leakage current correction and file copy.
 */
public class DaveUtils {

    /** Silicon band gap (eV) over twice Boltzmann's constant (eV/K), for the leakage current scaling. */
    private static final double EG_OVER_2K = 1.12 / (2. * 8.617e-5);
    /** Reference temperature (K) to which leakage currents are corrected: 20 degC. */
    private static final double T_REF = 293.15;

    /**
     * The date part (yyyy-mm-dd) of a date text read from the database, e.g. "2004-05-12 10:22:33.0".
     * The result is also bound back into "test_date=?" queries.
     */
    public static String extractDate(String dbDate) {
        if (dbDate == null) return null;
        String d = dbDate.trim();
        // Texts of 10 characters or fewer come back trimmed but otherwise unchanged. For example,
        // "2004-05-12 10:22:33.0" gives "2004-05-12".
        return d.length() > 10 ? d.substring(0, 10) : d;
    }

    /** The date of an SCTDAQ test as written into upload keys: yyyymmdd. */
    public static String extractSCTDAQDate(String dbDate) {
        String d = extractDate(dbDate);
        // For example, "2004-05-12 10:22:33.0" becomes "20040512". A null input gives null.
        return d == null ? null : d.replaceAll("-", "");
    }

    /** A leakage current measured at temperature (degC) scaled to 20 degC. */
    public static double getCorrectedCurrent(double current, double temperature) {
        double t = temperature + 273.15;
        // The result is I·(Tref/T)²·exp(-Eg/2k·(1/Tref - 1/T)). At 20 degC the factor is exactly
        // 1; at 30 degC it is about 0.935·0.481, roughly 0.45.
        return current * Math.pow(T_REF / t, 2) * Math.exp(-EG_OVER_2K * (1. / T_REF - 1. / t));
    }

    public static String getHTMLHeader(String title) {
        return "<html><head><title>" + title + "</title></head><body>\n<h2>" + title + "</h2>\n";
    }

    public static String getHTMLFooter() {
        return "</body></html>\n";
    }

    /** Today as yyyy-mm-dd. */
    public static String getTodaysDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Today as yyyy-mm-dd; every caller passes false. */
    public static String getTodaysDate(boolean withTime) {
        // withTime is ignored, so the result never includes a time.
        return getTodaysDate();
    }

    public static void copyFile(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        out.close();
    }
}
