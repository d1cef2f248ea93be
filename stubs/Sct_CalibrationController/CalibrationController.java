package Sct_CalibrationController;

import sctConf.PartitionConfiguration;

/**
 * Stand-in for the calibration controller, the server that runs tests, scans and sequences on
 * the readout crates. It only takes each request and reports it, with the RODs (crate, slot) and
 * modules of the configuration file it would address, on stdout and in getStatus(); it makes no
 * measurement. The other stand-ins report through it as well.
 */
public class CalibrationController {
    private final TestLibrary library = new TestLibrary();
    private String status = "Idle";

    public TestLibrary getTestLibrary() {
        return library;
    }

    public TestLibrary getScanLibrary() {
        return library;
    }

    public TestLibrary getSequenceLibrary() {
        return library;
    }

    public void doTest(TestRequest request) {
        report("test " + request + " requested", request.isBocSetup());
    }

    public void doScan(TestRequest request) {
        report("scan " + request + " requested", request.isBocSetup());
    }

    public void doSequence(TestRequest request) {
        report("sequence " + request + " requested", false);
    }

    /** What the stand-in was last asked to do. */
    public synchronized String getStatus() {
        return status;
    }

    /** Reports a request on stdout and in the status, with the RODs and modules of the
     *  configuration file (and their BOC receiver thresholds when bocSettings is set). */
    public synchronized void report(String request, boolean bocSettings) {
        StringBuffer text = new StringBuffer(request);
        PartitionConfiguration conf = PartitionConfiguration.current();
        try {
            if (conf == null) text.append("; no configuration file (SCTDAQ_ROD_CONFIGURATION_PATH)");
            int[] partitions = conf == null ? new int[0] : conf.listPartitions();
            for (int p = 0; p < partitions.length; p++) {
                int[] crates = conf.listCratesInPartition(partitions[p]);
                for (int c = 0; c < crates.length; c++) {
                    int[] rods = conf.listRodsInCrate(partitions[p], crates[c]);
                    for (int r = 0; r < rods.length; r++) {
                        int[] murs = conf.listMURSInRod(partitions[p], crates[c], rods[r]);
                        int modules = 0;
                        StringBuffer boc = new StringBuffer();
                        for (int m = 0; m < murs.length; m++) {
                            String[] sns = conf.listModulesInMUR(partitions[p], murs[m]);
                            modules += sns.length;
                            for (int s = 0; bocSettings && s < sns.length; s++)
                                boc.append(" ").append(sns[s]).append(" Rx ").append(conf.getStreamThreshold(sns[s], 0))
                                    .append("/").append(conf.getStreamThreshold(sns[s], 1));
                        }
                        text.append("; crate ").append(crates[c]).append(" slot ")
                            .append(conf.getRodSlot(partitions[p], crates[c], rods[r])).append(" ROD ").append(rods[r])
                            .append(": ").append(modules).append(" modules").append(boc);
                    }
                }
            }
        } catch (Exception e) {
            text.append("; configuration error: ").append(e.getMessage());
        }
        status = text.toString();
        System.out.println("CalibrationController stand-in: " + status + " (no measurement made)");
    }
}
