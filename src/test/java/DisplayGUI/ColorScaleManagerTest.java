/*
 * Checks that ColorScaleManager writes a saved logarithmic scale after the preference lines of the
 * preferences file and reads it back equal after a refresh.
 */
package DisplayGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import Preferences.PreferencesInterface;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ColorScaleManagerTest {
  private static File prefs;

  @BeforeClass
  public static void usePreferencesFileOfTests() throws Exception {
    // A preferences file already set in this JVM is kept; otherwise a temporary one is used, so
    // the real file in the home directory is never written.
    if (System.getProperty("Sct.Preferences.File") == null) {
      File f = File.createTempFile("sctprefs", ".txt");
      f.deleteOnExit();
      System.setProperty("Sct.Preferences.File", f.getPath());
    }
    prefs = PreferencesInterface.getInstance().getPrefsFile();
    assertNotEquals(new File(System.getProperty("user.home"), ".sctgui_preferences"), prefs);
  }

  private static void write(String text) throws Exception {
    FileWriter w = new FileWriter(prefs);
    w.write(text);
    w.close();
  }

  @Test
  public void persistedLogScaleIsReadBackAfterThePreferenceLines() throws Exception {
    // The file starts with a single preference line, which the saved scale must follow.
    write("PREFERENCE3=/tmp/upload\n");
    ColorScaleManager csm = ColorScaleManager.getInstance();
    csm.Refresh();
    // "Result Status" is the title of status 8, parameter 0
    ColorScale scale = new ColorScale("Result Status", true, true);
    scale.add(0.0000001, Color.blue, "1E-7");
    scale.add(0.0001, Color.red, "1E-4");
    // The scale is written into the preferences file, as the text read next shows.
    csm.updateScale(scale, true);
    String text = new String(Files.readAllBytes(prefs.toPath()));
    // LOG=1 and GRAD=1 follow the two true flags of the constructor, and the first value is
    // written as 1.0E-7.
    assertTrue(text, text.startsWith("PREFERENCE3=/tmp/upload\n%COLORSCALE TITLE=Result StatusLOG=1GRAD=1\nVALUE=1.0E-7"));
    csm.Refresh();
    assertEquals(scale, csm.getColorScale(8, -1, 0, -1, 0));
    // Leaves the shared preferences file with no saved scale.
    csm.clearAll();
  }
}
