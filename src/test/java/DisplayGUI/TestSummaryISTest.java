package DisplayGUI;

import static org.junit.Assert.*;

import is.InfoListener;
import is.Repository;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class TestSummaryISTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void publishedSummaryIsReadListedAndSubscribersHearOfIt() throws Exception {
        System.setProperty("Sct.Scratch.Dir", tmp.getRoot().getPath());
        Repository is = new Repository();
        final LinkedBlockingQueue events = new LinkedBlockingQueue();
        is.subscribe("SctGUI", "TestSummary\\..*", new InfoListener() {
            public void infoCreated(String name) { events.add("created " + name); }
            public void infoUpdated(String name) { events.add("updated " + name); }
            public void infoDeleted(String name) { events.add("deleted " + name); }
        });
        TestSummaryIS summary = new TestSummaryIS();
        summary.dataString = "%DAQ_INFO\n.dot line\n\n.";
        is.publish("SctGUI.TestSummary.20220170200101", summary);
        assertEquals("created SctGUI.TestSummary.20220170200101", events.poll(5, TimeUnit.SECONDS));

        TestSummaryIS back = new TestSummaryIS();
        assertTrue(is.getValue("SctGUI.TestSummary.20220170200101", back));
        assertEquals(summary.dataString, back.dataString);

        Files.write(new File(tmp.getRoot(), "SctGUI.TestSummary.20220170200101").toPath(),
            "TestSummaryIS\nwritten\nby hand\n".getBytes());  // the last field needs no "." line
        assertEquals("updated SctGUI.TestSummary.20220170200101", events.poll(5, TimeUnit.SECONDS));
        is.getValue("SctGUI.TestSummary.20220170200101", back);
        assertEquals("written\nby hand", back.dataString);

        is.publish("Other.TestSummary.20220170200102", summary);
        is.publish("SctGUI.Unrelated", summary);
        assertArrayEquals(new String[] {"SctGUI.TestSummary.20220170200101"}, is.list("SctGUI", "TestSummary\\..*"));
        is.remove("SctGUI.TestSummary.20220170200101");
        assertEquals("deleted SctGUI.TestSummary.20220170200101", events.poll(5, TimeUnit.SECONDS));
        assertNull(events.poll(1500, TimeUnit.MILLISECONDS));
    }
}
