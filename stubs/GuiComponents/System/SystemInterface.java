package GuiComponents.System;

import AnalysisServiceI.AnalysisServiceInterface;
import ArchivingServiceI.ArchivingServiceInterface;
import SctTestApi.HighLevelApi;
import Sct_CalibrationController.CalibrationController;
import Sct_SctApi.SctApiIPC;
import sctConf.Configuration;
import sctConf.PartitionConfiguration;

/** Stand-in for the system's directory of servers: hands out the stand-ins in stubs/. */
public class SystemInterface {
    private static final SystemInterface instance = new SystemInterface();
    private final CalibrationController calibrationController = new CalibrationController();
    private final HighLevelApi highLevelApi = new HighLevelApi(calibrationController);
    private final SctApiIPC sctApi = new SctApiIPC();
    private final ArchivingServiceInterface archivingService = new ArchivingServiceInterface();
    private final AnalysisServiceInterface analysisService = new AnalysisServiceInterface();

    public static SystemInterface getInstance() {
        return instance;
    }

    /** The partition file named by SCTDAQ_ROD_CONFIGURATION_PATH; null when unset or not found. */
    public Configuration getConfigurationService() {
        return PartitionConfiguration.current();
    }

    public SctApiIPC getSctApi() {
        return sctApi;
    }

    public ArchivingServiceInterface getArchivingService() {
        return archivingService;
    }

    public AnalysisServiceInterface getAnalysisService() {
        return analysisService;
    }

    public HighLevelApi getTestHighLevelApi() {
        return highLevelApi;
    }

    /** Null, as when the controller cannot be reached, while Sct.CalibrationController.Unavailable is true. */
    public CalibrationController getCalibrationController() {
        return Boolean.getBoolean("Sct.CalibrationController.Unavailable") ? null : calibrationController;
    }
}
