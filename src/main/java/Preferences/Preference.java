/*
 * Shows a modal dialog with preference n's stored text in a field. Ok passes the trimmed text to
 * PreferencesInterface.setPreference, which rewrites the preferences file, and shows any failure
 * in a message box. Both buttons dispose the dialog.
 */
package Preferences;

import javax.swing.*;
import java.awt.*;
import java.awt.event.*;

/**
 * A modal dialog that edits one preference and saves it.
 */
public class Preference extends JDialog {

    public Preference(JFrame parent, final int n) {
        super(parent, "Preference " + n, true);
        final PreferencesInterface prefs = PreferencesInterface.getInstance();
        // names covers only numbers 0..9, and entries 0 and 7 are empty, so such n get the label
        // "Preference n".
        String name = n < PreferencesInterface.names.length ? PreferencesInterface.names[n] : "";
        String current = prefs.getPreference(n);
        // getPreference returns the "Not defined" placeholder for a missing or empty value, so the
        // field starts empty instead of saving the placeholder text on Ok.
        final JTextField field = new JTextField(current.equals(PreferencesInterface.NOT_DEFINED) ? "" : current, 40);
        JButton ok = new JButton("Ok");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    prefs.setPreference(n, field.getText().trim());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Preference.this, "Cannot save the preference: " + ex);
                }
                // Disposed even after a failed save, so retrying means reopening the dialog.
                dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JLabel(" " + (name.length() > 0 ? name : "Preference " + n) + ":"), BorderLayout.NORTH);
        getContentPane().add(field, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(parent);
        // The dialog is modal, so the constructor returns only after it closes.
        setVisible(true);
    }
}
