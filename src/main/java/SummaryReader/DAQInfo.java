package SummaryReader;

/**
 * Holds DAQ information
 */
public class DAQInfo{
  
  // Information about the DAQ machine
  public static final int HOST=0;
  public static final int VERSION=1;
  public static final int TIME=2;
  public static final int DATE=3;
  public static final int LOCATION=4;

  private String[] daqInfo;
  
  public DAQInfo(){
    // Every slot starts as "No data", so get and getSummaryTable never return or print null for a
    // key that was not put.
    daqInfo = new String[5];
    for(int i=0;i<daqInfo.length;i++) daqInfo[i]=new String("No data");
  }
    
  /**
   * Store DAQ information
   */
  public void put(int key,String value){
    // Keys must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
    daqInfo[key]=value;
  }

  /**
   * Get DAQ information
   */
  public String get(int key){
    return daqInfo[key];
  }
  /**
   * Get DAQ information in a form that can be easily added to summary table
   */
  public String getSummaryTable(){
    StringBuffer sb=new StringBuffer("<h3>DAQ Info</h3>\n");
    
    sb.append("<table border=1>\n");
    sb.append("<tr><td>DAQ Version</td><td>Host</td><td>Date</td><td>Time</td></tr>\n");
    // LOCATION is stored but not shown in this table.
    sb.append("<tr><td>"+daqInfo[VERSION]+
	      "</td><td>"+daqInfo[HOST]+
	      "</td><td>"+daqInfo[DATE]+
	      "</td><td>"+daqInfo[TIME]+
	      "</td></tr>\n");
    sb.append("</table>\n");
    return sb.toString();
  }
  
}
