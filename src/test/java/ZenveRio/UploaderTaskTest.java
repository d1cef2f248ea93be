package ZenveRio;

import static org.junit.Assert.*;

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
    }
}
