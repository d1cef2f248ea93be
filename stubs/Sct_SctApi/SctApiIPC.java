package Sct_SctApi;

/** Stand-in for the controller of the readout crates: hands out the crates of the configuration file. */
public class SctApiIPC {
    public CrateIPC getCrateLegacy(int partition, int crate) {
        return new CrateIPC(partition, crate);
    }
}
