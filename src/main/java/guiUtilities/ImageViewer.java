package guiUtilities;

import Preferences.PreferencesInterface;

import ZenveRio.GeneralUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * Responsible for showing images to the users
 */
public class ImageViewer extends JFrame implements ActionListener {

    // ================================================================
    //                       PROPERTIES
    // ================================================================
    Vector    pictures;
    JButton   previousButton, nextButton, saveButton;
    JLabel    photographLabel, captionLabel, numberLabel;
    /**
     * Index into pictures. It starts at 0 and showNewPhotos sets it back to 0 for each new set.
     * Only the enabled state of Next and Previous keeps it between 0 and size-1, so anything else
     * that moves it must also update those buttons.
     */
    int       current = 0;

    // ================================================================
    //                       CONSTRUCTOR
    // ================================================================

    /**
     * Constructs the viewer with an empty set of images
     *
    */
    public ImageViewer() {
        super("Image Viewer");
        // Create a panel to hold all other components
        JPanel bluePanel = new JPanel();

        // Create an empty list to hold the images
        pictures = new Vector();

        // The first component is a label to display the current
        // image number out of the total number of images
        numberLabel = new JLabel("Picture " + (current + 1) + " of 0");
        numberLabel.setHorizontalAlignment(JLabel.RIGHT);
        numberLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        numberLabel.setForeground(Color.blue);
        numberLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));

        // The characterisation report title
        captionLabel = new JLabel("First caption");
        captionLabel.setFont(new Font("SansSerif", Font.BOLD, 18));
        captionLabel.setForeground(Color.blue);
        captionLabel.setHorizontalAlignment(JLabel.CENTER);
        captionLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        // Create and prepare the label for the image itself
        photographLabel = new JLabel("Loading first image...");
        photographLabel.setHorizontalAlignment(JLabel.CENTER);
        photographLabel.setVerticalAlignment(JLabel.CENTER);
        photographLabel.setVerticalTextPosition(JLabel.CENTER);
        photographLabel.setHorizontalTextPosition(JLabel.CENTER);
        photographLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                                                                     BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // This wraps the bevel border set just above inside a 10-pixel bottom gap. The two calls
        // must stay in this order, or the bevel is lost.
        photographLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0),
                                                                     photographLabel.getBorder()));

        // The Previous button to display the Previous image
        previousButton = new JButton("Previous");
        previousButton.setActionCommand("previous");
        previousButton.addActionListener(this);
        // Previous starts disabled because current starts at 0. showNewPhotos sets Next from the
        // picture count.
        previousButton.setEnabled(false);

        // The Next button to switch to the nextimage
        nextButton = new JButton("Next");
        nextButton.setActionCommand("next");
        nextButton.addActionListener(this);

        // And construct a button to save an image file
        saveButton = new JButton("Save Image");
        saveButton.setActionCommand("save");
        saveButton.addActionListener(this);

        // Now add the components to the main panel
        bluePanel.setLayout(new BoxLayout(bluePanel, BoxLayout.PAGE_AXIS));
        captionLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        bluePanel.add(captionLabel);
        numberLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        bluePanel.add(numberLabel);
        photographLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        bluePanel.add(photographLabel);

        // Create a sub-panel for the buttons to work nicely
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.add(previousButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        buttonPanel.add(nextButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(saveButton);
        bluePanel.add(buttonPanel);

        this.setContentPane(bluePanel);

        // Closing disposes the frame. The pack and setVisible calls in showNewPhotos make it
        // displayable again, so the same viewer can be reused.
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e) {
                closeDialog(e);
            }
        });
    }  // end constructor

    /**
     * Hides and disposes this window
     *
     */
    private void closeDialog(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Handle ActionEvents generated by the buttons
     *
     */
    public void actionPerformed(ActionEvent evt) {
        // Next is disabled once current reaches size-1. For example, with 3 pictures, two clicks
        // bring current to 2. Any command other than "next" or "previous" falls through to the
        // save branch, so a new button needs its own test before the final else.
        if (evt.getActionCommand().equals("next")) {
            // Increment the current photograph counter
            current++;

            // Now set the Previous button to enabled
            if (! previousButton.isEnabled()) {
                previousButton.setEnabled(true);
            }

            // If we're at the end of the pictures, then switch the Next button
            // to not be enabled
            if (current==pictures.size()-1) {
                // If we're viewing the last image, then disable the Next button
                nextButton.setEnabled(false);
            }

            // And change the photograph
            updatePhotograph();
        } else if (evt.getActionCommand().equals("previous")) {
            // Deccrement the current photograph counter
            current--;

            // If we were viewing the last photo, then enable the Next button
            if (! nextButton.isEnabled()) {
                nextButton.setEnabled(true);
            }

            // If we're at the start of the pictures, then switch the
            // Previous button to not be enabled
            if (current==0) {
                // If we're viewing the first image, then disable the Previous button
                previousButton.setEnabled(false);
            }

            // And change the photograph
            updatePhotograph();
        } else {
            // Otherwise we are saving the image contained in the current photo
            Photo currentPhoto = (Photo) pictures.elementAt(current);
            // Build the output file in the configured output folder
            File outputFile = new File(PreferencesInterface.getInstance().getPreference(5),
                                       currentPhoto.name);
            // Use a sub-method to handle all exceptions
            try {
                // Save the image file
                GeneralUtilities.saveImage(currentPhoto.testno, currentPhoto.name, outputFile);
                // And then tell the user it is done
                JOptionPane.showMessageDialog(null,
                                              "Image saved as " + outputFile.toString(),
                                              "Image saved",
                                               JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                // A failed save is printed and shown to the user instead of the success dialog.
                System.out.println("Exception saving image: " + e.toString());
                JOptionPane.showMessageDialog(null, "Exception saving image: " + e.toString());
            }
        }
    }

    /**
     * Updates the image photographLabel with the next image, and sets the caption
     *
     */
    private void updatePhotograph() {
        // Get the current photo object
        Photo picture = (Photo) pictures.elementAt(current);
        // Update the report header
        captionLabel.setText(picture.headerTitle);
        // And update the caption and picture number
        numberLabel.setText("Picture " + (current + 1) +
                            " of " + pictures.size() +
                            ": " + picture.caption);
        // Get the icon for this photo
        ImageIcon updatedIcon = picture.getIcon();
        // Set the photograph file description.
        if (updatedIcon != null) {
            // The pixel size is added only when an icon was produced, for example "caption: 640 X
            // 480".
            photographLabel.setToolTipText(picture.caption + ": " +
                                             updatedIcon.getIconWidth() + " X " +
                                             updatedIcon.getIconHeight());
        } else {
            photographLabel.setToolTipText(picture.caption);
        }
        // If an icon was returned
        if (updatedIcon != null) {
            // then set the icon into the photographLabel
            photographLabel.setIcon(updatedIcon);
            // Text and icon are centred on top of each other, so the loading or error text must be
            // cleared when an icon is shown.
            photographLabel.setText("");
        } else {
            // Otherwise we have an error
            photographLabel.setIcon(null);
            // The icon is cleared so that the previous photo does not stay on screen under the
            // error text.
            photographLabel.setText("Image not available - data corrupted.");
        }
    }    // end updatePhotograph

     /**
     * Updates the display to show a new set of images
     *
     */
    public void showNewPhotos(Vector newPhotos) {
        // The caller's Vector is kept by reference, not copied. Later changes to it change what
        // navigation and save see.
        pictures = newPhotos;

        int maxW = 0;
        int maxH = 0;
        // Work out the maximum width and height for the images
        for (int i=0; i<pictures.size(); i++) {
            Photo p = (Photo) pictures.elementAt(i);
            ImageIcon icon = p.getIcon();
            // Corrupted images have no icon and do not affect the size
            if (icon == null) continue;
            int w = icon.getIconWidth();
            int h = icon.getIconHeight();
            if (w>maxW) maxW = w;
            if (h>maxH) maxH = h;
        }

        // Set the preferred size of the panel to the size of the biggest image
        Insets insets = photographLabel.getInsets();
        // Width and height maxima are taken separately, so stepping between pictures does not
        // resize the window. For example, 640x480 and 300x600 images give 640x600 plus the border
        // insets. If every icon is null, only the insets remain.
        photographLabel.setPreferredSize(new Dimension(maxW+insets.left+insets.right,
                                                       maxH+insets.bottom+insets.top));
        // Set the current index number to the start
        current = 0;
        // And disable the Previous button
        previousButton.setEnabled(false);

        // Now work out if we need to turn on/off the navigation buttons
        if (pictures.size()>1) {
            // If we're viewing more than one image, then enable the Next button
            nextButton.setEnabled(true);
        } else {
            // If we're only viewing a single image, then disable the Next button
            nextButton.setEnabled(false);
        }
        // Now update the display
        updatePhotograph();
        // pack runs after updatePhotograph so the window fits the new preferred size and the first
        // picture's text.
        pack();
        // Now show the new images
        setVisible(true);
    }


 }
