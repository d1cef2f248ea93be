/*
 * Stores nine DCS readings as nullable Doubles, one slot per index constant, filled by put from
 * numbers or numeric text. get returns most slots as stored but derives values at some indices:
 * the IPIN index gives the T0–T1 temperature difference, the index one past it the total power,
 * and two past it the stored IPIN reading. getSummaryTable renders the readings as HTML only when
 * the first eight slots are all filled.
 */
package SummaryReader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Holds DCS information
 */
public class DCSInfo{
  
  /**
   * One slot per constant, VDET through IPIN; null marks a reading not stored yet.
   */
  Double[] parameters;

  String sn;
  String status;
  String location;
  String temperature;
  String testDate;

  // Parameter enumariton
  public static final int VDET=0;
  public static final int IDET=1;
  public static final int T0=2;
  public static final int T1=3;
  public static final int VCC=4;
  public static final int ICC=5;
  public static final int VDD=6;
  public static final int IDD=7;
  public static final int IPIN=8;

  DecimalFormat nf;

  public DCSInfo(){
    // Point decimals whatever the default locale, since get parses the text back.
    nf=new DecimalFormat("#.##",new DecimalFormatSymbols(Locale.US));// 2 digits after the pt

    parameters = new Double[9];

    for(int i=0;i<parameters.length;i++) parameters[i]=null;
  }
    
  public void put(int parameter,double value){
    parameters[parameter]=new Double(value);
  }
  public void put(int parameter,String value){
    // Non-numeric text makes Double.valueOf throw NumberFormatException, which reaches the caller
    // and leaves the slot unchanged.
    parameters[parameter]=Double.valueOf(value);
  }
  /**
   * Get the value 
   */
  public Double get(int parameter){
    if(parameter<0){
      return null;
    }
    
    switch(parameter){
    // Null when either temperature is missing or T1 is below -100; otherwise the absolute
    // difference rounded to two decimals, e.g. T0=25.3 and T1=22.18 give 3.12.
    case IPIN:{ // Compute delta-T between T0 and T1
      if(parameters[T0]!=null && parameters[T1]!=null){
	if(parameters[T1]<-100.) return null;
	return Double.valueOf(nf.format(Math.abs(parameters[T0]-parameters[T1])));
      }
      break;
    }
    case IPIN+1 : { // Compute total power
      // Every reading but the two temperatures must be present, or there is no total.
      for(int i=0;i<8;i++){
	if(i==T0 || i==T1) continue; 
	if(parameters[i]==null) return null;
      }
      // Each product is scaled and taken as absolute: VDET=150, IDET=2 gives 0.0003; VCC=3.5,
      // ICC=900 gives 3.15; VDD=4, IDD=600 gives 2.4; the sum 5.5503 comes back as 5.55.
      double power_w=
	Math.abs(parameters[IDET]*parameters[VDET]*1.e-6)+
	Math.abs(parameters[ICC]*parameters[VCC]*1.e-3)+
	Math.abs(parameters[IDD]*parameters[VDD]*1.e-3);
      return Double.valueOf(nf.format(power_w));
    }
    case IPIN+2 : { // Stored IPIN value
      return parameters[IPIN];
    }
    default:
      return parameters[parameter];
    }

    return null;
  }
  
  /**
   * Get summary table in a form that can be easily added to summary table
   */
  public String getSummaryTable(){
    StringBuffer sb=new StringBuffer("<h3>DCS Info</h3>\n");
    
    for(int i=0;i<8;i++){ // IPIN is optional
      // The plain text is returned without the heading.
      if(parameters[i]==null) return "None available...";
    }
    // A missing IPIN is written back into the object as -1, so later get calls at the stored-IPIN
    // index also return -1.
    if(parameters[IPIN]==null) parameters[IPIN]=new Double(-1);
    
    sb.append("<table border=1>\n");
    sb.append("<tr><td>VDet</td><td>IDet</td><td>T0</td><td>T1</td><td>Vdd</td><td>Idd</td><td>Vcc</td><td>Icc</td><td>IPIN</td></tr>\n");
    sb.append("<tr>");
    sb.append("<td>"+parameters[VDET].toString()
	      +"</td><td>"+parameters[IDET].toString()
	      +"</td><td>"+parameters[T0].toString()
	      +"</td><td>"+parameters[T1].toString()
	      +"</td><td>"+parameters[VDD].toString()
	      +"</td><td>"+parameters[IDD].toString()
	      +"</td><td>"+parameters[VCC].toString()
	      +"</td><td>"+parameters[ICC].toString()
	      +"</td><td>"+parameters[IPIN].toString()
	      +"</td></tr>\n");
    sb.append("</table>\n");

    return sb.toString();
  }
}
