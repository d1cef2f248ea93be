package DisplayGUI;

import java.awt.Color;
import java.util.Objects;

/**
 * One point of a ColorScale: a data value, the colour given to it and the label shown for it.
 * As a row of ColorScaleChooser's table its columns are 0 value, 1 label, 2 colour.
 */
public class ColorScalePoint {
  private double value;
  private Color color;
  private String label;

  public ColorScalePoint(double value, Color color, String label) {
    this.value = value;
    this.color = color;
    this.label = label;
  }

  public double getValue() {
    return value;
  }

  public Color getColor() {
    return color;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Table cell of this point
   * @param column 0 value (as text, so that a table shows values such as 1.0E-7 in full), 1 label, 2 colour
   */
  public Object getData(int column) {
    switch (column) {
      // Column 0 is text; setData parses toString(), so it takes either text or a number back.
      case 0: return String.valueOf(value);
      case 1: return label;
      default: return color;
    }
  }

  /**
   * Set a table cell of this point (columns as in getData)
   */
  public void setData(int column, Object data) {
    switch (column) {
      // Text that is not a number throws NumberFormatException and leaves the value as it was. The
      // owning scale is not re-sorted; setColorScalePoint re-inserts a point in order.
      case 0: value = Double.parseDouble(data.toString()); break;
      case 1: label = data.toString(); break;
      // Any other column must be given a Color.
      default: color = (Color)data;
    }
  }

  public boolean equals(Object o) {
    if (!(o instanceof ColorScalePoint)) return false;
    ColorScalePoint p = (ColorScalePoint)o;
    // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching the hash of
    // Double.valueOf.
    return Double.compare(value, p.value) == 0 && Objects.equals(color, p.color) && Objects.equals(label, p.label);
  }

  public int hashCode() {
    return Objects.hash(Double.valueOf(value), color, label);
  }
}
