/*
 * Runs the main methods of getAssemblyMaps and makeReferenceFiles on a temp directory and checks
 * the files they write. The rows come from TestDB.load, plus three modules mounted on the first
 * two assemblies listed in SCTInfo.
 */
package webscripts;

import static org.junit.Assert.*;

import DisplayGUI.SCTInfo;
import ZenveRio.TestDB;
import java.io.File;
import java.nio.file.*;
import java.util.List;
import java.util.Locale;
import org.junit.*;

public class ToolsTest {

    @BeforeClass
    public static void rows() throws Exception {
        String a0 = SCTInfo.SCTSerialNumbers[0], a1 = SCTInfo.SCTSerialNumbers[1];
        // Positions 14 and 1 on the first assembly and 24 on the second; the expected Row and
        // Position texts below follow from these numbers.
        TestDB.load("INSERT INTO ASSM_ITEMS VALUES (" + a0 + ", 20220040200012, 14, 'bmModule'), ("
                    + a0 + ", 20220040200013, 1, 'bmModule'), (" + a1 + ", 20220040200014, 24, 'bmModule')");
    }

    @Test
    public void assemblyMapsListEachAssemblysModules() throws Exception {
        Path dir = Files.createTempDirectory("maps");
        getAssemblyMaps.main(new String[] {dir.toString()});
        assertEquals(List.of("20220040200012=" + SCTInfo.SCTViewNames[0] + ", Row 1, Position -5",
                             "20220040200013=" + SCTInfo.SCTViewNames[0] + ", Row 0, Position -6"),
                     Files.readAllLines(dir.resolve("moduleMounts0.txt")));
        assertEquals(List.of("20220040200014=" + SCTInfo.SCTViewNames[1] + ", Row 1, Position 6"),
                     Files.readAllLines(dir.resolve("moduleMounts1.txt")));
        // Only the two assemblies that hold modules get a file.
        assertEquals(2, dir.toFile().list().length);
    }

    @Test
    public void referenceFileCountsDefects() throws Exception {
        Path dir = Files.createTempDirectory("refs");
        makeReferenceFiles.main(new String[] {dir.toString()});
        // Exactly one reference file results, named from the test, barrel and temperature label.
        assertEquals(List.of("StrobeDelay_Barrel3_Reference_warm.txt"), List.of(dir.toFile().list()));
        String line = Files.readAllLines(dir.resolve("StrobeDelay_Barrel3_Reference_warm.txt")).get(0);
        // The whole line is compared, so any change in field order, separators or number
        // formatting fails. The cFactors appear as 1.00, with two decimals.
        assertEquals("RUN=1234SCAN=5SN=20220040200012DATA=L0:11;L1:12;L2:13;L3:14;L4:15;L5:16;"
            + "R0:21;R1:22;R2:23;R3:24;R4:25;R5:26;DCS=25.5*20.0*5.5*150.0*500*3.5*900.0*4.0*500.0"
            + "DEF=2*4CFACTORS=1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00"
            + "CONF=TESTNO=101LOC=OxfordDATE=2004-05-12", line);
    }

    @Test
    public void referenceFileKeepsPointDecimalsUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Runs the same checks under a decimal-comma locale; the expected line keeps its
            // points.
            referenceFileCountsDefects();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
