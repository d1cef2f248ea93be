package guiUtilities;

import static org.junit.Assert.*;

import ZenveRio.TestDB;
import java.awt.*;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import org.junit.*;

public class ViewersTest {
    static Path out;

    @BeforeClass
    public static void prefs() throws Exception {
        out = Files.createTempDirectory("out");
        TestDB.prefs("PREFERENCE5=" + out + "\n");
    }

    /** Saves through the next file chooser that shows, as the file name. */
    static Thread saveAs(final File f) {
        Thread t = new Thread() {
            public void run() {
                try {
                    JFileChooser fc = null;
                    while (fc == null) {
                        Thread.sleep(100);
                        for (Window w : Window.getWindows())
                            if (w.isShowing() && w instanceof JDialog)
                                fc = (JFileChooser) TestDB.find((Container) w, JFileChooser.class, null);
                    }
                    final JFileChooser chooser = fc;
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            chooser.setSelectedFile(f);
                            chooser.approveSelection();
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        return t;
    }

    static void click(final Container c, final String button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { ((AbstractButton) TestDB.find(c, AbstractButton.class, button)).doClick(); }
        });
    }

    @Test
    public void reportPageIsWrittenUnderOutputDirAndDeletedOnClose() throws Exception {
        HTMLViewer v = HTMLViewer.getInstance();
        v.show("<html><body>Module 20220040200012</body></html>", "Module summary");
        File page = out.resolve("testreport_0.html").toFile();
        for (int i = 0; i < 50 && !v.isShowing(); i++) Thread.sleep(100);
        assertTrue(v.isShowing());
        assertTrue(new String(Files.readAllBytes(page.toPath())).contains("20220040200012"));
        v.dispatchEvent(new WindowEvent(v, WindowEvent.WINDOW_CLOSING));
        assertFalse(page.exists());
    }

    @Test
    public void spreadsheetRowsAreSavedSemicolonSeparated() throws Exception {
        Vector rows = new Vector();
        rows.add(new Vector(List.of("Parameter", "Data")));
        rows.add(new Vector(List.of("X", "0.01")));
        rows.add(new Vector(List.of("Y", "0.02")));
        SpreadsheetViewer v = SpreadsheetViewer.getInstance();
        v.update("XY metrology", rows);
        File f = out.resolve("sheet.txt").toFile();
        Thread t = saveAs(f);
        click(v.getContentPane(), "Save spreadsheet");
        t.join();
        assertEquals(List.of("Parameter;Data", "X;0.01", "Y;0.02"), Files.readAllLines(f.toPath()));
    }

    @Test
    public void rawDataViewerSavesTheShownText() throws Exception {
        RawDataViewer v = RawDataViewer.getInstance();
        v.showNewData(new Vector(List.of("a.txt", "first\nfile", "b.txt", "second")), "Raw data");
        File f = out.resolve("raw.txt").toFile();
        Thread t = saveAs(f);
        click(v.getContentPane(), "Save to File");
        t.join();
        assertEquals("first\nfile", new String(Files.readAllBytes(f.toPath())));
    }
}
