/*
 * Static helpers that query the test and inventory database through the single shared connection
 * from SCTDBInterface, and turn the rows into Vectors, Hashtables, strings or files for the GUI.
 * Most methods bind their inputs to a prepared statement, walk the result set, close the statement
 * and return; in many single-value lookups the last matching row wins. Raw test data flows from
 * getRawData through downloadFile, then unZipFile or getFileContent, then insertCalFactors, which
 * calls getChipPositionHash and getRCFits to patch calibration values into module XML.
 * createVisualTestTable reuses its own WHERE clause for testComments and testImages. Both it and
 * getRodList reset the shared testNumberList so its entries line up with the rows they return, and
 * constant arrays such as chipDBnames come through the implemented SCTDBInfo interface.
 */
package ZenveRio;

import Preferences.Preference;
import Preferences.PreferencesInterface;

import guiUtilities.DaveUtils;
import guiUtilities.HTMLViewer;
import guiUtilities.Photo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GeneralUtilities implements SCTDBInfo {
  /**
   * Shared between calls: itemExists(from, to, reset) fills it with serial number to component
   * type for every item found in the range, and keeps earlier entries unless asked to reset.
   */
  public static Hashtable generalHash;
  /**
   * Rebuilt by createVisualTestTable and getRodList; entry i is the test number behind the i-th
   * data row (after the header, where there is one) of the table they last returned, so it must be
   * read before either method runs again.
   */
  public static Vector testNumberList;
  /**
   * Nothing is returned: results are reported only through generalHash and console lines, so
   * callers check generalHash afterwards.
   */
  public static void itemExists(String fromSerialNo, String toSerialNo, boolean resetHash)
      throws Exception {
    // A null map is created on first use whatever resetHash says, so the put below never meets
    // null.
    if(resetHash || generalHash == null)
      generalHash = new Hashtable();
    Vector v = new Vector();
    StringBuffer buf = new StringBuffer("SELECT ");
    buf.append("ser_no,ctype,locn_name");
    buf.append(" FROM items WHERE ser_no >=?");
    buf.append(" AND ser_no <=?");
    buf.append(" ORDER BY ser_no");
    // Every query here uses the one connection held by the SCTDBInterface singleton; statements
    // are closed after use but the connection stays open.
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement st = con.prepareStatement(buf.toString());
    st.setString(1, fromSerialNo);
    st.setString(2, toSerialNo);
    ResultSet r = st.executeQuery();
    boolean done = r.next();
    int count = 0;
    while (done) {
      count++;
      String ser_no = r.getString(1);
      String ctype = r.getString(2);
      String locn_name = r.getString(3);
      // A serial seen in an earlier call has its component type overwritten.
      generalHash.put(ser_no, ctype);
      System.out.println(ser_no + "(" + ctype + ") already exists, located at " +
          locn_name);
      done = r.next();
    }
    st.close();
  }
  /**
   * Defaults to showing a dialog when the item is missing or is not a module.
   */
  public static boolean itemExists(String serialNo) throws Exception {
    return itemExists(serialNo, true);
  }
  public static boolean itemExists(String serialNo, boolean warning) throws Exception {
    boolean exists = false;
    String ctype = null;
    StringBuffer st = new StringBuffer("SELECT ctype FROM items WHERE ser_no=?");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    stat.setString(1, serialNo);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    while (done) {
      ctype = r.getString(1);
      // An item counts only if some row's component type contains the text Module; ctype keeps the
      // last row's type for the message below.
      if (ctype.indexOf("Module") != -1) {
        exists = true;
      }
      done = r.next();
    }
    stat.close();
    // The dialogs have no parent; a null ctype means no row matched at all, otherwise the item
    // exists but its type lacks Module.
    if (!exists && warning) {
      if (ctype == null)
        JOptionPane.showMessageDialog(null, serialNo +
                                      " does not exist in the database!",
                                      "No such device",
                                      JOptionPane.INFORMATION_MESSAGE);
      else
        JOptionPane.showMessageDialog(null, serialNo + " is a " + ctype +
                                      " (not a module)",
                                      "Not a module",
                                      JOptionPane.INFORMATION_MESSAGE);
    }
    return exists;
  }
  public static String validateLocation(String loc) throws Exception {
    String location = "unknown";
    // The input may be a numeric location id or a name, and parsing decides which column to match;
    // e.g. "12" is matched against locn, "Lab" against locn_name or username.
    boolean number = true;
    int lid;
    try {
      lid = Integer.parseInt(loc);
    }catch(NumberFormatException e) {
      number = false;
    }
    StringBuffer st = new StringBuffer("SELECT locn_name FROM LOCNS");
    if(number)
      st.append(" WHERE locn=?");
    else
      st.append(" WHERE (locn_name=? OR username=?)");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    // Parameter 1 is bound as a string in both branches; the name branch needs the same value
    // again for the username placeholder.
    stat.setString(1, loc);
    if(!number)
      stat.setString(2, loc);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    int count = 0;
    // If several rows match, the last one returned wins; with none the result stays "unknown".
    while (done) {
      location = r.getString(1);
      done = r.next();
    }
    stat.close();
    return location;
  }
  public static String validatePersonInitial(String name) throws Exception {
    // "unknown" is returned when no person has exactly these initials, so callers compare against
    // that text rather than null.
    String initials = "unknown";
    StringBuffer st = new StringBuffer("SELECT initls FROM persons WHERE initls=?");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    stat.setString(1, name);
    ResultSet r = stat.executeQuery();
    r = stat.executeQuery();
    boolean done = r.next();
    int count = 0;
    while (done) {
      initials = r.getString(1);
      done = r.next();
    }
    stat.close();
    return initials;
  }
  public static Vector getNameList(String loc_name) throws Exception {
    StringBuffer st = new StringBuffer("SELECT initls FROM persons");
    // LIKE lets callers pass SQL wildcards such as %; a name without wildcards matches only
    // itself.
    st.append(" WHERE persons.locn_name LIKE ?");
    SCTDBInterface db = SCTDBInterface.getInstance();
    Connection con = db.connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    stat.setString(1, loc_name);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    int count = 0;
    Vector v = new Vector();
    while (done) {
      count++;
      v.addElement(r.getString(1));
      done = r.next();
    }
    stat.close();
    // Fallback: when the location has nobody, every person's initials are returned in sorted
    // order, so the list is empty only if the persons table is.
    if(v.size() > 0) {
      return v;
    }
    StringBuffer st2 = new StringBuffer("SELECT initls FROM persons ORDER BY initls");
    Statement stat2 = con.createStatement();
    ResultSet r2 = stat2.executeQuery(st2.toString());
    boolean done2 = r2.next();
    int count2 = 0;
    while (done2) {
      count2++;
      v.addElement(r2.getString(1));
      done2 = r2.next();
    }
    stat2.close();
    return v;
  }
  public static double get500VData(String t_no) throws Exception {
    // Captures the number that follows a 500 token and any digits or dots after it, separated by
    // optional whitespace; for the line "500.0  1.23" the group is 1.23.
    Pattern p1 = Pattern.compile(".*500[\\.\\d]*\\s*([\\.\\d]+).*");
    Pattern p2 = Pattern.compile("[0-9\\.]");
    double d = 0;
    Vector raw = getRawData(t_no);
    if(raw.size() == 0)
      return d;
    // Only tests whose DAQ version looks like digits.digits are parsed; anything else yields 0.
    if(!isSctDaqData(t_no))
      return d;
    // Element 1 is the content of the first file, since getRawData stores names at even indices
    // and contents at odd ones.
    String s = (String)raw.elementAt(1);
    String[] s2 = s.split("[\\r\\n]");
    Matcher m1;
    Matcher m2;
    // Scanning from the last line back means the final matching line in the text supplies the
    // value; 0 stays the result when none matches.
    for(int i = s2.length - 1; i >= 0; i--) {
      m1 = p1.matcher(s2[i]);
      if(m1.matches()) {
        d = Double.parseDouble(s2[i].substring(m1.start(1), m1.end(1)));
        return d;
      }
    }
    return d;
  }
  public static boolean isSctDaqData(String t_no) throws Exception {
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement("SELECT version FROM SCT_TSTDAQINFO where test_no=?");
    stat.setString(1, t_no);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    String s = null;
    while (done) {
      s = r.getString(1);
      done = r.next();
    }
    stat.close();
    // No row, or a null version, counts as not SCTDAQ; when several rows exist the last one
    // decides. E.g. "3.27" matches, while "3" and any text with letters do not.
    if(s == null)
      return false;
    if(s.matches("\\d+\\.\\d+"))
      return true;
    else
      return false;
  }
  public static Vector getLocationList() throws Exception {
    System.out.println("Retrieving list of valid institute names from database ...");
    Connection con = SCTDBInterface.getInstance().connection;
    Statement stat = con.createStatement();
    ResultSet r = stat.executeQuery("SELECT locn_name FROM locns ORDER BY locn_name");
    boolean done = r.next();
    Vector vec = new Vector();
    while (done) {
      vec.addElement(r.getString(1));
      done = r.next();
    }
    stat.close();
    return vec;
  }
  public static void downloadPSFile(JFrame parent, URL url) {
  Object myImageLock = null;
  String myFilename = null;
  String myFile = url.getFile();
  String myBaseUrl = null;
  String myUrlString = url.toString();
  System.out.println("Downloading " + myUrlString);
  // The base is everything before the first occurrence of the file part, kept for rebuilding a
  // relative link later; if the file part is empty the base is empty too.
  int last = myUrlString.indexOf(myFile);
  myBaseUrl = myUrlString.substring(0, last);

  // Try to determine filename directly from the URL...
  myFilename = url.getQuery();
  // Without a query string the path is used instead. The name is then cut after the last = and
  // after the last /, and .ps is appended if absent; e.g. the query file=plots/run7 gives run7.ps.
  if(myFilename == null) {
    myFile = url.getFile();
    myFilename = myFile;
  }
  last = myFilename.lastIndexOf("=");
  if(last != -1)
    myFilename = myFilename.substring(last + 1);
  last = myFilename.lastIndexOf("/");
  if(last != -1)
    myFilename = myFilename.substring(last + 1);
  if(!myFilename.endsWith(".ps"))
    myFilename += ".ps";
  // Preference 5 is used as the download directory, here and in getRawData.
  File f = new File(PreferencesInterface.getInstance().getPreference(5), myFilename);
  String newUrl = null;
  try {
    GeneralUtilities.downloadURL(f, url, myFilename);
  }catch(Exception e) {
    String err = e.toString();
    last = err.indexOf("no protocol: ");
    if(last == -1) {
      System.out.println("Error downloading from URL: " + err);
      return;
    }
    String errorFile = err.substring(last + 13);
    newUrl = myBaseUrl + errorFile;
  }
  try {
    // On the retry the local name comes from the rebuilt URL: its last path segment, cut before
    // the first .gz, so run7.ps.gz is saved under the name run7.ps.
    if(newUrl != null) {
      System.out.println("Invalid URL - maybe relative pathname - reconstructing new URL from relative pathname...");
      url = new URL(newUrl);
      String file = url.getFile();
      last = file.lastIndexOf("/");
      if(last != -1)
        file = file.substring(last + 1);
      last = file.indexOf(".gz");
      if(last != -1)
        file = file.substring(0, last);
      f = new File(PreferencesInterface.getInstance().getPreference(5),
                     file);
      GeneralUtilities.downloadURL(f, url, file);
    }
  }catch(Exception f2) {
    System.out.println("Exception downloading from relative pathname in URL: " +
        f2.toString());
    return;
  }

    // invoke external viewer
    String cmd = null;
    // Preference 4 holds the viewer command; if it is unset, a Preference dialog for slot 4 is
    // constructed and the value read again, and the method gives up if it is still unset.
    cmd = PreferencesInterface.getInstance().getPreference(4);
    if(cmd.equals("Not defined")) {
      new Preference(parent, 4);
      cmd = PreferencesInterface.getInstance().getPreference(4);
    }
    if(cmd.equals("Not defined"))
      return;
    try {
      File file2 = new File(cmd);
      // The command must name an existing file; it is run with the downloaded file's absolute path
      // as its only argument, and the child process is not waited on.
      if(!file2.exists())
        return;
      String[] cmdarray = {cmd, f.getAbsolutePath()};
      System.out.println(cmd + " " + f.getAbsolutePath());
      Runtime runTime = Runtime.getRuntime();
      Process child;
      child = runTime.exec(cmdarray);
    }catch(Exception e) {
      System.out.println("Exception invoking ps viewer: " + e.toString());
    }
  }
  public static void downloadURL(File f, URL url, String s)
  throws Exception {
    // Copies the URL's stream to f in 128000-byte chunks; the loop ends when read returns -1 at
    // end of stream.
    int size = 128000;
    byte[] image = new byte[size];
    int total;
    total = 0;
    // Both streams close at the end of the try block, before the size is logged and the path is
    // handed to HTMLViewer; any failure propagates, which downloadPSFile relies on to decide about
    // a retry.
    try (FileOutputStream fos = new FileOutputStream(f);
         InputStream in = url.openStream()) {
    int bytes_read = in.read(image);
    while (bytes_read > 0) {
      total += bytes_read;
      fos.write(image, 0, bytes_read);
      bytes_read = in.read(image);
    }
    }
    System.out.println("Wrote " + total + " bytes to " + f.getAbsolutePath());
    HTMLViewer.getInstance().addImageFile(f.getAbsolutePath());
  }
  public static Hashtable getSignoffDataTestNo(String serialNo, String loc, String run)
              throws Exception {
          Hashtable h = new Hashtable();
          StringBuffer st = new StringBuffer("SELECT test_no FROM tests");
          st.append(" WHERE ser_no=?");
          st.append(" AND run_no=?");
          st.append(" AND test_name='bmMOD_RData'");
          // The literal Any means no location filter; the third placeholder is bound only when its
          // clause is added, keeping parameter indices aligned.
          if(!loc.equals("Any"))
              st.append(" AND locn_name=?");
          st.append(" ORDER BY test_date DESC, test_no DESC");
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(st.toString());
          stat.setString(1, serialNo);
          stat.setString(2, run);
          if(!loc.equals("Any"))
              stat.setString(3, loc);
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          // Rows come newest first, so the first row is kept and the loop stops; the map has at
          // most one entry, keyed by the loc argument itself, even when it is Any.
          while (done) {
              // only the latest test is kept
              if(!h.containsKey(loc)) {
                  h.put(loc, r.getString(1));
                  break;
              }
              done = r.next();
          }
          stat.close();
          return h;
      }
      public static Hashtable getSignoffDataTestNo(String serialNo, String run) throws Exception {
          Hashtable h = new Hashtable();
          StringBuffer st = new StringBuffer("SELECT locn_name,test_no FROM tests");
          st.append(" WHERE ser_no=?");
          st.append(" AND run_no=?");
          st.append(" AND test_name='bmMOD_RData'");
          st.append(" ORDER BY test_date DESC, test_no DESC");
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(st.toString());
          stat.setString(1, serialNo);
          stat.setString(2, run);
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          // Rows are newest first, so each location's first row is its latest test. For
          // FINALSIGNOFF the loop stops after the very first row, leaving only the most recent
          // location; for other runs every location gets its latest test.
          while (done) {
              String loc = r.getString(1);
              String t_no = r.getString(2);
              if(!h.containsKey(loc)) {
                  h.put(loc, t_no);
                  if(run.equals("FINALSIGNOFF"))
                      break;
              }
              done = r.next();
          }
          stat.close();
          return h;
      }
  public static Vector getSignoffDataTestNos
          (String fromSerialNo, String toSerialNo, String itemLocation, String loc, String run, boolean useOnlyLatest)
              throws Exception {
          Set set = new HashSet();
          Vector h = new Vector();
          StringBuffer st = new StringBuffer("SELECT ser_no, test_no, locn_name, run_no FROM tests");
          // params collects values in the same order as the placeholders appended to st, so the
          // binding loop below matches them by index.
          List params = new ArrayList();
          st.append(" WHERE ser_no>=? AND ser_no<=?");
          params.add(fromSerialNo);
          params.add(toSerialNo);
          st.append(" AND (run_no='SIGNOFF' OR run_no='FINALSIGNOFF')");
          st.append(" AND test_name='bmMOD_RData'");
          // The literal Anywhere switches off each filter; itemLocation filters on the item's
          // locn_name in the items table, not on where the test was done.
          if(!loc.equals("Anywhere")) {
              st.append(" AND locn_name=?");
              params.add(loc);
          }
          if(!itemLocation.equals("Anywhere")) {
              st.append(" AND tests.ser_no IN ");
              st.append("(SELECT items.ser_no FROM items WHERE items.locn_name=?)");
              params.add(itemLocation);
          }
          // With useOnlyLatest each serial's rows come newest first; otherwise the empty sort
          // string leaves both keys ascending.
          String sort = useOnlyLatest ? "DESC" : "";
          st.append(" ORDER BY ser_no, test_date " + sort + ", test_no " + sort);
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(st.toString());
          for(int k = 0; k < params.size(); k++)
              stat.setString(k + 1, (String)params.get(k));
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          int count = 0;
          while (done) {
              String ser_no = r.getString(1);
              String t_no = r.getString(2);
              String locn = r.getString(3);
              String run_no = r.getString(4);
              // For rows from the three listed locations, any run other than SIGNOFF (so
              // FINALSIGNOFF, given the query) is accepted; elsewhere run_no must equal the run
              // argument. E.g. run SIGNOFF takes SIGNOFF rows from other locations but never from
              // these three.
              boolean institute = locn.equals("Cambridge") || locn.equals("RAL")
                                  || locn.equals("Birmingham") ? true : false;
              if((!institute && run.equals(run_no)) || (institute && !run_no.equals("SIGNOFF")))
                  if(!(useOnlyLatest && set.contains(ser_no))) {
                      h.addElement(t_no);
                      set.add(ser_no);
                      count++;
                      if(count % 100 == 0)
                          System.out.println("Retrieved " + count + " tests so far...");
                  }
              done = r.next();
          }
          System.out.println("Retrieved " + count +
                             " tests in total, now downloading and extracting raw data");
          stat.close();
          return h;
      }
  public static String getUploaderInfo(String t_no) throws Exception {
    StringBuffer st = new StringBuffer("SELECT locn_name,test_date,initls FROM tests");
    st.append(" WHERE test_no=?");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    stat.setString(1, t_no);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    String info = null;
    // Only the last row's text survives; null is returned for an unknown test number.
    while (done) {
      String loc = r.getString(1);
      String date = DaveUtils.extractDate(r.getString(2));
      String initials = r.getString(3);
      info = "Uploaded by " + initials + " from " + loc + " on " + date;
      done = r.next();
    }
    stat.close();
    return info;
  }
  /**
   * Plain-text variant: several comments for one test are joined with a single space.
   */
  public static Hashtable testComments(String testNumbers, String... params) throws Exception {
    return testComments(testNumbers, false, params);
  }
  public static Hashtable testComments(String testNumbers, boolean html, String... params)
      throws Exception {
    String delim = html ? "<br>" : " ";
    Hashtable h = new Hashtable();
    // testNumbers is appended verbatim after FROM tests inside the subquery, so it must be a
    // clause such as a WHERE whose placeholders params fills in order; createVisualTestTable
    // passes its own WHERE clause.
    StringBuffer st = new StringBuffer(
        "SELECT test_no,cmnt_text FROM test_cmnts WHERE test_no IN (SELECT tests.test_no FROM tests ");
    st.append(testNumbers + ")");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    for(int k = 0; k < params.length; k++)
      stat.setString(k + 1, params[k]);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    int count = 0;
    while (done) {
      count++;
      if (count % 100 == 0)
        System.out.println("Retrieved " + count + " comments so far...");
      String t_no = r.getString(1);
      String cmnt = r.getString(2);
      // Later comments are appended to earlier ones for the same test; e.g. comments a then b give
      // "a<br>b" in HTML mode and "a b" otherwise.
      if (h.containsKey(t_no)) {
        cmnt = h.get(t_no) + delim + cmnt;
      }
      h.put(r.getString(1), cmnt);
      done = r.next();
    }
    stat.close();
    return h;
  }
  public static Hashtable testImages(String testNumbers, String... params) throws Exception {
    Hashtable h = new Hashtable();
    // Takes the same clause and parameter convention as testComments.
    StringBuffer st = new StringBuffer(
        "SELECT test_no,title,name FROM test_images WHERE test_no IN (SELECT tests.test_no FROM tests ");
    st.append(testNumbers + ")");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    for(int k = 0; k < params.length; k++)
      stat.setString(k + 1, params[k]);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    int count = 0;
    while (done) {
      count++;
      if (count % 100 == 0)
        System.out.println("Retrieved " + count + " test images so far...");
      String t_no = r.getString(1);
      String title = r.getString(2);
      String file = r.getString(3);
      // Each test maps to one flat Vector of alternating title and file name, e.g. [t1, f1, t2,
      // f2]; createVisualTestTable depends on this pairing.
      Vector v;
      if (h.containsKey(t_no)) {
        v = (Vector) h.get(t_no);
      } else v = new Vector();
      v.addElement(title);
      v.addElement(file);
      h.put(t_no, v);
      done = r.next();
    }
    stat.close();
    return h;
  }
  public static void saveImage(String t_no, String name, File file) throws Exception {
    // The file is opened before the query, so it is created or truncated even when no image
    // matches.
    FileOutputStream fos = new FileOutputStream(file);
    int size = 128000;
    byte[] image = new byte[size];
    String command = "SELECT data FROM test_images WHERE test_no=? AND name=?";
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(command);
    stat.setString(1, t_no);
    stat.setString(2, name);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    System.out.println("Retrieving " + name + " ...");
    int total = 0;
    // If several rows share the test and name, their data is written back to back into the same
    // file, and HTMLViewer is given the path once per row.
    while (done) {
      InputStream in = r.getBinaryStream(1);
      int bytes_read = in.read(image);
      while (bytes_read > 0) {
        total += bytes_read;
        fos.write(image, 0, bytes_read);
        bytes_read = in.read(image);
      }
      System.out.println("Saved image " + name + " with size " + total + " bytes...");
      HTMLViewer.getInstance().addImageFile(file.getAbsolutePath());
      done = r.next();
    }
    fos.close();
    stat.close();
  }
  public static Vector getItemVector(String serialNo) throws Exception {
    Vector v = new Vector();
    StringBuffer st = new StringBuffer("SELECT ");
    st.append("mfr,mfr_ser_no,ctype,locn_name,assembled,trashed");
    st.append(" FROM items WHERE ser_no=?");
    st.append(" ORDER BY ser_no");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    stat.setString(1, serialNo);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
      // Six values are added per row in column order (mfr, mfr_ser_no, ctype, locn_name,
      // assembled, trashed); an unknown serial gives an empty Vector.
      while (done) {
        v.addElement(r.getString(1));
        v.addElement(r.getString(2));
        v.addElement(r.getString(3));
        v.addElement(r.getString(4));
        v.addElement(r.getString(5));
        v.addElement(r.getString(6));
        done = r.next();
      }
      stat.close();
      return v;
  }
      public static Vector getVisualTestList(String fromSerialNo, String toSerialNo, String location, String itemLocation, String order)
          throws Exception {
          StringBuffer st = new StringBuffer("SELECT ");
          st.append("tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,tests.problem,tests.pass");
          st.append(" FROM tests");
          List params = new ArrayList();
          st.append(" WHERE tests.ser_no >= ? AND tests.ser_no <= ?");
          params.add(fromSerialNo);
          params.add(toSerialNo);
          // Anywhere switches off each filter; values go into params in placeholder order for
          // createVisualTestTable to bind.
          if(!location.equals("Anywhere")) {
              st.append(" AND tests.locn_name=?");
              params.add(location);
          }
          if(!itemLocation.equals("Anywhere")) {
              st.append(" AND tests.ser_no IN ");
              st.append("(SELECT items.ser_no FROM items WHERE items.locn_name=?)");
              params.add(itemLocation);
          }
          st.append(" AND tests.test_name='Visual_Inspection'");
          // order is inserted as raw SQL and must be a valid column list; the query must keep
          // WHERE before ORDER because createVisualTestTable cuts out the text between them.
          st.append(" ORDER BY " + order);
          return createVisualTestTable(st.toString(), (String[])params.toArray(new String[0]));
      }
      public static Vector getVisualTestList(String fromSerialNo, String toSerialNo, String location, String itemLocation)
          throws Exception {
          // Orders by serial, then date, then test number.
          String order = "tests.ser_no,tests.test_date,tests.test_no";
          return getVisualTestList(fromSerialNo, toSerialNo, location, itemLocation, order);
      }
      public static Vector createVisualTestTable(String query, String... params) throws Exception {
          Hashtable h_test = new Hashtable();
          Vector keys = new Vector();
          Vector h = new Vector();
          Vector header = new Vector();
          // Per-test row values are held in h_test under these keys, while keys keeps query order
          // for the output loop.
          String ser_nokey = "SNKEY";
          String datekey = "DATEKEY";
          String loc_namekey = "LOCATIONKEY";
          String flagkey = "FLAGKEY";
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement st = con.prepareStatement(query);
          for(int k = 0; k < params.length; k++)
              st.setString(k + 1, params[k]);
          System.out.println("Interrogating tests and tstdetivs tables ...");
          ResultSet r = st.executeQuery();
          boolean done = r.next();
          int count = 0;
          testNumberList = new Vector();
          while (done) {
              Hashtable h_entry = new Hashtable();
              count++;
              if(count % 100 == 0)
                  System.out.println("Retrieved " + count + " records so far...");
              String t_no = r.getString(1);
              h_entry.put(ser_nokey, r.getString(2));
              h_entry.put(datekey, DaveUtils.extractDate(r.getString(3)));
              h_entry.put(loc_namekey, r.getString(4));
              String problem = r.getString(5);
              // Status: pass YES and problem YES gives PROBLEM, pass YES otherwise gives Ok, and
              // any other pass value gives FAIL.
              String flag = r.getString(6).equals("YES") ? problem.equals("YES") ?
                  "PROBLEM" : "Ok" : "FAIL";
              h_entry.put(flagkey, flag);
              h_test.put(t_no, h_entry);
              keys.addElement(t_no);
              done = r.next();
          }
          System.out.println("Retrieved " + count + " records in total.");
          st.close();
          // An empty result returns an empty Vector with no header row, and testNumberList is left
          // empty.
          if(count == 0)
              return h;
          // reuse the WHERE clause of the query to select comments and images
          String whereClause = query.substring(query.indexOf("WHERE"),
                                             query.indexOf("ORDER") - 1);
          // The clause runs from WHERE up to the character before ORDER, dropping the space
          // between them; the same params bind its placeholders in both follow-up queries.
          Hashtable cmnts = GeneralUtilities.testComments(whereClause, params);
          Hashtable imgs = GeneralUtilities.testImages(whereClause, params);
          header.addElement("Serial Number");
          header.addElement("Date");
          header.addElement("Location");
          header.addElement("Status");
          header.addElement("Remarks");
          header.addElement("Pictures");
          // The header is the first element; each following element is one six-column row.
          h.addElement(header);
          for(int i = 0; i < keys.size(); i++) {
              Vector v = new Vector();
              String k = (String)keys.elementAt(i);
              Hashtable ht = (Hashtable)h_test.get(k);
              v.addElement(ht.get(ser_nokey));
              v.addElement(ht.get(datekey));
              v.addElement(ht.get(loc_namekey));
              v.addElement(ht.get(flagkey));
              if(cmnts.containsKey(k))
                  v.addElement(cmnts.get(k));
              else
                  v.addElement("");
              if(imgs.containsKey(k)) {
                  Vector names = (Vector)imgs.get(k);
                  // One row per image: the first carries the test's data and the first title; each
                  // further image gets a row with the serial, four placeholder cells and its title
                  // at index 2j. E.g. three images make three rows and three testNumberList
                  // entries for k.
                  for(int j = 0; j < names.size() / 2; j++) {
                      if(j == 0) {
                          v.addElement(names.elementAt(0));
                          // testNumberList grows exactly when a data row is added, keeping its
                          // index i aligned with element i+1 of h.
                          testNumberList.addElement(k);
                          h.addElement(v);
                      } else {
                          v = new Vector();
                          v.addElement(ht.get(ser_nokey));
                          v.addElement("  ''");
                          v.addElement("  ''");
                          v.addElement("  ''");
                          v.addElement("  ''");
                          v.addElement(names.elementAt(2 * j));
                          testNumberList.addElement(k);
                          h.addElement(v);
                      }
                  }
              } else {
                  v.addElement("");
                  testNumberList.addElement(k);
                  h.addElement(v);
              }
          }
          return h;
      }
      public static Vector getImages(String t_no, String base) throws Exception {
          int size = 128000;
          byte[] image = new byte[size];
          Vector imgs = new Vector();
          String command = "SELECT data,title,name FROM test_images WHERE test_no=?";
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(command);
          stat.setString(1, t_no);
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          System.out.println(
                  "Interrogating test_images table for images ...");
          int count = 0;
          int total = 0;
          // Each image's bytes are collected in memory before an ImageIcon is built; when
          // construction throws, a Photo with a null icon is still added, so titles and names are
          // kept.
          while (done) {
              count++;
              InputStream in = r.getBinaryStream(1);
              ByteArrayOutputStream bytes = new ByteArrayOutputStream();
              int bytes_read = in.read(image);
              while (bytes_read > 0) {
                  total += bytes_read;
                  bytes.write(image, 0, bytes_read);
                  bytes_read = in.read(image);
              }
              ImageIcon icon = null;
              try {
                  icon = new ImageIcon(bytes.toByteArray());           //may fail on some files
              } catch(Exception e) {
                  icon = null;
              }
              String title = r.getString(2);
              String file = r.getString(3);
              System.out.println("Retrieved image " + file + " with size " + total + " bytes...");
              imgs.addElement(new Photo(icon, title, file, base, t_no));
              done = r.next();
          }
          System.out.println("Retrieved " + count + " images in total for test number " + t_no);
          stat.close();
          return imgs;
      }
      public static Map getRawDataLists(String fromSerialNo, String toSerialNo, String loc, int testIndex, int temperatureSelection,
                                        String runno, int otherTestSelection)
              throws Exception {
          Map m = new HashMap();
          SCTDBTestInfoHolder holder;
          StringBuffer st = new StringBuffer("SELECT tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,");
          // test_rawdata is joined, and its filename selected, only when testIndex is
          // non-negative; this moves T0 from column 5 to column 6, which the reading loop allows
          // for.
          if(testIndex >= 0)
              st.append("test_rawdata.filename,");
          st.append("SCT_TSTDCSINFO.T0");
          st.append(" FROM tests,");
          if(testIndex >= 0)
              st.append("test_rawdata,");
          st.append("sct_tstdaqinfo,");
          st.append("SCT_TSTDCSINFO ");
          // A non-negative otherTestSelection chooses the test name; otherwise testIndex does, and
          // must then index sctdaqDBTestNames unless it is 9, which selects a location-dependent
          // pair of test names.
          if(otherTestSelection >= 0) {
              st.append("WHERE tests.test_name='" + sctdaqDBTestNames[otherTestSelection] + "'");
          }else
          switch(testIndex) {
              default:
                  st.append("WHERE tests.test_name='" + sctdaqDBTestNames[testIndex] + "'");
                  break;
              case 9:
                  st.append(" WHERE ( (tests.test_name = 'HybTWalk' AND tests.locn_name !='Oxford') OR (tests.test_name = 'HybNoise' AND tests.locn_name = 'Oxford'))");
                  break;
          }
          // Placeholders appear only in the clauses after the test-name clause, and params tracks
          // them in order.
          List params = new ArrayList();
          st.append(" AND tests.ser_no >= ? AND tests.ser_no <= ?");
          params.add(fromSerialNo);
          params.add(toSerialNo);
          // runno is matched with LIKE, so it may carry % wildcards; null means any run.
          if(runno != null) {
              st.append(" AND tests.run_no LIKE ?");
              params.add(runno);
          }
          if(testIndex >= 0) {
              st.append(" AND tests.test_no=test_rawdata.test_no");
          }
          st.append(" AND SCT_TSTDCSINFO.test_no=tests.test_no");
          if(!loc.equals("Anywhere")) {
              st.append(" AND tests.locn_name=?");
              params.add(loc);
          }
          // exclude SctRodDaq data
          st.append(" AND sct_tstdaqinfo.version NOT LIKE 'SctRodDaq%' AND sct_tstdaqinfo.test_no=tests.test_no");
          // 1 keeps tests with T0 at most 10, 2 keeps T0 above 10, and any other value applies no
          // temperature filter.
          switch(temperatureSelection) {
              case 1: st.append(" AND SCT_TSTDCSINFO.T0<=10"); break;
              case 2: st.append(" AND SCT_TSTDCSINFO.T0>10"); break;
              default: break;
          }
          st.append(" ORDER BY tests.ser_no,tests.test_date,tests.test_no");

          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(st.toString());
          for(int k = 0; k < params.size(); k++)
              stat.setString(k + 1, (String)params.get(k));
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          // The map is keyed by serial as a Long; rows are in date order, so a later test of the
          // same module replaces an earlier one and each serial ends up with its latest matching
          // test.
          while (done) {
            holder = new SCTDBTestInfoHolder();
            // Slots filled: 5 test number, 0 serial, 4 date, 2 location, 3 T0; getTestInfo uses
            // the same slot numbers.
            holder.put(5, r.getString(1));
            Long serno = new Long(r.getLong(2));
            holder.put(0, serno.toString());
            holder.put(4, DaveUtils.extractDate(r.getString(3)));
            holder.put(2, r.getString(4));
            holder.put(3, testIndex >= 0 ? r.getString(6) : r.getString(5));
            m.put(serno, holder);
            done = r.next();
          }
          stat.close();
          return m;
      }
      public static Vector getRawData(String test_no) throws Exception {
          // Preference 5 gives the working directory for the downloaded file.
          String path = PreferencesInterface.getInstance().
                  getPreference(5);
          return getRawData(test_no, path);
      }
      public static Vector getRawData(String test_no, String path) throws Exception {
          Vector v = new Vector();
          StringBuffer command = new StringBuffer(
              "SELECT filename from test_rawdata WHERE test_no=?");
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(command.toString());
          stat.setString(1, test_no);
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          String filename = null;
          // With several raw-data rows the last filename is used.
          while(done) {
              filename = r.getString(1);
              done = r.next();
          }
          stat.close();
          if(filename == null)
              return v;
          File f = new File(path, filename);
          // A download of zero bytes yields an empty Vector.
          if (downloadFile(test_no, f) == 0) {
              return v;
          }
          try {
              v = unZipFile(f);
          }catch(Exception e) {
              // failed to unzip...so assume that it is simple text format
              v = getFileContent(f);
              // The fallback gives the same [name, content] layout as a one-entry archive, using
              // only the file's last path component as the name.
              v.insertElementAt((new File(filename)).getName(), 0);
          }
          // The temporary copy is deleted before post-processing; insertCalFactors works only on
          // the Vector.
          f.delete();
          v = insertCalFactors(v);
          return v;
      }
      public static Vector getFileContent(File f) throws Exception {
        Vector v = new Vector();
        BufferedReader br = new BufferedReader(new FileReader(f));
        StringBuffer sbuf = new StringBuffer();
        boolean done = true;
        String inputLine;
        // Lines are rejoined with a single newline and none after the last, with carriage returns
        // already stripped by readLine; done is false after the first line so separators go only
        // between lines, and an empty file gives one empty string.
        while((inputLine = br.readLine()) != null) {
          if(!done)
            sbuf.append("\n");
          sbuf.append(inputLine);
          done = false;
        }
        br.close();
        v.addElement(sbuf.toString());
        return v;
      }
      public static int downloadFile(String test_no, File f) throws Exception {
          String command = "";
          int size = 128000;
          byte[] image = new byte[size];
          int total = 0;
          command = "SELECT raw_data FROM test_rawdata WHERE test_no=?";
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(command);
          stat.setString(1, test_no);
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          // The output file is created or truncated before any row is read, so it exists even when
          // nothing is written.
          FileOutputStream fos = new FileOutputStream(f);
          // Blobs from all matching rows are concatenated into f; total counts their bytes and is
          // returned, 0 meaning no raw data.
          while (done) {
              InputStream in = r.getBinaryStream(1);
              int bytes_read = in.read(image);
              while (bytes_read > 0) {
                  total += bytes_read;
                  fos.write(image, 0, bytes_read);
                  bytes_read = in.read(image);
              }
              done = r.next();
          }
          fos.close();
          stat.close();

          if(total == 0)
            System.out.println("No raw data available for test " + test_no);

          return total;
      }
      public static Vector unZipFile(File f) throws Exception {
        Vector v = new Vector();
        int size = 128000;
        byte[] image = new byte[size];
        ZipEntry entry;
        // throws if the file is not a zip archive
        ZipFile myFile = new ZipFile(f);
        // The ZipFile serves only as a format check and is closed at once; the entries are then
        // read sequentially from a ZipInputStream.
        myFile.close();
        FileInputStream fInputStream = new FileInputStream(f);
        ZipInputStream zInputStream = new ZipInputStream(new BufferedInputStream(fInputStream));
        // Each entry adds its name then its whole content as text, giving [name0, content0, name1,
        // content1, ...]; bytes are turned into text with the platform default charset, up to 2048
        // at a time.
        while ((entry = zInputStream.getNextEntry()) != null) {
          v.addElement(entry.getName());
          int size2 = 2048;
          byte[] data = new byte[size2];
          // Read the entry from the zip file and extract it.
          StringBuffer sbuf = new StringBuffer();
          int count;
          while((count = zInputStream.read(data, 0, size2)) != -1) {
            sbuf.append(new String(data, 0, count));
          }
          v.addElement(sbuf.toString());
        }
        zInputStream.close();
        return v;
      }
  public static Vector insertCalFactors(Vector v2) throws Exception {
//
// Insert the Cal Correction factors and RC fit function parameters into module config data where appropriate
//
    String newLine = "\\s*\\n";
    Pattern module =            Pattern.compile("<module>");
    Pattern location =          Pattern.compile(".*<location>(.*)</location>.*");
    // The greedy prefix means the last run of 14 digits inside the sn element is taken.
    Pattern serialNumber =      Pattern.compile("\\s*<sn>.*(\\d{14}).*</sn>");
    // Chip ids are two digits, e.g. <chip id="03" ...> gives 03, the same zero-padded form used as
    // keys by getChipPositionHash and getRCFits.
    Pattern chipPos =           Pattern.compile("\\s*<chip id=\"(\\d{2})\".*");
    Pattern c_factor =          Pattern.compile("(\\s*)<c_factor>.*</c_factor>");
    Pattern NPtGain_run_scan =  Pattern.compile(".*<run>(\\d+)</run><scan>(\\d+)</scan>.*");
    Pattern rc_function =       Pattern.compile("(.*)<rc_function.*</rc_function>");
    Matcher m;
    String currentSN = null;
    String currentLocation = null;
    String currentChipID = null;
    // These hold the current module, location, chip and lookup tables while lines are walked, and
    // carry over from one XML entry to the next.
    Hashtable currentCalCorrFactorHash = new Hashtable();
    Hashtable currentRCFitHash = null;
    String[] arrayLines;
    boolean moduleConfigData = false;
    // Even indices hold file names and decide whether the following content is module
    // configuration; only content after a name containing .xml is touched.
    for(int i=0;i<v2.size();i++) {
      if(i % 2 == 0) {
        String line = (String)v2.elementAt(i);
        if(line.indexOf(".xml") != -1) {
          moduleConfigData = true;
        }else
          moduleConfigData = false;
      }else
      if(moduleConfigData) {
        String MyLine = (String)v2.elementAt(i);
        arrayLines = MyLine.split(newLine);
        m = module.matcher(arrayLines[0]);
        // The first content line must be exactly <module>; otherwise the whole Vector is returned
        // as it stands at this point, leaving later entries unprocessed.
        if(!m.matches())
          return v2;  // not interested here
        // The content is rebuilt line by line with replaced lines substituted and joined by
        // newlines; trailing whitespace removed by the split is not restored.
        StringBuffer xml = new StringBuffer("<module>");
        // go through rest of module datafile adding cal corr factors if needed
        for(int j = 1; j < arrayLines.length; j++) {
          String line = arrayLines[j];
          // get module serial number
          m = serialNumber.matcher(line);
          // A serial line reloads the cal-correction table for that module from the database.
          if(m.matches()) {
            currentSN = line.substring(m.start(1),m.end(1));
            currentCalCorrFactorHash = getChipPositionHash(currentSN);
          }
          // get location
          m = location.matcher(line);
          if(m.matches())
              currentLocation = line.substring(m.start(1),m.end(1));
          m = NPtGain_run_scan.matcher(line);
          // The run/scan line triggers the RC-fit lookup, so the serial and location lines must
          // come before it in the file.
          if(m.matches()) {
            String r = line.substring(m.start(1),m.end(1));
            String s = line.substring(m.start(2),m.end(2));
            currentRCFitHash = getRCFits(currentSN, currentLocation, r, s);
            if(currentRCFitHash.size() != 12)
              System.err.println("Failed to extract RC fit parameters for module config file");
          }
          // update rc function if required
          m = rc_function.matcher(line);
          // rc_function is rewritten with the fit for the chip whose id line came earlier, keeping
          // the text before the element.
          if(m.matches()) {
            if(currentChipID != null && currentRCFitHash != null) {
              String leader = line.substring(m.start(1),m.end(1));
              if(currentRCFitHash.containsKey(currentChipID))
                arrayLines[j] = (leader + currentRCFitHash.get(currentChipID));
            }
          }
          // get chip id
          m = chipPos.matcher(line);
          if(m.matches())
            currentChipID = line.substring(m.start(1),m.end(1));
          // get associated c_factor line
          m = c_factor.matcher(line);
          // A c_factor line is replaced by the factor for the current chip, keeping its
          // indentation; e.g. chip 03 with factor 0.98 gives <c_factor>0.98</c_factor>.
          if(m.matches() && (currentChipID != null)) {
            String leader = line.substring(m.start(1),m.end(1));
            if(currentCalCorrFactorHash.containsKey(currentChipID)) {
              arrayLines[j] = leader + "<c_factor>" +
                  currentCalCorrFactorHash.get(currentChipID) +
                  "</c_factor>";
            } else
              System.err.println("Cal Correction factors are not available for " +
                                 currentSN);
          }
          xml.append("\n" + arrayLines[j]);
        }
        // The rebuilt text replaces the entry in place, so the caller's Vector is modified as well
        // as returned.
        v2.setElementAt(xml.toString(),i);
      }
    }
    return v2;
  }
  public static Hashtable getChipPositionHash(String assem) throws Exception {
    Pattern c = Pattern.compile("(Z\\d+-W\\d+).*");
    Hashtable h = new Hashtable();
    String hybridSerialNo = null;
    // Step 1 finds a hybrid (or bmHASIC) assembled into the module; if several match the last one
    // is used, and none gives an empty table.
    StringBuffer st = new StringBuffer("SELECT ");
    st.append("ser_no from ASSM_ITEMS WHERE assm_ser_no=?");
    st.append(" AND (ctype LIKE '%Hybrid%' OR ctype LIKE 'bmHASIC')");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    stat.setString(1, assem);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    while (done) {
      String ser_no = r.getString(1);
      hybridSerialNo = ser_no;
      done = r.next();
    }
    stat.close();
    if(hybridSerialNo == null)
      return h;
    // Step 2 lists the chABCD3T chips on that hybrid with their positions and manufacturer
    // serials.
    StringBuffer st3 = new StringBuffer("SELECT ");
    st3.append("ASSM_ITEMS.posn,items.mfr_ser_no from ASSM_ITEMS,items WHERE " +
               "assm_ser_no=?");
    st3.append(" AND items.ser_no=assm_items.ser_no AND assm_items.ctype = 'chABCD3T'");
    PreparedStatement stat3 = con.prepareStatement(st3.toString());
    stat3.setString(1, hybridSerialNo);
    ResultSet r3 = stat3.executeQuery();
    boolean done3 = r3.next();
    int i = 0;
    while (done3) {
      String pos = r3.getString(1);
      String mfr_ser_no = r3.getString(2);
      Matcher m = c.matcher(mfr_ser_no);
      // Positions become zero-based and two-digit, e.g. position 4 becomes key 03; a non-numeric
      // position throws NumberFormatException.
      int p = Integer.parseInt(pos) - 1;
      pos = p + "";
      // The wafer id is the leading Z…-W… part of the manufacturer serial, e.g. Z123-W45-7 gives
      // Z123-W45; chips whose serial lacks it are left out of the table.
      if(m.matches()) {
        String wafer = mfr_ser_no.substring(m.start(1),m.end(1));
        if(pos.length() < 2)
          pos = "0" + pos;
        h.put(pos,wafer);
      }
      done3 = r3.next();
      i++;
    }
    stat3.close();
    int missingCC = 0;
    // Only a table of exactly 12 chip entries is used; any other count, including one lowered by
    // unmatched serials, prints a message and yields an empty table.
    if(h.size() == 12) {
        Hashtable h3 = new Hashtable();
        Enumeration e = h.keys();
        while(e.hasMoreElements()) {
          String key = (String)e.nextElement();
          String wa = (String)h.get(key);
          // h3 caches one lookup per wafer, so chips from the same wafer cost one WaferUtilities
          // call; an empty answer is replaced by 1.0 with a warning.
          if(!h3.containsKey(wa)) {
            String mfr_corr_comp = WaferUtilities.getCalCorrFactor(wa);
            if(!mfr_corr_comp.equals("")) {
              h3.put(wa, mfr_corr_comp);
            }else {
              System.out.println("WARNING: CalCorr factors not available for wafer " + wa);
              h3.put(wa, "1.0");
            }
          }
          if(h3.containsKey(wa)) {
            // Each chip's wafer id is then replaced by its factor, so the returned map goes from
            // position key to factor string.
            h.put(key, h3.get(wa));
            missingCC++;
          }
        }
        missingCC = 12 - missingCC;
        if(missingCC > 0)
          System.out.println(
              "WARNING: CalCorr factors not found for " + missingCC + " chips");
    }else {
        System.out.println("No asic assembly data for hybrid " + hybridSerialNo);
        h = new Hashtable();
    }
    return h;
  }

  public static Hashtable getRCFits(String sn, String loc, String r, String s)
          throws Exception {
    Hashtable allFits = new Hashtable();
    // A null serial or location returns an empty table, which insertCalFactors then reports
    // through its size check.
    if(sn == null) {
      System.err.println("Null serialno in getRCFits");
      return allFits;
    }
    if(loc == null) {
      System.err.println("Null location in getRCFits");
      return allFits;
    }
    // Two candidate runs are built by subtracting 10 and 21 from the scan number; e.g. run 123,
    // scan 30 looks for 123-20 and 123-9. A non-numeric scan throws NumberFormatException.
    int s1 = Integer.parseInt(s);
    // look for both NPtGain and 3PtGain run/scans, since we don't know what was run
    String num = Integer.toString(s1-10);
    String num2 = Integer.toString(s1-21);
    String r2 = r + "-" + num;
    String r3 = r + "-" + num2;
    // For each chip, four columns named from chipDBnames and entries 9 to 12 of
    // DBChipParameterNames[7] are selected; they are read back below in the same order as type,
    // p0, p1 and p2.
    StringBuffer st = new StringBuffer("SELECT tests.test_no,tests.run_no");
    for(int i=0; i<chipDBnames.length; i++) {
      for(int j=9; j<=12; j++) {
        st.append("," + chipDBnames[i] + DBChipParameterNames[7][j]);
      }
    }
    st.append(" FROM SCT_TSTHYBRC,tests WHERE SCT_TSTHYBRC.test_no=tests.test_no");
    st.append(" AND (tests.run_no=? OR tests.run_no=?)");
    st.append(" AND tests.ser_no=?");
    st.append(" AND tests.locn_name=?");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    stat.setString(1, r2);
    stat.setString(2, r3);
    stat.setString(3, sn);
    stat.setString(4, loc);
    ResultSet result = stat.executeQuery();
    boolean done = result.next();
    int latest = 0;
    Pattern run_scan = Pattern.compile("(\\d+)-(\\d+)");
    while (done) {
      int col = 1;
      String test_no = result.getString(col++);
      String run_no = result.getString(col++);
      Matcher m2 = run_scan.matcher(run_no);
      if(m2.matches()) {
        // check we are not using an older NPtGain/3PtGain result
        String runPart = run_no.substring(m2.start(1),m2.end(1));
        String scanPart = run_no.substring(m2.start(2),m2.end(2));
        // run*100000 + scan orders results by run, then scan, e.g. 123-20 gives 12300020; this
        // ordering holds while scan stays below 100000.
        int runScanKey = (Integer.valueOf(runPart)).intValue() * 100000;
        runScanKey += (Integer.valueOf(scanPart)).intValue();
        if(latest > 0) {
          System.out.println("found more than one 3PtGain/NPtGain for "
              + sn + " from " + loc + ". Using latest run/scan only....");
        }
        // Rows with a key at least as large as any seen replace the stored fits, and older ones
        // are skipped; rows whose run_no is not run-scan shaped bypass this check and always
        // overwrite.
        if(runScanKey >= latest)
          latest = runScanKey;
        else {
          // skip older results
          done = result.next();
          continue;
        }
      }
      // Each chip's fit becomes <rc_function type="T">p0 a p1 b p2 c</rc_function>, keyed by its
      // zero-padded index 00, 01 and so on, which is the key form insertCalFactors looks up.
      for(int i=0; i<chipDBnames.length; i++) {
        String fit = "<rc_function type=\"" +
            result.getString(col++) + "\">" + "p0 " +
            result.getString(col++) + " " + "p1 " +
            result.getString(col++) + " " + "p2 " +
            result.getString(col++) +
            "</rc_function>";
        String k = Integer.toString(i);
        if(k.length() < 2)
          k = "0" + k;
        allFits.put(k, fit);
      }
      done = result.next();
    }
    stat.close();
    return allFits;
  }
  public static boolean confirmLocation(String loc) throws Exception {
    boolean success = false;
    String command = new String("SELECT locn_name FROM locns WHERE locn_name=?");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(command);
    stat.setString(1, loc);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    // The loop runs at most once: any matching row means the location exists.
    while(done) {
      success = true;
      break;
    }
    stat.close();
    return success;
  }
  public static String getTestString(int testIndex, String t_no) throws Exception {
      Hashtable h = new Hashtable();
      Hashtable hcnt;
      StringBuffer scan = new StringBuffer();
      StringBuffer sbuf = new StringBuffer();
      // The first 11 columns are fixed and read in this order below; the col counter must advance
      // in step with the SELECT list, or values land under the wrong labels.
      StringBuffer st = new StringBuffer("SELECT tests.ser_no,tests.pass,tests.problem,tests.TEST_no,tests.locn_name,tests.TEST_date,tests.run_no,tests.test_name,SCT_TSTDCSINFO.T0");
      st.append(",SCT_TSTDAQINFO.VERSION,SCT_TSTDAQINFO.TEST_TIME");
      // these test types get no per-chip parameter columns
      switch(testIndex) {
          case 0:
          case 1:
          case 10:
          case 11:
              break;
          default:
              for(int j=0; j<chipDBnames.length; j++)
                  for(int k=0; k<DBChipParameterNames[testIndex].length; k++) {
                      st.append("," + chipDBnames[j] + DBChipParameterNames[testIndex][k]);
                  }
              break;
      }
      // sctdaqDBTableNames[testIndex] names the result table joined by test number, so testIndex
      // must be a valid index into it and into the name arrays used below.
      st.append(" FROM " + sctdaqDBTableNames[testIndex] + ",tests,SCT_TSTDCSINFO,SCT_TSTDAQINFO");
      st.append(" WHERE tests.test_no = ?");
      st.append(" AND tests.TEST_no = " + sctdaqDBTableNames[testIndex] + ".TEST_no");
      st.append(" AND tests.TEST_no = SCT_TSTDCSINFO.TEST_no");
      st.append(" AND tests.TEST_no = SCT_TSTDAQINFO.TEST_no");
      st.append(" ORDER BY tests.TEST_date DESC,tests.TEST_no DESC");
      try {
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(st.toString());
          try {
          stat.setString(1, t_no);
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          while(done) {
              int col  = 1;
              String ser_no = r.getString(col++);
              sbuf.append("SERIALNO=");
              sbuf.append(ser_no);
              sbuf.append("\n");
              if(h.containsKey(ser_no)) {
                  done = r.next();
                  continue;
              }
              // pass and problem map to PASS, PROBLEM or FAIL, and the heading uses
              // sctdaqNormalTestNames rather than the stored test name, which is printed later as
              // TESTNAME.
              boolean pass = r.getString(col++).equals("YES") ? true : false;
              boolean problem = r.getString(col++).equals("YES") ? true : false;
              // 0 = pass, 1 = problem, 2 = fail
              int flag = pass ? (problem ? 1 : 0) : 2;
              String tname = sctdaqNormalTestNames[testIndex];
              sbuf.append(tname + "\n");
              switch(flag) {
                  case 0:
                      sbuf.append("PASS\n");
                      break;
                  case 1:
                      sbuf.append("PROBLEM\n");
                      break;
                  default:
                      sbuf.append("FAIL\n");
              }
              sbuf.append("TESTNO=");
              sbuf.append(r.getString(col++) + "\n");
              sbuf.append("LOCATION=");
              sbuf.append(r.getString(col++) + "\n");
              sbuf.append("DATE=");
              sbuf.append(
                      DaveUtils.extractDate(r.getString(col++)) + "\n");
              sbuf.append("RUN/SCAN=");
              sbuf.append(r.getString(col++) + "\n");
              sbuf.append("TESTNAME=");
              sbuf.append(r.getString(col++) + "\n");
              sbuf.append("TEMPERATURE=");
              sbuf.append(r.getString(col++) + "\n");
              sbuf.append("SCTDAQ_VERSION=");
              sbuf.append(r.getString(col++) + "\n");
              sbuf.append("TIME=");
              sbuf.append(r.getString(col++) + "\n");
              // The chip table has a header of parameter names and one tab-separated line per
              // chip, labelled with the first two characters of its chipDBnames entry.
              sbuf.append("Chip\t");
              for(int i=0; i<DBChipParameterNames[testIndex].length; i++) {
                  sbuf.append(DBChipParameterNames[testIndex][i] + "\t");
              }
              sbuf.append("\n");
              for(int i=0; i<chipDBnames.length; i++) {
                  sbuf.append(chipDBnames[i].substring(0,2) + "\t");
                  for(int j=0; j<DBChipParameterNames[testIndex].length; j++) {
                      if(j>0)
                          sbuf.append("\t");
                      sbuf.append(r.getString(col++));
                  }
                  sbuf.append("\n");
              }
              done = r.next();
          }
          } finally { stat.close(); }
          // Defects for the same test are listed as first-last channel : name lines, followed by
          // their count, which is written even when zero.
          StringBuffer sc = new StringBuffer();
          sc.append("SELECT defects.defect_name,defects.chan_1st,defects.chan_last");
          sc.append(" FROM defects");
          sc.append(" WHERE defects.TEST_no = ?");
          PreparedStatement s = con.prepareStatement(sc.toString());
          try {
          s.setString(1, t_no);
          ResultSet r = s.executeQuery();
          boolean done = r.next();
          int defectCount = 0;
          sbuf.append("Defects:\n");
          while(done) {
              defectCount++;
              String defectName = r.getString(1);
              String chan_1st = r.getString(2);
              String chan_last = r.getString(3);
              sbuf.append(chan_1st + "-" + chan_last + " : " + defectName + "\n");
              done = r.next();
          }
          sbuf.append("defectCount=" + Integer.toString(defectCount) + "\n");
          } finally { s.close(); }
      }catch(Exception e) {
          // Both statements are closed by their finally blocks; the failure is logged and
          // rethrown, so callers never get a partial report.
          System.out.println("Failed to publish SCTDB Data: " + e.toString());
          throw e;
      }
      return sbuf.toString();
  }
  public static void removePreviousUploads(String testName, String runNo, String location, Map map)
  throws Exception {
      // Only SctRodDaq uploads for this test name, location and run are considered.
      StringBuffer st = new StringBuffer("SELECT tests.ser_no,test_name,run_no,test_date,sct_tstdaqinfo.test_time FROM tests,sct_tstdaqinfo");
      st.append(" WHERE tests.test_name=?");
      st.append(" AND tests.locn_name=?");
      st.append(" AND tests.run_no=?");
      st.append(" AND sct_tstdaqinfo.test_no=tests.test_no");
      st.append(" AND sct_tstdaqinfo.version LIKE 'SctRodDaq%'");
      Connection con = SCTDBInterface.getInstance().connection;
      PreparedStatement stat = con.prepareStatement(st.toString());
      stat.setString(1, testName);
      stat.setString(2, location);
      stat.setString(3, runNo);
      ResultSet r = stat.executeQuery();
      boolean done = r.next();
      while(done) {
          // The key is serial_test_run_date_time with the date formatted by extractSCTDAQDate; map
          // keys must be built the same way to match, and matching entries are removed from the
          // caller's map.
          StringBuffer sbuf = new StringBuffer(r.getString(1));
          sbuf.append("_");
          sbuf.append(r.getString(2));
          sbuf.append("_");
          sbuf.append(r.getString(3));
          sbuf.append("_");
          sbuf.append(DaveUtils.extractSCTDAQDate(r.getString(4)));
          sbuf.append("_");
          sbuf.append(r.getString(5));
          String test = sbuf.toString();
          if(map.containsKey(test)) {
              // The first 14 characters of the key are printed, so keys must be at least that
              // long.
              System.out.println("Data for " + test.substring(0, 14) + " is already uploaded!");
              map.remove(test);
          }
          done = r.next();
      }
      stat.close();
  }
/**
 * Null when the location name is unknown; with several rows the last username wins.
 */
static public String getUserName(String loc_name) throws Exception {
  Connection con = SCTDBInterface.getInstance().connection;
  PreparedStatement stat = con.prepareStatement(
              "SELECT username FROM locns WHERE locn_name=?");
  stat.setString(1, loc_name);
  ResultSet r = stat.executeQuery();
  boolean done = r.next();
  String userName = null;
  while (done) {
    userName = r.getString(1);
    done = r.next();
  }
  stat.close();
  return userName;
}
/**
 * Null for an unknown test number; with several rows the last serial wins.
 */
static public String getSerialNo(String t_no) throws Exception {
  Connection con = SCTDBInterface.getInstance().connection;
  PreparedStatement stat = con.prepareStatement(
      "SELECT ser_no FROM tests WHERE test_no=?");
  stat.setString(1, t_no);
  ResultSet r = stat.executeQuery();
      boolean done = r.next();
      String ser_no = null;
      while (done) {
        ser_no = r.getString(1);
        done = r.next();
      }
      stat.close();
      return ser_no;
}
/**
 * Null for an unknown serial.
 */
static public String getCType(String ser_no) throws Exception {
  Connection con = SCTDBInterface.getInstance().connection;
  PreparedStatement stat = con.prepareStatement(
                      "SELECT ctype FROM items WHERE ser_no=?");
  stat.setString(1, ser_no);
  ResultSet r = stat.executeQuery();
  boolean done = r.next();
  String cType = null;
  while (done) {
    cType = r.getString(1);
    done = r.next();
  }
  stat.close();
  return cType;
}
static public List getTestList(int type, String loc_val, String loc_name) throws Exception {
    Pattern p = Pattern.compile("(\\d+)-(\\d+)");
    Connection con = SCTDBInterface.getInstance().connection;
    // type indexes sctdaqDBTestNames; loc_val filters the query while loc_name is only copied into
    // each row for display.
    StringBuffer st = new StringBuffer("SELECT " +
        "DISTINCT test_date,locn_name,run_no,tests.test_no FROM tests,sct_tstdaqinfo" +
        " WHERE locn_name=? AND test_name='" +
        sctdaqDBTestNames[type] + "'");
    st.append(" AND tests.test_no=sct_tstdaqinfo.test_no AND sct_tstdaqinfo.version LIKE 'SctRodDaq%'");
    st.append(" ORDER BY tests.test_date");
    PreparedStatement stat = con.prepareStatement(st.toString());
    stat.setString(1, loc_val);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    List list1 = new ArrayList();
    // sorted by run and scan number
    SortedMap<Integer, List> list = new TreeMap<Integer, List>();
    while (done) {
        // Each row is [date, loc_name, database location, run, scan].
        List row = new ArrayList();
        row.add(DaveUtils.extractDate(r.getString(1)));
        row.add(loc_name);
        row.add(r.getString(2));
        String r_s = r.getString(3);
        Matcher m = p.matcher(r_s);
        // Run numbers not shaped run-scan are reported and left out of the result.
        if(!m.matches())
            System.err.println("Unrecognised runno " + r_s);
        else {
            String run = r_s.substring(m.start(1),m.end(1));
            String scan = r_s.substring(m.start(2),m.end(2));
            int run_no = Integer.valueOf(run);
            int scan_no = Integer.valueOf(scan);
            // Key run*1000000 + scan, e.g. 12-3 gives 12000003; the TreeMap returns rows by run
            // then scan, and a repeated run-scan keeps the row read last, the later date. This
            // ordering holds while scan is below 1000000 and the product fits in an int, that is
            // run up to 2147.
            int key = run_no * 1000000 + scan_no;
            row.add(r_s.substring(m.start(1),m.end(1)));
            row.add(r_s.substring(m.start(2),m.end(2)));
            list.put(key, row);
        }
        done = r.next();
    }
    stat.close();
    return new ArrayList(list.values());
  }
    static public SCTDBTestInfoHolder getTestInfo(String testNo) throws Exception {
        SCTDBTestInfoHolder holder = new SCTDBTestInfoHolder();
        StringBuffer sbuf = new StringBuffer();
        StringBuffer st = new StringBuffer("SELECT tests.test_name,tests.ser_no,tests.test_date,tests.locn_name,items.ctype FROM tests,items WHERE tests.test_no=?");
        st.append(" AND items.ser_no=tests.ser_no");
      Connection con = SCTDBInterface.getInstance().connection;
      PreparedStatement stat = con.prepareStatement(st.toString());
      stat.setString(1, testNo);
      ResultSet r = stat.executeQuery();
      boolean done = r.next();
      while (done) {
        // The join with items means a test whose serial is absent from items matches no row,
        // leaving these slots empty.
        holder.put(7, r.getString(1));
        holder.put(0, r.getString(2));
        holder.put(4, DaveUtils.extractDate(r.getString(3)));
        holder.put(2, r.getString(4));
        holder.put(6, r.getString(5));
        done = r.next();
      }
      // The test number is stored even when no row matched; isValid then decides whether the
      // caller gets the holder or null.
      holder.put(5, testNo);
      stat.close();
      return holder.isValid() ? holder : null;
    }
  public static Vector getTestHistory(String ser_no) throws Exception {
        StringBuffer st = new StringBuffer("SELECT ");
        st.append("tests.ser_no,tests.locn_name,tests.test_date,tests.test_name,tests.problem,tests.pass");
        st.append(" FROM tests");
        st.append(" WHERE tests.ser_no = ?");
        st.append(" ORDER BY tests.test_date,tests.test_no");
    Connection con = SCTDBInterface.getInstance().connection;
    PreparedStatement stat = con.prepareStatement(st.toString());
    stat.setString(1, ser_no);
    ResultSet r = stat.executeQuery();
    boolean done = r.next();
    Hashtable h = new Hashtable();
    Vector v = new Vector();
    Vector header = new Vector();
    Vector table = new Vector();
    int count = 0;
    header.addElement("Serial Number");
    header.addElement("Test Location");
    header.addElement("Date");
    header.addElement("Test Name");
    header.addElement("Test Status");
    // The header row comes first, then one five-column row per test in date order.
    table.addElement(header);
    while (done) {
      Vector h_entry = new Vector();
      h_entry.addElement(r.getString(1));
      h_entry.addElement(r.getString(2));
      h_entry.addElement(DaveUtils.extractDate(r.getString(3)));
      h_entry.addElement(r.getString(4));
      String problem = r.getString(5);
      // pass YES with problem YES gives Problem, pass YES otherwise gives Pass, and any other pass
      // value gives FAIL.
      String flag = r.getString(6).equals("YES") ? problem.equals("YES") ?
            "Problem" : "Pass" : "FAIL";
      h_entry.addElement(flag);
      table.addElement(h_entry);
      count++;
      if (count % 100 == 0)
        System.out.println("Retrieved " + count + " records ...");
      done = r.next();
    }
    System.out.println("Retrieved " + count + " records in total.");
    stat.close();
    return table;
  }
      public static Vector getShipmentHistory(String ser_no) throws Exception {
          Vector table = new Vector();
          Vector header = new Vector();
          header.addElement("Serial Number");
          header.addElement("Shipment No");
          header.addElement("Sent from");
          header.addElement("Received By");
          header.addElement("Send Date");
          header.addElement("Received?");
          // The header is the first element, followed by one six-column row per shipment in date
          // order.
          table.addElement(header);
          StringBuffer st = new StringBuffer(
                  "SELECT ship_items.ser_no,ship_items.ship_no,ship.locn_name,ship.dest_locn_name,ship.ship_date,ship_items.recvd FROM ship,ship_items ");
          st.append("WHERE ship_items.ser_no=? AND ship_items.ship_no=ship.ship_no ");
          st.append("ORDER BY ship.ship_date,ship.ship_no");
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(st.toString());
          stat.setString(1, ser_no);
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          int count = 0;
          while (done) {
              Vector h_entry = new Vector();
              h_entry.addElement(r.getString(1));
              h_entry.addElement(r.getString(2));
              h_entry.addElement(r.getString(3));
              h_entry.addElement(r.getString(4));
              h_entry.addElement(DaveUtils.extractDate(r.getString(5)));
              // Received is stored as a Boolean, true only for the exact text YES.
              h_entry.addElement(new Boolean((r.getString(6)).equals("YES")));
              table.addElement(h_entry);
              count++;
              if (count % 100 == 0)
                  System.out.println("Retrieved " + count + " shipment records ...");
              done = r.next();
          }
          System.out.println("Retrieved " + count + " shipment records in total.");
          stat.close();
          return table;
      }
      public static List getRodList(String sno) throws Exception {
          StringBuffer st = new StringBuffer("SELECT ");
          st.append(" tests.test_no,tests.ser_no,tests.locn_name,tests.test_date,sct_tstdcsinfo.t0");
          st.append(" FROM tests,test_rawdata,sct_tstdcsinfo");
          st.append(" WHERE tests.ser_no=?");
          // Same location-dependent test choice as case 9 of getRawDataLists; only tests that also
          // have raw data and DCS info are listed.
          st.append(
                  " AND ( (tests.test_name = 'HybTWalk' AND tests.locn_name !='Oxford') OR (tests.test_name = 'HybNoise' AND tests.locn_name = 'Oxford'))");
          st.append(" AND tests.test_no = sct_tstdcsinfo.test_no AND tests.test_no=test_rawdata.test_no");
          st.append(" ORDER BY tests.ser_no,tests.test_date,tests.test_no");
          List list = new ArrayList();
          Connection con = SCTDBInterface.getInstance().connection;
          PreparedStatement stat = con.prepareStatement(st.toString());
          stat.setString(1, sno);
          ResultSet r = stat.executeQuery();
          boolean done = r.next();
          // testNumberList is replaced, and its entry i is the test number of list row i; rows
          // hold [serial, location, date, T0] with no header.
          testNumberList = new Vector();
          while (done) {
              testNumberList.addElement(r.getString(1));
              List row = new ArrayList();
              row.add(r.getString(2));
              row.add(r.getString(3));
              row.add(DaveUtils.extractDate(r.getString(4)));
              row.add(r.getString(5));
              list.add(row);
              done = r.next();
          }
          stat.close();
          return list;
      }
}
