package ZenveRio;

/**
 * Endcap module survey: columns of TSTMODXY and TSTMODZ with their descriptions.
 */
public interface endcapMetrologyData {

    /**
     * Entry i here pairs with entry i of xyEndCapDescriptions, so add, remove or reorder entries
     * in both arrays together.
     */
    String[] xyEndCapMetrologyParameters = {"MAIN_MIDX", "MAIN_MIDY", "FAR_MIDX", "FAR_MIDY",
        "SEP", "HYB_X", "HYB_Y", "A1", "A2"};

    String[] xyEndCapDescriptions = {"Main hole X", "Main hole Y", "Far hole X", "Far hole Y",
        "Hole separation", "Hybrid X", "Hybrid Y", "Stereo angle front", "Stereo angle back"};

    /**
     * This array pairs the same way with zEndCapDescriptions.
     */
    String[] zEndCapMetrologyParameters = {"Z_MAIN", "Z_FAR", "Z_HYBRID", "Z_MAX", "Z_MIN"};

    String[] zEndCapDescriptions = {"Height at main hole", "Height at far hole", "Hybrid height",
        "Highest point", "Lowest point"};

    /** 0 passed, 1 passed with a problem, 2 failed. */
    String[] endCapStatus = {"OK", "PROBLEM", "FAIL"};
}
