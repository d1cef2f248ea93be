/*
 * Shared fonts, colors and layout sizes for the display classes. Interface fields are implicitly
 * public static final, so TestsMenu and gui use them unqualified by implementing this interface.
 */
package DisplayGUI;

import java.awt.Color;
import java.awt.Font;

public interface displayParams {
    Font displayTextFont = new Font("Arial", Font.PLAIN, 12);
    Font displayBoldFont = new Font("Arial", Font.BOLD, 12);
    Color displayTextColor = Color.blue;
    Font displayTitleFont  = new Font("Arial", Font.BOLD, 16);

    Color darkBlueColor    = new Color(51, 0, 153);
    Color darkGreenColor   = new Color(0, 102, 0);
    /**
     * TestsMenu sets this white as the background of each of its menus.
     */
    Color backgroundColor  = new Color(255, 255, 255);

    Color menuColor        = new Color(51, 0, 153);

    Font  displayScaleFont = new Font("Arial", Font.PLAIN, 10);
    Font  displayCCFont    = new Font("Arial", Font.PLAIN, 10);
    Font  displayCCBoldFont= new Font("Arial", Font.BOLD, 10);
    /**
     * TestsMenu applies this font to every menu and menu item it builds.
     */
    Font  menuFont         = new Font("Arial", Font.PLAIN, 10);
    Font  tableFont        = new Font("Arial", Font.PLAIN, 10);
    int   yOffSet          = 45;
    int   boxWidth         = 35;
    int   boxHeight        = 12;

    int   rcBoxWidth       = 24;
    int   rcBoxGap         = 3;
    int   rcYOffSet        = 45;
    int   rcXOffSet        = 4;

    int   tickHeight       = 5;
    int   tickLabelOffSet  = 2;

	 int   colorBoxWidth    = 250;
	 int   colorBoxHeight   = 10;
}
