package ZenveRio;

import java.util.HashSet;
import java.util.Set;

/**
 * One SCTDAQ characterisation of a module (a location, a date and a temperature): its defect
 * counts and the tests that failed.
 */
public class SCTDAQCharacterisation {

    private String location, date;
    private double setpoint, deltaT;
    /** 0 all defects, 1 largest contiguous range, 2 non-trim defects, 3 largest non-trim range. */
    private int[] defects = new int[4];
    /**
     * A Set, so a test that fails twice is listed once.
     */
    private Set failedTests = new HashSet();

    public SCTDAQCharacterisation(String location, String date, double setpoint,
                                  double deltaT) {
        this.location = location;
        this.date = date;
        this.setpoint = setpoint;
        this.deltaT = deltaT;
    }

    public String getLocation() { return location; }
    public String getDate() { return date; }
    /** The setpoint (T0): above 10 degrees a warm characterisation. */
    public double getTemperature() { return setpoint; }
    /** The temperature difference the caller computed (T0 - T1, 0 when T1 is invalid). */
    public double getDeltaT() { return deltaT; }

    /**
     * A later count for the same index replaces the earlier one.
     */
    public void setDefects(int index, int count) { defects[index] = count; }
    public int nDefects(int index) { return defects[index]; }

    public void addFailedTest(String testName) { failedTests.add(testName); }
    public Set getFailedTests() { return failedTests; }
}
