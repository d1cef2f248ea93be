package DisplayGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that edits one point of a colour scale: its value (only where values may be edited),
 * its label and its colour. A modal editor returns from its constructor when it closes;
 * getColorScalePoint() then gives the edited point, or null when cancelled.
 */
public class ScalePointEditor extends JDialog {
  private JTextField valueField = new JTextField(10);
  private JTextField labelField = new JTextField(10);
  private JButton colorButton = new JButton("Choose...");
  /**
   * White is the colour a new point starts with.
   */
  private Color color = Color.white;
  private ColorScalePoint result;

  /**
   * @param point the point to edit, or null for a new point
   * @param editValues whether the value may be changed
   */
  public ScalePointEditor(Frame parent, boolean modal, ColorScalePoint point, boolean editValues) {
    super(parent, point == null ? "New Scale Point" : "Edit Scale Point", modal);
    if (point != null) {
      valueField.setText(String.valueOf(point.getValue()));
      labelField.setText(point.getLabel());
      color = point.getColor();
    }
    valueField.setEditable(editValues);
    colorButton.setBackground(color);
    colorButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // The chooser gives null when cancelled, and then the previous colour is kept.
        Color chosen = JColorChooser.showDialog(ScalePointEditor.this, "Scale Point Colour", color);
        if (chosen != null) {
          color = chosen;
          colorButton.setBackground(color);
        }
      }
    });
    JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
    fields.add(new JLabel("Value"));
    fields.add(valueField);
    fields.add(new JLabel("Label"));
    fields.add(labelField);
    fields.add(new JLabel("Colour"));
    fields.add(colorButton);
    JButton okButton = new JButton("Ok");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          // A value that is not a number keeps the dialog open and leaves result unchanged.
          result = new ColorScalePoint(Double.parseDouble(valueField.getText().trim()), color, labelField.getText());
          dispose();
        } catch (NumberFormatException e) {
          JOptionPane.showMessageDialog(ScalePointEditor.this, "The value must be a number",
            "Invalid Scale Point", JOptionPane.WARNING_MESSAGE);
        }
      }
    });
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Cancel, like closing the window, leaves result null.
        dispose();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(okButton);
    buttons.add(cancelButton);
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Enter presses Ok.
    getRootPane().setDefaultButton(okButton);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    pack();
    setLocationRelativeTo(parent);
    // This must stay last. For a modal dialog setVisible blocks until dispose, so the constructor
    // returns only once the user is done. A non-modal editor returns at once, and result is still
    // null at that point.
    setVisible(true);
  }

  /** @return the edited point, or null when cancelled */
  public ColorScalePoint getColorScalePoint() {
    return result;
  }
}
