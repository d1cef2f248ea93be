package SctTestApi;

import Sct_CalibrationController.CalibrationController;
import sctConf.PartitionConfiguration;

/**
 * Stand-in for the high-level test interface of the readout system. Each call is only reported
 * (stdout and the calibration controller stand-in's status); no measurement is made. Without a
 * configuration file there are no modules to test, and the call throws NoDataException.
 */
public class HighLevelApi {
    private final CalibrationController controller;

    public HighLevelApi(CalibrationController controller) {
        this.controller = controller;
    }

    private void request(String test) throws NoDataException {
        if (PartitionConfiguration.current() == null) throw new NoDataException("no modules configured for " + test);
        controller.report("high-level test " + test + " requested", false);
    }

    public void noiseOccupancy() throws NoDataException {
        request("NoiseOccupancy");
    }

    public void responseCurve() throws NoDataException {
        request("ResponseCurve");
    }

    public void trim() throws NoDataException {
        request("Trim");
    }

    public void threePointGain() throws NoDataException {
        request("ThreePointGain");
    }

    public void timeWalk() throws NoDataException {
        request("TimeWalk");
    }

    public void strobeDelay() throws NoDataException {
        request("StrobeDelay");
    }

    public void fullBypass() throws NoDataException {
        request("FullBypass");
    }

    public void pipeline() throws NoDataException {
        request("Pipeline");
    }
}
