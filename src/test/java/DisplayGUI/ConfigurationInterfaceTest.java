package DisplayGUI;

import static org.junit.Assert.*;

import Preferences.PreferencesInterface;
import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ConfigurationInterfaceTest {
    @ClassRule public static TemporaryFolder prefs = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigurationInterface load(File partition) throws IOException {
        System.setProperty("Sct.Preferences.File", new File(prefs.getRoot(), "prefs").getPath());
        PreferencesInterface.getInstance().setPreference(9, tmp.newFolder("book").getPath());
        System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", partition.getPath());
        ConfigurationInterface ci = ConfigurationInterface.getInstance();
        ci.setWindowSize(800, 800);
        ci.Refresh();
        ci.getConfiguration();
        return ci;
    }

    @Test
    public void sampleModulesAreDefinedInBothViewsAndMapped() throws IOException {
        ConfigurationInterface ci = load(new File("stubs/sample_partition.xml"));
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
        String[] map = Files.readAllLines(new File(tmp.getRoot(), "book/moduleMap5.txt").toPath()).toArray(new String[0]);
        Arrays.sort(map);
        assertEquals("20220170200302=Endcap C Disk 2, Row 1, Position 14", map[1]);
        assertTrue(new File(tmp.getRoot(), "book/moduleMap0.txt").exists());
        assertTrue(new File(tmp.getRoot(), "book/moduleMap1.txt").exists());
    }
}
