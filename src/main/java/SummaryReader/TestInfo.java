package SummaryReader;

/**
 * Holds what identifies a test: serial number, test number and name, run/scan and result
 */
public class TestInfo{

  public static final int SERIALNO=0;
  public static final int TESTNO=1;
  public static final int TESTNAME=2;
  public static final int RUNSCAN=3;
  public static final int RESULT=4;

  private String[] testInfo = new String[5];

  public void put(int key,String value){
    testInfo[key]=value;
  }

  /** The value stored under key, or null. */
  public String get(int key){
    return testInfo[key];
  }
}
