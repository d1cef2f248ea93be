/*
 * Exercises HTMLViewer, SpreadsheetViewer and RawDataViewer directly, with PREFERENCE5 set to a
 * temp output directory. saveAs starts a thread that polls showing dialogs for a JFileChooser and
 * approves it with a given file. That thread must be started before click presses the save button
 * through invokeAndWait, because the chooser is modal and the click returns only once it is
 * closed.
 */
package guiUtilities;

import static org.junit.Assert.*;

import ZenveRio.TestDB;
import java.awt.*;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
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
                    // Polls every 100 ms until a showing dialog holds a chooser; find returns null
                    // for dialogs without one.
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
                            // Approving behaves like the chooser's accept button, so the viewer
                            // goes on to write the selected file.
                            chooser.approveSelection();
                        }
                    });
                } catch (Exception e) {
                    // The failure ends only this thread; join in the test still returns.
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        return t;
    }

    /**
     * Presses the first button with the given text inside c, on the event thread.
     */
    static void click(final Container c, final String button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { ((AbstractButton) TestDB.find(c, AbstractButton.class, button)).doClick(); }
        });
    }

    @Test
    public void reportPageIsWrittenUnderOutputDirAndDeletedOnClose() throws Exception {
        HTMLViewer v = HTMLViewer.getInstance();
        v.show("<html><body>Module 20220040200012</body></html>", "Module summary");
        // The first page shown is expected to be written as testreport_0.html in out.
        File page = out.resolve("testreport_0.html").toFile();
        for (int i = 0; i < 50 && !v.isShowing(); i++) Thread.sleep(100);
        assertTrue(v.isShowing());
        assertTrue(new String(Files.readAllBytes(page.toPath())).contains("20220040200012"));
        // Closing the window is expected to delete its page file.
        v.dispatchEvent(new WindowEvent(v, WindowEvent.WINDOW_CLOSING));
        assertFalse(page.exists());

        // two reports shown in quick succession after the close: each gets its own page, and back
        // stops at the first of them instead of reaching the deleted page
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                v.show("<html><body>Module 20220040200013</body></html>", "Module 13");
                v.show("<html><body>Module 20220040200014</body></html>", "Module 14");
            }
        });
        click(v.getContentPane(), " < ");
        assertEquals("Module 13", v.title.getText());
        // htmlIndex points at the page of module 13, which is still on disk.
        assertTrue(new String(Files.readAllBytes(Paths.get((String) v.htmlFileList.elementAt(v.htmlIndex)))).contains("20220040200013"));
        assertFalse(v.backButton.isEnabled());
    }

    @Test
    public void spreadsheetRowsAreSavedSemicolonSeparated() throws Exception {
        Vector rows = new Vector();
        rows.add(new Vector(List.of("Parameter", "Data")));
        rows.add(new Vector(List.of("X", "0.01")));
        rows.add(new Vector(List.of("Y", "0.02")));
        SpreadsheetViewer v = SpreadsheetViewer.getInstance();
        // The first row is the header and is saved like any other row.
        v.update("XY metrology", rows);
        File f = out.resolve("sheet.txt").toFile();
        Thread t = saveAs(f);
        click(v.getContentPane(), "Save spreadsheet");
        t.join();
        // Each row becomes its cells joined by ";".
        assertEquals(List.of("Parameter;Data", "X;0.01", "Y;0.02"), Files.readAllLines(f.toPath()));
    }

    @Test
    public void spreadsheetWithAnEmptyFirstCellIsDrawn() throws Exception {
        final Vector rows = new Vector();
        rows.add(new Vector(List.of("Parameter", "Data")));
        rows.add(new Vector(Arrays.asList("X", null)));
        final SpreadsheetViewer v = SpreadsheetViewer.getInstance();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                v.update("XY metrology", rows);
                v.validate();
                // Painting into an off-screen image runs the renderers on the null cell; the test
                // passes if nothing throws.
                v.getContentPane().paint(new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            }
        });
    }

    @Test
    public void rawDataViewerSavesTheShownText() throws Exception {
        RawDataViewer v = RawDataViewer.getInstance();
        // The vector alternates file name and content, and the first file's text is shown.
        v.showNewData(new Vector(List.of("a.txt", "first\nfile", "b.txt", "second")), "Raw data");
        File f = out.resolve("raw.txt").toFile();
        Thread t = saveAs(f);
        click(v.getContentPane(), "Save to File");
        t.join();
        // The saved file matches the shown text exactly, with no trailing newline added.
        assertEquals("first\nfile", new String(Files.readAllBytes(f.toPath())));
    }
}
