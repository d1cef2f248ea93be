package AnalysisServiceI;

/** Stand-in for the analysis service, which fits scan results; it does no work, so nothing is pending. */
public class AnalysisServiceInterface {
    public int busy() {
        return 0;
    }

    public int queueLength() {
        return 0;
    }
}
