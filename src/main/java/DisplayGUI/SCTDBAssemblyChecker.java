/*
 * Checks the modules chosen in four views against the SCT database's assembly records and, when
 * new ones turn up, writes an assembly upload file and launches a separate uploader process. A
 * caller builds it with per-view serial sets, calls isOkToStart, which runs checkVariables and
 * fills in username, and then starts the thread. run queries getModuleSet and getAssemblyHash for
 * each view and collects errors, which writeSCTDBErrors logs before ending the run. Otherwise it
 * asks the user about each view, writes the file with writeUploadAssemblyFile and hands it, with
 * username and password, to the GUI's uploader.
 */
package DisplayGUI;

import ZenveRio.GeneralUtilities;
import ZenveRio.SCTDBInterface;

import guiUtilities.DaveUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

public class SCTDBAssemblyChecker extends Thread implements SCTInfo {
            
    /**
     * The constructor copies the references from the caller's array, so later changes to the
     * caller's sets are seen here; run reads only slots 0 to 3.
     */
    private Set[] serialNumberMap = new TreeSet[22];
    String uploadDir;
    String institute;
    String password;
    String username;
    String undefinedstring;

    gui guiControl;
            
    public SCTDBAssemblyChecker(gui parentControl, Set [] preSerialNumberMap, String uploadDir, String institute, String password, String undefinedstring) {
        // isOkToStart looks for a live thread with this exact name to refuse a second checker, so
        // the two strings must stay the same.
        super("SCTDB_DOWNLOAD");
                
        guiControl = parentControl;

        // Exactly 22 slots are copied, so an array shorter than 22 throws
        // ArrayIndexOutOfBoundsException.
        for(int i=0;i<22;i++) serialNumberMap[i] = preSerialNumberMap[i];
                
        this.uploadDir = uploadDir;
        this.institute = institute;
        this.password = password;
        this.undefinedstring = undefinedstring;
        // username stays null until checkVariables looks it up; run puts it into the upload
        // command, so isOkToStart must succeed before start is called.
        username = null;
        this.setPriority(Thread.MIN_PRIORITY);
    }
            
    public boolean isOkToStart() {
        
        if(!checkVariables()) return false;
        
        // enumerate fills at most the array's length and leaves unused slots null, which is why
        // each entry is null-checked below.
        Thread [] threadlist = new Thread[Thread.activeCount()];
        Thread.enumerate(threadlist);
        
        for(int i=0;i<threadlist.length;i++) {
            if(threadlist[i] != null) {
                if(threadlist[i].getName().equals("SCTDB_DOWNLOAD")) {
                    if(threadlist[i].isAlive()) {
                        JOptionPane.showMessageDialog(null,
                                "A download from the SCT database is already in progress.\n"+
                                "Please wait for this to complete before requesting another download."
                        );
                        return false;
                    }
                }
            }
        }
        return true;
    }
            
    public void run() {
                
        List errorList = new ArrayList();
        Map newModuleMaps = new HashMap();
                
        try {
            
            // Views with an empty serial set are skipped without any database query.
            for(int i=0;i<4;i++) { // loop through each view
                if(serialNumberMap[i].size() == 0) continue;
                
                Map imap = new HashMap(); // stores new modules for current view and their info
                // Maps each serial already assembled into this view's assembly serial to the row
                // and position stored in the database.
                Hashtable dbmap = getAssemblyHash(SCTSerialNumbers[i]);
                // Holds the requested serials that the database does not list at the institute;
                // each becomes an error line.
                Set missingFromDB = getModuleSet(serialNumberMap[i],institute);
                
                if(missingFromDB.size()>0){
                    Iterator ii = missingFromDB.iterator();
                    while(ii.hasNext()) {
                        errorList.add(ii.next()+" is not located at "+institute+" and cannot be assembled.");
                    }
                }
                
                Iterator ii = serialNumberMap[i].iterator();
                while(ii.hasNext()) {
                    String serialno = (String) ii.next();
                    ModuleCell info = ConfigurationInterface.getInstance().getModuleCell(serialno);
                    // Serials not yet in the assembly are queued with their row and position from
                    // the configuration. Those already in it are compared instead: configuration
                    // row 3 pos 5 against database row 3 pos 6 gives "Row 3/3 Pos 5/6".
                    if(!dbmap.containsKey(serialno)){
                        imap.put(serialno,new SCTDBAssemblyInfo(info.getRow(),info.getPosition()));
                    } else {
                        SCTDBAssemblyInfo dbinfo = (SCTDBAssemblyInfo) dbmap.get(serialno);
                        if(info.getRow() != dbinfo.getRow() || info.getPosition() != dbinfo.getPos()) {
                            errorList.add(serialno+" SctRodDaq/SCTDB mismatch : "+
                            "Row "+info.getRow()+"/"+dbinfo.getRow()+
                            " Pos "+info.getPosition()+"/"+dbinfo.getPos());
                        }
                    }
                }
                // Only views with at least one new module get an entry, keyed by the assembly
                // serial.
                if(imap.size() > 0) newModuleMaps.put(SCTSerialNumbers[i],imap);
            }
        } catch (Exception e) { errorList.add("Exception reading from database - "+e.toString()); }
                
        // Any error, including a caught exception, ends the run before any upload is offered for
        // any view.
        if(errorList.size()>0) {
            writeSCTDBErrors(errorList);
            return;
        }
                
        // Counts views handed to the upload step; a second such view is refused below.
        int done =0;
        for(int i=0;i<4;i++) {
            if(!newModuleMaps.containsKey(SCTSerialNumbers[i])) continue;
            Map imap = (Map) newModuleMaps.get(SCTSerialNumbers[i]);
            int size = imap.size();
                
            if(size==0) continue; // nothing to do for this view.
            Object [] options = {"Register now", "Do it later"};
            int choice = JOptionPane.showOptionDialog(null,
                    "You have "+size+" new modules on "+SCTViewNames[i]+". Do you want register their positions? ",
                            "SCT Database",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE,
                            null,
                            options, options[0]);
            // Declining, or closing the dialog, which returns -1, ends the whole run, so later
            // views are not offered.
            if(choice != 0) return;
                
                    
            // Reached only after one view has already gone through the upload step; the later view
            // is logged and the run stops.
            if(done != 0 ) {
                System.out.println("SctGUI - more than one barrel/endcap has new modules? Not uploading modules for "+SCTViewNames[i]);
                return;
            }
            // make the file for upload
            String fname = writeUploadAssemblyFile(SCTSerialNumbers[i],imap);
            if(fname == null) {
                JOptionPane.showMessageDialog(null,
                        "Failed to upload assembly information",
                        "SCT Database", JOptionPane.OK_OPTION);
                return;
            }
            // get class path
            String cp = System.getProperty("guiclasspath",null);
            // Without the guiclasspath property nothing is launched for this view, though done is
            // still incremented.
            if(cp!=null) {
                // The arguments are the upload file, username and password, each passed whole with no
                // shell between.
                String [] command = {"java", "-cp", cp, "UploadAssmData", fname, username, password};
                guiControl.uploader.start(size+1,command,false);
            }
            done++;
                
        }
    }
            
    public void writeSCTDBErrors(List list) {
                
        // FileWriter truncates, so each run replaces the previous log.
        File outf = new File(uploadDir,"SCTDBerrors.log");
                
        // try-with-resources closes the writer even if a write fails; the dialog below is shown
        // either way.
        try (BufferedWriter fw = new BufferedWriter(new FileWriter(outf))) {
                        
            ListIterator i = list.listIterator();
            while(i.hasNext()) {
                fw.write((String)i.next());
                fw.newLine();
            }
        } catch (Exception e) { System.err.println("SctGUI - Failed to create error log file - "+e.toString()); }
                
        String msg;
        // The wording follows the count: three errors give "There are 3 database errors."
        if(list.size()==1) {
            msg="There is one database error\n";
        } else {
            msg = "There are "+Integer.toString(list.size())+" database errors.\n";
        }
        StringBuffer sb = new StringBuffer(msg);
        sb.append("Please view log file at "+outf.getAbsolutePath()+"\n");
        sb.append("and correct the error before uploading any further modules.");
        JOptionPane.showMessageDialog(null,
                sb.toString(),
                "SCT Database", JOptionPane.OK_OPTION);
    }
            
    public Hashtable getAssemblyHash(String assm_serno) throws Exception {
        Hashtable h = new Hashtable();
        // Closing the statement in finally also closes its ResultSet, as JDBC requires.
        Statement stmt1 = SCTDBInterface.getInstance().connection.createStatement();
        try {
                
        String sqlString = "SELECT ser_no,posn from ASSM_ITEMS where assm_ser_no="+assm_serno;
        ResultSet rs1 = stmt1.executeQuery(sqlString);
        boolean continu1 = rs1.next();
        while(continu1) {
            // If ser_no repeats, the later row replaces the earlier one in the table.
            h.put(rs1.getString(1), new SCTDBAssemblyInfo(rs1.getString(2)));
            continu1 = rs1.next();
        }
        } finally { stmt1.close(); }
        return h;
    }
            
    public Set getModuleSet(Set serials, String loc_name) throws Exception {
                
        // Works on a copy, so the caller's set is untouched; each serial the database lists at the
        // location is removed. Requested {A,B,C} with database rows B and X leaves {A,C}.
        Set h = new HashSet(serials);
                
        // LIKE '%Module%' accepts any ctype that contains "Module".
        String sqlString = "SELECT ser_no from ITEMS where locn_name=? AND ctype LIKE '%Module%'";
        PreparedStatement stmt1 = SCTDBInterface.getInstance().connection.prepareStatement(sqlString);
        try {
        stmt1.setString(1, loc_name);
        ResultSet rs1 = stmt1.executeQuery();
        boolean continu1 = rs1.next();
        while(continu1) {
            String serno = rs1.getString(1);
            h.remove(serno); // do not build this one into the rod
            continu1 = rs1.next();
        }
        } finally { stmt1.close(); }
        return h;
                
    }
            
    public String writeUploadAssemblyFile(String rodname, Map newmods) {
                
        // The file is named after the assembly serial and overwrites any earlier file of that
        // name.
        File outf = new File(uploadDir,rodname+".jassm");
                
        try (BufferedWriter fw = new BufferedWriter(new FileWriter(outf))) {
                        
            fw.write("%Assembly");
            fw.newLine();
            fw.write("ASSEMBLY ITEM : "+rodname);
            fw.newLine();
            // One date is fetched once and used on every data line.
            String ntoday = DaveUtils.getTodaysDate();
            Set s = newmods.entrySet();
            int i = 0; int nsize = newmods.size();
            Iterator ii = s.iterator();
            while(ii.hasNext()) {
                // get key stuff
                Map.Entry me = (Map.Entry) ii.next();
                String serialNo = (String) me.getKey();
                SCTDBAssemblyInfo sgi = (SCTDBAssemblyInfo)me.getValue();
                                
                // Each module writes a "#" line with index, row and position, then a data line of
                // serial, index and date separated by two spaces. Entries come in HashMap order,
                // not sorted.
                fw.write("# index "+sgi.getIndex()+" row "+sgi.getRow()+" pos "+sgi.getPos());
                fw.newLine();

                fw.write(serialNo+"  "+Integer.toString(sgi.getIndex())+"  "+ntoday);
                                
                i++;
                // No newline follows the last data line, so the file does not end with a newline.
                if(i<nsize) fw.newLine();
                                
            }
                        
        } catch (Exception e) {
            System.err.println("SctGUI - Failed to create assembly upload file - "+e.toString());
            // null tells run that writing failed; run then shows a dialog and stops.
            return null;
        }
        // The absolute path goes into the uploader command, so it works whatever the uploader's
        // working directory.
        return outf.getAbsolutePath();
    }
            
    // Checks that the upload preferences are defined
    boolean checkVariables() {
                
        // Check that something is not already uploading
        if(guiControl.getUploaderStatus()) {
            JOptionPane.showMessageDialog(null,
                    "An upload is currently in progress... cannot upload assembly information.",
                    "SCT Database Assembly Uploader", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
                
        // check for an upload institute defined
        if(institute.equals(undefinedstring)) {
            JOptionPane.showMessageDialog(null,
                    "You must define your 'Upload Institute' before uploading anything... use the Preferences menu.",
                    "SCT Database Assembly Uploader", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
                
        if(password.equals(undefinedstring)) {
            JOptionPane.showMessageDialog(null,
                    "You must define your SCTDB password before uploading anything... use the Preferences menu.",
                    "SCT Database Assembly Uploader", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
                
        try{
            // The lookup stores username for run's command; a null result or an exception blocks
            // the start.
            username = GeneralUtilities.getUserName(institute);
            if(username == null) {
                JOptionPane.showMessageDialog(null,
                        "No username is available for location "+institute,
                        "SCT Database Assembly Uploader", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,
                    "Exception "+e.toString(),
                    "SCT Database Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Reaching here means username is non-null.
        return true;
    }
}
