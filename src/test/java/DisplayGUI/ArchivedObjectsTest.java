package DisplayGUI;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** A test's archived objects count as retrieved only for its own run and scans and the dataset asked. */
public class ArchivedObjectsTest {

    @Test
    public void retrievedOnlyForOwnRunScansAndDataset() throws Exception {
        File scratch = Files.createTempDirectory("scratch").toFile();
        new File(scratch, "EventData.SctData::FitScanResult.12.4.20220170200101").createNewFile();
        new File(scratch, "EventData.SctData::RawScanResult.123.3.20220170200101").createNewFile();
        new File(scratch, "EventData.SctData::RawScanResult.12.5.20220170200101").createNewFile();
        System.setProperty("Sct.Scratch.Dir", scratch.getPath());

        TestSelection test = new TestSelection("Archive.TestData.5.12.3.2"); // run 12, scans 3 and 4
        assertTrue(test.isRetrievedData());
        ISCounter counter = new ISCounter();
        assertTrue(counter.archivedObjectsRetrievedOk(1, test.getRunScanRegex()));
        assertFalse(counter.archivedObjectsRetrievedOk(0, test.getRunScanRegex()));  // raw: run 123, scan 5 only
        assertFalse(counter.archivedObjectsRetrievedOk(2, test.getRunScanRegex()));
        assertFalse(new TestSelection("SctGUI.TestData.5.12.3.2").isRetrievedData());
    }
}
