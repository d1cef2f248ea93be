package DisplayGUI;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class ColorScaleTest {

  @Test
  public void stepScaleGivesTheColourAndLabelOfThePointAtOrBelow() {
    // built as ColorScaleManager builds "Comparison with SCTDAQ Reference", points added out of order
    ColorScale scale = new ColorScale(2, Color.red, "Poor");
    scale.add(-1, Color.white, "No Data");
    scale.add(1, Color.green, "Good");
    assertEquals(Color.white, scale.getColor(-5));
    assertEquals("No Data", scale.getLabel(0.5));
    assertEquals(Color.green, scale.getColor(1));
    assertEquals("Good", scale.getLabel(1.9));
    assertEquals(Color.red, scale.getColor(7));
    // an edited point moves to its place by value
    scale.setColorScalePoint(0, new ColorScalePoint(3, Color.black, "Worse"));
    assertEquals("Poor", scale.getLabel(2.5));
    assertEquals("Worse", scale.getLabel(3));
  }

  @Test
  public void gradientScaleInterpolatesLinearlyOrOnLogValues() {
    ColorScale scale = new ColorScale(0, Color.black, "0", 100, new Color(200, 100, 0), "100");
    assertEquals(new Color(50, 25, 0), scale.getColor(25));
    assertEquals("25.0", scale.getLabel(25));
    assertEquals(Color.black, scale.getColor(-3));
    assertEquals(new Color(200, 100, 0), scale.getColor(300));
    ColorScale log = new ColorScale(0.0000001, Color.black, "1E-7", 0.0001, new Color(0, 0, 150), "1E-4");
    log.setLogScale(true);
    assertEquals(new Color(0, 0, 50), log.getColor(0.000001));
    // without gradient paint the lower point's colour applies
    log.setGradientPaint(false);
    assertEquals(Color.black, log.getColor(0.000001));
  }
}
