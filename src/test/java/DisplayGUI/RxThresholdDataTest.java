package DisplayGUI;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class RxThresholdDataTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static Vector row(String module, int stream, String mur, String thr, int diff) {
        return new Vector(java.util.Arrays.asList(new Object[] {module, Integer.valueOf(stream), mur, module, thr, null, Integer.valueOf(diff)}));
    }

    @Test
    public void thresholdsAreReadWithIncludesAndChangedOnesWrittenBack() throws Exception {
        for (String name : new String[] {"sample_partition.xml", "sample_endcap.xml"})
            Files.copy(new File("stubs", name).toPath(), new File(tmp.getRoot(), name).toPath());
        System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", new File(tmp.getRoot(), "sample_partition.xml").getPath());
        final RxThresholdData rx = RxThresholdData.getInstance();
        rx.refresh();
        assertEquals("0x42", rx.getStreamFileData("20220170200102", 1));
        assertEquals("0x34", rx.getStreamFileData("20220170200303", 0));
        assertEquals("2", rx.getModuleID("20220170200303"));

        final Vector rows = new Vector();
        rows.add(new Vector());
        rows.add(row("1", 1, "1", "0x50", 14));   // partition file, over the limit
        rows.add(row("0", 1, "3", "0x40", -15));  // included file, over the limit
        rows.add(row("2", 0, "3", "0x36", 2));    // within the limit: kept
        Thread update = new Thread() {
            public void run() {
                try {
                    rx.updateXMLfiles(rows, 5);
                } catch (java.awt.HeadlessException e) {
                }
            }
        };
        update.start();
        while (update.isAlive()) { // the summary message box
            for (Window w : Window.getWindows()) w.dispose();
            update.join(200);
        }
        assertNull(rx.getErrorString());
        assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "sample_partition_original.xml").toPath())).contains("0x42"));
        assertTrue(new File(tmp.getRoot(), "sample_endcap_original.xml").exists());
        rx.refresh();
        assertEquals("0x50", rx.getStreamFileData("20220170200102", 1));
        assertEquals("0x3f", rx.getStreamFileData("20220170200101", 1));
        assertEquals("0x40", rx.getStreamFileData("20220170200301", 1));
        assertEquals("0x34", rx.getStreamFileData("20220170200303", 0));
    }
}
