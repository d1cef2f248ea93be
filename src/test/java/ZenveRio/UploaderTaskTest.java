/*
 * Runs UploaderTask on shell commands and checks how it counts output lines and reports its
 * message. It also checks that a child process flooding standard error still finishes, with that
 * output passed on to System.err.
 */
package ZenveRio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class UploaderTaskTest {

    @Test
    public void commandOutputIsCounted() throws Exception {
        // Two of the four echoed lines are counted, so current is 2, and the message is the serial
        // from the last counted line.
        UploaderTask task = new UploaderTask(3, "echo start; echo 20220040200012 DB transaction commited.;"
            + " echo other; echo Item assembled 20220040200013", false);
        task.go();
        // Polls for up to 10 s before failing.
        for (int i = 0; i < 100 && !task.isDone(); i++) Thread.sleep(100);
        assertTrue(task.isDone());
        assertEquals(2, task.getCurrent());
        assertEquals("20220040200013", task.getMessage());
    }

    @Test
    public void muchErrorOutputDoesNotHangTheTask() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream diagnostics = new ByteArrayOutputStream();
        System.setErr(new PrintStream(diagnostics));
        try {   // 100 kB of diagnostics, more than a pipe holds
            // Writes 10000 lines to stderr before any stdout. The task must drain stderr while it
            // runs, or the child blocks once the pipe is full and never finishes.
            UploaderTask task = new UploaderTask(1, "yes diagnostic | head -n 10000 >&2; echo start; echo DB transaction commited.", false);
            task.go();
            for (int i = 0; i < 100 && !task.isDone(); i++) Thread.sleep(100);
            assertTrue(task.isDone());
            assertEquals(1, task.getCurrent());
        } finally {
            System.setErr(err);
        }
        // The child's diagnostics end up on System.err, which is captured here.
        assertTrue(diagnostics.toString().startsWith("diagnostic\n"));
    }
}
