package sctConf;

import org.omg.CORBA.IntHolder;

/**
 * Stand-in for the configuration service's interface (see PartitionConfiguration, which answers
 * it from the partition XML file). A module is known by its serial number, or by its MUR and its
 * number in that MUR as translateFromSN gives them.
 */
public interface Configuration {
    int[] listPartitions() throws ConfigurationException;

    int[] listCratesInPartition(int partition) throws ConfigurationException;

    int[] listRodsInCrate(int partition, int crate) throws ConfigurationException;

    int[] listMURSInRod(int partition, int crate, int rod) throws ConfigurationException;

    String[] listModulesInMUR(int partition, int mur) throws ConfigurationException;

    void translateFromSN(String sn, IntHolder mur, IntHolder number) throws ConfigurationException;

    void translateToROD(int mur, int number, IntHolder partition, IntHolder crate, IntHolder rod,
        IntHolder channel) throws ConfigurationException;

    void translateToBarrel(int mur, int number, IntHolder barrel, IntHolder row, IntHolder position)
        throws ConfigurationException;

    void translateToEndcap(int mur, int number, IntHolder disk, IntHolder quadrant, IntHolder position)
        throws ConfigurationException;

    void translateToPowerSupply(int mur, int number, IntHolder partition, IntHolder crate, IntHolder channel)
        throws ConfigurationException;

    short getModuleGroup(String sn) throws ConfigurationException;

    void setModuleGroup(String sn, short group) throws ConfigurationException;
}
