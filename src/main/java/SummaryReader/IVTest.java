/*
 * Reads one I-V scan from a text file into parallel lists of voltages and currents, next to the
 * test, DAQ and DCS records and free-text comments the caller attaches. addIVData collects
 * currents from the data section and the Vstart, Vstop and Vstep settings from other lines, then
 * builds the voltages from those settings and pairs them with the currents. Values are rounded to
 * three decimals by a locale-fixed formatter.
 */
package SummaryReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds I-V test data
 */
public class IVTest{
  
  List vValues;
  List iValues;
  List comments;
  TestInfo testInfo;
  DAQInfo daqInfo;
  DCSInfo dcsInfo;
  String serialNo;

  DecimalFormat nf;
  Pattern vstartPattern;
  Pattern vstopPattern;
  Pattern vstepPattern;

  boolean DEBUG;

  /**
   * Constructor
   */
  public IVTest(){
    DEBUG = false;
    // Point decimals whatever the default locale, since the formatted values are parsed back.
    nf=new DecimalFormat("#.###",new DecimalFormatSymbols(Locale.US));
    // A setting line must carry a number with a decimal point: "Vstart : -10.0" matches, "Vstart :
    // -10" does not.
    vstartPattern = Pattern.compile("^Vstart\\s*:\\s*([-]?\\d+\\.\\d+).*");
    vstopPattern = Pattern.compile("^Vstop\\s*:\\s*([-]?\\d+\\.\\d+).*");
    vstepPattern = Pattern.compile("^Vstep\\s*:\\s*([-]?\\d+\\.\\d+).*");
    comments = new ArrayList();
    vValues = new ArrayList();
    iValues = new ArrayList();
  }

  /**
   * Callers get copies, so changing them leaves the scan's lists untouched.
   */
  public List getVList(){ return new ArrayList(vValues);}
  public List getIList(){ return new ArrayList(iValues);}

  /**
   * Add test information
   */
  public void add(TestInfo testInfo){
    this.testInfo=testInfo;
  }
  public void add(DAQInfo daqInfo){
    this.daqInfo = daqInfo;
  }
  public void add(DCSInfo dcsInfo){
    this.dcsInfo = dcsInfo;
  }

  public DCSInfo getDCSInfo(){
    return dcsInfo;
  }
  public TestInfo getTestInfo(){
    return testInfo;
  }
  public DAQInfo getDAQInfo(){
    return daqInfo;
  }
  
  public void setSerialNo(String sn){
    this.serialNo = sn;
  }
  public String getSerialNo(){
    return serialNo;
  }

  /**
   * Add I-V data
   */
  public void addIVData(File file){
    
    // 0 outside the data section, 1 between the "#V I" header line and the "#V microA" line.
    int state = 0;
    Double vStart=null;
    Double vStop=null;
    Double vStep=null;

    // Each call appends to the lists, so a second call on the same object adds after the first
    // scan's values.
    try(BufferedReader br = new BufferedReader(new FileReader(file))){
      String line;

      while((line = br.readLine()) != null){

	if(DEBUG) System.out.println("line: "+line);

	// Check if start of I-V dat section
	if(line.matches("^#V\\s*I.*")){ 
	  if(DEBUG) System.out.println("Start reading IV data...");
	  state = 1;
	  continue;
	}

	// Check if end of I-V data in file
	if(line.matches("^#V\\s*microA.*")){ 
	  if(DEBUG) System.out.println("Stop reading IV data...");
	  state = 0;
	  continue;
	}

	if(state != 0){
	  // Only the second whitespace-separated token is read as the current; a short or non-numeric
	  // line throws and ends in the catch below, which clears both lists.
	  String[] tok = line.split("\\s+");
	  double iVal = Double.parseDouble(tok[1]);
	  if(DEBUG) System.out.println("Current = "+iVal);
	  iValues.add(Double.valueOf(nf.format(iVal)));
	}else{
	
	  // Try to extract the voltage range info
	  Matcher vStartMatcher = vstartPattern.matcher(line);
	  if(vStartMatcher.matches()){
	    double vs = Double.parseDouble(line.substring(vStartMatcher.start(1),
							  vStartMatcher.end(1)));
	    vStart = Double.valueOf(nf.format(vs));
	    if(DEBUG) System.out.println("Vstart="+vStart);
	  }else{
	    Matcher vStopMatcher = vstopPattern.matcher(line);
	    if(vStopMatcher.matches()){
	      double vStp = Double.parseDouble(line.substring(vStopMatcher.start(1),
							      vStopMatcher.end(1)));
	      vStop = Double.valueOf(nf.format(vStp));
	      if(DEBUG) System.out.println("Vstop="+vStop);
	    }else{
	      Matcher vStepMatcher = vstepPattern.matcher(line);
	      if(vStepMatcher.matches()){
		double vStepi = Double.parseDouble(line.substring(vStepMatcher.start(1),
								  vStepMatcher.end(1)));
		vStep = Double.valueOf(nf.format(vStepi));
		if(DEBUG) System.out.println("Vstep="+vStep);
	      }
	    }
	  }
	}
      }

      br.close();

      // Returns with no voltages added; currents already read stay in their list.
      if(vStart == null || vStop == null || vStep == null){
	System.err.println("SctGUI::SummaryReader::IVTest - "+
			   "Voltage information not found in raw data file "+
			   file.getName());
	return; // no sense looking any further now....
      }
      // Inclusive step count; start 0, stop 100, step 10 gives 11 points. The small margin keeps
      // the last point when the division falls just below a whole number (0.3/0.1).
      int nsteps = (int)((vStop -vStart)/vStep+1.e-9)+1;
      if(DEBUG) System.out.println("nsteps="+nsteps);
      // Voltages are computed from the settings rather than read from the file: start 0 and step
      // 10 over 11 points give 0, 10, ..., 100.
      for(int i=0;i<nsteps;i++){
	Double volt = new Double(vStart.doubleValue()+(i*vStep.doubleValue()));
	Double d = Double.valueOf(nf.format(volt.doubleValue()));
	if(DEBUG) System.out.println("V["+i+"]="+d.toString());
	vValues.add(d);
      }
      // Fewer currents than voltages are padded with zeros; more currents than voltages empties
      // both lists, so they never differ in length.
      if(vValues.size() > iValues.size()){
	// Pad missing currents with zero
	for(int i = iValues.size(); i<vValues.size();i++){
	  iValues.add(new Double(0.));
	}
      }else{
	if(vValues.size() != iValues.size()){
	  System.err.println("SctGUI::SummaryReader::IVTest - "+
			     "Noncompatible I/V information in raw data file "+
			     file.getName());
	  vValues = new ArrayList();
	  iValues = new ArrayList();
	}
      }
      
      
    }catch(Exception e){
      System.err.println("SctGUI::SummaryReader::IVTest - "+
			 "Exception reading in raw data file "+
			 file.getName()+
			 " : "+e.toString());
      // Any failure, from opening the file to parsing a number, leaves both lists empty.
      vValues = new ArrayList();
      iValues = new ArrayList();
    }
    

  }
  

  public void addComment(String comment){
    comments.add(comment);
  }
  public String getComment(int i){
    return (String)comments.get(i);
  }
  public String getCommentsSummary(){
    StringBuffer sb = new StringBuffer("<h3>Comments</h3>\n");
    if(comments.size() == 0){
      sb.append("None");
      return sb.toString();
    }
    
    for(int i = 0; i < comments.size(); i++){
      sb.append(comments.get(i)+"\n");
    }
    return sb.toString();
  }



 /**
  * i indexes the current list, matching the voltage at the same position; an index past the end
  * throws.
  */
 public Double getCurrentData(int i){
   return (Double)iValues.get(i);
 }

}
