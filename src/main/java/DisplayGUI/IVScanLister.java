/*
 * Builds a window listing the files in the directory named by preference 8 whose names contain any
 * of the given serial numbers, and lets the user import the chosen ones. The constructor scans the
 * directory once and fills two parallel vectors, files and serials, whose indices match the list
 * rows. importSelected uses the selected row indices to look up both vectors and hands each pair
 * to the index table of every open gui frame, refreshes that frame's tables and closes the window.
 */
package DisplayGUI;

import Preferences.PreferencesInterface;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the IV scan files of the given modules (files in the IV data directory, preference 8,
 * whose name holds a module's serial number); "Import" adds the chosen ones to the main window's
 * IV scan list.
 */
public class IVScanLister extends JFrame implements displayParams {

    /**
     * files and serials are parallel: element i of each belongs to list row i, so they are always
     * added and read together.
     */
    private Vector files = new Vector();
    private Vector serials = new Vector();
    private JList list;

    public IVScanLister(Set serialNumbers) {
        super("IV Scans");
        getContentPane().setBackground(backgroundColor);
        String dirname = PreferencesInterface.getInstance().getPreference(8);
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and the label reports 0 scans.
        File[] all = new File(dirname).listFiles();
        if (all != null) {
            // Sorting gives a stable, name-ordered list, and the same order is reused for the list
            // rows below.
            Arrays.sort(all);
            for (int i = 0; i < all.length; i++) {
                for (Iterator s = serialNumbers.iterator(); s.hasNext();) {
                    String sn = (String)s.next();
                    // isFile leaves out subdirectories; the match is a plain substring test on the
                    // file name.
                    if (all[i].isFile() && all[i].getName().indexOf(sn) >= 0) {
                        files.addElement(all[i]);
                        serials.addElement(sn);
                        // A file whose name holds several serial numbers is listed once, under the
                        // first one the set's iterator yields.
                        break;
                    }
                }
            }
        }
        Vector names = new Vector();
        for (int i = 0; i < files.size(); i++) names.addElement(((File)files.elementAt(i)).getName());
        list = new JList(names);
        list.setFont(displayTextFont);
        JLabel label = new JLabel(files.size() + " IV scans in " + dirname);
        label.setFont(displayTextFont);
        getContentPane().add(label, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        JButton importButton = new JButton("Import");
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importSelected();
            }
        });
        buttons.add(importButton);
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(closeButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(400, 300);
    }

    /** Adds the chosen scans to the IV scan list of the main window and shows it. */
    private void importSelected() {
        int[] rows = list.getSelectedIndices();
        // Frame.getFrames returns every frame the application has created, so each open gui window
        // receives the chosen scans.
        Frame[] frames = Frame.getFrames();
        for (int f = 0; f < frames.length; f++) {
            if (frames[f] instanceof gui) {
                gui guiControl = (gui)frames[f];
                for (int i = 0; i < rows.length; i++) {
                    // Selected indices map straight into files and serials because the JList was
                    // built from files in the same order.
                    guiControl.tablesDisplayPane.indexTable.addIVScan((File)files.elementAt(rows[i]),
                        (String)serials.elementAt(rows[i]));
                }
                guiControl.tablesDisplayPane.updateTables();
            }
        }
        // The window closes even when nothing was selected; the tables are still refreshed, with
        // no scans added.
        dispose();
    }
}
