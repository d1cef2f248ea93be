package Sct_CalibrationController;

/** Stand-in for the calibration controller's libraries of tests, scans and sequences. */
public class TestLibrary {
    private static final String[] names = {"QuickNMask", "FivePointGain", "QuickTrimRange", "SynchTriggerNoise",
        "DoubleTriggerNoise", "PreTriggerNoise", "TimClockDelay", "StrobeDelay", "ThreePointGain", "TrimRange",
        "ResponseCurve", "NoiseOccupancy", "TimeWalk", "NMask", "Pipeline", "FullBypassBarrel", "FullBypassEndcap",
        "RxThresholdBasedOnConfigRegister", "RxDelay", "TxCurrent", "MarkSpaceRatio"};

    public String[] getTestNames() {
        return (String[]) names.clone();
    }

    /** The request for the named test, or null when the library has none of that name. */
    public TestRequest getTestRequestByName(String name) {
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name)) return new TestRequest(name, i >= 17);
        return null;
    }

    public TestRequest rawScan(int triggers, boolean flag) {
        return new TestRequest("RawScan(" + triggers + "," + flag + ")", true);
    }

    public TestRequest characterizationSequence() {
        return new TestRequest("Characterization", false);
    }
}
