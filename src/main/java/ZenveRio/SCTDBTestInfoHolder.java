package ZenveRio;

/**
 * What the database says of one test, in numbered slots: 0 serial number, 2 location,
 * 3 T0, 4 date, 5 test number, 6 item type, 7 test name.
 */
public class SCTDBTestInfoHolder {

    /**
     * Slots 0..7; slot 1 is not assigned a meaning. An index outside 0..7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] info = new String[8];

    public void put(int index, String value) {
        info[index] = value;
    }

    public String get(int index) {
        return info[index];
    }

    /** True when the test was found: its number and the serial number it belongs to are known. */
    public boolean isValid() {
        // Only slots 0 and 5 are checked; the other slots may still be null.
        return info[0] != null && info[5] != null;
    }
}
