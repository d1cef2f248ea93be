package guiUtilities;

import javax.swing.ImageIcon;

/**
 * A test image from the database: its icon, caption, file name, image type and test number.
 */
public class Photo {
    public String name;
    public String testno;
    public String headerTitle;
    public String caption;
    private ImageIcon icon;

    public Photo(ImageIcon icon, String title, String file, String base, String testNo) {
        this.icon = icon;
        this.caption = title;
        this.name = file;
        this.headerTitle = base;
        this.testno = testNo;
    }

    /** The image, or null when its data could not be decoded. */
    public ImageIcon getIcon() {
        // An image that failed to load reports a width of -1, so a non-positive width is treated
        // like having no icon.
        if (icon == null || icon.getIconWidth() <= 0) return null;
        return icon;
    }
}
