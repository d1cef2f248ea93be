package ZenveRio;

import DisplayGUI.TestDataInfo;

/**
 * Names in the production database. SCTDAQ tests are indexed by test code 0..11, the numbering of
 * DisplayGUI.TestDataInfo: 2 FullBypass, 3 Pipeline, 4 StrobeDelay, 5 3PtGain, 6 TrimRange,
 * 7 NPtGain (response curve), 8 NoiseOccupancy, 9 TimeWalk; 0, 1, 10 and 11 have no per-chip data.
 */
public interface SCTDBInfo {

    /** Per-chip column prefixes: the 2-character chip label (TestDataInfo.chips) and "_". */
    String[] chipDBnames = {"L0_", "L1_", "L2_", "L3_", "L4_", "L5_",
                            "R0_", "R1_", "R2_", "R3_", "R4_", "R5_"};

    /** tests.test_name of each test code. */
    String[] sctdaqDBTestNames = {"HybPower", "HybReset", "HybFullBypass", "HybPipeline",
                                  "HybDelay", "Hyb3PGain", "HybTrim", "HybRC", "HybNoise",
                                  "HybTWalk", "HybLongTerm", "DetModIV"};

    /** Display names, the same as the display's test names. */
    String[] sctdaqNormalTestNames = TestDataInfo.testMenuNames;

    /** Result table of each test code. */
    String[] sctdaqDBTableNames = {"SCT_TSTHYBPOWER", "SCT_TSTHYBRESET", "SCT_TSTHYBBYPASS",
                                   "SCT_TSTHYBPIPE", "SCT_TSTHYBDELAY", "SCT_TSTHYBRC",
                                   "SCT_TSTHYBTRIM", "SCT_TSTHYBRC", "SCT_TSTHYBNOISE",
                                   "SCT_TSTHYBTW", "SCT_TSTHYBLONGTERM", "TSTDETIVS"};

    /** Per-chip column suffixes of each test code; response curve fits are [7][9..12]:
     *  function type, p0, p1, p2. */
    String[][] DBChipParameterNames = {
        {},
        {},
        {"TOKEN", "RTOKEN", "TOKEN_CMNT", "RTOKEN_CMNT"},
        {"BADPIPE"},
        {"DELAY"},
        {"RC_MN_VT50", "RC_RMS_VT50", "RC_MN_GAIN", "RC_RMS_GAIN", "RC_MN_OFFS", "RC_RMS_OFFS",
         "RC_MN_ONSE", "RC_MN_ENC", "RC_RMS_ENC", "RC_FUNC", "RC_P0", "RC_P1", "RC_P2"},
        {"TR_RANGE", "TR_TARGET", "TR_NTRIM", "TR_STEP", "TR_STEP_RMS"},
        {"RC_MN_VT50", "RC_RMS_VT50", "RC_MN_GAIN", "RC_RMS_GAIN", "RC_MN_OFFS", "RC_RMS_OFFS",
         "RC_MN_ONSE", "RC_MN_ENC", "RC_RMS_ENC", "RC_FUNC", "RC_P0", "RC_P1", "RC_P2"},
        {"NO_NSE", "NO_MN_OCC", "NO_RMS_OCC"},
        {"TW", "TCAL"},
        {},
        {}};

    /** Row labels of the test reports, index for index with DBChipParameterNames. */
    String[][] fullTestParameterNames = {
        {},
        {},
        {"Token", "RToken", "Token Comment", "RToken Comment"},
        {"Defective pipelines"},
        {"Strobe Delay"},
        {"VT50(mV)", "VT50(mV) RMS", "Gain (mV/fC)", "Gain RMS", "Offset (mV)", "Offset RMS",
         "Output Noise (mV)", "Input Noise (enc)", "Noise RMS (enc)", "Fit function", "p0", "p1", "p2"},
        {"Trim Range", "Target", "N(untrimmed)", "Step size (mV)", "Step Size RMS"},
        {"VT50(mV)", "VT50(mV) RMS", "Gain (mV/fC)", "Gain RMS", "Offset (mV)", "Offset RMS",
         "Output Noise (mV)", "Input Noise (enc)", "Noise RMS (enc)", "Fit function", "p0", "p1", "p2"},
        {"Input Noise (enc)", "Occupancy", "RMS Occupancy"},
        {"TimeWalk(ns)", "TCal"},
        {},
        {}};

    /** Parts of a barrel module: 0 module, 1 hybrid, 2 heat sink, 3 sensor baseboard, 4 elevator. */
    String[] moduleParts = {"Module", "Hybrid", "Heat Sink", "Sensor Baseboard", "Elevator"};

    /** Data sheet test names (tests.test_name) of the module parts, index for index. */
    String[] dataSheetTestDBNames = {"bmMOD_RData", "bmHYB_RData", "bmHS_RData", "bmSB_RData",
                                     "bmELV_RData"};

    /**
     * The same array object, so data sheet display names equal the database names.
     */
    String[] dataSheetTestNames = dataSheetTestDBNames;
}
