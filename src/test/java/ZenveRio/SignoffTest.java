package ZenveRio;

import static org.junit.Assert.*;

import guiUtilities.userPrompt;
import java.awt.Window;
import java.io.File;
import java.nio.file.*;
import java.util.List;
import javax.swing.JComboBox;
import org.junit.Test;

public class SignoffTest {

    @Test
    public void signoffIsFetchedAndUploadFilesNameTheModule() throws Exception {
        Path dir = Files.createTempDirectory("upload");
        TestDB.prefs("PREFERENCE3=" + dir + "\nPREFERENCE5=" + dir + "\n");
        // module ...13 signed off at Oxford and at RAL
        TestDB.load("INSERT INTO TESTS VALUES (106, 20220040200013, 'bmMOD_RData', 'Oxford', DATE '2004-06-02', 'SIGNOFF', 'YES', 'NO', 'ABC'),"
            + " (107, 20220040200013, 'bmMOD_RData', 'RAL', DATE '2004-06-03', 'SIGNOFF', 'YES', 'NO', 'XYZ')",
            "INSERT INTO TEST_RAWDATA VALUES (106, 's.txt', STRINGTOUTF8('%CATEGORY' || CHAR(10) || 'FAIL')),"
            + " (107, 's.txt', STRINGTOUTF8('%CATEGORY' || CHAR(10) || 'GOOD' || CHAR(10) || '%COMMENT' || CHAR(10) || 'all fine'))");
        SignoffDataInterface si = new SignoffDataInterface("20220040200012", "Any", "SIGNOFF");
        assertEquals("PASS", si.getString("Any", 1, false));
        assertEquals("56", si.getString("Any", 3, false));
        assertEquals("first line<br>second line", si.getString(2, true));
        assertEquals("None uploaded", si.getString("Any", 6, false));

        SignoffDataInterface up = new SignoffDataInterface("20220040200013", "RAL", "SIGNOFF");
        Thread t = TestDB.answer(userPrompt.class, null, "Enter");
        String upl = up.writeUploadFiles("20220040200013", "RAL");
        t.join();
        for (Window w : Window.getWindows()) {   // the initials offered: RAL's people only
            if (!(w instanceof userPrompt)) continue;
            JComboBox box = (JComboBox) TestDB.find((userPrompt) w, JComboBox.class, null);
            assertEquals(1, box.getItemCount());
            assertEquals("XYZ", box.getItemAt(0));
        }
        assertEquals(dir.resolve("20220040200013_SIGNOFF.upl").toString(), upl);
        List lines = Files.readAllLines(Paths.get(upl));
        assertEquals("SERIAL NUMBER : 20220040200013", lines.get(1));
        assertEquals("TEST MADE BY : XYZ", lines.get(2));
        assertEquals("LOCATION NAME : RAL", lines.get(3));
        String txt = ((String) lines.get(10)).substring("FILENAME : ".length());
        assertTrue(txt, new File(txt).getName().startsWith("20220040200013_"));
        assertEquals(List.of("%CATEGORY", "GOOD", "%COMMENT", "all fine"), Files.readAllLines(Paths.get(txt)));

        t = TestDB.answer(userPrompt.class, null, "Cancel");
        assertNull(up.writeUploadFiles("20220040200013", "RAL"));
        t.join();
    }
}
