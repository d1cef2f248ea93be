package SummaryReader;

import DisplayGUI.TestDataInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Container for test data for electrical tests
 */
public class DataBlock implements regExpressions, TestDataInfo{

  Double[][] data;
  String title;
  String[] headers;
  Double[][] means;
  int arraySize;
  int testType;
  DecimalFormat nf;
  DecimalFormat nfe;

  public DataBlock(String title, int arraySize, int testType){

    // Twelve chip rows; the chip index must stay below 12.
    data = new Double[12][];
    // Four summary rows: 0 max, 1 min, 2 left-side mean, 3 right-side mean.
    means = new Double[4][];

    // Point decimals whatever the default locale, since calculateMeans parses the text back.
    nf=new DecimalFormat("#.##",new DecimalFormatSymbols(Locale.US));// 2 digits after the pt
    nfe=new DecimalFormat("#.##E0",new DecimalFormatSymbols(Locale.US));// 2 digits after the pt, scientific notation

    this.title = title;
    this.testType = testType;
    this.arraySize = arraySize;
    
    for(int i=0;i<12;i++){
      data[i] = new Double[arraySize];
    }
    for(int i=0;i<4;i++){
      means[i] = new Double[arraySize];
    }
    headers = new String[arraySize];
  }

  public void add(int chip,int column,String value){

    // Check for nan from raw data file
    if(value.equals("nan")) value = "-1.";

    // Check if this is a number, or a string describing test result
    try{
      data[chip][column] = Double.valueOf(value);
    }catch(Exception e){
      String st = value.toLowerCase();
      // Text results are coded as numbers: "not tested" is 0 and "minimal tested" is 1, compared
      // case-insensitively.
      if(st.equals("not tested")){
	data[chip][column] = new Double(0.);
      }else if(st.equals("minimal tested")){
	data[chip][column] = new Double(1.);
      }else{
	data[chip][column] = null;
	System.err.println("Failed to parse datas for chip,parameter: "+
			   chip+","+column+" : "+st);
      }
    }
  }
  
  public void add(int chip,int column,double value){
    try{
      data[chip][column] = new Double(value);
    }catch(Exception e){
      data[chip][column]=null;
      System.err.println("Failed to parse datas for chip,parameter: "+
			 chip+","+column+" : "+value);
    }
  }
  
  public void add(int column, String header){
    headers[column] = header;
  }

  public String getTitle(){ return title; }
  
  public void calculateMeans(){
    for(int column=0;column<arraySize;column++){
      // These sentinels survive when every chip in a column is null; get treats them as no data.
      double max= -99999.;
      double min = 99999.;
      double mean_L=0.;
      double mean_R=0.;
      int n_L=0;
      int n_R=0;
      
      for(int chip=0;chip<12;chip++){
	if(data[chip][column] == null){
	  System.err.println("Null data for chip,column "+chip+","+column+
			     " for "+title);
	}else{
	  double val = data[chip][column].doubleValue();
	  // Chips 0 to 5 count toward the left mean and chips 6 to 11 toward the right.
	  if(chip < 6){
	    mean_L+= val;
	    n_L++;
	  }else{
	    mean_R+= val;
	    n_R++;
	  }
	  if(val > max) max = val;
	  if(val < min) min = val;
	}
      }

      means[0][column] = new Double(max);
      means[1][column] = new Double(min);

      
      // Divided by the chips of that side with a value; a side with none keeps 0.
      mean_L/=Math.max(n_L,1);
      // Small means use scientific notation so that values like 0.00042 are not rounded to zero.
      if(mean_L < 0.001){
	means[2][column] = Double.valueOf(nfe.format(mean_L));
      }else{
	means[2][column] = Double.valueOf(nf.format(mean_L));
      }
      mean_R/=Math.max(n_R,1);
      if(mean_R < 0.001){
	means[3][column] = Double.valueOf(nfe.format(mean_R));
      }else{
	means[3][column] = Double.valueOf(nf.format(mean_R));
      }
    }
  }

  public Double get(int chip,int column){
    Double val = null;

    // Indices 0 to 3 select the summary rows; 4 and above select chip index minus 4, so chip 0 is
    // index 4.
    if(chip <4){
      double summary = means[chip][column];
      // If this data can be zero, check for it
      if(summary == 0.){
	// canBeZero is indexed with a column offset of 3; a zero in a column that cannot be zero is
	// reported as null.
	if(!canBeZero[testType][column+3]) return null;
      }else{
	if(summary==-99999. || summary==99999.) return null; 
      }
      val = means[chip][column];
    }else{

      
      if(data[chip-4][column] == null) return null;
      
      if(data[chip-4][column].doubleValue() == 0. ){
	if(!canBeZero[testType][column+3]) return null;
      }
      val = data[chip-4][column];
    }
    
    return val;
  }


  /**
   * Get tabular formatted form of this test data
   */
  public String getSummaryTable(){
    StringBuffer sb=new StringBuffer("<h3>"+title+"</h3>\n");
    sb.append("<table border=1>\n");
    sb.append("<tr><td>Chip</td>");
    for(int column=0;column<headers.length;column++){
      sb.append("<td>"+headers[column]+"</td>");
    }
    sb.append("</tr>");
    for(int chip=0;chip<12;chip++){
      sb.append("<tr><td>"+chips[chip]+"</td>");
      // A null cell is written empty, so later cells stay under their own headers.
      for(int column=0;column<data[chip].length;column++){
	if(data[chip][column] != null){
	  sb.append("<td>"+data[chip][column].toString()+"</td>");
	}else{
	  sb.append("<td></td>");
	}
      }
      sb.append("</tr>");
    }
    sb.append("</table>\n");
    return sb.toString();
  }
}
