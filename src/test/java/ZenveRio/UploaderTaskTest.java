package ZenveRio;

import static org.junit.Assert.*;

import java.awt.Window;
import org.junit.Test;

public class UploaderTaskTest {

    @Test
    public void commandOutputIsCounted() throws Exception {
        UploaderTask task = new UploaderTask(3, "echo start; echo 20220040200012 DB transaction commited.;"
            + " echo other; echo Item assembled 20220040200013", false);
        task.go();
        for (int i = 0; i < 100 && !task.isDone(); i++) Thread.sleep(100);
        assertTrue(task.isDone());
        assertEquals(2, task.getCurrent());
        assertEquals("20220040200013", task.getMessage());

        UploadProgressMonitor monitor = new UploadProgressMonitor(null);
        assertFalse(monitor.isBusy());
        monitor.start(1, "sleep 1; echo start; echo DB transaction commited.", false);
        assertTrue(monitor.isBusy());
        for (int i = 0; i < 100 && monitor.isBusy(); i++) Thread.sleep(100);
        assertFalse(monitor.isBusy());
        for (Window w : Window.getWindows()) w.dispose();
    }
}
