/*
 * Follows report links in the shared HTMLViewer against the test database, with report.sql added.
 * The setup stores a zipped raw-data file, one PNG for two tests, and a local HTTP server that
 * answers every path with a fixed PostScript body. click fires an activated hyperlink event on the
 * event thread, joins the download threads it starts, then drains the event queue. page reads the
 * newest HTML file the viewer wrote. Because the viewer is a singleton, its page list grows across
 * tests.
 */
package guiUtilities;

import static org.junit.Assert.*;

import ZenveRio.*;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.sql.*;
import java.util.Vector;
import java.util.zip.*;
import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.event.HyperlinkEvent;
import org.junit.*;

public class ReportLinksTest {
    /**
     * Output directory (PREFERENCE5), where report pages, downloaded files and saved images
     * appear.
     */
    static Path out;
    static HTMLViewer v = HTMLViewer.getInstance();
    /**
     * Port picked by the system when the server binds to port 0.
     */
    static int port;

    @BeforeClass
    public static void rows() throws Exception {
        out = Files.createTempDirectory("out");
        TestDB.prefs("PREFERENCE5=" + out + "\n");
        // report.sql runs after rows.sql, so its rows build on the shared fixture.
        Connection c = TestDB.load("RUNSCRIPT FROM 'classpath:report.sql'");
        // Two entries; the raw-data test expects the first, rc.txt, to be shown and both to appear
        // in the file menu.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        z.putNextEntry(new ZipEntry("rc.txt"));
        z.write("VT50 40 41".getBytes());
        z.putNextEntry(new ZipEntry("log.txt"));
        z.write("run 1234".getBytes());
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        PreparedStatement s = c.prepareStatement("INSERT INTO TEST_RAWDATA VALUES (111, 'rc.zip', ?)");
        s.setBytes(1, zip.toByteArray());
        s.execute();
        s = c.prepareStatement("INSERT INTO TEST_IMAGES VALUES (?, 'Front side', 'front.png', ?)");
        // The same blank 20×10 image is attached to tests 111 and 403.
        for (int t : new int[] {111, 403}) {
            s.setInt(1, t);
            s.setBytes(2, png.toByteArray());
            s.execute();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", e -> {
            byte[] b = "%!PS iv plot".getBytes();
            e.sendResponseHeaders(200, b.length);
            e.getResponseBody().write(b);
            e.close();
        });
        http.start();
        port = http.getAddress().getPort();
        // Every stored web link is pointed at the local server, so the PostScript download never
        // leaves the machine.
        c.createStatement().execute("UPDATE WEB_LINKS SET url='http://localhost:" + port + "/iv103.ps'");
    }

    /** Follows a link of the report viewer and waits for what it opens. */
    static void click(final String href) throws Exception {
        // The event is fired on the event thread, as a real click would be.
        SwingUtilities.invokeAndWait(() -> v.hyperlinkUpdate(new HyperlinkEvent(v, HyperlinkEvent.EventType.ACTIVATED, null, href)));
        // Joins download worker threads by name so their results exist before the checks; a thread
        // that already ended is simply not found.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("SCTDB_DOWNLOAD")) t.join();
        // An empty task waits until the events queued by the worker have run.
        SwingUtilities.invokeAndWait(() -> {});
    }

    /** The text of the page the report viewer shows last. */
    static String page() throws Exception {
        SwingUtilities.invokeAndWait(() -> {});
        // The last entry of htmlFileList is the path of the newest page.
        return new String(Files.readAllBytes(Paths.get((String) v.htmlFileList.lastElement())));
    }

    @Test
    public void moduleSummaryReportHoldsEachSection() throws Exception {
        // run() is called on the test thread, so the report is complete when it returns.
        new ReportDownloader(9, "20220040200012", 0).run();
        String r = page();
        // The closing quote after some refs pins the exact number, so a ref such as 2010 would not
        // match 201.
        for (String s : new String[] {"GOOD", "low noise", "20220120200012", "20220150200001", "Z4567-W11-1",
                                      "cFactor 200", "SPARE", "PASS2", ">1.2<", "Warm", "Cold", "Trim Range",
                                      "Type4&ref=20220170100003", "Type0&ref=105", "Type2&ref=201\"", "Type3&ref=202\""})
            assertTrue(s, r.contains(s));
        new ReportDownloader(9, "20220040300001", 0).run();
        r = page();
        for (String s : new String[] {"Evaluated: good", "20220060300001", "Type2&ref=401\"", "PROBLEM", "Type10&ref=403"})
            assertTrue(s, r.contains(s));

        // Unknown serial ...99: its dialog is answered OK, and no page may be added.
        int pages = v.htmlFileList.size();
        Thread t = TestDB.answer(JDialog.class, null, "OK");
        new ReportDownloader(9, "20220040200099", 0).run();
        t.join();
        assertEquals(pages, v.htmlFileList.size());
    }

    /** A module whose chip lacks its mfr number, one sensor with a scan and a mfr sheet, the other
     *  only mfr sheets, the later without a temperature: the sum takes the scan, then the module IV. */
    @Test
    public void moduleReportSumsSensorCurrentsOfScanOrMfrSheet() throws Exception {
        SCTDBInterface.getInstance().connection.createStatement().execute(
            "INSERT INTO ITEMS VALUES (20220040200020, 'bmModule', 'Oxford', 'NO', 'Oxford', 'M20', 'NO'),"
            + " (20220120200020, 'bmHASIC', 'Oxford', 'YES', 'Oxford', 'H20', 'NO'), (20220150200020, 'bmSB', 'Oxford', 'YES', 'Oxford', 'SB20', 'NO'),"
            + " (20220310000020, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', NULL, 'NO'),"
            + " (20220170100021, 'bmSiDetectorOut', 'Oxford', 'YES', 'Hamamatsu', 'S21', 'NO'), (20220170100022, 'bmSiDetectorOut', 'Oxford', 'YES', 'Hamamatsu', 'S22', 'NO');"
            + "INSERT INTO ASSM_ITEMS VALUES (20220040200020, 20220120200020, 1, 'bmHASIC'), (20220040200020, 20220150200020, 1, 'bmSB'),"
            + " (20220120200020, 20220310000020, 1, 'chABCD3T'), (20220150200020, 20220170100021, 1, 'bmSiDetectorOut'), (20220150200020, 20220170100022, 2, 'bmSiDetectorOut');"
            + "INSERT INTO TESTS VALUES (521, 20220170100021, 'DetIVscan', 'Oxford', DATE '2003-06-01', '1', 'YES', 'NO', 'ABC'),"
            + " (522, 20220170100021, 'DetMfrSheet', 'Hamamatsu', DATE '2003-05-01', '1', 'YES', 'NO', 'ABC'),"
            + " (523, 20220170100022, 'DetMfrSheet', 'Hamamatsu', DATE '2003-05-02', '1', 'YES', 'NO', 'ABC'),"
            + " (524, 20220170100022, 'DetMfrSheet', 'Hamamatsu', DATE '2003-05-03', '2', 'YES', 'NO', 'ABC'),"
            + " (525, 20220040200020, 'DetModIV', 'Oxford', DATE '2004-05-13', '1', 'YES', 'NO', 'ABC');"
            + "INSERT INTO TSTDETIVS VALUES (521, 1.0, 2.0, 20.0), (525, 1.6, 2.9, 20.0);"
            + "INSERT INTO TSTDETMFRS VALUES (522, 5.0, 6.0, 20.0, '<111>', 'Hamamatsu', 285, 65),"
            + " (523, 0.5, 0.7, 20.0, '<111>', 'Hamamatsu', 285, 65), (524, 0.9, 0.9, NULL, '<111>', 'Hamamatsu', 285, 65)");
        new ReportDownloader(9, "20220040200020", 0).run();
        String r = page();
        // The two sensors appear with their positions 1 and 2.
        assertTrue(r, r.contains("<td>20220170100021</td><td>1</td>") && r.contains("<td>20220170100022</td><td>2</td>"));
        // Sensor 21 contributes its scan (1.0, 2.0) rather than its mfr sheet (5.0, 6.0). Sensor
        // 22 contributes mfr sheet 523 (0.5, 0.7). The sums are 1.0 + 0.5 = 1.5 and 2.0 + 0.7 =
        // 2.7.
        assertTrue(r, r.contains("<td>1.5</td><td>2.7</td>"));
        // The module's own IV test 525 is listed with its values unchanged.
        assertTrue(r, r.contains("<td>1.6</td><td>2.9</td>"));
    }

    @Test
    public void sctdaqTestListsAndTestReport() throws Exception {
        // A ref carrying serial, location, date and "Warm" lists only matching tests, so test 121
        // is left out. A ref with just the serial lists it.
        click("Type8&ref=20220040200012__Oxford__2004-05-12__Warm");
        String r = page();
        assertTrue(r, r.contains("Type5&ref=111__7") && r.contains("Type5&ref=101__4") && r.contains("Type7&ref=111"));
        assertFalse(r.contains("Type5&ref=121__7"));
        click("Type8&ref=20220040200012__");
        assertTrue(page().contains("Type5&ref=121__7"));
        // Type5 opens the test report for test 111; its picture is written as front.png into out.
        click("Type5&ref=111__7");
        r = page();
        for (String s : new String[] {"Warm characterisation", "pc1", "QCAL", "55.5", "1411", "front.png"})
            assertTrue(s, r.contains(s));
        assertTrue(out.resolve("front.png").toFile().exists());
    }

    @Test
    public void rawDataAndDataSheetOpenInTheRawDataViewer() throws Exception {
        RawDataViewer rv = RawDataViewer.getInstance();
        click("Type7&ref=111");
        SwingUtilities.invokeAndWait(() -> {});
        // The first zip entry's text is shown, and each entry gets its own menu item.
        assertEquals("VT50 40 41", rv.theTextArea.getText());
        assertEquals(2, rv.fileNameMenu.getItemCount());
        click("Type0&ref=105");
        // The data sheet replaces the zip contents in the same viewer.
        assertEquals("Module data sheet 20220040200012", rv.theTextArea.getText());
        // the downloaded zip file is left open by nothing
        for (File fd : new File("/proc/self/fd").listFiles())
            try { assertFalse(Files.readSymbolicLink(fd.toPath()).toString().contains("rc.zip")); } catch (NoSuchFileException e) {}
    }

    @Test
    public void sensorReport() throws Exception {
        click("Type4&ref=20220170100001");
        String r = page();
        assertTrue(r, r.contains("<h2>Test Report for Sensor(s) 20220170100001</h2>"));
        assertTrue(r, r.contains("Hamamatsu") && r.contains("0.1"));
    }

    @Test
    public void postscriptIsDownloadedAndViewerAskedFor() throws Exception {
        // The script records its first argument in out/viewed, so the test can see which file the
        // viewer was started on.
        File viewer = out.resolve("ps viewer.sh").toFile();
        Files.write(viewer.toPath(), ("#!/bin/sh\necho \"$1\" > " + out + "/viewed\n").getBytes());
        viewer.setExecutable(true);
        // The preference dialog asks for a viewer; with no combo box, the script path is typed
        // into its text field.
        Thread t = TestDB.answer(Preferences.Preference.class, viewer.getPath(), "Ok");
        click("Type6&ref=http://localhost:" + port + "/iv103.ps");
        t.join();
        // The download is named after the last URL segment and saved in out.
        Path ps = out.resolve("iv103.ps");
        assertEquals("%!PS iv plot", new String(Files.readAllBytes(ps)));
        // The viewer runs as a separate process, so its file is polled for up to 5 s.
        for (int i = 0; i < 50 && !out.resolve("viewed").toFile().exists(); i++) Thread.sleep(100);
        assertEquals(ps.toString(), Files.readAllLines(out.resolve("viewed")).get(0));
    }

    @Test
    public void metrologySheetsOfBarrelAndEndcapModules() throws Exception {
        // The viewer's table model; each metrology link refills this one model.
        myTableAdapter sheet = SpreadsheetViewer.getInstance().db;
        click("Type2&ref=201");
        assertEquals(13, sheet.getRowCount());
        assertEquals("SB_X_TOP", sheet.getValueAt(0, 0));
        assertEquals("0.01", sheet.getValueAt(0, 2));
        assertEquals("PASS2", sheet.getValueAt(0, 8));
        click("Type3&ref=202");
        assertEquals(14, sheet.getRowCount());
        assertEquals("Height hybrid end", sheet.getValueAt(0, 0));
        click("Type2&ref=401");
        assertEquals(9, sheet.getRowCount());
        click("Type3&ref=402");
        assertEquals(5, sheet.getRowCount());
    }

    @Test
    public void testImageIsShownAndSaved() throws Exception {
        // The ref is the test number followed directly by the caption.
        click("Type10&ref=403Visual Inspection");
        ImageViewer iv = null;
        for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof ImageViewer && w.isShowing()) iv = (ImageViewer) w;
        assertNotNull(iv);
        assertEquals("Visual Inspection", iv.captionLabel.getText());
        assertEquals("Picture 1 of 1: Front side", iv.numberLabel.getText());
        Thread t = TestDB.answer(JDialog.class, null, "OK");
        final ImageViewer viewer = iv;
        // invokeLater, not invokeAndWait, because the click opens a modal dialog that the
        // answering thread has to close.
        SwingUtilities.invokeLater(() -> viewer.saveButton.doClick());
        t.join();
        assertTrue(out.resolve("front.png").toFile().length() > 0);
    }
}
