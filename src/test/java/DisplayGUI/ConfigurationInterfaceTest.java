/*
 * Loads partition files into the shared ConfigurationInterface and checks module counts per view,
 * the per-module information slots, module cells, the written module map files and the ROD slot
 * found under a click. load() must set the preferences file, preference 9 and the configuration
 * path before Refresh and getConfiguration, since the singleton reads them there. Each test gets a
 * fresh bookkeeping folder under its own temporary folder.
 */
package DisplayGUI;

import static org.junit.Assert.*;

import Preferences.PreferencesInterface;
import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ConfigurationInterfaceTest {
    /**
     * One preferences folder for the whole class, while tmp is new for each test.
     */
    @ClassRule public static TemporaryFolder prefs = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigurationInterface load(File partition) throws IOException {
        System.setProperty("Sct.Preferences.File", new File(prefs.getRoot(), "prefs").getPath());
        // Preference 9 is the folder where the module map files are written, as the first test
        // reads them from book.
        PreferencesInterface.getInstance().setPreference(9, tmp.newFolder("book").getPath());
        System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", partition.getPath());
        ConfigurationInterface ci = ConfigurationInterface.getInstance();
        // Module polygons and click columns depend on this size; click() assumes 800.
        ci.setWindowSize(800, 800);
        ci.Refresh();
        ci.getConfiguration();
        return ci;
    }

    @Test
    public void sampleModulesAreDefinedInBothViewsAndMapped() throws IOException {
        ConfigurationInterface ci = load(new File("stubs/sample_partition.xml"));
        // Eight modules: 3 + 2 + 3 in SCT views 0, 1 and 5, and all 8 in ROD crate view 0.
        assertEquals(8, ci.getTotalNumberOfModules());
        assertEquals(3, ci.getNumberOfModules(ConfigurationInterface.SCT_VIEWS, 0));
        assertEquals(2, ci.getNumberOfModules(ConfigurationInterface.SCT_VIEWS, 1));
        assertEquals(3, ci.getNumberOfModules(ConfigurationInterface.SCT_VIEWS, 5));
        assertEquals(8, ci.getNumberOfModules(ConfigurationInterface.RODCRATE_VIEWS, 0));
        // slots 0..8: PS label, PS crate, PS channel, ROD crate, ROD id, ROD channel, partition, PS key, slot
        String[] expected = {"Crate03.Channel02.", "3", "2", "1", "12", "12", "0", "CRATE03CHAN02", "8"};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], ci.getSNInfo("20220170200303", i));
        ModuleCell cell = ci.getModuleCell("20220170200102");
        assertEquals(-5, cell.getPosition());
        assertNotNull(cell.getPolygon(ConfigurationInterface.RODCRATE_VIEWS));
        // The order of the lines is not fixed, so they are sorted before one is picked.
        String[] map = Files.readAllLines(new File(tmp.getRoot(), "book/moduleMap5.txt").toPath()).toArray(new String[0]);
        Arrays.sort(map);
        assertEquals("20220170200302=Endcap C Disk 2, Row 1, Position 14", map[1]);
        assertTrue(new File(tmp.getRoot(), "book/moduleMap0.txt").exists());
        assertTrue(new File(tmp.getRoot(), "book/moduleMap1.txt").exists());
    }

    @Test
    public void endcapModuleOfARodBelowSlot5IsDefined() throws IOException {
        File partition = tmp.newFile("low_slot.xml");
        // A single endcap MUR on disk -2 under a ROD in slot 4.
        Files.write(partition.toPath(), ("<configuration><partition id=\"0\"><crate id=\"1\"><rod id=\"11\" slot=\"4\">"
            + "<MUR id=\"3\" disk=\"-2\" quadrant=\"1\" pscrate=\"3\"><module id=\"0\" group=\"2\">20220170200301</module>"
            + "<place module=\"0\" position=\"0\" rodchannel=\"10\" pschannel=\"0\"/></MUR></rod></crate></partition></configuration>").getBytes());
        ConfigurationInterface ci = load(partition);
        assertEquals(1, ci.getTotalNumberOfModules());
        assertNotNull(ci.getModuleCell("20220170200301").getPolygon(ConfigurationInterface.SCT_VIEWS));
    }

    /** A click at column ic of the ROD crate view (setWindowSize 800: 27-pixel columns from x = 188). */
    private static java.awt.event.MouseEvent click(int ic) {
        // Each click falls 10 pixels into its column; for example ic = 2 gives x = 198 + 54 = 252,
        // inside the column from 242 to 269.
        return new java.awt.event.MouseEvent(new javax.swing.JPanel(), java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 198 + ic * 27, 102, 1, false);
    }

    @Test
    public void rodSlotIsGivenOnlyForAConfiguredSlot() throws IOException {
        ConfigurationInterface ci = load(new File("stubs/sample_partition.xml"));
        // Column 2 holds ROD 11 in slot 7; column 0 is slot 5, where no ROD is configured.
        assertEquals(7, ci.getRodSlotNumber(0, click(2)));   // ROD 11
        assertEquals(-1, ci.getRodSlotNumber(0, click(0)));  // slot 5: empty
        // Refresh without getConfiguration leaves no crates, so every click gives -1.
        ci.Refresh();                                        // no crates
        assertEquals(-1, ci.getRodSlotNumber(0, click(2)));
    }
}
