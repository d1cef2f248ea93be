package DisplayGUI;

import java.awt.Polygon;

/**
 * One configured module as the display shows it: where it sits in its SCT view (barrel row and
 * position -6..-1/1..6, or endcap quadrant and position 0..32), its group, its MUR (the moduleId
 * given by the configuration), its outline in each view category, its mapping information, and
 * the value that the current mode displays for it (NaN until a mode sets one).
 */
public class ModuleCell {
    /**
     * The serial number is the key ConfigurationInterface looks cells up by.
     */
    private final String serialNo;
    private final int row, position, moduleId;
    private int moduleGroup;
    private SNInfo snInfo;
    /**
     * One outline slot per view category, null until addPolygon fills it.
     */
    private final Polygon[] polygons = new Polygon[ConfigurationInterface.VIEW_CATEGORIES];
    /**
     * NaN means no value; setData(Double.NaN) clears a value left by an earlier mode.
     */
    private double data = Double.NaN;

    public ModuleCell(String serialNo, int view, int row, int position, int moduleId, int moduleGroup) {
        this.serialNo = serialNo;
        this.row = row;
        this.position = position;
        this.moduleId = moduleId;
        this.moduleGroup = moduleGroup;
    }

    public SNInfo getSNInfo() {
        return snInfo;
    }

    public void addSNInfo(SNInfo info) {
        snInfo = info;
    }

    /** Keeps a copy of the outline: the caller re-fills its arrays for the next module. */
    public void addPolygon(int viewCategory, int[] xPoints, int[] yPoints, int nPoints) {
        polygons[viewCategory] = new Polygon(xPoints, yPoints, nPoints);
    }

    public Polygon getPolygon(int viewCategory) {
        return polygons[viewCategory];
    }

    public int getRow() {
        return row;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Gives the same value as getPosition.
     */
    public int getModulePosition() {
        return position;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public int getModuleGroup() {
        return moduleGroup;
    }

    public void setModuleGroup(int moduleGroup) {
        this.moduleGroup = moduleGroup;
    }

    public double getData() {
        return data;
    }

    public void setData(double data) {
        this.data = data;
    }

    /**
     * For an endcap module the row holds the quadrant and the position the endcap position, so
     * these return them as text.
     */
    public String getQuadrant() {
        return Integer.toString(row);
    }

    public String getEndCapPosition() {
        return Integer.toString(position);
    }

    public int getMUR() {
        return moduleId;
    }
}
