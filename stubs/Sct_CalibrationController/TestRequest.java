package Sct_CalibrationController;

/** Stand-in for a calibration controller request (test, scan or sequence), known by its name. */
public class TestRequest {
    private final String name;
    private final boolean bocSetup;

    TestRequest(String name, boolean bocSetup) {
        this.name = name;
        this.bocSetup = bocSetup;
    }

    /** True for the requests that set up the BOC (back-of-crate card) receivers and transmitters. */
    public boolean isBocSetup() {
        return bocSetup;
    }

    public String toString() {
        return name;
    }
}
