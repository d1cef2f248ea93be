package ZenveRio;

/**
 * One IV test of a module: leakage currents at 150, 350 and (if measured) 500 V, and its plot link.
 */
public class ModuleIV {

    private String date, temperature, location;
    /**
     * i500 stays 0 until add500VData is called, so 0 stands for "not measured" and cannot be told
     * apart from a measured zero current.
     */
    private double i150, i350, i500 = 0.;
    private String link = null;

    public ModuleIV(String serialNo, String date, String result, String temperature,
                    String location, String testNo, double i150, double i350) {
        this.date = date;
        this.temperature = temperature;
        this.location = location;
        this.i150 = i150;
        this.i350 = i350;
    }

    /**
     * A later call replaces the earlier value.
     */
    public void add500VData(double i500) { this.i500 = i500; }
    public void addLink(String url) { link = url; }

    public String getTemperature() { return temperature; }
    public String getLocation() { return location; }
    public String getDate() { return date; }
    public double geti150() { return i150; }
    public double geti350() { return i350; }
    /** 0 when there is no 500 V measurement. */
    public double geti500() { return i500; }
    /** The plot's URL, or null. */
    public String getLink() { return link; }
}
