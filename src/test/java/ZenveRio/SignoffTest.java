/*
 * Drives SignoffDataInterface against the in-memory database that TestDB fills. The test reads
 * single sign-off fields, writes upload files through a modal initials prompt, and builds a
 * sign-off table over a serial range. The steps share one connection and run in order. The later
 * final-sign-off and range checks see the rows inserted earlier, together with those loaded by
 * TestDB.load.
 */
package ZenveRio;

import static org.junit.Assert.*;

import guiUtilities.userPrompt;
import java.awt.Window;
import java.io.File;
import java.nio.file.*;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.swing.JComboBox;
import org.junit.Test;

public class SignoffTest {

    @Test
    public void signoffIsFetchedAndUploadFilesNameTheModule() throws Exception {
        Path dir = Files.createTempDirectory("upload");
        // Both preferences name one temp directory and are set before any interface is built, so
        // the upload file asserted below lands in dir.
        TestDB.prefs("PREFERENCE3=" + dir + "\nPREFERENCE5=" + dir + "\n");
        // module ...13 signed off at Oxford and at RAL
        TestDB.load("INSERT INTO TESTS VALUES (106, 20220040200013, 'bmMOD_RData', 'Oxford', DATE '2004-06-02', 'SIGNOFF', 'YES', 'NO', 'ABC'),"
            + " (107, 20220040200013, 'bmMOD_RData', 'RAL', DATE '2004-06-03', 'SIGNOFF', 'YES', 'NO', 'XYZ')",
            "INSERT INTO TEST_RAWDATA VALUES (106, 's.txt', STRINGTOUTF8('%CATEGORY' || CHAR(10) || 'FAIL')),"
            + " (107, 's.txt', STRINGTOUTF8('%CATEGORY' || CHAR(10) || 'GOOD' || CHAR(10) || '%COMMENT' || CHAR(10) || 'all fine'))");
        // The expected values for ...12 come from the rows that TestDB.load runs first, not from
        // the inserts above.
        SignoffDataInterface si = new SignoffDataInterface("20220040200012", "Any", "SIGNOFF");
        assertEquals("PASS", si.getString("Any", 1, false));
        assertEquals("56", si.getString("Any", 3, false));
        // Field 2 holds two lines, and this form returns them joined by "<br>".
        assertEquals("first line<br>second line", si.getString(2, true));
        assertEquals("None uploaded", si.getString("Any", 6, false));

        SignoffDataInterface up = new SignoffDataInterface("20220040200013", "RAL", "SIGNOFF");
        // The answering thread must start before writeUploadFiles, because the prompt is modal and
        // blocks that call until a button is pressed; with no choice the preselected initials are
        // kept.
        Thread t = TestDB.answer(userPrompt.class, null, "Enter");
        String upl = up.writeUploadFiles("20220040200013", "RAL");
        t.join();
        for (Window w : Window.getWindows()) {   // the initials offered: RAL's people only
            if (!(w instanceof userPrompt)) continue;
            JComboBox box = (JComboBox) TestDB.find((userPrompt) w, JComboBox.class, null);
            // Test 106 has tester ABC at the other location, but only test 107's tester is offered
            // for the location passed.
            assertEquals(1, box.getItemCount());
            assertEquals("XYZ", box.getItemAt(0));
        }
        // The upload file is named serial + "_" + test type + ".upl" inside dir.
        assertEquals(dir.resolve("20220040200013_SIGNOFF.upl").toString(), upl);
        List lines = Files.readAllLines(Paths.get(upl));
        assertEquals("SERIAL NUMBER : 20220040200013", lines.get(1));
        assertEquals("TEST MADE BY : XYZ", lines.get(2));
        assertEquals("LOCATION NAME : RAL", lines.get(3));
        String txt = ((String) lines.get(10)).substring("FILENAME : ".length());
        assertTrue(txt, new File(txt).getName().startsWith("20220040200013_"));
        // Only test 107's raw data is written; test 106's FAIL category does not appear.
        assertEquals(List.of("%CATEGORY", "GOOD", "%COMMENT", "all fine"), Files.readAllLines(Paths.get(txt)));

        // Cancelling the prompt makes writeUploadFiles return null instead of a path.
        t = TestDB.answer(userPrompt.class, null, "Cancel");
        assertNull(up.writeUploadFiles("20220040200013", "RAL"));
        t.join();

        // a final sign-off test of ...13 without raw data: none uploaded
        Statement s = SCTDBInterface.getInstance().connection.createStatement();
        // Test 109 gets no TEST_RAWDATA row, so there is nothing to upload.
        s.execute("INSERT INTO TESTS VALUES (109, 20220040200013, 'bmMOD_RData', 'Oxford', DATE '2004-06-05', 'FINALSIGNOFF', 'YES', 'NO', 'ABC')");
        assertEquals("None uploaded", new SignoffDataInterface("20220040200013", "Oxford", "FINALSIGNOFF").getString("Oxford", 1, false));

        // sign-off table of ...11 to ...13: ...11 has neither category nor barrel, ...13 (106) no barrel
        s.execute("INSERT INTO ITEMS VALUES (20220040200011, 'bmModule', 'Oxford', 'NO', 'Oxford', 'M11', 'NO')");
        // Test 108's raw data carries only a %COMMENT and no %CATEGORY, so its category column is
        // expected to be null.
        s.execute("INSERT INTO TESTS VALUES (108, 20220040200011, 'bmMOD_RData', 'Oxford', DATE '2004-06-04', 'SIGNOFF', 'YES', 'NO', 'ABC')");
        s.execute("INSERT INTO TEST_RAWDATA VALUES (108, 's.txt', STRINGTOUTF8('%COMMENT' || CHAR(10) || 'not judged'))");
        SignoffDataInterface range = new SignoffDataInterface("20220040200011", "20220040200013", "Anywhere", "Anywhere", "SIGNOFF", true);
        // The table holds four rows: rows 1 to 3 are modules ...11 to ...13 in serial order, and
        // the checks skip row 0. Column 3 is the category and column 5 reads "n/a".
        Vector all = range.getSignoffTable(0, 0);
        assertEquals(4, all.size());
        Vector first = (Vector) all.get(1), last = (Vector) all.get(3);
        assertEquals(Arrays.asList("20220040200011", null, "n/a"), Arrays.asList(first.get(0), first.get(3), first.get(5)));
        assertEquals(Arrays.asList("20220040200013", "FAIL", "n/a"), Arrays.asList(last.get(0), last.get(3), last.get(5)));
        // One test number per module, in serial order; for ...13, test 106 is selected rather than
        // 107.
        assertEquals(List.of("108", "102", "106"), range.getSelectedTestNoList());
        // A first argument of 2 leaves only ...12 after row 0, so the size is 2.
        Vector pass = range.getSignoffTable(2, 0);
        assertEquals(2, pass.size());
        assertEquals("20220040200012", ((Vector) pass.get(1)).get(0));
        assertEquals(2, range.getSignoffTable(0, 2).size());
    }
}
