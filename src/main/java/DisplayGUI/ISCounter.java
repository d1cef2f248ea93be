package DisplayGUI;

import java.io.File;

/**
 * Counts the SctData:: objects that the information service keeps as files in the scratch
 * directory (system property Sct.Scratch.Dir), so that archived data are retrieved only once.
 */
public class ISCounter {

    /**
     * True when the scratch directory already holds an object of the dataset that the display
     * parameter needs (1 fitted scans, 2 test results, else raw scans) for the run and scans
     * that runScanRegex matches.
     */
    public boolean archivedObjectsRetrievedOk(int parameter, String runScanRegex) {
        // The parts are joined with no separator, so runScanRegex must supply its own leading
        // characters.
        return countObjects(".*" + dataset(parameter) + runScanRegex) > 0;
    }

    /** Number of objects of the parameter's dataset that module serialNo holds for the run and
     *  scans that runScanRegex matches: the value the Data Manager mode shows for the module. */
    public int countModuleObjects(int parameter, String runScanRegex, String serialNo) {
        // The serial number is used as a regex, so a '.' in it matches any character.
        return countObjects(".*" + dataset(parameter) + runScanRegex + serialNo);
    }

    private static String dataset(int parameter) {
        switch (parameter) {
            case 1: return "SctData::FitScanResult";
            // Matches any SctData:: class whose name ends in TestResult.
            case 2: return "SctData::\\w*TestResult";
            default: return "SctData::RawScanResult";
        }
    }

    /** Number of objects in the scratch directory whose file name matches regex. */
    private int countObjects(String regex) {
        String dirname = System.getProperty("Sct.Scratch.Dir");
        // No scratch directory means 0, so nothing counts as retrieved.
        if (dirname == null) return 0;
        File[] files = new File(dirname).listFiles(new isFileFilter(regex));
        // listFiles gives null when the directory is missing or unreadable.
        return files == null ? 0 : files.length;
    }
}
