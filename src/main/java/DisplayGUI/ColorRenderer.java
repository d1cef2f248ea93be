package DisplayGUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's Color as a filled cell, with its RGB values as tool tip.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {
  private boolean isBordered;

  /**
   * @param isBordered whether the colour is framed in the cell's background (selection) colour
   */
  public ColorRenderer(boolean isBordered) {
    this.isBordered = isBordered;
    setOpaque(true);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    // The cell value must be a non-null Color.
    Color color = (Color)value;
    setBackground(color);
    // One instance renders every cell and returns itself, so what is set here carries over to the
    // next cell. The frame is 2 px top and bottom, 5 px left and right.
    if (isBordered)
      setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
        isSelected ? table.getSelectionBackground() : table.getBackground()));
    setToolTipText("RGB " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
    return this;
  }
}
