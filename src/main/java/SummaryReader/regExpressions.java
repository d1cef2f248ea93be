package SummaryReader;

/**
 * Patterns of the test summary text (the text that ZenveRio.GeneralUtilities.getTestString writes)
 */
public interface regExpressions{

  /** A KEY=value line, e.g. "TESTNO=1234" or "RUN/SCAN=1234-5" */
  String keyValueLine = "([A-Z_/]+)=(.*)";

  /** The per-chip table's header line: "Chip" and the parameter names, tab-separated */
  String chipHeaderLine = "Chip\\t.*|Chip\\t?";

  /** A defect line: "first-last : name" */
  String defectLine = "(\\d+)-(\\d+) : (.*)";

  /** The result line */
  String resultLine = "PASS|PROBLEM|FAIL";
}
