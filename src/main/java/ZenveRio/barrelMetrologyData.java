package ZenveRio;

/**
 * Barrel module survey: columns of SCT_TSTBMSURVEYXY and SCT_TSTBMSURVEYZ with their conversions,
 * nominal values and the GOOD, PASS, PASS2 and SPARE cuts (lengths in mm).
 */
public interface barrelMetrologyData {

    /** XY columns; 7 and 12 are the two cooling block positions, the last two the error
     *  component and theta (not graded). SB events have only the first 13. */
    String[] xyMetrologyParameters = {"SB_X_TOP", "SB_Y_TOP", "SB_X_BOT", "SB_Y_BOT", "SEP_TOP",
        "SEP_BOT", "MID_X", "SB_T_COOL", "HYB_X", "HYB_Y", "HYB_ANGLE", "MID_Y", "SB_B_COOL",
        "ERR_COMP", "THETA"};

    /** Stored values are in microns. */
    double[] XYConversions = {0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001,
        0.001, 0.001, 0.001, 0.001};

    /**
     * Added to the converted value before grading. Only SEP_TOP and SEP_BOT, the two indices 4 and
     * 5, are non-zero.
     */
    double[] XYOffsets = {0., 0., 0., 0., 0.017, 0.017, 0., 0., 0., 0., 0., 0., 0.};

    /**
     * Rows are the GOOD, PASS, PASS2 and SPARE cuts in mm, each looser than the one above. Columns
     * follow xyMetrologyParameters; the last two columns are not graded.
     */
    double[][] XYTolerances = {
        {0.005, 0.005, 0.005, 0.005, 0.005, 0.005, 0.005, 0.02, 0.05, 0.05, 0.1, 0.005, 0.02},
        {0.008, 0.008, 0.008, 0.008, 0.008, 0.008, 0.008, 0.03, 0.1, 0.1, 0.2, 0.008, 0.03},
        {0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.05, 0.15, 0.15, 0.3, 0.01, 0.05},
        {0.02, 0.02, 0.02, 0.02, 0.02, 0.02, 0.02, 0.1, 0.2, 0.2, 0.5, 0.02, 0.1}};

    /** Decimals a deviation is cut to before grading. */
    int[] XYTolerances_rd = {3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 1, 3, 2};

    /** Z parameters as shown; the last two are the error component and theta. */
    String[] zMetrologyParameters = {"Height hybrid end", "Height far end", "Height centre",
        "Sensor flatness top", "Sensor flatness bottom", "Washer height top",
        "Washer height bottom", "Hybrid height", "Pitch adapter height", "Connector height",
        "Glue thickness", "Cooling block height", "Bow top", "Bow bottom", "Error component",
        "Theta"};

    /** Columns of SCT_TSTBMSURVEYZ, index for index with zMetrologyParameters. */
    String[] zBarrelDBParameters = {"Z_HYB_END", "Z_FAR_END", "Z_CENTRE", "FLAT_TOP",
        "FLAT_BOT", "WASHER_TOP", "WASHER_BOT", "Z_HYBRID", "Z_PA", "Z_CONN", "GLUE", "Z_COOL",
        "BOW_TOP", "BOW_BOT", "ERR_COMP", "THETA"};

    /** 0 a ">=" cut, 1 a "<=" cut, 2 "+/-" around ZDesignValues, 3 qualitative (no cut). */
    int[] ZToleranceType = {2, 2, 2, 1, 1, 2, 2, 1, 1, 3, 0, 2, 1, 1};

    /**
     * Rows are GOOD, PASS, PASS2 and SPARE. For ">=" cuts such as glue thickness the limit falls
     * from 0.05 to 0.01 as the grade loosens. Connector height is qualitative, so its 0 is never
     * used as a cut.
     */
    double[][] ZTolerances = {
        {0.05, 0.05, 0.05, 0.03, 0.03, 0.05, 0.05, 2.0, 1.5, 0., 0.05, 0.05, 0.03, 0.03},
        {0.1, 0.1, 0.1, 0.05, 0.05, 0.1, 0.1, 2.2, 1.7, 0., 0.03, 0.1, 0.05, 0.05},
        {0.15, 0.15, 0.15, 0.08, 0.08, 0.15, 0.15, 2.5, 2.0, 0., 0.02, 0.15, 0.08, 0.08},
        {0.2, 0.2, 0.2, 0.1, 0.1, 0.2, 0.2, 3.0, 2.5, 0., 0.01, 0.2, 0.1, 0.1}};

    /**
     * Like XYTolerances_rd; e.g. hybrid height is cut to 1 decimal before it is compared with 2.0.
     */
    int[] ZTolerances_rd = {2, 2, 2, 3, 3, 2, 2, 1, 1, 0, 2, 2, 3, 3};

    /**
     * Used only by the "+/-" cuts; e.g. height at the hybrid end is GOOD from 1.10 to 1.20 mm.
     */
    double[] ZDesignValues = {1.15, 1.15, 1.15, 0., 0., 0.85, 0.85, 0., 0., 0., 0., 1.75, 0., 0.};

    /**
     * 14 entries, index for index with ZToleranceType; error component and theta have none.
     */
    boolean[] is_SB_ZTolerance = {true, true, true, true, true, true, true, false, false, false,
        false, true, true, true};

    /** Grades: the tightest cut met (0..3), 4 outside every cut. */
    String[] categories = {"GOOD", "PASS", "PASS2", "SPARE", "FAIL"};
}
