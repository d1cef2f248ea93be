package guiUtilities;

import Preferences.PreferencesInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *
 * A Frame used to show the contents of the raw data files
 */
public class RawDataViewer extends JFrame implements ActionListener {

    // ================================================================
    //                       PROPERTIES
    // ================================================================

    private static RawDataViewer instance = new RawDataViewer();
    JTextArea  theTextArea;
    JButton    saveDataButton;
    JLabel     title;
    /**
     * Filenames and contents alternate. Even elements are names, and each odd element is the text
     * for the name before it. Menu index i therefore reads element 2*i+1, so menu entry 2 shows
     * element 5.
     */
    Vector     theRawData;
    JComboBox  fileNameMenu;
    int        current = 0;

    // ================================================================
    //                       CONSTRUCTOR
    // ================================================================

	public RawDataViewer() {
		super ("Data Viewer");
        // Create a panel to hold the components
        JPanel bluePanel = new JPanel();
		bluePanel.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));

        // Set up the title header for the report
        title = new JLabel("The title of this Data");
        title.setFont(new Font("SansSerif", Font.BOLD, 16));
        title.setForeground(Color.blue);

        // Set up the change filename popup menu
        JPanel fileNamePanel = new JPanel();
        fileNamePanel.setLayout(new BoxLayout(fileNamePanel, BoxLayout.LINE_AXIS));
        fileNameMenu = new JComboBox();
        fileNameMenu.addItem("None yet");
        fileNameMenu.setFont(new Font("SansSerif", Font.PLAIN, 12));
        fileNameMenu.addActionListener(this);
        // Only "save" is tested in actionPerformed. This menu's command, and any other, takes the
        // display branch.
        fileNameMenu.setActionCommand("menuChange");

        // Now add 'Filename:' and the popup menu
        fileNamePanel.add(Box.createHorizontalGlue());
        JLabel  filenameLabel = new JLabel("Filename:");
        filenameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        filenameLabel.setForeground(Color.blue);
        fileNamePanel.add(filenameLabel);
        fileNamePanel.add(fileNameMenu);
        fileNamePanel.add(Box.createHorizontalGlue());

		// Set up the new textArea label for the report
		theTextArea = new JTextArea(60, 40);
		theTextArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(theTextArea);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setPreferredSize(new Dimension(400, 300));

		// Set up the save button
        saveDataButton = new JButton("Save to File");
        saveDataButton.setActionCommand("save");
        saveDataButton.addActionListener(this);
        saveDataButton.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Now add the components to the main panel
        bluePanel.setLayout(new BoxLayout(bluePanel, BoxLayout.PAGE_AXIS));
        bluePanel.add(Box.createRigidArea(new Dimension(0, 20)));
        title.setAlignmentX(Component.CENTER_ALIGNMENT);
        bluePanel.add(title);
        bluePanel.add(fileNamePanel);
		bluePanel.add(scrollPane);
        bluePanel.add(saveDataButton);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        // A component has one parent, so this add moves the save button out of bluePanel. It
        // appears only here, centred between the glue.
        buttonPanel.add(saveDataButton);
        buttonPanel.add(Box.createHorizontalGlue());
        bluePanel.add(buttonPanel);
        setContentPane(bluePanel); // add all components, as set earlier

        pack(); // Make sure everything is the right size
    }  // end constructor

    /**
     * Returns the single instance of this RawDataViewer object.
	 *
     * This method supports the "Singleton Pattern" software design pattern
     * and enables other classes to access this single object.
     * @return the single instance of the RawDataViewer.
     */
    public static RawDataViewer getInstance() {
        return instance;
    }

	
    /**
     * Called when the user presses the save button or chooses anything
     * from the file name menu.
     */
    public void actionPerformed(ActionEvent evt) {

        // If the data is to be saved
        if (evt.getActionCommand().equals("save")) {
            // Load the required filename
            String reqdFileName = (String) fileNameMenu.getSelectedItem();
            // Set up the save directory and file
            File saveDirectory = new File(PreferencesInterface.getInstance().getPreference(5));
            // The suggested file is the selected menu name inside the folder from preference 5.
            // The chooser still lets the user pick any other path.
            File implicitFile = new File(saveDirectory, reqdFileName);
            // Initialise the file chooser
            JFileChooser fc = new JFileChooser(saveDirectory);
            // The suggested file name is the currently selected file name
            fc.setSelectedFile(implicitFile);
            // Show the file save dialog
            int returnVal = fc.showSaveDialog(this);
            // If the user chose OK, save the raw data displayed on the screen
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // Get the selected file or directory object
                File file = fc.getSelectedFile();

                // FileWriter replaces any existing file of that name; the out file is wrapped in
                // a BufferedWriter, and both are closed however the write ends.
                try (FileWriter fileWriter = new FileWriter(file);
                     BufferedWriter out = new BufferedWriter(fileWriter)) {

                    // Only the text currently shown is written, not every file in theRawData.
                    String theTextAreaContent = theTextArea.getText();
                    // Now write out the data
                    out.write(theTextAreaContent, 0, theTextAreaContent.length());
                    out.close();
                    System.out.println("Raw data file saved ok as " + file.getAbsolutePath());
                } catch (IOException e) {
                    // Write failures are printed and shown to the user.
                    System.out.println("Error creating file " + file.getAbsolutePath());
                    JOptionPane.showMessageDialog(this, "Error creating file " + file.getAbsolutePath() + " : " + e.toString());
                }
            }
            // Last option, so a different file has been selected.
        } else {
            // Get the current selected filename
            int currentIndex = fileNameMenu.getSelectedIndex();

            // Rebuilding the menu fires this listener. While the menu is empty the index is -1,
            // and the guard skips the lookup.
            if (currentIndex>=0) {
                // Get the text for the current file choice
                String theContent = (String) theRawData.elementAt((2*currentIndex) + 1);
                theTextArea.setText(theContent);
            }
        }
    }

    /**
     * Updates the display to show new data
     *
     * @param newDataTitle is the title to be displayed above the text area
     * @param theData a Vector containing a filename followed by its contents,
     *                filename followed by its contents, etc.
     */
    public void showNewData(Vector theData, String newDataTitle) {
        // Store a reference to the vector - we'll need this if the user
        // changes file name
        theRawData = theData;
        // Now clear out the old menu
        fileNameMenu.removeAllItems();

        // And run through the Vector, picking out the file names
        for (int index=0; index<theData.size(); index++) {
            // If this is an even element, then this must be a file name
            if (index % 2 == 0) {
                String reqdFileName = (String) theData.elementAt(index);
                // Adding the first item selects it and fires actionPerformed, which reads
                // theRawData. That is why theRawData is assigned before the menu is rebuilt.
                fileNameMenu.addItem(reqdFileName);
            }
        }

        // Now update the text area
        String theContent = (String) theData.elementAt(1);
        // The first file's content is shown, matching the first menu item that was just selected.
        theTextArea.setText(theContent);
        // and update the title
        title.setText(newDataTitle);

        // Now size the window and show it
        pack();
        // pack runs on every call so the window fits the new title and file names.
        this.setVisible(true);
    }
}
