package SummaryReader;

import DisplayGUI.TestDataInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One SCTDAQ test read back from its summary text, the text that
 * ZenveRio.GeneralUtilities.getTestString writes: test identity, DAQ and DCS info, the per-chip
 * data block and the defects.
 */
public class Test implements regExpressions, TestDataInfo{

  TestInfo testInfo = new TestInfo();
  DAQInfo daqInfo = new DAQInfo();
  DCSInfo dcsInfo = new DCSInfo();
  DataBlock dataBlock;
  List defects = new ArrayList();
  /**
   * Stays -1 until a line equals one of the test names; when several do, the last one wins.
   */
  int testType = -1;

  public Test(String text){
    Pattern kv = Pattern.compile(keyValueLine);
    Pattern def = Pattern.compile(defectLine);
    String[] lines = text.split("\n");
    for(int i=0;i<lines.length;i++){
      String line = lines[i];
      Matcher m = kv.matcher(line);
      // Result lines are tried before key=value lines, and the whole line is stored as the result.
      if(line.matches(resultLine)){
        testInfo.put(TestInfo.RESULT,line);
      }else if(line.matches(chipHeaderLine)){
        // the header, then one line per chip: label and values
        String[] headers = line.split("\t");
        // A chip table met before the test name line is filed under test code 0.
        dataBlock = new DataBlock(testInfo.get(TestInfo.TESTNAME), headers.length-1, Math.max(testType,0));
        for(int c=1;c<headers.length;c++) dataBlock.add(c-1,headers[c]);
        // At most 12 chip lines follow the header. They are consumed here by advancing i, so they
        // are not parsed again as other kinds of line.
        for(int chip=0;chip<12 && i+1<lines.length;chip++){
          String[] values = lines[++i].split("\t");
          // Values beyond the header's columns are ignored; a short chip line leaves its last
          // columns unset.
          for(int c=1;c<values.length && c<headers.length;c++) dataBlock.add(chip,c-1,values[c]);
        }
        // "Chip" or "Chip\t" alone splits into one field, so there are no columns to average.
        if(headers.length>1) dataBlock.calculateMeans();
      }else if(def.matcher(line).matches()){
        // A second matcher is used because only a matches() call fills the groups read below.
        Matcher d = def.matcher(line);
        d.matches();
        DefectInfo di = new DefectInfo();
        di.setName(d.group(3));
        di.setFirstChannel(d.group(1));
        di.setLastChannel(d.group(2));
        defects.add(di);
      }else if(m.matches()){
        // Keys that put does not know are ignored.
        put(m.group(1),m.group(2));
      }else{
        // the line after SERIALNO names the test
        for(int t=0;t<testMenuNames.length;t++) if(testMenuNames[t].equals(line)) testType=t;
      }
    }
  }

  private void put(String key,String value){
    if(key.equals("TESTNAME")) testInfo.put(TestInfo.TESTNAME,value);
    else if(key.equals("LOCATION")) daqInfo.put(DAQInfo.LOCATION,value);
    else if(key.equals("DATE")) daqInfo.put(DAQInfo.DATE,value);
    else if(key.equals("TEMPERATURE") && !value.equals("null")) dcsInfo.put(DCSInfo.T0,value);
  }

  public TestInfo getTestInfo(){ return testInfo; }
  public DAQInfo getDAQInfo(){ return daqInfo; }
  public DCSInfo getDCSInfo(){ return dcsInfo; }
  /** The per-chip data, null if the text has no chip table */
  public DataBlock getDataBlock(){ return dataBlock; }
  /** The defects, each a DefectInfo */
  public List getDefects(){ return defects; }
}
