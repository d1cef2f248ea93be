package DisplayGUI;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A colour scale: a title, points (value, colour, label) kept in order of value, and two flags.
 * Without gradient paint a value takes the colour and label of the highest point at or below it
 * (of the lowest point when it lies below them all). With gradient paint its colour is
 * interpolated between the two points around it, on log10 of the values for a log scale, and its
 * label is the value itself. Scales begun with two points paint a gradient, those begun with one
 * point do not.
 * @see DisplayGUI.ColorScaleManager
 */
public class ColorScale {
  /** size of the drawn scale in pixels (ColorScalePane centres a scale of this width) */
  private static final int WIDTH = displayParams.colorBoxWidth, HEIGHT = displayParams.colorBoxHeight;

  private String title;
  private boolean logScale, gradientPaint;
  private List points = new ArrayList();

  public ColorScale(String title, boolean logScale, boolean gradientPaint) {
    this.title = title;
    this.logScale = logScale;
    this.gradientPaint = gradientPaint;
  }

  /**
   * The title stays null and the scale is linear with no gradient, so every value takes the one
   * point's colour and label.
   */
  public ColorScale(double value, Color color, String label) {
    add(value, color, label);
  }

  public ColorScale(double value1, Color color1, String label1, double value2, Color color2, String label2) {
    add(value1, color1, label1);
    add(value2, color2, label2);
    gradientPaint = true;
  }

  /** A copy with copies of the other scale's points */
  public ColorScale(ColorScale other) {
    // Points are re-added as new objects, so editing this copy's points leaves the other scale's
    // untouched.
    this(other.title, other.logScale, other.gradientPaint);
    for (int i = 0; i < other.getNoPoints(); i++) {
      ColorScalePoint p = other.getColorScalePoint(i);
      add(p.getValue(), p.getColor(), p.getLabel());
    }
  }

  public void add(double value, Color color, String label) {
    add(new ColorScalePoint(value, color, label));
  }

  /** Inserts the point after those of lower or equal value */
  public void add(ColorScalePoint point) {
    int i = points.size();
    while (i > 0 && getColorScalePoint(i - 1).getValue() > point.getValue()) i--;
    points.add(i, point);
  }

  /** @return the title */
  public String setTitle(String title) {
    this.title = title;
    return title;
  }

  public String getTitle() {
    return title;
  }

  public boolean isLogScale() {
    return logScale;
  }

  public void setLogScale(boolean logScale) {
    this.logScale = logScale;
  }

  public boolean isGradientPaint() {
    return gradientPaint;
  }

  public void setGradientPaint(boolean gradientPaint) {
    this.gradientPaint = gradientPaint;
  }

  public int getNoPoints() {
    return points.size();
  }

  /** The points in order of value */
  public List getScalePoints() {
    // This is the live list: points added through it skip the ordering that add keeps.
    return points;
  }

  public ColorScalePoint getColorScalePoint(int i) {
    return (ColorScalePoint)points.get(i);
  }

  /** Replaces point i; the new point takes its place in the order of value */
  public void setColorScalePoint(int i, ColorScalePoint point) {
    points.remove(i);
    // Removing and then re-adding puts the new point in order of value.
    add(point);
  }

  public void removePoint(int i) {
    points.remove(i);
  }

  /**
   * Makes the scale end at n: the last point gets value n and label n (ColorScalePane passes the
   * number of scans, the most objects a module can publish)
   */
  public void setLastPoint(int n) {
    // Needs at least one point. Example: n = 20 gives value 20 and label "20"; the colour is kept.
    ColorScalePoint last = getColorScalePoint(points.size() - 1);
    points.set(points.size() - 1, new ColorScalePoint(n, last.getColor(), String.valueOf(n)));
  }

  /** Index of the highest point at or below data, else 0 */
  private int indexOf(double data) {
    int i = points.size() - 1;
    while (i > 0 && getColorScalePoint(i).getValue() > data) i--;
    return i;
  }

  private double position(double value) {
    // On a log scale, values must be positive: log10 of 0 is -Infinity and of a negative number
    // NaN.
    return logScale ? Math.log10(value) : value;
  }

  /** The colour of a data value */
  public Color getColor(double data) {
    int i = indexOf(data);
    ColorScalePoint a = getColorScalePoint(i);
    // Flat colour without gradient, at or above the top point, or below the lowest point.
    if (!gradientPaint || i == points.size() - 1 || data < a.getValue()) return a.getColor();
    ColorScalePoint b = getColorScalePoint(i + 1);
    // Point b lies above data and a at or below it, so on a linear scale the divisor is positive
    // and f is in [0,1). Example: 0 black, 10 white, data 5 gives f 0.5 and channel 128; log
    // points 1 and 100 with data 10 also give 0.5.
    double f = (position(data) - position(a.getValue())) / (position(b.getValue()) - position(a.getValue()));
    Color c1 = a.getColor(), c2 = b.getColor();
    return new Color((int)Math.round(c1.getRed() + f * (c2.getRed() - c1.getRed())),
                     (int)Math.round(c1.getGreen() + f * (c2.getGreen() - c1.getGreen())),
                     (int)Math.round(c1.getBlue() + f * (c2.getBlue() - c1.getBlue())));
  }

  /** The label of a data value: the value itself on a gradient scale, else its point's label;
   *  "No Data" for NaN, the value of a module that has none */
  public String getLabel(double data) {
    if (Double.isNaN(data)) return "No Data";
    // On a gradient the label is the number's text, e.g. 5 gives "5.0".
    return gradientPaint ? String.valueOf(data) : getColorScalePoint(indexOf(data)).getLabel();
  }

  /**
   * Paints the scale as a bar at (x,y), labels above it: a gradient spread by value, or one box
   * per point
   */
  public void drawColorScale(Graphics2D g, int x, int y) {
    int n = points.size();
    if (n == 0) return;
    // A gradient needs two points; with one, the scale is drawn as a single box.
    boolean spread = gradientPaint && n > 1;
    double p0 = position(getColorScalePoint(0).getValue());
    double range = position(getColorScalePoint(n - 1).getValue()) - p0;
    for (int i = 0; i < WIDTH; i++) {
      // Column 0 is the lowest point's position and column WIDTH-1 the highest's; on a log scale
      // the position is turned back into a value with 10^p.
      double p = p0 + range * i / (WIDTH - 1);
      // In box mode i*n/WIDTH splits the width into n equal boxes, and the index stays below n
      // because i < WIDTH.
      g.setColor(spread ? getColor(logScale ? Math.pow(10, p) : p) : getColorScalePoint(i * n / WIDTH).getColor());
      g.drawLine(x + i, y, x + i, y + HEIGHT);
    }
    g.setColor(Color.black);
    g.drawRect(x, y, WIDTH, HEIGHT);
    FontMetrics metrics = g.getFontMetrics();
    for (int k = 0; k < n; k++) {
      ColorScalePoint point = getColorScalePoint(k);
      int px = spread ? x + (int)((position(point.getValue()) - p0) / range * (WIDTH - 1))
                      : x + (2 * k + 1) * WIDTH / (2 * n);
      // The label is centred on px and drawn tickLabelOffSet pixels above the bar.
      g.drawString(point.getLabel(), px - metrics.stringWidth(point.getLabel()) / 2, y - displayParams.tickLabelOffSet);
    }
  }

  /** Equal when title, flags and points are equal */
  public boolean equals(Object o) {
    if (!(o instanceof ColorScale)) return false;
    ColorScale s = (ColorScale)o;
    return Objects.equals(title, s.title) && logScale == s.logScale && gradientPaint == s.gradientPaint
        && points.equals(s.points);
  }

  public int hashCode() {
    // This is consistent with equals, since equal scales have equal point lists.
    return points.hashCode();
  }
}
