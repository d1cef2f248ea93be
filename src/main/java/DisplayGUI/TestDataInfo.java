package DisplayGUI;

/**
 * Test and parameter tables of the display. Every string that names a colour scale equals a title
 * of ColorScaleManager's default scales. Tests are indexed by the SCTDAQ test code 0..11, the
 * numbering of ZenveRio.SCTDBInfo.
 */
public interface TestDataInfo {

    /** Configuration display parameters (display type 1); index 0 is the module group. */
    String[] configParams = {"Module Group", "Mark/Space", "TX Coarse Delay", "TX Fine Delay",
                             "TX Current", "RX Threshold", "RX Delay"};

    /** DCS parameters, indexed as SummaryReader.DCSInfo.get: VDET, IDET, T0, T1, VCC, ICC, VDD,
     *  IDD, then the computed T0-T1 difference, the module power and the stored IPIN. */
    String[] dcsOptions = {"Sensor HV(Volts)", "Sensor Current(uA)", "Hybrid T0(degC)",
                           "Hybrid T1(degC)", "Chip VCC (Volts)", "Chip ICC (mA)",
                           "Chip VDD (Volts)", "Chip IDD (mA)", "TDiff (degC)",
                           "Module Power (W)", "Chip IPIN"};

    /** SCTDAQ test names as shown in menus and tables, by test code. */
    String[] testMenuNames = {"Power Test", "Hard Reset", "Full Bypass", "Pipeline",
                              "Strobe Delay", "3 Point Gain", "Trim Range", "Response Curve",
                              "Noise Occupancy", "Time Walk", "Long Term Test", "IV Scan"};

    /**
     * True exactly for codes 2..9, the tests with per-chip columns in
     * SCTDBInfo.DBChipParameterNames. Power test, hard reset, long term test and IV scan are
     * false. Keep the twelve entries in test code order, as in every table of this interface.
     */
    boolean[] testIsSCTDAQ = {false, false, true, true, true, true, true, true, true, true,
                              false, false};

    /**
     * Every code is defined. A new test code needs an entry here and in testMenuNames,
     * testIsSCTDAQ, testParameters and canBeZero, because all of them are read by the same index;
     * a shorter table throws ArrayIndexOutOfBoundsException for that code.
     */
    boolean[] testIsDefined = {true, true, true, true, true, true, true, true, true, true,
                               true, true};

    /** Parameters by test code: 0 result status, 1 defect count, 2 bad channels, 3 the DCS
     *  parameter (chosen from dcsOptions), then one per data column of the test's DataBlock
     *  (column c is parameter c+4), in the order of SCTDBInfo.DBChipParameterNames. */
    String[][] testParameters = {
        {"Result Status", "Defect Count", "#Bad Chans", "DCS"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Token", "RToken",
         "Token Comment", "RToken Comment"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Defective pipelines"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Strobe Delay"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS", "VT50(mV)", "VT50(mV) RMS",
         "Gain (mV/fC)", "Gain RMS", "Offset (mV)", "Offset RMS", "Output Noise (mV)",
         "Input Noise (enc)", "Noise RMS (enc)"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Trim Range", "Target",
         "N(untrimmed)", "Step size (mV)", "Step Size RMS"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS", "VT50(mV)", "VT50(mV) RMS",
         "Gain (mV/fC)", "Gain RMS", "Offset (mV)", "Offset RMS", "Output Noise (mV)",
         "Input Noise (enc)", "Noise RMS (enc)"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Input Noise (enc)",
         "Occupancy", "RMS Occupancy"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS", "TimeWalk(ns)", "TCal"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS"},
        {"Result Status", "Defect Count", "#Bad Chans", "DCS"}};

    /** Whether a zero is a real value, by test code and DataBlock column + 3 (indices 0..2 stand
     *  for status, defects and bad channels). */
    boolean[][] canBeZero = {
        {true, true, true},
        {true, true, true},
        {true, true, true, true, true, true, true},
        {true, true, true, true},
        {true, true, true, false},
        {true, true, true, false, false, false, false, true, false, false, false, false,
         true, true, true, true},
        {true, true, true, true, false, true, false, false},
        {true, true, true, false, false, false, false, true, false, false, false, false,
         true, true, true, true},
        {true, true, true, false, true, true},
        {true, true, true, false, false},
        {true, true, true},
        {true, true, true}};

    /** Chip labels: chips 0..5 on the left side of the module, 6..11 on the right. */
    String[] chips = {"L0", "L1", "L2", "L3", "L4", "L5", "R0", "R1", "R2", "R3", "R4", "R5"};
}
