package SummaryReader;

/**
 * Holds what the display reads of a test's identity: its name and result
 */
public class TestInfo{

  public static final int TESTNAME=0;
  public static final int RESULT=1;

  /**
   * Only keys TESTNAME (0) and RESULT (1) exist; any other key throws
   * ArrayIndexOutOfBoundsException.
   */
  private String[] testInfo = new String[2];

  public void put(int key,String value){
    testInfo[key]=value;
  }

  /** The value stored under key, or null. */
  public String get(int key){
    return testInfo[key];
  }
}
