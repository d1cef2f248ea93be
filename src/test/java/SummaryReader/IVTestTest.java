package SummaryReader;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

public class IVTestTest {

    @Test
    public void ivFileIsReadBackPointByPoint() throws Exception {
        File f = File.createTempFile("ivscan", ".txt");
        Files.write(f.toPath(), ("Module 20220040200012\nVstart : 0.0\nVstop : 40.0\nVstep : 10.0\n#V I\n"
            + "0.0 0.010\n10.0 0.020\n20.0 0.0304\n30.0 0.040\n#V microA\n").getBytes());
        IVTest iv = new IVTest();
        iv.addIVData(f);
        assertEquals(List.of(0., 10., 20., 30., 40.), iv.getVList());
        // rounded to 3 decimals, a missing last point reads 0
        assertEquals(List.of(0.01, 0.02, 0.03, 0.04, 0.), iv.getIList());
    }
}
