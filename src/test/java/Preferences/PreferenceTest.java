package Preferences;

import static org.junit.Assert.*;

import java.awt.*;
import java.io.*;
import java.nio.file.Files;
import javax.swing.*;
import org.junit.Test;

public class PreferenceTest {

    @Test
    public void unsetReadsNotDefinedAndDialogValueSurvivesRestart() throws Exception {
        File prefs = File.createTempFile("prefs", ".txt");
        Files.write(prefs.toPath(), "%COLORSCALE TITLE=xLOG=0GRAD=0\n".getBytes());
        System.setProperty("Sct.Preferences.File", prefs.getPath());
        assertEquals("Not defined", PreferencesInterface.getInstance().getPreference(4));

        Thread typist = new Thread() {
            public void run() {
                try {
                    JDialog d = null;
                    while (d == null) {
                        Thread.sleep(100);
                        for (Window w : Window.getWindows())
                            if (w instanceof Preference && w.isShowing()) d = (JDialog) w;
                    }
                    final JDialog dialog = d;
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            JTextField f = (JTextField) dialog.getContentPane().getComponent(1);
                            f.setText("gv");
                            dialog.getRootPane().getDefaultButton().doClick();
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        typist.start();
        new Preference(null, 4);
        typist.join();

        // a restart: a new instance reads the file again
        java.lang.reflect.Field f = PreferencesInterface.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        assertEquals("gv", PreferencesInterface.getInstance().getPreference(4));
        String text = new String(Files.readAllBytes(prefs.toPath()));
        assertTrue(text, text.startsWith("PREFERENCE4=gv\n%COLORSCALE"));
    }
}
