package guiUtilities;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Displays a panel to prompt the user for input
 */
public class userPrompt extends JDialog {
    /** holds the components */
    private JOptionPane optionPane;
    /** the main window menu */
    private JComboBox iMenu;
    /** the menu valid status */
    private boolean menuIsValid;
    /**
     *  Returns the selected menu item, or "None" if the user did not press Enter
     */
    public String getValidatedText() {
        String s = "None";
        // Only the Enter button sets menuIsValid. Cancel or the close box leave it false, so the
        // getters return "None" and -1.
        if (menuIsValid) s = (String) iMenu.getSelectedItem();
        return s;
    }
    /**
     * Returns the selected menu index, or -1 if the user did not press Enter
     */
    public int getValidatedIndex() {
        int s = -1;
        if (menuIsValid) s = iMenu.getSelectedIndex();
        return s;
    }
    /**
     * Constructor for userPrompt
     * @param aFrame owner frame of the dialog
     * @param initialSelection initially selected item
     * @param prompt notification to user
     * @param itemList full item list
     */
    public userPrompt(Frame aFrame, String initialSelection, String prompt, Vector itemList) {
        // The dialog is modal, so setVisible(true) blocks the caller until the property listener
        // hides it. Only after that should the getters be read.
        super(aFrame, true);
        Color bg = Color.white;
        this.setBackground(bg);
        String strComboBoxLabel = "Select " + prompt + ":";
        iMenu = new JComboBox(itemList);
        // In a non-editable combo box, a value not in itemList leaves the default selection
        // unchanged.
        iMenu.setSelectedItem(initialSelection);
        // Create an array of the text and components to be displayed.
        Object[] array = {strComboBoxLabel, iMenu};
        // Create an array specifying the number of dialog buttons
        // and their text.
        Object[] options = {"Enter", "Cancel"};
        // Create the JOptionPane.
        optionPane = new JOptionPane(
                         array,
                         JOptionPane.QUESTION_MESSAGE,
                         JOptionPane.YES_NO_OPTION,
                         null,
                         options,
                         options[0]);
        // Make this dialog display it.
        setContentPane(optionPane);
        // Handle window closing correctly.
        setDefaultCloseOperation(
            JDialog.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, the close box only sets CLOSED_OPTION as the value. The
        // property listener then hides the dialog.
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    /*
                     * Indicate that the dialog was closed without
                     * choosing a button.
                     */
                    optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
                }});
        // Handle a button click.
        optionPane.addPropertyChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String prop = e.getPropertyName();
                    // The isVisible test ignores value changes made while hidden, such as the
                    // reset below.
                    if (isVisible()
                            && (e.getSource() == optionPane)
                            && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
                                prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                        Object bPressed = optionPane.getValue();
                        if (bPressed == JOptionPane.UNINITIALIZED_VALUE) {
                            //ignore reset
                            return;
                        }
                        // Reset the JOptionPane's value.
                        // If we don't do this, then if the user
                        // presses the same button next time, no
                        // property change event will be fired.
                        optionPane.setValue(
                            JOptionPane.UNINITIALIZED_VALUE);
                        // The close-box value is an Integer and Cancel gives "Cancel", so both
                        // mark the menu invalid.
                        if (bPressed.equals("Enter")) {
                            menuIsValid = true;
                        } else {
                            menuIsValid = false;
                        }
                        // Hiding the dialog releases the caller's modal wait.
                        setVisible(false);
                    }
                }
        });
    }  // end constructor userPrompt
}  // end definition of class userPrompt
