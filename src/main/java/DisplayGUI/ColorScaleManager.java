/*
 * Keeps one shared set of colour scales for the display, each looked up by a title string.
 * Hard-coded defaults live in one map and user overrides in another. getColorScale turns display
 * parameters into a title through getTitleString and prefers an override over a default.
 * persistScales writes the overrides whose titles are in the persisted set into the preferences
 * file, after the lines that come before the first colour-scale entry, and readPersistedScales
 * parses them back. The constructor calls Refresh, which rebuilds all three collections, so the
 * file is read when the class is initialised.
 */
package DisplayGUI;

import Preferences.PreferencesInterface;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  <p></p>
 *  The singleton ColorScaleManager class.  Sct::SctGUI will be displaying
 *  coloured histograms and plots for data an settings.  Many of these plots 
 *  will be data-dependent.<br>
 * This class defines scales, title and labels for a given set of plots.
 *  <p>It stores colors and ranges for all scales that it symbolises, and is consulted
 * through getColorScale when those plots are to be displayed.</p>
 * The colour scale manager also manages methods to store changes to these
 * scales in the preferences file given by PreferencesInterface.<br> The scales can be refreshed 
 * and updated.
 * Default values are hard-coded in the initialiseDefaults method.<br>
 * Non-default values are imported via the readPersistedScales method.
 * 
 * @see DisplayGUI.ColorScale
 * @see DisplayGUI.ColorScalePoint
 */
public class ColorScaleManager implements TestDataInfo{
  
 // singleton pattern to ensure that there is only one of these:
  private static ColorScaleManager instance = new ColorScaleManager();
   
  /**
  * returns the instance of this colorScalemanager
  * @return an instance
  */   
  public static ColorScaleManager getInstance(){
    // The instance is created by the static initialiser, so every caller shares the same maps and
    // the same file state.
    return instance;
  }  
  
  /**
  * the non-default scales, keyed by title
  */     
  private Map nonDefaultMap;
  /**
  * the defaults
  */     
  private Map defaultMap;
  /**
  * titles of the scales that are written to the preferences file
  */       
  private Set persistedSet;

  /**
   * These titles serve both as default keys in initialiseDefaults and as results of
   * getTitleString, so the two sides stay matched. A literal title used elsewhere must match its
   * default key exactly, including case.
   */
  private final String IS_MONITOR_TITLE = "Number of published objects";
  private final String SCTDB_COMPARISON_TITLE = "Comparison with SCTDAQ Reference";
  private final String IVSCAN_TITLE = "Sensor Current (microAmps)";
  private final String PROBE_TITLE = "Module Probe Data";
  
  /**
  * Constructor: private (singleton pattern)
  */  
  private ColorScaleManager(){
    // A missing or unreadable preferences file leaves only the defaults, because
    // readPersistedScales catches its own errors.
    Refresh();
  }
  
  /**
  * Rebuild the hard-coded defaults and re-read the persisted scales
  */    
  public void Refresh(){
    // The set is recreated here because readPersistedScales only adds to it and never clears it,
    // so titles no longer in the file would otherwise linger.
    persistedSet= new HashSet();
    initialiseDefaults();
    // Reading last fills a fresh override map, which readPersistedScales allocates itself, so any
    // in-memory override made without persisting is dropped.
    readPersistedScales();
  }
 
  /**
  * Colour scales are needed when displaying a new TestRun or determining colors and colorscales to display the
  * results of a Test. A ColorScale can be returned in terms of the parameters that are passed
  * @param type one of the PREF_XXX types
  * @param testIndex if applicable, index of the test iff a result is requested
  * @param paramIndex if applicable, index of hte parameter
  * @param dcsIndex if applicable, index of the dcs param
  * @param mode one of the DIFF_XXX types (or expectation or comparison, or none
  * @return a ColorScale determined by the parameters
  */  
  public ColorScale getColorScale(int type,int testIndex,int paramIndex,int dcsIndex,int mode){
    // A null title means the parameters select no scale, for example an index of -1, and the
    // caller gets null without any message.
    String titleString=null;
    if((titleString=getTitleString(type, testIndex, paramIndex, dcsIndex, mode))==null)
      return null;
    // Overrides are checked first, so a user-edited scale hides the default that has the same
    // title.
    if(nonDefaultMap.containsKey(titleString))
      return (ColorScale)nonDefaultMap.get(titleString);
    else if(defaultMap.containsKey(titleString))
      return (ColorScale) defaultMap.get(titleString);
    // This is reached only when neither map knows the title, for example a test parameter name
    // with no entry in initialiseDefaults.
    System.err.println("SctGUI::ColorScaleManager: No scale defined for title '"+titleString+"'");
    return null;
  }
  
  /**
  * Update a ColorScale
  * @param scale
  * @param persist
  */ 
  public void updateScale(ColorScale scale,boolean persist){
    // A scale equal to its default counts as a reset: the override is removed instead of stored,
    // so getColorScale falls back to the default.
    boolean reset=false;
    // The comparison is made against a copy of the default registered under the scale's own title.
    if(scale.equals(new ColorScale((ColorScale)defaultMap.get(scale.getTitle()))))
      {nonDefaultMap.remove(scale.getTitle());reset=true;}
    else
      nonDefaultMap.put(scale.getTitle(),scale);
    // With persist false, the change lives only in memory until a later persistScales call writes
    // it or Refresh discards it.
    if (persist){
      // A reset title stays in persistedSet, but persistScales writes only scales still present in
      // nonDefaultMap, so the reset scale leaves the file.
      if(!reset) persistedSet.add(scale.getTitle());
      persistScales();
    }
  }
  
  /**
  * Return a default ColorScale based on a title string
  * @param title string
  * @return a default ColorScale
  */   
  public ColorScale getDefaultColorScale(String title){
    // The map's own object is returned, not a copy, so changing it alters the default for later
    // lookups and for the reset test in updateScale.
    return (ColorScale)defaultMap.get(title);
  }
  
  /**
  * Clear all non-default ColorScales, then rewrite the persisted file without them
  */
  public void clearAll(){
    // The count is taken before the map is cleared.
    System.out.println("SctGUI: Clearing "+nonDefaultMap.size()+" color scales...");
    persistedSet.clear();
    nonDefaultMap.clear();
    // With both collections empty, the rewrite keeps only the lines before the first colour-scale
    // header, so every stored scale is removed from the file.
    persistScales();
  }
    
  /**
  * Test whether this colorScale is the default colorscale for this test
  * @param scale
  * @return true | false
  */      
  public boolean isDefault(ColorScale scale){
    // Only the title is checked, not points or colours: any scale whose title has no override
    // entry is reported as default.
    return !nonDefaultMap.containsKey(scale.getTitle());
  }
  
  
  /**
  * Read all non-standard ColorScales from the persisted file
  */  
  public void readPersistedScales(){
    // n counts the scales accepted into the override map and is used only for the summary message.
    int n=0;
    String name,line;
    int b,r,g;
    double val;
    ColorScale scale=null;
    // A header line such as "%COLORSCALE TITLE=Gain RMSLOG=0GRAD=1" starts a new scale. Each flag
    // is true only when its digits are exactly "1".
    Pattern p1=Pattern.compile("%COLORSCALE TITLE=(.*)LOG=(\\d+)GRAD=(\\d+)");
    // Point lines look like "VALUE=1.5LABEL=midRED=0GREEN=255BLUE=0". The value may hold only
    // digits, dots, minus signs and the E of the writer's exponents, as in 1.0E-7.
    Pattern p2=Pattern.compile("VALUE=([\\d\\.E-]+)LABEL=(.*)RED=(\\d+)GREEN=(\\d+)BLUE=(\\d+)");
    // The override map is replaced before the file is opened, so a missing file or a failed read
    // leaves no overrides, while persistedSet keeps what it held.
    nonDefaultMap= new HashMap();
    Matcher m;
    BufferedReader lnr;
    try{
      // The preferences file is shared with other settings, which is why lines matching neither
      // pattern are ignored below.
      File prefsFile = PreferencesInterface.getInstance().getPrefsFile();
      // A missing file is not treated as an error: the method returns with the override map empty.
      if(!prefsFile.exists()) return;
      lnr=new BufferedReader(new FileReader(prefsFile));
      while((line=lnr.readLine())!=null){
        // Lines matching neither pattern, such as other preferences in the same file, fall through
        // both branches and are skipped.
        if((m=p1.matcher(line)).matches()){       
          // A new header closes the scale being built. That scale is kept only with at least two
          // points; otherwise it is dropped with a message.
          if(scale!=null)
	    if(scale.getNoPoints()>=2){
	      nonDefaultMap.put(scale.getTitle(),scale);
              persistedSet.add(scale.getTitle());
	      n++;
	      } else System.err.println("SctGUI::ColorScaleManager: <2 scale points!!!");
          // The whole line must match and the group is greedy, so the title runs up to the last
          // "LOG=" that is followed by digits, "GRAD=" and digits at the end of the line.
          name=line.substring(m.start(1),m.end(1));
          boolean logScale=line.substring(m.start(2),m.end(2)).equals("1");
          boolean gradPaint=line.substring(m.start(3),m.end(3)).equals("1");
          // This constructor gives an empty scale that the following point lines fill.
          scale=new ColorScale(name,logScale,gradPaint);
	  }else if((m=p2.matcher(line)).matches()){
        // A point line before any header has no scale to join, so it is reported and not stored.
        if(scale!=null){
	  String label=line.substring(m.start(2),m.end(2));
	  // parseDouble can still fail on text the pattern allows, such as "1-2". The exception
	  // reaches the catch below and stops reading, so later scales in the file are not loaded.
	  val=Double.parseDouble(line.substring(m.start(1),m.end(1)));
	  r=Integer.parseInt(line.substring(m.start(3),m.end(3)));
          g=Integer.parseInt(line.substring(m.start(4),m.end(4)));
	  b=Integer.parseInt(line.substring(m.start(5),m.end(5)));
	  // Points are added in file order, which is the order persistScales wrote them from
	  // getScalePoints.
	  scale.add(val,new Color(r,g,b),label);
	  } else System.err.println("SctGUI::ColorScaleManager: Null scale point for line "+line);
	}
      }
   // The last scale in the file has no following header to close it, so the same two-point check
   // runs once more after the loop.
   if(scale!=null)
     if(scale.getNoPoints()>=2){
       nonDefaultMap.put(scale.getTitle(),scale);
       persistedSet.add(scale.getTitle());
       n++;
       } else System.err.println("SctGUI::ColorScaleManager: <2 scale points!!!");
       
      lnr.close();
    }catch(Exception e){System.err.println("SctGUI::ColorScaleManager: Failed to read persisted color scales: "+e.toString());}
    // The summary is printed only when at least one scale was imported.
    if (n>0) System.out.println("SctGUI::ColorScaleManager: Imported "+n+" color scales");
  }
  
  /**
  * Write out all non-standard ColorScales to the persisted file
  */  
  public void persistScales(){
    // Holds the lines before the first colour-scale header, which are written back unchanged.
    ArrayList other=new ArrayList();
    String line;
    ColorScale scale=null;
    BufferedReader lnr;
    BufferedWriter os;
    try{
      File prefsFile = PreferencesInterface.getInstance().getPrefsFile();
      // keep everything before the first color scale entry
      if(prefsFile.exists()){
      lnr=new BufferedReader(new FileReader(prefsFile));
      while((line=lnr.readLine())!=null){
        // Everything from the first header onward is dropped, including any non-scale lines after
        // it, and is rebuilt from the maps below.
        if(line.startsWith("%COLORSCALE")) break;
	other.add(line);
      }
      lnr.close();
      }

      // FileWriter truncates the file, so the kept lines must be read completely before this
      // point.
      os=new BufferedWriter(new FileWriter(prefsFile));
      for(int i=0;i<other.size();i++){
        os.write((String)other.get(i));
	os.newLine();
        }
      // HashMap order is unspecified, so the order of scales in the file can change between
      // writes. Each block stands alone, so readPersistedScales does not depend on that order.
      for(Iterator it=nonDefaultMap.values().iterator();it.hasNext();){
         scale=(ColorScale)it.next();
        String title=scale.getTitle();
	// An override stored without persist, and not read from the file, is skipped here.
	if(!persistedSet.contains(title)) continue;

	String LOG=scale.isLogScale()?"1":"0";
        String GRAD=scale.isGradientPaint()?"1":"0";
	// The format mirrors the header pattern in readPersistedScales, for example "%COLORSCALE
	// TITLE=OccupancyLOG=1GRAD=0". The title is written without escaping.
	String pLine="%COLORSCALE TITLE="+title+"LOG="+LOG+"GRAD="+GRAD;
	os.write(pLine);
	os.newLine();
	List points=scale.getScalePoints();
        for(int i=0;i<points.size();i++){
          ColorScalePoint pt=(ColorScalePoint)points.get(i);
          Color col=pt.getColor();
          // Concatenating a double writes small values as, for example, 1.0E-7, which the point
          // pattern accepts because it allows E and minus signs.
          pLine="VALUE="+pt.getValue()+"LABEL="+pt.getLabel()+"RED="+col.getRed()+"GREEN="+col.getGreen()+"BLUE="+col.getBlue();
 	  os.write(pLine);
 	  os.newLine();
          }
        }
      os.close();
    }catch(Exception e){System.err.println("SctGUI::ColorScaleManager: Failed to persist color scales: "+e.toString());}
  }
  
  /**
  * generate the single default ColorScales defined for a given title string
  */  
  public void initialiseDefaults(){
    // The map is recreated on each call, so Refresh restores every default even if a returned
    // default object was changed.
    defaultMap=new HashMap();
    ColorScale tmp;
    // A single-point constructor starts a scale that add extends, while a two-point constructor
    // sets both ends at once. The value setTitle returns is used as the map key.
    tmp=new ColorScale(0,Color.red,"0");
    tmp.add(1,Color.green,"1");
    defaultMap.put(tmp.setTitle(IS_MONITOR_TITLE),tmp);
    // Points run from -1, labelled None, through 0 to 7, each with its own colour.
    tmp=new ColorScale(-1,Color.white,"None");
    tmp.add(0,Color.orange,"0");
    tmp.add(1,Color.cyan,"1");
    tmp.add(2,Color.blue,"2");
    tmp.add(3,Color.pink,"3");
    tmp.add(4,Color.green,"4");
    tmp.add(5,Color.magenta,"5");
    tmp.add(6,Color.yellow,"6");
    tmp.add(7,Color.lightGray,"7");
    defaultMap.put(tmp.setTitle("Module Group"),tmp);
    tmp=new ColorScale(0,Color.green,"0",25,Color.red,"25");
    defaultMap.put(tmp.setTitle("Mark/Space"),tmp);
    tmp=new ColorScale(0,Color.green,"0",25,Color.red,"25");
    defaultMap.put(tmp.setTitle("TX Coarse Delay"),tmp);
    tmp=new ColorScale(0,Color.green,"0",25,Color.red,"25");
    defaultMap.put(tmp.setTitle("TX Fine Delay"),tmp);
    tmp=new ColorScale(0,Color.blue,"0",250,Color.red,"250");
    tmp.add(150,Color.green,"150");
    defaultMap.put(tmp.setTitle("TX Current"),tmp);
    tmp=new ColorScale(0,Color.blue,"0",250,Color.red,"250");
    tmp.add(150,Color.green,"150");
    defaultMap.put(tmp.setTitle("RX Threshold"),tmp);
    tmp=new ColorScale(0,Color.green,"0",25,Color.red,"25");
    defaultMap.put(tmp.setTitle("RX Delay"),tmp);
    // Integer values 0 to 5 each get one colour, and values 3, 4 and 5 carry the labels J, E and
    // Other.
    tmp=new ColorScale(0,Color.red,"0");
    tmp.add(1,Color.pink,"1");
    tmp.add(2,Color.yellow,"2");
    tmp.add(3,Color.blue,"J");
    tmp.add(4,Color.green,"E");
    tmp.add(5,Color.lightGray,"Other");
    defaultMap.put(tmp.setTitle(PROBE_TITLE),tmp);
    //  test Info
    tmp=new ColorScale(-1,Color.white,"No Data");
    tmp.add(1,Color.green,"Good");
    tmp.add(2,Color.red,"Poor");
    defaultMap.put(tmp.setTitle(SCTDB_COMPARISON_TITLE),tmp);
    tmp=new ColorScale(0,Color.green,"Pass");
    tmp.add(1,Color.orange,"Problem");
    tmp.add(2,Color.red,"Fail");
    defaultMap.put(tmp.setTitle("Result Status"),tmp);
    tmp=new ColorScale(0,Color.green,"0",15,Color.red,"15");
    defaultMap.put(tmp.setTitle("Defect Count"),tmp);
    tmp=new ColorScale(0,Color.green,"0",15,Color.red,"15");
    defaultMap.put(tmp.setTitle("#Bad Chans"),tmp);    
    tmp=new ColorScale(0,Color.orange,"0",5,Color.green,"5.0");
    defaultMap.put(tmp.setTitle("Token"),tmp);
    tmp=new ColorScale(0,Color.orange,"0",5,Color.green,"5.0");
    defaultMap.put(tmp.setTitle("RToken"),tmp);
    tmp=new ColorScale(0,Color.orange,"Not Tested");
    tmp.add(1,Color.green,"Minimal Tested");
    defaultMap.put(tmp.setTitle("Token Comment"),tmp);
    tmp=new ColorScale(0,Color.orange,"Not Tested");
    tmp.add(1,Color.green,"Minimal Tested");
    defaultMap.put(tmp.setTitle("RToken Comment"),tmp);
    tmp=new ColorScale(0,Color.green,"0");
    tmp.add(1,Color.red,">0");
    defaultMap.put(tmp.setTitle("Defective pipelines"),tmp);
    
    // Red at both ends and green at 10 and 15 mark a middle band. The same shape is used for the
    // VT50, Gain and Offset scales below.
    tmp=new ColorScale(0,Color.red,"0",20,Color.red,"20");
    tmp.add(10,Color.green,"10");
    tmp.add(15,Color.green,"15");
    defaultMap.put(tmp.setTitle("Strobe Delay"),tmp);
    tmp=new ColorScale(0,Color.red,"0",300,Color.red,"300.");
    tmp.add(100,Color.green,"100.");
    tmp.add(200,Color.green,"200.");
    defaultMap.put(tmp.setTitle("VT50(mV)"),tmp);
    tmp=new ColorScale(0,Color.blue,"0",10,Color.red,"10.");
    tmp.add(1,Color.green,"1.");
    tmp.add(5,Color.green,"5.");
    defaultMap.put(tmp.setTitle("VT50(mV) RMS"),tmp);

    tmp=new ColorScale(30,Color.red,"30",70,Color.red,"70");
    tmp.add(40,Color.green,"40");
    tmp.add(60,Color.green,"60");
    defaultMap.put(tmp.setTitle("Gain (mV/fC)"),tmp);
    tmp=new ColorScale(0,Color.blue,"0",10,Color.red,"10.");
    tmp.add(1,Color.green,"1.");
    tmp.add(5,Color.green,"5.");
    defaultMap.put(tmp.setTitle("Gain RMS"),tmp);

    tmp=new ColorScale(0,Color.red,"0.",100,Color.red,"100.");
    tmp.add(10,Color.green,"10");
    tmp.add(90,Color.green,"90");
    defaultMap.put(tmp.setTitle("Offset (mV)"),tmp);
    tmp=new ColorScale(0,Color.blue,"0",10,Color.red,"10.");
    tmp.add(1,Color.green,"1.");
    tmp.add(5,Color.green,"5.");
    defaultMap.put(tmp.setTitle("Offset RMS"),tmp);

    tmp=new ColorScale(10,Color.blue,"10.",16,Color.red,"16.");
    tmp.add(12,Color.green,"12.");
    tmp.add(14,Color.green,"14.");
    defaultMap.put(tmp.setTitle("Output Noise (mV)"),tmp);

    tmp=new ColorScale(1000,Color.blue,"1000",2000,Color.red,"2000");
    tmp.add(1300,Color.green,"1300");
    tmp.add(1600,Color.green,"1600");
    defaultMap.put(tmp.setTitle("Input Noise (enc)"),tmp);

    tmp=new ColorScale(0,Color.blue,"0.",100,Color.red,"100");
    tmp.add(30,Color.green,"30.");
    tmp.add(80,Color.green,"80.");
    defaultMap.put(tmp.setTitle("Noise RMS (enc)"),tmp);

  // Summary Test & Comparison
    tmp=new ColorScale(-1,Color.blue,"-1.0",1,Color.red,"1.0");
    defaultMap.put(tmp.setTitle("ChipSlope Noise"),tmp);
    tmp=new ColorScale(-1,Color.blue,"-1.0",1,Color.red,"1.0");
    defaultMap.put(tmp.setTitle("ChipSlope Offset"),tmp);
    tmp=new ColorScale(-1,Color.blue,"-1.0",1,Color.red,"1.0");
    defaultMap.put(tmp.setTitle("ChipSlope Gain"),tmp);

    //Analogue Scan/Threshold Scan:
    tmp=new ColorScale(0.0000001,Color.blue,"1E-7",0.0001,Color.red,"1E-4");
    tmp.add(0.000001,Color.green,"1E-6");
    tmp.add(0.00001,Color.green,"1E-5");
    tmp.setLogScale(true);
    defaultMap.put(tmp.setTitle("Occupancy"),tmp);
  
    tmp=new ColorScale(0.0000001,Color.blue,"1E-7",0.0001,Color.red,"1E-4");
    tmp.add(0.000001,Color.green,"1E-6");
    tmp.add(0.00001,Color.green,"1E-5");
    tmp.setLogScale(true);
    defaultMap.put(tmp.setTitle("RMS Occupancy"),tmp);

    tmp=new ColorScale(0,Color.red,"0.",2.5,Color.red,"2.5");
    tmp.add(0.5,Color.green,"0.5");
    tmp.add(2.0,Color.orange,"2.0");
    defaultMap.put(tmp.setTitle("MaxBadness"),tmp);
  
    tmp=new ColorScale(0,Color.blue,"0.",50,Color.red,"50.0");
    tmp.add(10,Color.green,"10.0");
    tmp.add(40,Color.green,"40.0");
    defaultMap.put(tmp.setTitle("NoThreshold"),tmp);
    
    tmp=new ColorScale(0.0000001,Color.blue,"1E-7",0.0001,Color.red,"1E-4");
    tmp.add(0.000001,Color.green,"1E-6");
    tmp.add(0.00001,Color.green,"1E-5");
    tmp.setLogScale(true);
    defaultMap.put(tmp.setTitle("Average Occupancy"),tmp);

    tmp=new ColorScale(0.0000001,Color.blue,"1E-7",0.0001,Color.red,"1E-4");
    tmp.add(0.000001,Color.green,"1E-6");
    tmp.add(0.00001,Color.green,"1E-5");
    tmp.setLogScale(true);
    defaultMap.put(tmp.setTitle("Peak Occupancy"),tmp);

    tmp=new ColorScale(0,Color.blue,"0.",3,Color.red,"3");
    tmp.add(1.5,Color.green,"1.5");
    defaultMap.put(tmp.setTitle("Peak Ratio"),tmp);

    tmp=new ColorScale(0,Color.blue,"0",129,Color.red,"129");
    tmp.add(65,Color.green,"65");
    defaultMap.put(tmp.setTitle("Peak Bin"),tmp);

    tmp=new ColorScale(0,Color.blue,"0");
    tmp.add(1,Color.green,"1");
    tmp.add(2,Color.red,"2");
    tmp.add(3,Color.yellow,"3");
    defaultMap.put(tmp.setTitle("Trim Range"),tmp);
  
    tmp=new ColorScale(0,Color.blue,"0.",250,Color.red,"250");
    tmp.add(50,Color.green,"50.");
    tmp.add(200,Color.green,"200.");
    defaultMap.put(tmp.setTitle("Target"),tmp);
  
    tmp=new ColorScale(0,Color.green,"0");
    tmp.add(1,Color.red,">0");
    defaultMap.put(tmp.setTitle("N(untrimmed)"),tmp);

    tmp=new ColorScale(0,Color.blue,"0",20,Color.green,"20.");
       
    defaultMap.put(tmp.setTitle("Step size (mV)"),tmp);
 
    tmp=new ColorScale(0,Color.blue,"0",1,Color.green,"1.");
    defaultMap.put(tmp.setTitle("Step Size RMS"),tmp);
  
    // The second put under "TimeWalk(ns)" replaces this scale in the HashMap, so the
    // red-green-green-red scale that follows is the one in effect.
    tmp=new ColorScale(0,Color.red,"0",10,Color.green,"10");
    tmp.add(12,Color.green,"12");
    tmp.add(20,Color.red,"20");
    defaultMap.put(tmp.setTitle("TimeWalk(ns)"),tmp);

    tmp=new ColorScale(0,Color.red,"0",20,Color.red,"20");
    tmp.add(10,Color.green,"10");
    tmp.add(15,Color.green,"15");
    defaultMap.put(tmp.setTitle("TimeWalk(ns)"),tmp);

    tmp=new ColorScale(0,Color.red,"0",40,Color.red,"40");
    tmp.add(20,Color.green,"20");
    tmp.add(30,Color.green,"30");
    defaultMap.put(tmp.setTitle("TCal"),tmp);
	
    tmp=new ColorScale(0,Color.blue,"0",500,Color.red,"500");
    tmp.add(200,Color.green,"200");
    tmp.add(400,Color.green,"400");
    defaultMap.put(tmp.setTitle("Sensor HV(Volts)"),tmp);

    tmp=new ColorScale(0,Color.blue,"0",2,Color.red,"2.0");
    tmp.add(0.5,Color.green,"0.5");
    tmp.add(1,Color.green,"1.0");
    defaultMap.put(tmp.setTitle("Sensor Current(uA)"),tmp);

    tmp=new ColorScale(0,Color.blue,"0",35,Color.red,"35.0");
    tmp.add(20,Color.green,"20.0");
    tmp.add(30,Color.green,"30.0");
    defaultMap.put(tmp.setTitle("Hybrid T0(degC)"),tmp);

    tmp=new ColorScale(0,Color.blue,"0",35,Color.red,"35.0");
    tmp.add(20,Color.green,"20.0");
    tmp.add(30,Color.green,"30.0");
    defaultMap.put(tmp.setTitle("Hybrid T1(degC)"),tmp);
 
    tmp=new ColorScale(3,Color.blue,"3.0",4,Color.red,"4.0");
    tmp.add(3.5,Color.green,"3.5");
    defaultMap.put(tmp.setTitle("Chip VCC (Volts)"),tmp);

    tmp=new ColorScale(800,Color.blue,"800",1200,Color.red,"1200");
    tmp.add(1000,Color.green,"1000");
    defaultMap.put(tmp.setTitle("Chip ICC (mA)"),tmp);

    tmp=new ColorScale(3.5,Color.blue,"3.5",4.5,Color.red,"4.5");
    tmp.add(4.0,Color.green,"4.0");
    defaultMap.put(tmp.setTitle("Chip VDD (Volts)"),tmp);

    tmp=new ColorScale(450,Color.blue,"450",550,Color.red,"550");
    tmp.add(500,Color.green,"500");
    defaultMap.put(tmp.setTitle("Chip IDD (mA)"),tmp);

   tmp=new ColorScale(0,Color.green,"0.",4,Color.red,"4.");
   defaultMap.put(tmp.setTitle("TDiff (degC)"),tmp);

   tmp=new ColorScale(0,Color.blue,"0.",10,Color.red,"10.");
    tmp.add(5,Color.green,"5.0");
    defaultMap.put(tmp.setTitle("Module Power (W)"),tmp);

   tmp=new ColorScale(0,Color.blue,"0.",0.5,Color.red,"0.5");
    tmp.add(0.2,Color.green,"0.2");
    tmp.add(0.3,Color.green,"0.3");
    defaultMap.put(tmp.setTitle("Chip IPIN"),tmp);

    // "Rx Delay" and the earlier "RX Delay" differ in case, so they are separate keys with
    // separate scales.
    tmp=new ColorScale(0,Color.blue,"0.0",24,Color.yellow,"24.0");
    defaultMap.put(tmp.setTitle("Rx Delay"),tmp);

    tmp=new ColorScale(80,Color.blue,"80.0",160,Color.red,"160.0");
    tmp.add(120,Color.yellow,"120.0");
    defaultMap.put(tmp.setTitle("Rx Threshold"),tmp);
    tmp=new ColorScale(80,Color.blue,"80.0",160,Color.red,"160.0");
    tmp.add(120,Color.yellow,"120.0");
    defaultMap.put(tmp.setTitle("Min Rx Threshold"),tmp);
    tmp=new ColorScale(80,Color.blue,"80.0",160,Color.red,"160.0");
    tmp.add(120,Color.yellow,"120.0");
    defaultMap.put(tmp.setTitle("Max Rx Threshold"),tmp);
    tmp=new ColorScale(80,Color.blue,"80.0",160,Color.red,"160.0");
    tmp.add(120,Color.yellow,"120.0");
    defaultMap.put(tmp.setTitle("Best Rx Threshold"),tmp);

    tmp=new ColorScale(0,Color.blue,"0.0",255,Color.red,"255.0");
    tmp.add(150,Color.yellow,"150.0");
    defaultMap.put(tmp.setTitle("Min Tx Current"),tmp);
    tmp=new ColorScale(0,Color.blue,"0.0",255,Color.red,"255.0");
    tmp.add(150,Color.yellow,"150.0");
    defaultMap.put(tmp.setTitle("Max Tx Current"),tmp);
    tmp=new ColorScale(0,Color.blue,"0.0",255,Color.red,"255.0");
    tmp.add(150,Color.yellow,"150.0");
    defaultMap.put(tmp.setTitle("Best Tx Current"),tmp);

    tmp=new ColorScale(0,Color.blue,"0.0",2,Color.red,"2.0");
    tmp.add(0.5,Color.green,"0.5");
    tmp.add(1.5,Color.green,"1.5");
    defaultMap.put(tmp.setTitle(IVSCAN_TITLE),tmp);
    
    tmp=new ColorScale(0,Color.blue,"0.",30,Color.red,"30.");
    tmp.add(15,Color.green,"15.0");
    defaultMap.put(tmp.setTitle("Optimum MS Ratio"),tmp);
  }
  
  /**
   * Look up the scale title for the given display parameters
  */  
  private String getTitleString(int type,int testIndex,int paramIndex,int dcsIndex,int mode)
  {
    // Types that name one fixed scale return at once. For TEST_DATA, and for IV_DATA parameters
    // its case does not handle, control continues after the switch.
    switch (type) {
    case DisplayStatus.MODULE_GROUP_SELECTION:
      // configParams, dcsOptions and testParameters are not declared in this class, so they come
      // from TestDataInfo.
      return configParams[paramIndex];
    case DisplayStatus.PROBE_DATA:
      return PROBE_TITLE;
    case DisplayStatus.IS_MONITOR:
      return IS_MONITOR_TITLE;
    case DisplayStatus.TEST_DATA:
      break;
    case DisplayStatus.SCTDB_DATA:
    case DisplayStatus.SCTDB_RODDAQ_DATA:
      // Both indexes must be set before either array is indexed. Without this check, -1 would
      // return no scale only by throwing.
      if(testIndex==-1||paramIndex==-1) return null;
      switch(paramIndex){
      case 3:
	// For database data, parameter 3 selects a DCS option by dcsIndex instead of a test parameter.
	return dcsOptions[dcsIndex];
      default:
	return testParameters[testIndex][paramIndex];
      }
    case DisplayStatus.DCS_DATA:
      return dcsOptions[paramIndex];
    case DisplayStatus.IV_DATA:
      // For IV data, parameters 0 to 2 map to fixed titles or to a DCS option. Any other index
      // continues to the checks after the switch.
      switch(paramIndex){
      case 0:
	return "Result Status";
      case 1:
	return IVSCAN_TITLE;
      case 2:
	if(dcsIndex==-1) return null;
	return dcsOptions[dcsIndex];
      default: break;
      }
      break;
    default:
      return null;
    }
    // parameter 3 refers to a dcs option
    if(paramIndex==3){
      if(dcsIndex==-1) return null;
      return dcsOptions[dcsIndex];
    }
    // Modes 0 and 1 use the test parameter's own scale; every other mode uses the comparison
    // scale. For example, TEST_DATA with testIndex 1, paramIndex 0 and mode 2 gives "Comparison
    // with SCTDAQ Reference".
    switch (mode) {
    case 0:
    case 1:
      if(testIndex==-1||paramIndex==-1) return null;
      return testParameters[testIndex][paramIndex];
    default:
      return SCTDB_COMPARISON_TITLE;
    }
  }
}
