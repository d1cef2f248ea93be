package Sct_SctApi;

import sctConf.ConfigurationException;
import sctConf.PartitionConfiguration;

/** Stand-in for the controller of the readout crates: hands out the crates of the configuration file. */
public class SctApiIPC {
    public CrateIPC getCrateLegacy(int partition, int crate) {
        return new CrateIPC(partition, crate);
    }

    /** A module's BOC setting as the configuration file gives it: only the RX threshold (stream 0) is held there. */
    public int getBOCSetting(String serialNo, String setting) throws ConfigurationException {
        System.out.println("SctApi stand-in: BOC setting '" + setting + "' of " + serialNo);
        PartitionConfiguration conf = PartitionConfiguration.current();
        String value = conf == null || !setting.equals("RX Threshold") ? null : conf.getStreamThreshold(serialNo, 0);
        if (value == null) throw new ConfigurationException("no " + setting + " for " + serialNo + " in the configuration file");
        return Integer.decode(value).intValue();
    }

    /** Probe of a ROD's 48 links, one answer per channel: with no module to read, every channel answers '0'. */
    public String probe(int partition, int crate, int rod) {
        System.out.println("SctApi stand-in: probe of partition " + partition + " crate " + crate + " ROD " + rod);
        return "000000000000000000000000000000000000000000000000";
    }
}
