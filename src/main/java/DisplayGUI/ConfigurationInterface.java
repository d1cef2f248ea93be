package DisplayGUI;

import GuiComponents.System.SystemInterface;

import Preferences.PreferencesInterface;

import Sct_SctApi.SctApiIPC;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.omg.CORBA.IntHolder;

import sctConf.Configuration;
import sctConf.ConfigurationException;

/**
 * Class to handle the retrieval of configuration data<BR>
 * and to translate this into a format suitable for display in<BR>
 * the GUI.
 */

public class ConfigurationInterface implements displayParams, SCTInfo 
{
  //------------------------------------------------------------------------
  /**
   * Single instance of the Configuration Interface object.
   */
  private static ConfigurationInterface instance = 
    new ConfigurationInterface();
  
  /**
   * Max width.
   */
  private int maxWidth = 0;
  
  /**
   * Midpoint.
   */
  private int midX     = 0;
  
  /**
   * midPoint.
   */
  private int midY     = 0;
  
  /**
   * Counter for number of modules.
   */
  private int moduleCount = 0;
  
  /**
   * Polygon shape to delineate modules.
   */
  private Polygon polygon;
  
  /**
   * Ring radii used for the endcap views.
   */ 
  double[] radius = {0.0,0.0,0.0,0.0,0.0,0.0};
  
  /**
   * Polygon vertices.
   */
  int[] xPoints  = {0,0,0,0};
  int[] yPoints  = {0,0,0,0};
  
  long fillsn = 3000;
 
  //------------------------------------------------------------------------
  /**
   * View category constants.
   */
  public static final int VIEW_CATEGORIES = 2;
  /* The values below give an indication to the viewing categories */
  /**
   * SCT Views constant
   */
  public static final int SCT_VIEWS       = 0;
  
  /**
   * ROD Views constant
   */
  public static final int RODCRATE_VIEWS = 1;
  
  //------------------------------------------------------------------------
  /**
   * Serial numbers and their mapping to various components of the SCT.<BR>
   * These are stored by lists for the different view catagories.
   */
  private String[][][][] serialnos;
  
  /**
   * Map used to relate serial number to a ModuleCell object.
   */
  private Map      moduleCellMap;
  
  /**
   * Set of serial numbers arranged by viewing category.
   */
  private Set[][]  orderedList;
  
  /**
   * Map to convert partition/crate numbers for the ROD to<BR>
   * a viewing overview screen number.
   */
  private Map      viewMap;
  
  /**
   * Map which translate slot to serial number.
   */
  private Map[]    slotMap;
  
  /**
   * Flag to determine if DCS information is available.
   */
  private boolean  dcsAvailable; 
  
  //------------------------------------------------------------------------
  /**
   * Private constructor to prevent construction.
   */
  private ConfigurationInterface()
  {
    // Containers must exist before getConfiguration or addModule runs, because the singleton is
    // built eagerly here.
    Refresh();
  }
  
  //------------------------------------------------------------------------
  /**
   * Returns reference the single ConfigurationInterface instance.
   */
  public static ConfigurationInterface getInstance()
  {
    return (instance);
  }
  
  //------------------------------------------------------------------------
  /**
   * Sets current working canvas dimensions.
   * @param maxWidth Overall width.
   * @param maxHeight Overall height.
   */
  public void setWindowSize(int maxWidth, int maxHeight)
  {
    this.maxWidth = maxWidth;
    midX     = maxWidth / 2;
    midY     = maxHeight / 2;
    // The parameter shadows the field here, so only the local copy shrinks to 95%. The field keeps
    // the full width for barrel and ROD layout, while the endcap ring radii use the reduced width.
    // For example, a width of 800 gives a scaled 760, so radius[0] is 133 and radius[5] is 380.
    maxWidth = (int)(maxWidth * 0.95);
    // Radii come in inner/outer pairs, (0,1), (2,3) and (4,5), each pair bounding one ring of
    // wedges in calculateSCTPolygon.
    radius[0] = (0.350)*maxWidth / 2;
    radius[1] = (0.520)*maxWidth / 2;
    radius[2] = (0.500)*maxWidth / 2;
    radius[3] = (0.760)*maxWidth / 2;
    radius[4] = (0.740)*maxWidth / 2;
    radius[5] = maxWidth / 2.0;
  }
  
  //------------------------------------------------------------------------
  /**
   * Refresh container and counters
   */
  public void Refresh()
  {
    // Only the SCT view rows (22 of them) are allocated here. The ROD/crate rows depend on how
    // many partition/crate pairs the configuration reports, so getConfiguration allocates them.
    orderedList    = new TreeSet[VIEW_CATEGORIES][];
    orderedList[SCT_VIEWS] = new TreeSet[22];
    
    for ( int i = 0; i < 22; i++ )
      orderedList[SCT_VIEWS][i] = new TreeSet();
    
    // Rows for each SCT view are created lazily by the define*GraphicsCell methods, once the row
    // counts for that view are known.
    serialnos      = new String[VIEW_CATEGORIES][][][];
    serialnos[SCT_VIEWS] = new String[22][][];
    moduleCellMap  = new HashMap();
    viewMap        = new LinkedHashMap();      
    dcsAvailable   = false;
    moduleCount    = 0;
  }
 
  //------------------------------------------------------------------------
  /**
   * Return the view map.
   */
  public Map getRodCrateViewMap() 
  {
    return(viewMap);
  }

  //------------------------------------------------------------------------
  /**
   * Returns true if information is available.
   */
  public boolean isConfigured()
  {
    // A configuration that defined no modules counts as not configured, even if the services
    // answered.
    return(moduleCount>0);
  }
  
  //------------------------------------------------------------------------
  /**
   * Retrieve Configuration.
   * A default implementation
   */
  public void getConfiguration()
  {
    // -1 means all views; the set argument is otherwise not read below.
    getConfiguration(-1);
  }
  
  //------------------------------------------------------------------------
  /**
   * Retrieve Configuration.
   * @param set view modules for this view only - if -1 then retrieve for all views
   * <B> NOTE: If required to use this option, the array structure which 
   * holds the configuration needs to be reworked so that the views are
   * indexed from zero (as they are currently) */
  public void getConfiguration(int set)
  {
    // Get a reference to the Configuration service
    Configuration configurationService = 
      SystemInterface.getInstance().getConfigurationService();
    // Get a reference to the SctApi Interface
    SctApiIPC sctApi = SystemInterface.getInstance().getSctApi();
    
    // Without either service nothing can be translated, so the method returns before writing the
    // look-up table.
    if ( configurationService == null )
    {
      System.err.println("SctGUI::ConfigurationInterface - null ref to Config service");
      return;
    }
      
    else if ( sctApi == null )
    {
      System.err.println("SctGUI::ConfigurationInterface - null ref to SctApi");
      return;
    }
      
    else 
    {
      try
      {
        IntHolder barrel       = new IntHolder();
        IntHolder rod_partition= new IntHolder();
        IntHolder rod_crate    = new IntHolder();
        IntHolder rod_position = new IntHolder(); 
        IntHolder rod_id       = new IntHolder();
        IntHolder rodNo        = new IntHolder();
        IntHolder module_position = new IntHolder();
        IntHolder SNa          = new IntHolder();
	    IntHolder SNb          = new IntHolder();
	    
	    // store all present partitions in here
	    int[] partitionNames = configurationService.listPartitions();
	    
	    // OK build views of see what modules from what crates are present.
	    viewMap = new LinkedHashMap();
	    // View indices follow the order in which the service lists partitions and then crates, and
	    // the LinkedHashMap keeps that order. For example, partition 0 with crates 1 and 2 gives
	    // keys "P0.Crate1"→0 and "P0.Crate2"→1.
	    int curView = 0;
	    for ( int vI = 0; vI < partitionNames.length; vI++ )
	    {
	      // build a list of crates
	      int[] crateNames = 
	        configurationService.listCratesInPartition(partitionNames[vI]);
	      
	      for ( int crateI = 0; crateI < crateNames.length; crateI++ )
	      {
            viewMap.put(getRODCrateKey(
    		  partitionNames[vI],crateNames[crateI]), new Integer(curView));
    		  
		    curView++;
	      }      
	    }
    
	    // When no crates are found, slotMap and the ROD/crate arrays stay unallocated, so every
	    // module later reports an invalid view index.
	    if ( curView > 0 )
	    {
          slotMap=new HashMap[viewMap.size()];
          serialnos[RODCRATE_VIEWS] = new String[viewMap.size()][][];
          orderedList[RODCRATE_VIEWS] = new TreeSet[viewMap.size()];
          
          for ( int sI = 0; sI < viewMap.size(); sI++ )
          {
		    orderedList[RODCRATE_VIEWS][sI] = new TreeSet();
		    slotMap[sI]=new HashMap();
          }
	    }

        /** Assemble module list and associate with ROD partition,
          * crate, ID, channel and modulepos */ 
        for(int vI = 0; vI < partitionNames.length; vI++ )
        {
          // build a list of crates
          int[] crateNames = 
            configurationService.listCratesInPartition(partitionNames[vI]);
          
          // go through these crates and build a list of RODs
          for ( int crateI = 0; crateI < crateNames.length; crateI++ )
          {
            int [] rodNames = configurationService.
              listRodsInCrate(partitionNames[vI],crateNames[crateI]);
              
            // go through these rods and build a list of MURS
            for ( int rodI = 0; rodI < rodNames.length; rodI++ )
	        {
              int []murNames = configurationService.
                listMURSInRod(partitionNames[vI],crateNames[crateI],
                rodNames[rodI]);
                
	          for ( int murI = 0; murI < murNames.length; murI++ )
	          {
                // now finally build a list of modules
       		    String [] modNames = configurationService.
                  listModulesInMUR(partitionNames[vI],murNames[murI]);
                  
	       	    for( int mI = 0; mI < modNames.length; mI++ )
		        {
                  short moduleGroup;
		          // what's the rod ID and channel
       		      configurationService.translateFromSN(modNames[mI],SNa,SNb);

		          // given the details about the rod
		          configurationService.
                    translateToROD(SNa.value, SNb.value, rod_partition, 
                      rod_crate, rod_id,rod_position);
                      
		          // SNInfo slots used in this class are: 0 power-supply label, 1 PS crate, 2 PS
		          // channel, 3 ROD crate, 4 ROD id, 5 ROD position (channel), 6 partition, 7 PS
		          // key, 8 ROD slot.
		          SNInfo sn_info = 
		            new SNInfo(); // to be added to module store later
		            
		          // partition
		          sn_info.set(6,
			        Integer.toString(rod_partition.value));
		          // ROD crate
		          sn_info.set(3,
		            Integer.toString(rod_crate.value));
		          // ROD id
		          sn_info.set(4,
                    Integer.toString(rod_id.value));
		          // ROD position (channel)
		          sn_info.set(5,
                    Integer.toString(rod_position.value));
	              
		          // The slot must be set before the cell is defined, because the define methods
		          // parse index 8 to place the module in the ROD/crate view.
		          int slot = sctApi.getCrateLegacy(rod_partition.value,
                                  rod_crate.value).getRodSlot(rod_id.value);
		          // slot
		          sn_info.set(8,
                            Integer.toString(slot));
	              
		          //============================================================
		          // Assemble the module group
	              try
	              {
                    // When the group lookup fails, 0 is used so the module is still drawn.
                    moduleGroup =
                      configurationService.getModuleGroup(modNames[mI]);
                      
		          }
		          catch (Exception ex)
		          {
                   System.err.println("SctGUI::ConfigurationInterface - can't retrieve moduleGroup : "+ex.toString());
        		   moduleGroup=0; 
		          }
	              
		          //============================================================
		          // Assemble cell based on Barrel position if it's a barrel 
		          // module otherwise assume it's an endcap module and assemble 
  		          // into an endcap cell
	              try 
                  {
			        // A ConfigurationException from the barrel translation is what routes a module
			        // to the endcap path. Any other exception aborts the whole retrieval.
			        configurationService.
		          	  translateToBarrel(SNa.value, SNb.value, barrel, 
			          rodNo, module_position);

                    defineBarrelModuleGraphicsCell(barrel.value,rodNo.value, 
	                  module_position.value, SNa.value, moduleGroup,
                      modNames[mI], sn_info);
                      
	              }
                  catch (ConfigurationException ex)
                  {
                    // assume end cap module so 
                    // translate the serial numbers accordingly
		            configurationService.
                      translateToEndcap(SNa.value, SNb.value, barrel,
                        rodNo, module_position);
	              
                    defineEndCapModuleGraphicsCell(barrel.value,rodNo.value,
	                  module_position.value, SNa.value, moduleGroup,
                      modNames[mI], sn_info);
                      
                  }
      	  
                  // Power-supply mapping must come after the cell is defined, because
                  // definePowerSupplyMapping looks the cell up by serial number. Failures are
                  // silently skipped, and dcsAvailable then stays false unless some other module
                  // succeeds.
                  try
                  {
			        configurationService.
                      translateToPowerSupply(SNa.value,SNb.value,rod_partition, 
	                    rod_crate,rod_position);
	              
       		        definePowerSupplyMapping(rod_crate.value,rod_position.value,
			        modNames[mI]);
                  }
                  catch (Exception ex)
                  {
                  }
                }   // iterate over modules
              }    // iterate over muxes
            }     // iterate over RODs  	    
          }      // iterate over crates
        }       // iterate over ROD and partition combination (partition/crate)
	  }
      catch ( ConfigurationException ex )
      {
        System.err.println("Configuration exception retrieving configuration "+ex.detail);
	    ex.printStackTrace();
      }
      catch ( Exception ex )
      {
	    System.err.println("Non-configuration exception retrieving " +
	      "configuration ..."+ex);
        ex.printStackTrace();
      }
    }
    
    // The look-up table is written even when an exception cut the retrieval short, so it holds
    // whatever modules were defined up to that point.
    writeLookUpTable();
  }
  
  //------------------------------------------------------------------------
  /**
   * Establish VIEW CATEGORY key.
   */
  public String getRODCrateKey(int partition, int crate)
  {
    return(getRODCrateKey(Integer.toString(partition),Integer.toString(crate)));
  }
      
   //------------------------------------------------------------------------
  /**
   * Establish VIEW CATEGORY key.
   */
  public String getRODCrateKey(String partition, String crate)
  {
    // The key has the form "P<partition>.Crate<crate>", for example "P2.Crate5". The int and
    // String overloads must produce the same text, because the define methods rebuild the key from
    // the SNInfo strings.
    return("P"+partition+".Crate"+crate);
  }
      
  //------------------------------------------------------------------------
  /** 
   * Define the crate, code and channel Mapping
   * @param crate PowerSupply crate identifier
   * @param channel PowerSupply channel identifier
   * @param serialNumber Module serial number
   */
  public void definePowerSupplyMapping(int crate,int channel,String serialNumber)
  {
    // The flag is set before the lookup, so it stays true even if this call then fails.
    dcsAvailable = true;
    // The module must already be in moduleCellMap, so this must run after define*GraphicsCell for
    // the same serial number.
    ModuleCell cell = (ModuleCell)moduleCellMap.get(serialNumber);
    SNInfo snInfo = cell.getSNInfo();
    
    if ( snInfo == null ) 
      snInfo = new SNInfo();
    
    String sCrate = Integer.toString(crate);
    snInfo.set(1, sCrate);
  
    String sChannel = Integer.toString(channel);
    snInfo.set(2, sChannel);
    
    // Single digits are zero-padded only in the combined labels, not in slots 1 and 2. For
    // example, crate 3 and channel 12 give "Crate03.Channel12." and "CRATE03CHAN12".
    if ( sCrate.length() == 1 ) sCrate   = "0"+sCrate;
    if ( sChannel.length() == 1 ) sChannel = "0"+sChannel;
    snInfo.set(0, 
      "Crate"+sCrate+".Channel"+sChannel+".");
     
    snInfo.set(7, "CRATE"+sCrate+"CHAN"+sChannel);
    
    cell.addSNInfo(snInfo);
  }
  
  //------------------------------------------------------------------------
  /**
   * Return information on the module.
   * @param serialno Modules serial number 
   * @param index Index number of the required information
   * @see getASerialNumberForSlot
   */
  public String getSNInfo(String serialno, int index)
  {
     ModuleCell cell = (ModuleCell)moduleCellMap.get(serialno);
     
     // The string "-1" rather than null is returned for an unknown module or missing info, so
     // callers can display it directly.
     if ( cell == null ) return("-1");
     
     SNInfo snInfo = cell.getSNInfo();
     
     if ( snInfo == null ) return("-1");
     
     return(snInfo.get(index));
  }
  
  //------------------------------------------------------------------------
  /**
   * Get a serial number for the slot supplied.
   * @param view Index number of the view - see displayParams
   * @param set Slot number
   * @see getSNInfo
   */
  public String getASerialNumberForSlot(int view, int set)
  {
    // Only the first module seen in each slot is recorded, so this returns that one serial number
    // or null. slotMap exists only once some crate was configured.
    return((String)slotMap[view].get(new Integer(set))) ;
  }
  
  
  //------------------------------------------------------------------------
  /**
   * Boolean value indicating if DCS information is available or not.
   */
  public boolean isDCSAvailable()
  {
    return(dcsAvailable);
  }
  
  //------------------------------------------------------------------------
  /** 
   * Add a module<BR>
   *
   * @param barrel Index number of the view<BR>
   * @param row Index number of the row<BR>
   * @param position Index of module in a row<BR> 
   * @param moduleId RODId of parent data handler
   * @param moduleGroup group to which the module belongs (short)
   * @param serialNumber Modules serial number 
   * @return description of error string or null if no error.
   */
  public String addModule(int barrel, int row, int position, int moduleId, 
    int moduleGroup, String serialNumber)
  {
    // make sure serial number not duplicated
    for ( int vI = 0; vI < 22; vI++ )
      if ( orderedList[SCT_VIEWS][vI].contains(serialNumber) )
        return("Module "+serialNumber+" is already defined in "+
          SCTViewNames[vI]);

    // Every serial number in the ordered list must also be in moduleCellMap, otherwise cell would
    // be null here.
    Iterator it = orderedList[SCT_VIEWS][barrel].iterator();
      
    while (it.hasNext()) 
    {
      String sn = (String)it.next();
      ModuleCell cell = (ModuleCell)moduleCellMap.get(sn);
	
      if ( cell.getRow() == row && cell.getModulePosition() == position )
	    return("That location already taken by "+sn);
    }
      
    int aBarrel = barrel;
    
    //============================================================
    // Assemble the module group
    try
    {
        // A group from the configuration service overrides the moduleGroup argument; the argument
        // is kept only when the lookup throws.
        moduleGroup =
    	    SystemInterface.getInstance().getConfigurationService().getModuleGroup(serialNumber);
   }
	catch (Exception ex)
	{
	    System.err.println("SctGUI::ConfigurationInterface - can't retrieve moduleGroup : "+ex.toString());
	}

          
    // The incoming view index is shifted so the define methods map it back to itself. Barrels 0..3
    // are passed as 3..6, and defineBarrel subtracts 3 again.
    if ( barrel < 4 )
    {
      aBarrel = aBarrel + 3; // link Barrels with the view lists
      // These modules get an empty SNInfo, so the partition and crate keys do not match the view
      // map and no ROD/crate placement happens for them.
      defineBarrelModuleGraphicsCell(aBarrel,row,position,moduleId,moduleGroup,
        serialNumber, new SNInfo());
    }
    
    else if ( barrel > 12 )
    {
      // For views above 12, endcap = barrel-12 is positive, and defineEndCap computes 12+endcap,
      // giving the same view index (for example 15→3→15).
      aBarrel -= 12;
      defineEndCapModuleGraphicsCell(aBarrel,row,position,moduleId,moduleGroup, 
        serialNumber, new SNInfo());
    } 
    else 
    {
      // For views 4..12, the endcap is passed negated, and defineEndCap computes 3-endcap. For
      // example, view 7 gives -4 and then 3+4=7.
      aBarrel -= 3;
      defineEndCapModuleGraphicsCell(aBarrel * -1,row,position,moduleId,moduleGroup,
        serialNumber, new SNInfo());
    }
    
    return(null);
  }
  
  //------------------------------------------------------------------------
  /** 
   * Defines the BARREL module cell<BR>
   *
   * @param barrel Index number of the barrel<BR>
   * @param row Index number of the row<BR> 
   * @param position  Index of module in a row.
   * @param moduleId RODId of parent data handler
   * @param moduleGroup group to which the module belongs (short)
   * @param serialNumber Modules serial number 
   * @param sn_info Optional SNInfo object associated with the module
   */
  private void defineBarrelModuleGraphicsCell(int barrel,int row,int position, 
    int moduleId, int moduleGroup, String serialNumber, SNInfo sn_info)
  {
    // check not found before
    for ( int vI = 0; vI < 22; vI++ )  
      if ( orderedList[SCT_VIEWS][vI].contains(serialNumber) )
      {
        System.out.println("** Module "+serialNumber+" defined more than once!");
        return;
      }
        
    // only deal with real barrels
    if ( barrel < 3 || barrel > 6 )
    {
      System.out.println("** Module "+serialNumber+
        " reported to be in nonexistant barrel "+barrel+"!");
      return;
    }
    
    // vI is the view ID, here - always the BarrelID
    int vI = barrel - 3;
    
    // However, the view position of the module in the view 
    // may be different
    int viewPosition = position + 6;
    
    // Positions -6..-1 map to columns 0..5 and positions 1..6 map to columns 6..11, so there is no
    // column for position 0. For example, -6→0, -1→5, 1→6 and 6→11.
    if ( viewPosition > 5 ) // need this to counter-balance the +6
      viewPosition--;
    
    // Keep track of the Barrel row
    int ro = row;
  
    // Create module 
    ModuleCell cell = new ModuleCell(serialNumber,vI,row,position,
      moduleId, moduleGroup);
    // calculateSCTPolygon writes into the shared xPoints/yPoints fields, so the polygon must be
    // added to the cell before the next calculate call overwrites them.
    cell.addSNInfo(sn_info);
  
    // OK back to the real work
    calculateSCTPolygon( vI, row, position );
    cell.addPolygon(SCT_VIEWS,xPoints,yPoints,4);
      
    // The row count of each barrel view comes from barrelRows, and ro must stay below it.
    if ( serialnos[SCT_VIEWS][vI] == null )
      serialnos[SCT_VIEWS][vI] 
        = new String[barrelRows[vI]][];

    if ( serialnos[SCT_VIEWS][vI][ro] == null )
      serialnos[SCT_VIEWS][vI][ro] = new String[12];
    
    // Add serial number to be displayed here
    serialnos[SCT_VIEWS][vI][ro][viewPosition] =
      new String(serialNumber);
    
    // Making it a TreeSet orders the collection automagically
    orderedList[SCT_VIEWS][vI].add(serialNumber);
    
    // partition and ROD crate
    String viewKey = 
      getRODCrateKey(sn_info.get(6),
        sn_info.get(3));
   
    Integer iView = (Integer)viewMap.get(viewKey);
    
    // This is only logged; the module is still recorded in the SCT view and counted below.
    if ( iView == null )
      System.err.println("SctGUI::ConfigurationInterface - invalid view index");
    
    else
    {
      int slot = Integer.parseInt(sn_info.get(8));
      
      // Only slots 5 and above have a ROD/crate column. Row index slot-5 spans 0..16 over 17
      // columns, and the channel indexes 48 entries (0..47).
      if ( slot >= 5 )
      {
        int channel = Integer.parseInt(sn_info.get(5));
        vI=iView.intValue();
      	
        // The first module defines the slot, and the ROD id drawn under each slot comes from that
        // module.
        if ( !slotMap[vI].containsKey(new Integer(slot)) )
          slotMap[vI].put(new Integer(slot), serialNumber);
      	
        ro = slot - 5;
      	if ( serialnos[RODCRATE_VIEWS][vI] == null )
       	  serialnos[RODCRATE_VIEWS][vI] = new String[17][];
 		
 	    if ( serialnos[RODCRATE_VIEWS][vI][ro] == null )
          serialnos[RODCRATE_VIEWS][vI][ro] = new String[48];
 
        serialnos[RODCRATE_VIEWS][vI][ro][channel] 
   	      = new String(serialNumber);
   	
        calculateRodCratePolygon(slot, channel);
        cell.addPolygon(RODCRATE_VIEWS,xPoints,yPoints,4);
	    orderedList[RODCRATE_VIEWS][vI].add(serialNumber);
      }
    }
      
    moduleCellMap.put(serialNumber, cell);
    moduleCount++;
  }
    
  //------------------------------------------------------------------------
  /** 
   * Defines the ENDCAP module cell<BR>
   *
   * @param endcap Index number of the endcap<BR>
   * @param row Index number of the row<BR> 
   * @param position  Index of module in a row.
   * @param moduleId RODId of parent data handler
   * @param moduleGroup module group information
   * @param serialNumber module serial number 
   * @param sn_info Optional SN information.
   */
  private void defineEndCapModuleGraphicsCell(int endcap, int row, int position,
    int moduleId, int moduleGroup, String serialNumber, SNInfo sn_info)
  {
    // check not found before
    for ( int vI = 0; vI < 22; vI++ ) 
      if ( orderedList[SCT_VIEWS][vI].contains(serialNumber) ) 
      {
        System.out.println("** Module "+serialNumber+" defined more than once!");
        return;
      }

    // The mapping is inverted from addModule: a negative endcap -n gives view 3+n, and a positive
    // n gives view 12+n.
    int vI;
    if ( endcap < 0 )
      vI = 3 - endcap; 
    else
      vI = 12 + endcap;

    // Each endcap view has 4 rows of 33 positions. Positions 0..12, 13..22 and 23..32 are the
    // three rings used in calculateSCTPolygon.
    if ( serialnos[SCT_VIEWS][vI] == null )
      serialnos[SCT_VIEWS][vI] = new String[4][];    

    if( serialnos[SCT_VIEWS][vI][row] == null )
      serialnos[SCT_VIEWS][vI][row] = new String[33];

    // Create module 
    ModuleCell cell = new ModuleCell(serialNumber,vI,row,
      position,moduleId, moduleGroup);
    cell.addSNInfo(sn_info);
      
    // OK back to the real work
    calculateSCTPolygon( vI, row, position );
    cell.addPolygon(SCT_VIEWS,xPoints,yPoints,4);

    // Note: does not use viewPosition (i.e. stays as pos)
    serialnos[SCT_VIEWS][vI][row][position] =
     new String(serialNumber);
    
    orderedList[SCT_VIEWS][vI].add(serialNumber);
      
    // partition and ROD crate
    String viewKey = 
      getRODCrateKey(sn_info.get(6),
        sn_info.get(3));
    
    Integer iView = (Integer)viewMap.get(viewKey);
    
    if ( iView == null )
      System.err.println("SctGUI::ConfigurationInterface - invalid view index");
 
    // As in the barrel path, only slots 5 and above have a ROD/crate column.
    else if ( Integer.parseInt(sn_info.get(8)) >= 5 )
    {
        
      int slot = Integer.parseInt(sn_info.get(8));
      int ri = Integer.parseInt(sn_info.get(5));
      vI=iView.intValue();
      
      if ( !slotMap[vI].containsKey(new Integer(slot)) )
        slotMap[vI].put(new Integer(slot), serialNumber);
      
      row = slot - 5;
      
      if ( serialnos[RODCRATE_VIEWS][vI] == null )
        serialnos[RODCRATE_VIEWS][vI] = new String[17][]; 

      if ( serialnos[RODCRATE_VIEWS][vI][row] == null )
        serialnos[RODCRATE_VIEWS][vI][row] = new String[48]; 

      serialnos[RODCRATE_VIEWS][vI][row][ri] = new String(serialNumber);
      calculateRodCratePolygon(slot, ri);
      cell.addPolygon(RODCRATE_VIEWS,xPoints,yPoints,4);
      orderedList[RODCRATE_VIEWS][vI].add(serialNumber);
    }
      
    moduleCellMap.put(serialNumber, cell);
    moduleCount++;
  } 
  
  //------------------------------------------------------------------------
  /** 
   * Return slot number based on mouse event coordinates <BR>
   */
  public int getRodSlotNumber(int view, MouseEvent e)
  {
    // not yet Rod/Crate view revert back to original
    if ( view < 0 ) 
      return(-1);
    
    int x = e.getX();
    int y = e.getY();
 
    int boxwidth = rcBoxWidth + rcBoxGap;
    
    int left = (midX + rcXOffSet);
    // This inverts calculateRodCratePolygon's y=90+(47-channel)*12, so the top row is channel 47.
    // For example, y=102 gives 47-1=46.
    int ir = (y - yOffSet - rcYOffSet) / boxHeight;

    int ii = ir * -1;
    ir = 47 + ii;
 
    if ( ir < -1 || ir > 47 )
      return(-1);
             
    // Adding 8 box widths (216) before dividing keeps the column non-negative left of the panel
    // edge. Values below 0 and above the last column (16) are rejected.
    int ic = ((x - left) + 8 * boxwidth) / boxwidth;
    
    if ( ic < 0 || ic > 16 ) 
      return(-1);
 
    // Clicks in the 3-pixel gap between boxes do not select a slot.
    if ((x - (left-216+ic*boxwidth)) < rcBoxGap) return (-1);
  
    if ( serialnos[RODCRATE_VIEWS] == null || (
         serialnos[RODCRATE_VIEWS][view] == null ||
      serialnos[RODCRATE_VIEWS][view][ic] == null ) )
      return(-1);
    
    // The column is converted back to a crate slot number, where slot 5 is column 0.
    return(ic + 5);
  }
    
  //------------------------------------------------------------------------
  /** 
   * Return serial number based on mouse event x,y coordinates <BR>
   */
  public ModuleCell getCell(int view, int type, int x, int y)
  {
    if ( view < 0 || type < 0 )
      return( null );
    
    switch ( view )
    {
      case SCT_VIEWS: // Note: type is the barrel ID
	    // For barrel views, type is the barrel index 0..3, and the row formula inverts the y used
	    // in calculateSCTPolygon.
	    if ( type < 4 )
	    { 
	      // divide up into barrels
	      int ir = ((yOffSetCount[type]+
	        barrelRows[type])*boxHeight-y+yOffSet) / boxHeight;
	   
          if ( ir < 0 || ir > barrelRows[type]-1)
            return(null);
            
          int ic = x - (maxWidth/2);
          // Integer division truncates toward zero, so clicks within 35 pixels on either side of
          // the middle both give index 0. The right-hand one is rejected next.
          int index = ic / boxWidth;
 
	      if ( ic > 0 && index == 0 ) return(null);
          
	      // We are Slightly back to front with the convention here
	      // i.e. +index and -index in 
 	      ic = index * -1;
	    
          // Normalize!!!
	      ic += 6;
	      
	      if ( ic < 0 || ic > 11 ) return(null);
	    
	      if ( serialnos[SCT_VIEWS] != null && 
	        serialnos[view][type] != null && serialnos[view][type][ir] 
	        != null && serialnos[view][type][ir][ic] != null )
	        return((ModuleCell)moduleCellMap.get(
	          serialnos[view][type][ir][ic]));
	    } 
	    else // need to compute polygon
	    {
          // Endcap wedges are not on a grid, so each stored polygon is hit-tested in turn. The
          // first containing cell in serial-number order wins.
          Iterator it = orderedList[view][type].iterator();
      
          while (it.hasNext()) 
          {
            String sn = (String)it.next();
	  	    ModuleCell cell = (ModuleCell)moduleCellMap.get(sn);
		
	        if ( cell.getPolygon(SCT_VIEWS).contains(x,y) )
            return(cell);
          }
	    }
	    break;
	    
	  // The same geometry is used as in getRodSlotNumber; the column limit 16 is the last index of
	  // the array indexed [slot-5][channel].
	  case RODCRATE_VIEWS:
        int boxwidth = rcBoxWidth + rcBoxGap;
        int left = (midX + rcXOffSet); // 8 slots in the lhs of the graphics panel
        int ir = (y - yOffSet - rcYOffSet) / boxHeight;
        int ii = ir * -1;
        ir = 47 + ii;
 
        if ( ir < 0 || ir > 47 )
          return(null);
             
        int ic = ((x - left) + 8 * boxwidth) / boxwidth;
    
        if ( ic < 0 || ic > 16 ) 
          return(null);
 
        if ((x - (left-216+ic*boxwidth)) < rcBoxGap) return (null);
    
  
        if ( serialnos[RODCRATE_VIEWS] != null && 
          serialnos[RODCRATE_VIEWS][type] != null && 
          serialnos[view][type][ic] != null && 
          serialnos[view][type][ic][ir] != null )
          return((ModuleCell)moduleCellMap.get(
	        serialnos[RODCRATE_VIEWS][type][ic][ir]));
         break;
    }
    
    return( null );
  }
  
  //------------------------------------------------------------------------
  /** 
   * Return an ordered and set of serialnumbers for the supplied parameters
   * @param view Viewing category, either SCT_VIEWS or RODCRATE_VIEWS
   * @param type Indicates the type within the category.
   * @see SCTViewNames;
   */
  public Set getSerialNumberList(int view, int type)
  {
    // -1 for either index means no view is selected, and an empty set is returned.
    if ( view == -1 || type == -1 ) 
      return(new TreeSet());
    
    else 
    {
      if ( orderedList[view] == null || orderedList[view][type] == null )
      {
	    System.out.println("SctGUI::ConfigurationInterface null orderedlist");
        return(new TreeSet()); 
      }
      
      // This is the live set, not a copy, so callers that modify it change this object's state.
      return(orderedList[view][type]);
    }
  }
  
  //------------------------------------------------------------------------
  /** 
   * Build an ordered list of module serial numbers arranged by barrel
   */
  public Set[] buildSerialNumberMap()
  {
    // Copies are returned, so callers may modify them freely.
    Set mapList[] = new TreeSet[22];
    
    for ( int vI = 0; vI < 22; vI++ )
      mapList[vI] = new TreeSet(getSerialNumberList(SCT_VIEWS, vI));
 
    return(mapList);
  }
  
  //------------------------------------------------------------------------
  /** 
   * Return number of modules for the supplied parameters
   * @param view Viewing category, either SCT_VIEWS or RODCRATE_VIEWS
   * @param type Indicates the type within the category.
   * @see SCTViewNames;
   */
  public int getNumberOfModules(int view, int type)
  {
    // There is no null check here, unlike getSerialNumberList.
    return(orderedList[view][type].size());
  }
  
  //------------------------------------------------------------------------
  /** 
   * Return total number of modules configured
   */
  public int getTotalNumberOfModules()
  {
    return(moduleCount);
  }
    
  //------------------------------------------------------------------------
  /** 
   * Return ModuleCell defined in configuration
   */
  public ModuleCell getModuleCell( String serialNumber )
  {
    return((ModuleCell)moduleCellMap.get(serialNumber));
  }

  //------------------------------------------------------------------------
  /**
   * Draw ROD/Crate view overview canvas.
   * @param g Graphics2D context.
   * @param type Index of the ROD/Crate view
   */
  public void drawRodCrateViewOutline(Graphics2D g, int type) 
  {
    g.setColor(Color.lightGray);
    g.setFont(displayTextFont);
    FontMetrics fm = g.getFontMetrics();

    int ir = 0;
    int boxwidth = rcBoxWidth + rcBoxGap;
    // The panel is centred so that 8 slot columns lie left of midX. The +3 matches the offset in
    // calculateRodCratePolygon, where the x adds 3+4 against this 4.
    int left  = (midX + rcXOffSet)  - (8 * boxwidth) + rcBoxGap; // 8 slots in the lhs 
    int up    = yOffSet + rcYOffSet;
    
    
    // the MODULE sticker
    int right = left+1 + 8 * boxwidth;
    int [] xPoints = new int[4];
    int [] yPoints = new int[4];
    xPoints[0] = right;
    xPoints[1] = right;
    xPoints[2] = right + rcBoxWidth;
    xPoints[3] = right + rcBoxWidth;
    yPoints[0] = up;
    yPoints[1] = up + 48*boxHeight;
    yPoints[2] = up + 48*boxHeight;
    yPoints[3] = up;


    g.setColor(Color.lightGray);
    g.fill(new Polygon(xPoints, yPoints, 4));
    g.setColor(Color.black);
    String txt;
    String [] nextLine = new String[10];
    nextLine[0] = "T"; 
    nextLine[1] = "I";
    nextLine[2] = "M";
    nextLine[3] = " ";
    nextLine[4] = "M";
    nextLine[5] = "O";
    nextLine[6] = "D";
    nextLine[7] = "U";
    nextLine[8] = "L";
    nextLine[9] = "E";
    

    for (int i=0; i < nextLine.length; i++)
    {
      int next = right + rcBoxWidth/2 - fm.stringWidth(nextLine[i])/2;
      g.drawString(nextLine[i], next, up+(i+1)*20);
    }



    g.setColor(Color.lightGray);

    for ( int rowC = 0; rowC < 48; rowC++ )
    {
      txt = Integer.toString(ir);
      int stringwidth =  fm.stringWidth(txt);

      // Slots 5..21 are drawn as 17 columns, and column cc-5 matches the ROD/crate row index.
      for ( int cc = 5; cc <= 21; cc++ ) 
        if (cc!= 13){
          // slot 13 is not drawn
          g.drawRect(left+(cc-5)*boxwidth,up + (47-rowC) *boxHeight ,
            rcBoxWidth, boxHeight);
  		}
      g.drawString(txt, left - stringwidth - 4,
        (up + (47-rowC) * boxHeight + boxHeight));
      ir++;
    }
    
    g.setColor(Color.lightGray);
    g.drawRect(left, up, 17*boxwidth - rcBoxGap, 48*boxHeight);

    /** OK Now construct a back plane like a split backplane */
        
    ir = up + 48*boxHeight + 24;
      
    boolean drawText = false;
        
    for ( int ic = 0; ic < 17 ; ic++ )
    {
      boolean valid = (serialnos[RODCRATE_VIEWS] != null && 
        serialnos[RODCRATE_VIEWS][type] != null &&
	    serialnos[RODCRATE_VIEWS][type][ic] != null);

      Color colour;
      
      if ( valid )
      {
       	colour = Color.black;
        drawText = true;
      }
  	  else
        colour = Color.lightGray;
        
      g.setColor(colour);

      txt = Integer.toString(ic+5);
      
      int stringwidth = fm.stringWidth( txt );
      
      // Labels are centred under each column: box ic's centre sits at (ic+1)*27-12 from the panel
      // start.
      g.drawString(txt, (midX + rcXOffSet) - (8 * boxwidth) + ((ic+1) * boxwidth -12) - stringwidth/2, ir);
      
      if ( valid )
      {          
       	g.drawRect(left+ic*boxwidth,up ,rcBoxWidth, 48*boxHeight);
   	    Integer key = new Integer(ic+5);
   	    
   	    // The ID shown under a slot is the ROD id of the first module registered in that slot.
   	    if ( slotMap[type].containsKey(key) )
   	    {
   	      // ROD id of the slot
   	      String rodId = getSNInfo((String)slotMap[type].get(key),
            4);
   	      int offset = fm.stringWidth(rodId);
   	      g.drawString(rodId, (midX + rcXOffSet) - (8 * boxwidth) + ((ic+1) * boxwidth -12) - offset/2, ir+12+10);
   	    }
      }
    }
 
    g.setColor(drawText ? Color.black : Color.lightGray);
    txt = "Slot:";
    g.drawString(txt ,(left - 4) - fm.stringWidth(txt),ir);
    txt = "ID:";
    g.drawString(txt , (left - 4) - fm.stringWidth(txt),ir+12+10);
  }
   
  //------------------------------------------------------------------------
  /**
   * Draw overview canvas.
   * @param g Graphics2D context.
   * @param view View category
   * @param slot Current slot to which to overview is set
   */
  public void drawViewOutline(Graphics2D g, int view, int slot)
  {
    switch ( view )
    {
      case SCT_VIEWS: drawSCTViewOutline(g, slot); break;
      case RODCRATE_VIEWS: drawRodCrateViewOutline(g, slot); break;
    }
  }
  
  //------------------------------------------------------------------------
  /**
   * Draw SCT canvas.
   * @param g Graphics2D context.
   * @param type Indicator for type of endcap.
   * @see barrelRows
   * @see radius
   */
  public void drawSCTViewOutline(Graphics2D g, int type)
  {
    g.setColor(Color.lightGray);
    g.setFont(displayTextFont);
    FontMetrics fm = g.getFontMetrics();
    
    int ir = 0;
    
    switch ( type )
    {
      case 0:
      case 1:
      case 2:
      case 3:
        // The barrel rows are drawn from the bottom up, with the label counting from 0, matching
        // row 0 at the bottom in calculateSCTPolygon.
        int firstRow = yOffSetCount[type];
        int lastRow = firstRow + barrelRows[type];
        int mid = maxWidth/2;
        
        for ( int rowC = lastRow-1; rowC >= firstRow; rowC-- )
        {
          String txt = Integer.toString(ir);
      	  int stringwidth =  fm.stringWidth(txt);
          boolean valid = (serialnos[SCT_VIEWS] != null && 
  	        serialnos[SCT_VIEWS][type] != null &&
            serialnos[SCT_VIEWS][type][ir] != null );

          g.setColor(Color.lightGray);
      	

          // Column 0 is skipped, so 12 boxes appear, 6 on each side of the middle.
          for ( int cc = -6; cc <= 6; cc++ ) 
          {
            if ( cc == 0 ) continue;
            g.drawRect(mid+cc*boxWidth, yOffSet + rowC * boxHeight, 
	          boxWidth, boxHeight);
          }

          g.setColor(( valid ) ? Color.black : Color.lightGray);
          g.drawString(txt, ((mid-210)-8) - stringwidth, yOffSet + rowC * boxHeight + boxHeight);
	 
          ir++;
    	}
        
        g.setColor(Color.lightGray);
        g.drawRect(mid-210,yOffSet,455,672);
        
        // Z+ And Z- axis
        int r1 = mid -100;
        int r2 = mid + 120;
        int z  = 741;
        
        g.drawLine( r1, z, r2, z );
        g.drawLine( r1, z, r1+5, z-5 );
        g.drawLine( r1, z, r1+5, z+5 );
        g.drawLine( r2, z, r2-5, z-5 );
        g.drawLine( r2, z, r2-5, z+5 );
        
        g.drawString( "Z+", r1-20, z );
        g.drawString( "Z-", r2+10, z );
	    break;
      
      // These views draw only the middle ring (13..22) and the inner ring (0..12).
      case  4:
 	  case 10:
 	  case 11:
 	  case 13: 
 	  case 19: 
      case 20:
        for ( int c = 0; c < 4; c++ )
          for ( int p = 13; p < 23; p++ ) 
          {
            calculateSCTPolygon( type, c, p );
            if ( polygon != null ) 
            {
              g.setColor(Color.white);
              g.fill(polygon);
              g.setColor(Color.lightGray);
              g.draw(polygon);
            }
          }
          
        for ( int c = 0; c < 4; c++ )
          for ( int p = 0; p < 13; p++ ) 
          {
            calculateSCTPolygon( type, c, p );
        
            if ( polygon != null ) 
            {
              g.setColor(Color.white);
              g.fill(polygon);
              g.setColor(Color.lightGray);
              g.draw(polygon);
            }
          }
          
	    break;
      
      // These views draw all three rings. Positions 13..22 are drawn first, and the loop below
      // skips them.
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
        for ( int c = 0; c < 4; c++ )
          for ( int p = 13; p < 23; p++ ) 
          {
            calculateSCTPolygon( type, c, p );
        
            if ( polygon != null ) 
            {
              g.setColor(Color.white);
              g.fill(polygon);
              g.setColor(Color.lightGray);
              g.draw(polygon);
            }
          }
        for ( int c = 0; c < 4; c++ )
          for ( int p = 0; p < 33; p++ ) 
          {
            if ( p < 13 || p >= 23 )
            {
              calculateSCTPolygon( type, c, p );
        
              if ( polygon != null ) 
              {
                g.setColor(Color.white);
                g.fill(polygon);
                g.setColor(Color.lightGray);
                g.draw(polygon);
              }
            }
          }
          
	    break;
      
      // These views draw only the ring at positions 0..12, as outlines without a white fill.
      case 12:
      case 21:
        for ( int c = 0; c < 4; c++ )
          for ( int p = 0; p < 13; p++ ) 
          {
            calculateSCTPolygon( type, c, p );
        
            if ( polygon != null ) 
              g.draw(polygon);
          }
         
	    break;
    }
  }
    
  //------------------------------------------------------------------------
  /** 
   * Calculate the polygon that represents this module in the
   * ROD/Crate view<BR>
   * @param slot Slot identifier parsed to polygon plotter.
   * @param channel Channel identifier parsed to polygon plotter.
   */
  private void calculateRodCratePolygon( int slot, int channel )
  {
    int boxwidth = rcBoxWidth + rcBoxGap;
    int ic = slot - 5;      // slot number
    int ir = 47 - channel;  // bottom is 0 for y axis
    // Each slot column is 27 pixels wide, with a 24-pixel box. For example, slot 7, channel 47 on
    // an 800 width gives x=400-216+54+7=245 and y=90.
    int x = maxWidth/2 -8*boxwidth + ic*boxwidth +rcBoxGap + rcXOffSet;
    int y = yOffSet + rcYOffSet + ir*boxHeight;
      
    xPoints[0] = xPoints[1] = x;
    xPoints[2] = xPoints[3] = x + rcBoxWidth;
    yPoints[0] = yPoints[3] = y;
    yPoints[1] = yPoints[2] = y + boxHeight; 
    polygon = new Polygon(xPoints,yPoints,4);
  }
  
  //------------------------------------------------------------------------
  /**
   *  Calculate the polygon that represents this module
   *
   *     0--3
   *     |  |
   *     1--2
   *
   * @param type Index number of the type of wedge
   * @param ir Index number of the row
   * @param ic Index number of the module position
   */
  private void calculateSCTPolygon( int type, int ir, int ic )
  {
    // Angles are in radians, measured clockwise from straight up, since x uses sin and y subtracts
    // cos.
    double sepAngle = -0.0;
    /*
     * First determine array indexes to be use for the radius
     * of the transformer bars
     */
    double factor = 0.0;
    double angle;
    int radius_factor = 0;
    int cellcount = 0;
    int cellsPerRing = 0;
    
    // OK Barrrels
    if ( type < 4 ) 
    {
      int barrel = type;
   	  
      int curX = maxWidth/2 - ic * boxWidth;
      // Rows are flipped so that row 0 is at the bottom of the barrel block. yOffSetCount stacks
      // the barrels vertically at 12 pixels per row.
      int curY = yOffSet + (yOffSetCount[barrel]+barrelRows[barrel] - ir - 1)*boxHeight;

      xPoints[0] = curX;
      xPoints[1] = curX;
      xPoints[2] = curX + boxWidth;
      xPoints[3] = curX + boxWidth;
      yPoints[0] = curY;
      yPoints[1] = curY + boxHeight;
      yPoints[2] = curY + boxHeight;
      yPoints[3] = curY;
      
      // Easy to do a barrel! No rotation or geometry, etc..
      polygon = new Polygon(xPoints,yPoints,4);
      return;
    }
    // Disc Endcapss
    else if ( ic < 13 ) // Regular sized inner rings
    {
      // Positions 0..12 use radii 4 and 5. The 4 rows of 13 cells give 52 steps of 0.12083, about
      // 2π, and factor is half a step.
      factor = 0.06041524333826525;
      sepAngle = 0.1208304866765305;
      radius_factor = 4;
      cellcount = ic;
      cellsPerRing = 13;
    } 
    
    else if ( ic >= 13 && ic < 23 ) // middle disc wedges
    {
      // Positions 13..22 use radii 2 and 3. The 4 rows of 10 cells give 40 steps of π/20, a full
      // circle, with no offset.
      factor = 0.0;
      sepAngle = 0.15707963267948966;
      radius_factor = 2;
      cellcount = ic - 13;
      cellsPerRing = 10;
    } 
    
    else // outer disc wedges 
    {
      // Positions 23 and above use radii 0 and 1. The step is the same as the middle ring, offset
      // by half a step (π/40), so its wedges sit staggered.
      factor = 0.07853981633974483;
      sepAngle = 0.15707963267948966;
      radius_factor = 0;
      cellcount = ic - 23;
      cellsPerRing = 10;
    }

    // The row picks a quarter of the circle. For example, row 1, cell 3 in the middle ring gives
    // wedge 13, starting at 13·π/20.
    ir = cellcount + ir * cellsPerRing;
    angle = ir * sepAngle + factor;
    xPoints[0] = midX + (int)(radius[radius_factor]*Math.sin(angle));
    angle = (ir+1)*sepAngle + factor;
    xPoints[1] = midX + (int)(radius[radius_factor]*Math.sin(angle));
    angle = (ir+1)*sepAngle + factor;
    xPoints[2] = midX + (int)(radius[radius_factor+1]*Math.sin(angle));
    angle = ir * sepAngle + factor;
    xPoints[3] = midX + (int)(radius[radius_factor+1]*Math.sin(angle));
    angle = ir * sepAngle + factor;
    yPoints[0] = midY - (int)(radius[radius_factor]*Math.cos(angle));
    angle = (ir+1)*sepAngle + factor;
    yPoints[1] = midY - (int)(radius[radius_factor]*Math.cos(angle));
    angle = (ir+1)*sepAngle + factor;
    yPoints[2] = midY - (int)(radius[radius_factor+1]*Math.cos(angle));
    angle = ir * sepAngle + factor;
    yPoints[3] = midY - (int)(radius[radius_factor+1]*Math.cos(angle));
    polygon = new Polygon(xPoints,yPoints,4);
  }

  //------------------------------------------------------------------------
  /** 
   * Propogate current group information to database table<BR>
   * @param moduleCellList List of module cells indicating the 
   * serial numbers and associated module groups
   */
  public void updateModuleGroups(List moduleCellList)
  {
    // add all these new cells to update
    for ( int ii = 0; ii < moduleCellList.size(); ii++ )
    {
      ModuleCell cell = (ModuleCell)moduleCellList.get(ii);
      try
      {
	    SystemInterface.getInstance().
          getConfigurationService().setModuleGroup(
		    cell.getSerialNo(),(short)cell.getModuleGroup());
      }
      catch ( Exception ex )
      {
        System.err.println("Exception setting modulegroup for module "+
          cell.getSerialNo()+" : "+ex.toString());
      }
    }
  }
  
  //------------------------------------------------------------------------
  /**
   * OK. Write out a look up table on the config location for all the cells
   */
  private void writeLookUpTable()
  {
    // look up file location preference
    String location = 
      PreferencesInterface.getInstance().getPreference(9);
    
    // Writing is skipped when the preference holds the literal "Not defined".
    if ( location.equals(PreferencesInterface.NOT_DEFINED) )
      return;
    
    
    for ( int bI = 0; bI < SCTViewNames.length; bI++ )
    {
      // save an updated version
      Map mods = new HashMap();
      
      Iterator it = getSerialNumberList(SCT_VIEWS,bI).iterator();
      
      while ( it.hasNext() )
      {
        String sn = (String)it.next();
        ModuleCell cell = getModuleCell(sn);
        // This relies on every listed serial number having a cell in moduleCellMap.
        mods.put(sn,
          SCTViewNames[bI]+
          ", Row "+cell.getRow()+
          ", Position "+cell.getPosition());
      } 
 
      // Only views with modules produce a file, so files for empty views are left as they were.
      if ( mods.size() > 0 )
        saveLookUpMap(bI, location, mods);
    }
    
  }
  
  //------------------------------------------------------------------------
  /**
   * OK. Read in a look up table on the config location for all the cells
   */
  private Map getLookUpMap(String location)
  {
    Map serialNumbers = new HashMap();
    // Only lines with exactly 14 digits before '=' are read, and other lines are ignored. A
    // repeated key keeps the last value.
    Pattern pattern = Pattern.compile("(\\d{14})=(.*)");
    Matcher matcher;
    
    // This reads moduleMap.txt, while saveLookUpMap writes one file per view named
    // moduleMap<index>.txt.
    File loadFile = new File(location, "moduleMap.txt");
  
    try
    {
      if ( loadFile.exists() ) 
      {
        BufferedReader reader = new BufferedReader(new FileReader(loadFile));  
        String inputLine;
        
        while ( (inputLine = reader.readLine()) != null )
        {
          matcher = pattern.matcher(inputLine);
         
          if ( matcher.matches() )
          {
            serialNumbers.put(inputLine.substring(
              matcher.start(1),matcher.end(1)), 
              inputLine.substring(matcher.start(2),matcher.end(2)));
          }
        }
        
        // The reader is closed only on the normal path; an exception while reading skips it.
        reader.close();
      }
    }
    catch ( Exception ex )
    {
      System.err.println("SctGUI::ConfigurationInterface - Exception reading in "+loadFile.getName()+" - "+ex.toString());
    }
    return(serialNumbers);
  }
  
  
  //------------------------------------------------------------------------
  /**
   * Initialise the Serial NUmber Mapping to file 
   */
  private void saveLookUpMap(int index, String location, Map serialNumbers )
  {
    // Each view overwrites its own file, for example moduleMap7.txt for view 7. Line order follows
    // HashMap iteration, not serial-number order.
    File outFile = new File(location,"moduleMap"+Integer.toString(index)+".txt");
    
    try
    {
      BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));   
      Iterator it = serialNumbers.entrySet().iterator();
      
      while ( it.hasNext() )
      {
        Map.Entry entry = (Map.Entry)it.next();
        writer.write(entry.getKey()+"="+entry.getValue());
        writer.newLine();  
      }
     
      writer.close();
    }
    
    catch ( Exception ex )
    {
      System.err.println("SctGUI::ConfigurationInterface - Exception writing to "+outFile.getName()+" - "+ex.toString());
    }
  }
}
