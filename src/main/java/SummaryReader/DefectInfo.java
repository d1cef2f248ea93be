/*
 * Records one defect as a name and an inclusive channel range kept as text, and expands that range
 * into a set of Integer channels once both ends are known. setFirstChannel must be called before
 * setLastChannel, since only the latter fills the set.
 */
package SummaryReader;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds defect information at module level.
 */
public class DefectInfo{
  
  String name;
  String first_chan;
  String last_chan;
  Set badChannelSet;

  public DefectInfo(){
    badChannelSet = new HashSet();
  }

  public void setName(String name){
    this.name = name;
  }
  public void setFirstChannel(String fc){
    first_chan = fc;
  }
  public void setLastChannel(String lc){
    last_chan = lc;
    int fc;
    int ll;
    try{
      fc = Integer.parseInt(first_chan);
      ll = Integer.parseInt(last_chan);
      // If either end is not an integer the set is left unchanged, and a first channel above the
      // last adds nothing.
      for(int i = fc; i <= ll; i++){
	badChannelSet.add(new Integer(i));
      }
    }catch(Exception e){
    }
  }

  public String getName(){
    if(name == null) return "Unknown";
    return name;
  }
  
  public String getFirstChannel(){
    if(first_chan == null) return "-1";
    return first_chan;
  }

  public String getLastChannel(){
    if(last_chan == null) return "-1";
    return last_chan;
  }

  public int getNoDefects(){
    if(first_chan == null || last_chan == null) return -1;
    int fc=-1;
    int ll=-1;
    try{
      fc = Integer.parseInt(first_chan);
      ll = Integer.parseInt(last_chan);
    }catch(Exception e){
      System.err.println("Non-integer channel numbers in DefectInfo");
      return -1;
    }
    // Inclusive count: channels 12 to 15 give 4.
    return (ll-fc)+1;
  }

  public Set getBadChannelSet(){
    return badChannelSet;
  }

  /**
   * Both channels must be set, since first_chan is dereferenced; a single channel gives a key like
   * "name-7", a range one like "name-12-15".
   */
  public String getDefectKey(){
    String st = name+"-";
    if(first_chan.equals(last_chan)){
      st+=first_chan;
    }else{
      st+=first_chan+"-"+last_chan;
    }
    return st;
  }
}
