package DisplayGUI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Handle the thresholds in various places
 * 1. Different xml files pointed to by mur_partition.xml, which is stored within
 *        $SCTDAQ_ROD_CONFIGURATION_PATH
 * 2. Different xi:included xml files within SCTDAQ_ROD_CONFIGURATION_PATH
 */

public class RxThresholdData {
    
    /**
     * Created eagerly. The constructor only empties the maps, so nothing is loaded until refresh()
     * is called.
     */
    private static RxThresholdData instance = new RxThresholdData();
    
    ConfigurationInterface config = null; // for access to SCT structure
    
    // all the patterns we have to find
    Pattern modulePattern  = Pattern.compile(".*<module\\s+id=\"(\\d+)\"\\s+group=\"\\d+\">(\\d{14})</module>.*");
    Pattern murPattern = Pattern.compile(".*<MUR.*id=\"(\\d+)\".*>.*");
    Pattern channelIDPattern = Pattern.compile(".*<channel\\s+id=\"(\\d+)\">.*");
    /**
     * Five groups let a line be rebuilt around a new value: the prefix, the stream digit (0 or 1
     * only), the text up to the opening quote, the threshold, and the rest. For <stream1
     * threshold="0x3f"/>, group 2 is "1" and group 4 is "0x3f".
     */
    Pattern streamDataPattern = Pattern.compile("(.*<stream)(0|1)(\\s+threshold=\")([0-9a-fA-FxX]+)(\".*)");
    Pattern hrefPattern = Pattern.compile(".*<xi:include\\s+href=\"(.*\\.xml)\"/>.*");
    /**
     * Greedy, so group 1 is the text before the last "<!--" on the line.
     */
    Pattern commentPattern = Pattern.compile("(.*)<!--(.*)");
    /**
     * Greedy, so group 2 is the text after the last "-->" on the line.
     */
    Pattern endOfCommentPattern = Pattern.compile("(.*)-->(.*)");
    Pattern filePattern = Pattern.compile("(.*)\\.xml");
    
    /**
     * One matcher is shared by every method. Each use assigns it before reading groups, so calls
     * must not overlap.
     */
    Matcher matcher;
    
    Vector xmlfileList;
    /**
     * Keyed by the MUR id as a string.
     */
    Map murMap;  // stores a MURInfo object for each MUR
    /**
     * Maps a serial number string to a MUR id string. It is filled by checkLine from module lines.
     */
    Map snMap ; // map serialNo to its MUR
    
    File xmlfile; // the mur xml file from the path.
    
    String errorString = null;
    /**
     * Parser state carried between checkLine calls, across lines and across files. Each is reset
     * by its matching closing tag, and both by clearParams before a new reading.
     */
    String thisID = null;
    String thisMUR = null;
    
    boolean DEBUG = false;
    
    public static RxThresholdData getInstance() {
    	return instance;
    }
    
    private RxThresholdData() {
	clearParams();
    }
    
    /**
     * errorString is left as it is, so the message of updateXMLfiles survives for its caller;
     * refresh() clears it.
     */
    private void clearParams() {
	xmlfileList = new Vector();
	murMap = new HashMap();
	snMap = new HashMap();
	xmlfile = null;
	thisID = null;
	thisMUR = null;
    }
    
    public void refresh() {
	clearParams();
	errorString = null;
	
	String PATHSTRING = "SCTDAQ_ROD_CONFIGURATION_PATH";
	// Read as a Java system property, so the launcher must pass it with -D. The value names the
	// partition xml file itself, not a directory.
	String partitionname = System.getProperty(PATHSTRING,null);
	if(partitionname == null) {
	    errorString = new String("Env variable "+PATHSTRING+" not passed to sctGUI. Check rungui script?");
	    xmlfile = null;
	    return;
	}
	xmlfile = new File(partitionname);
	// On either failure the maps stay empty and every lookup returns null.
	if(!xmlfile.exists()) {
	    errorString = new String("File "+xmlfile.getAbsolutePath()+" does not exist.");
	    return;
	}
	getXMLFileList(); // get list of all .xml files with <channel> blocks.
    }
    
    /**
     * Returns null, after a console message, when the serial number was not seen in any parsed
     * file or its MUR has no entry.
     */
    public String getStreamFileData(String serialno, int stream) {
	if(!snMap.containsKey(serialno)){
	    System.err.println("XML file does not seem to contain "+serialno+", but its in the current configuration!");
	    return null;
	}
	String mur_id = (String) snMap.get(serialno);
	if(!murMap.containsKey(mur_id)) {
	    System.err.println("murMap does not contain mur "+mur_id);
	    return null;
	}
	MURInfo murs = (MURInfo) murMap.get(mur_id);
	return murs.getRxThrData(serialno,stream,false);
    }
    
    public String getErrorString() {
	return errorString;
    }
    
    /**
     * Two passes. The partition file is read only between <partition and </partition: each line is
     * checked for MUR data, and xi:include references are collected. Then every referenced file is
     * read in full. The comment state is not reset between files.
     */
    private void getXMLFileList() {
	String inline;
	BufferedReader dis;
	boolean incomment = false;
	boolean inpartition = false;
	File fpath = xmlfile.getParentFile();
	if(DEBUG)System.out.println("Opening "+xmlfile.getAbsolutePath());
	try {
	    dis = new BufferedReader(new FileReader(xmlfile));
	    while((inline=dis.readLine()) != null) {
		// A line that opens a comment keeps only the text before it. If the comment also closes on
		// this line, the text after the close is appended, so "a <!-- x --> b" becomes "a  b".
		matcher = commentPattern.matcher(inline);
		if(matcher.matches()) {
		    String savedPart = inline.substring(matcher.start(1), matcher.end(1));
		    // check whether the comment closed on this line
		    String inComment = inline.substring(matcher.start(2),matcher.end(2));
		    incomment = true;
		    matcher = endOfCommentPattern.matcher(inComment);
		    if(matcher.matches()) {
			// its on-line - remove it
			incomment = false;
			savedPart += inComment.substring(matcher.start(2), matcher.end(2));
		    }
		    inline = savedPart;
		}
		// Closes a comment opened on an earlier line; only the text after "-->" is kept.
		matcher = endOfCommentPattern.matcher(inline);
		if(matcher.matches()) {
		    // end comment, drop part before comment end.
		    incomment = false;
		    inline = inline.substring(matcher.start(2),matcher.end(2));
		}
	        
		if(incomment) {
		    if(DEBUG)System.out.println("Comment: "+inline);
		    continue;
		}
		
		// Once set this is never cleared, so everything before the first <partition line is
		// ignored.
		if(inline.matches(".*<partition.*")) {
		    inpartition = true;
		}
		
		
		if(!inpartition) continue;
		if(DEBUG)System.out.println("line>"+inline);
		// Reading stops here. The </partition line and anything after it is neither checked nor
		// searched for includes.
		if(inline.matches(".*</partition.*")) break;
		// Checked before the include test, so MUR blocks written directly in the partition file
		// are also loaded.
		checkLine(inline,xmlfile); // check for our stuff in the current file (may include launcher, etc.)
		// below, note that all files in the partition must be referenced by lines of the form
		// <xi:include href="RootDir.xml"/>
		// see the mur_partition.xml file for details
		matcher = hrefPattern.matcher(inline);
		if(matcher.matches()) { // the line includes another xml file
		    if(DEBUG)System.out.println("File references "+inline.substring(matcher.start(1),matcher.end(1)));
		    xmlfileList.addElement(inline.substring(matcher.start(1),matcher.end(1)));
		}
	    }
	    if(DEBUG)System.out.println("out of loop");
	    dis.close();
	    
	    // Files are read in the order referenced, and a file listed twice is read twice.
	    for(int i=0;i<xmlfileList.size();i++) {
		String s = (String)xmlfileList.elementAt(i); // get filename
		File f1 = new File(s) ; // will work if its an absolute path
		// An absolute path is used as is; anything else is resolved against the partition file's
		// directory.
		if(!f1.exists() ) f1=new File(fpath,s); // else try to open relative to where we found the partition file
		// A missing file is skipped and only recorded in errorString. With several missing files,
		// the last one is reported.
		if(!f1.exists()) {
		    System.err.println("Referenced file "+f1.getAbsolutePath()+" does not exist.");
		    errorString = new String(xmlfile.getName()+" references file "+f1.getAbsolutePath()+" which does not exist.");
		} else {
		    if(DEBUG)System.out.println("Opening "+f1.getAbsolutePath());
		    dis = new BufferedReader(new FileReader(f1));
		    while((inline=dis.readLine()) != null) {

			// below is so we ignore anything that is already commented out...
			
			matcher = commentPattern.matcher(inline);
			    if(matcher.matches()) {
				    String savedPart = inline.substring(matcher.start(1), matcher.end(1));
				    // check whether the comment closed on this line
				    String inComment = inline.substring(matcher.start(2),matcher.end(2));
				    incomment = true;
				    matcher = endOfCommentPattern.matcher(inComment);
				    if(matcher.matches()) {
					    // its on-line - remove it
					    incomment = false;
					    savedPart += inComment.substring(matcher.start(2), matcher.end(2));
				    }
				    inline = savedPart;
			    }
			    matcher = endOfCommentPattern.matcher(inline);
			    if(matcher.matches()) {
				    // end comment, drop part before comment end.
				    incomment = false;
				    inline = inline.substring(matcher.start(2),matcher.end(2));
			    }	        
			    if(incomment) {
				    if(DEBUG)System.out.println("Comment: "+inline);
				    continue;
				}
			    if(DEBUG)System.out.println("line>"+inline);
			    checkLine(inline,f1); // check for our stuff in the current file (may include launcher, etc.)
		    }
		    dis.close();
		}
	    }
	    dis.close();
	} catch (Exception ex) {
	    JOptionPane.showMessageDialog(null,"Exception parsing config file(s): "+ex.toString());
	}
    }
    
    /**
     * Null when the serial number is unknown.
     */
    public String getMurID(String serialNo) {
    	return (String) snMap.get(serialNo);
    }
    
    /**
     * Null when the serial number or its MUR is unknown; otherwise the lookup is delegated to
     * MURInfo.
     */
    public String getModuleID(String serialNo) {
    	if(!snMap.containsKey(serialNo)) return null;
    	String mur_id = (String) snMap.get(serialNo);
    	if(!murMap.containsKey(mur_id)) return null;
    	MURInfo murInfo = (MURInfo) murMap.get(mur_id);
    	return murInfo.getModuleID(serialNo);
    }
    
    
    /**
     * Line-based state machine. Closing tags are tested first and return at once, so a line
     * holding both an opening and a closing tag counts only as a close. The MUR opening line also
     * returns, so anything else on it is ignored, and lines outside a MUR are skipped.
     */
    private void checkLine(String line,File f) {
        	if(DEBUG)System.out.println("checking line "+line);
        	if(line.matches(".*</channel>.*")) {
        		thisID = null;
        		return;
        	}
        	if(line.matches(".*</MUR>.*")) {
        		thisMUR = null;
        		return; 
        	}
        	matcher = murPattern.matcher(line);
        	if(matcher.matches()) {
        		thisMUR = line.substring(matcher.start(1),matcher.end(1));
        		if(DEBUG)System.out.println("MUR "+thisMUR);
        		return;
        	}
        	
        	if(thisMUR == null) return;
        	
        	MURInfo thisMURData;
        	if(!murMap.containsKey(thisMUR)) {
        		// The MURInfo records the file where its MUR was first seen; updateXMLfiles
        		// rewrites that file.
        		thisMURData = new MURInfo(thisMUR,f);
        	} else {
        		thisMURData = (MURInfo) murMap.get(thisMUR);
        	}
        	
        	matcher = modulePattern.matcher(line);
        	if(matcher.matches()) {
        	    String id = line.substring(matcher.start(1),matcher.end(1));
        	    String serial = line.substring(matcher.start(2),matcher.end(2));
        	    if(DEBUG)System.out.println("mapped id "+id+" to serial no "+serial);
        	    thisMURData.addModule(id,serial);
        	    // A serial number seen again in a later MUR is remapped to that MUR.
        	    snMap.put(serial,thisMUR);
        	}
        	matcher = channelIDPattern.matcher(line);
        	// There is no return here, so a stream entry on the same line as its channel tag is
        	// still read.
        	if(matcher.matches()) {
        		thisID = line.substring(matcher.start(1), matcher.end(1));
        	}
        	matcher = streamDataPattern.matcher(line);
        	// Thresholds are kept only for a channel whose id is already a module of this MUR, so
        	// module lines must precede their channel blocks.
        	if(matcher.matches() && thisID != null ) {
        		if( thisMURData.containsModule(thisID)) {
        			int stream = Integer.valueOf(line.substring(matcher.start(2), matcher.end(2))).intValue();
        			String thr = line.substring(matcher.start(4),matcher.end(4));
        			thisMURData.addThr(thisID,stream,thr,false);
        		}
        	}
        	// Stored on every line inside a MUR, so a MUR gets an entry even if it has no modules.
        	murMap.put(thisMUR,thisMURData);
        }
    
    /**
     * Row 0 of dialogData is skipped. Columns used: 0 module id, 1 stream, 2 MUR id, 3 channel id,
     * 4 new threshold, 6 difference. Column 5 is not read.
     */
    public void updateXMLfiles(Vector dialogData, int limit) {
    	int nlines = 0;
    	int nfiles = 0;
    	int nMURs = 0;
    	Set filesChanged = new HashSet();
    	for(int i=1;i<dialogData.size();i++) {
    		Vector thisRow = (Vector) dialogData.elementAt(i);
    		String modID = (String) thisRow.elementAt(0);
    		Integer streamNo = (Integer) thisRow.elementAt(1);
    		String murID = (String) thisRow.elementAt(2);
    		String thisChannelID = (String) thisRow.elementAt(3);
    		String thr = (String) thisRow.elementAt(4);
    		Integer diff = (Integer) thisRow.elementAt(6);
    		if(DEBUG)System.out.println(modID+"-"+streamNo.toString()+"-"+murID+"-"+thisChannelID+"-"+thr+"-"+diff);
    		if(!murMap.containsKey(murID)) {
    			System.err.println("No key for MUR "+murID);
    		} else {
    			// The test is strictly greater: with limit 2, a difference of -3 is written but 2
    			// is not.
    			if(Math.abs(diff.intValue()) > limit) {
    				MURInfo m = (MURInfo) murMap.get(murID);
    				m.addThr(thisChannelID,streamNo,thr,true);
    				// A set, so each file is rewritten once however many rows change it.
    				filesChanged.add(m.getXMLFile());
    			}
    		}
    	}
    	
    	// now for each file changed, we need to back it up, and write a new version
    	Iterator i = filesChanged.iterator();
    	// Each changed file is renamed to a backup, then rewritten under its own name from that
    	// backup. For /cfg/mur.xml the backup is /cfg/mur_original.xml. A pending error, such as
    	// a file missing at refresh or an error in an earlier file, stops this before a rename.
    	while(i.hasNext()) {
    		if(errorString != null) break;
    		nfiles++;
    		try {
    			File f = (File) i.next(); // this is the file to be modified.
    			String fname = f.getAbsolutePath();
    			File forig = null;
    			// rename the file 
    			matcher = filePattern.matcher(fname);
    			if(matcher.matches()) {
    				String tmp = fname.substring(matcher.start(1),matcher.end(1));
    				tmp+="_original.xml";
    				forig = new File(tmp);
    				// A failed rename stops the loop, and files not yet reached are left
    				// untouched.
    				if(!f.renameTo(forig)) {
    					errorString = "FAILED to rename mur file from "+fname+" to "+tmp;
    					break;
    				} else {
    					System.out.println("Copied "+fname+" to "+tmp);
    				}
    			} else {
    			    errorString = "file not recognised: "+fname;
    			    break;
    			}
    			// try to read in the original file
    			String inline;
    			BufferedReader dis;
    			BufferedWriter fw;
    			if(errorString == null) {
    			    if(forig == null) continue;
    				dis = new BufferedReader(new FileReader(forig));
    				fw = new BufferedWriter(new FileWriter(f));
    				System.out.println("Opening "+f.getAbsolutePath()+" for update(s)...");
    				String currentSerialNo = null;
    				MURInfo currentMUR = null;
    				// Every line is copied; only the threshold value of a stream line inside a
    				// known channel is replaced. Line ends become the platform separator.
    				while((inline=dis.readLine()) != null) {
    					matcher = murPattern.matcher(inline);
    					if(matcher.matches()) {
    						thisMUR = inline.substring(matcher.start(1),matcher.end(1));
    						if(!murMap.containsKey(thisMUR)) {
    							System.err.println("Found unrecognised MUR "+thisMUR+" in "+fname);
    							errorString = "Found unrecognised MUR "+thisMUR+" in "+fname;
    							break;
    						} else {
    							currentMUR = (MURInfo) murMap.get(thisMUR);
    							nMURs++;
    						}
    					}
    					if(inline.matches(".*</MUR.*")) currentMUR = null;
    					matcher = channelIDPattern.matcher(inline);
    					if(matcher.matches()) {
    						if(currentMUR == null) {
    							System.err.println("Found channel declaration outside of MUR declaration in "+fname+" : "+inline);
    							errorString = "Found channel declaration outside of MUR declaration in "+fname+" : "+inline;
    							break;
    						}
    						String channelID = inline.substring(matcher.start(1),matcher.end(1));
    						// The channel id is mapped back to a serial number, and the new
    						// threshold is looked up by that serial number.
    						currentSerialNo = currentMUR.getSerialno(channelID);
    					}
    					if(inline.matches(".*</channel.*")) currentSerialNo = null;
    					matcher = streamDataPattern.matcher(inline);
    					if(matcher.matches() && currentSerialNo != null) {
    						String prefix = inline.substring(matcher.start(1),matcher.end(1));
    						String stream = inline.substring(matcher.start(2),matcher.end(2));
    						String attribute = inline.substring(matcher.start(3),matcher.end(3));
    						String oldthr = inline.substring(matcher.start(4),matcher.end(4));
    						String suffix = inline.substring(matcher.start(5),matcher.end(5));
    						String newthr = currentMUR.getRxThrData(currentSerialNo,Integer.valueOf(stream).intValue(),true);
    						// If no new threshold is stored for this stream, the line is left
    						// unchanged.
    						if(newthr != null) {
    						    inline = prefix+stream+attribute+newthr+suffix;
    							System.out.println(f.getName()+" : "+currentSerialNo+" stream "+stream+" "+oldthr+" -> "+newthr);
    							nlines++;
    						}
    					}
    					fw.write(inline);
    					fw.newLine();
    				}
    				dis.close();
    				fw.close();
    				// A copy cut short by an error is dropped and the original put back.
    				if(errorString != null) {
    				    f.delete();
    				    forig.renameTo(f);
    				    break;
    				}
    				System.out.println("Closed "+f.getAbsolutePath()+" after update(s).");
    			} else {
    				break;
    			}
    		}catch(Exception e) { errorString = "Exception "+e.toString();break; }  
    	}
    	// The dialog appears only when some line changed. Failures are reported only through
    	// errorString.
    	if(nlines>0) {
    		JOptionPane.showMessageDialog(null,"Updated "+nlines+" lines within "+nMURs+" MURs in "+nfiles+" files. See console for details.");
    	}
    	// The maps are emptied afterwards, so refresh() must run again before any lookup returns
    	// data.
    	clearParams();
    }
}
