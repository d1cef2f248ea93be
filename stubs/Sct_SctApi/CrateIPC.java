package Sct_SctApi;

import sctConf.ConfigurationException;
import sctConf.PartitionConfiguration;

/** Stand-in for one readout crate: ROD slots come from the configuration file (rod slot="..."). */
public class CrateIPC {
    private final int partition, crate;

    CrateIPC(int partition, int crate) {
        this.partition = partition;
        this.crate = crate;
    }

    public int getRodSlot(int rodId) throws ConfigurationException {
        PartitionConfiguration conf = PartitionConfiguration.current();
        if (conf == null) throw new ConfigurationException("no configuration file");
        return conf.getRodSlot(partition, crate, rodId);
    }
}
