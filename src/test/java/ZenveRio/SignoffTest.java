package ZenveRio;

import static org.junit.Assert.*;

import guiUtilities.userPrompt;
import java.io.File;
import java.nio.file.*;
import java.util.List;
import org.junit.Test;

public class SignoffTest {

    @Test
    public void signoffIsFetchedAndUploadFilesNameTheModule() throws Exception {
        Path dir = Files.createTempDirectory("upload");
        TestDB.prefs("PREFERENCE3=" + dir + "\nPREFERENCE5=" + dir + "\n");
        TestDB.load();
        SignoffDataInterface si = new SignoffDataInterface("20220040200012", "Any", "SIGNOFF");
        assertEquals("PASS", si.getString("Any", 1, false));
        assertEquals("56", si.getString("Any", 3, false));
        assertEquals("first line<br>second line", si.getString(2, true));
        assertEquals("None uploaded", si.getString("Any", 6, false));

        SignoffDataInterface up = new SignoffDataInterface("20220040200099", "Any", "FINALSIGNOFF");
        up.setParameter("20220040200099", 1, "GOOD");
        up.setParameter("20220040200099", 2, "all fine");
        Thread t = TestDB.answer(userPrompt.class, "DEF", "Enter");
        String upl = up.writeUploadFiles("Oxford", "20220040200099");
        t.join();
        assertEquals(dir.resolve("20220040200099_FINALSIGNOFF.upl").toString(), upl);
        List lines = Files.readAllLines(Paths.get(upl));
        assertEquals("SERIAL NUMBER : 20220040200099", lines.get(1));
        assertEquals("TEST MADE BY : DEF", lines.get(2));
        assertEquals("LOCATION NAME : Oxford", lines.get(3));
        String txt = ((String) lines.get(10)).substring("FILENAME : ".length());
        assertTrue(txt, new File(txt).getName().startsWith("20220040200099_"));
        assertEquals(List.of("%CATEGORY", "GOOD", "%COMMENT", "all fine"), Files.readAllLines(Paths.get(txt)));

        t = TestDB.answer(userPrompt.class, null, "Cancel");
        assertNull(up.writeUploadFiles("Oxford", "20220040200099"));
        t.join();
    }
}
