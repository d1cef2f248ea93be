/*
 * Checks that a test text from GeneralUtilities.getTestString parses back field by field through
 * SummaryReader.Test. It also checks that a data block with one missing chip value is formatted
 * and averaged the same way under a locale that uses decimal commas.
 */
package ZenveRio;

import static org.junit.Assert.*;

import SummaryReader.*;
import java.util.List;
import java.util.Locale;
import org.junit.Test;

public class TestStringTest {

    @Test
    public void testTextReadsBackFieldByField() throws Exception {
        TestDB.load();
        // Type 4 text of test 101, one of the rows that TestDB.load runs.
        String text = GeneralUtilities.getTestString(4, "101");
        SummaryReader.Test t = new SummaryReader.Test(text);

        assertEquals("HybDelay", t.getTestInfo().get(TestInfo.TESTNAME));
        assertEquals("PASS", t.getTestInfo().get(TestInfo.RESULT));
        assertEquals("2004-05-12", t.getDAQInfo().get(DAQInfo.DATE));
        assertEquals("Oxford", t.getDAQInfo().get(DAQInfo.LOCATION));
        assertEquals(25.5, t.getDCSInfo().get(DCSInfo.T0), 1e-9);
        DataBlock d = t.getDataBlock();
        // Chip rows run from 4 (chip 0, value 11) to 15 (chip 11, value 26), and row 0 holds their
        // maximum, 26.
        assertEquals(11., d.get(4, 0), 1e-9);       // chip 0
        assertEquals(26., d.get(15, 0), 1e-9);      // chip 11
        assertEquals(26., d.get(0, 0), 1e-9);       // max
        List defects = t.getDefects();
        assertEquals(2, defects.size());
        DefectInfo dead = (DefectInfo) defects.get(0);
        assertEquals("DEAD", dead.getName());
        assertEquals(3, dead.getNoDefects());
    }

    @Test
    public void chipWithoutAValueKeepsItsCellAndStaysOutOfItsSideMeanAlsoUnderACommaLocale() {
        // Chip L0 has "null" as its noise value, while the other eleven chips all get 1500.
        StringBuilder text = new StringBuilder("SERIALNO=20220040200012\nNoise Occupancy\nPASS\nTESTNAME=HybNoise\n"
            + "Chip\tNO_NSE\tNO_MN_OCC\tNO_RMS_OCC\t\nL0\tnull\t0.5\t0.25\n");
        for (String chip : new String[] {"L1", "L2", "L3", "L4", "L5", "R0", "R1", "R2", "R3", "R4", "R5"})
            text.append(chip + "\t1500\t0.5\t0.25\n");
        Locale locale = Locale.getDefault();
        // Germany writes decimals with commas, so the "0.5" and "0.25" below prove the formatting
        // does not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            DataBlock d = new SummaryReader.Test(text.toString()).getDataBlock();
            String table = d.getSummaryTable();
            // The null noise keeps an empty cell rather than dropping or shifting the row.
            assertTrue(table, table.contains("<tr><td>L0</td><td></td><td>0.5</td><td>0.25</td></tr>"));
            // The left mean is 5 × 1500 / 5 = 1500; counting L0 as zero over six chips would give
            // 1250.
            assertEquals(1500., d.get(2, 0), 1e-9);     // left mean of the five chips with a noise value
            assertEquals(0.25, d.get(3, 2), 1e-9);
        } finally {
            // Restores the default so later tests run under the original locale.
            Locale.setDefault(locale);
        }
    }
}
