package ZenveRio;

import static org.junit.Assert.*;

import SummaryReader.*;
import java.util.List;
import org.junit.Test;

public class TestStringTest {

    @Test
    public void testTextReadsBackFieldByField() throws Exception {
        TestDB.load();
        String text = GeneralUtilities.getTestString(4, "101");
        SummaryReader.Test t = new SummaryReader.Test(text);

        assertEquals("HybDelay", t.getTestInfo().get(TestInfo.TESTNAME));
        assertEquals("PASS", t.getTestInfo().get(TestInfo.RESULT));
        assertEquals("2004-05-12", t.getDAQInfo().get(DAQInfo.DATE));
        assertEquals("Oxford", t.getDAQInfo().get(DAQInfo.LOCATION));
        assertEquals(25.5, t.getDCSInfo().get(DCSInfo.T0), 1e-9);
        DataBlock d = t.getDataBlock();
        assertEquals(11., d.get(4, 0), 1e-9);       // chip 0
        assertEquals(26., d.get(15, 0), 1e-9);      // chip 11
        assertEquals(26., d.get(0, 0), 1e-9);       // max
        List defects = t.getDefects();
        assertEquals(2, defects.size());
        DefectInfo dead = (DefectInfo) defects.get(0);
        assertEquals("DEAD", dead.getName());
        assertEquals(3, dead.getNoDefects());
    }
}
