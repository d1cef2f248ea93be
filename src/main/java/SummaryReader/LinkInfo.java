/*
 * Holds numeric results in two columns, one per optical link, with a named row for each of size
 * parameters. Values come in as numbers or text; missing values stay null and show as "Unknown" in
 * the HTML table from getSummaryTable.
 */
package SummaryReader;

/**
 * Holds data for two optical link tests
 *<br><br>
 *   0 => Link 0<br>
 *   1 => Link 1<br>
 */
public class LinkInfo{

  Double[][] linkData;
  int size;
  String[] paramNames;

  public LinkInfo(int size){
    this.size = size;
    paramNames = new String[size];
    linkData = new Double[2][];
    for(int i=0;i<2;i++){
      linkData[i] = new Double[size];
      for(int row=0;row<size;row++) linkData[i][row]=null;
    }
  }

  public void addTitle(int row, String title){
    this.paramNames[row] = new String(title);
  }

  /**
   * The overloads without an index write row 0.
   */
  public void add(int link,double value){
    linkData[link][0]= new Double(value);
  }

  public void add(int link,int index,double value){
    linkData[link][index]= new Double(value);
  }

  public void add(int link,int index,String value){
    try{
      linkData[link][index] = Double.valueOf(value);
    }catch(Exception e){
      System.err.println("SctGUI::LinkInfo exception - "+e.toString());
    }
  }

  /**
   * Text that does not parse is dropped silently, leaving row 0 as it was, whereas the indexed
   * overload above logs the error.
   */
  public void add(int link,String valStr){
    try{
      linkData[link][0]= Double.valueOf(valStr);
    }catch(Exception e){
    }
  }
    
  public Double get(int link,int index){
    if(link < 0) return null;
    // An index past the last row gives null rather than throwing, as does a negative link.
    if(index > size-1) return null;
    return linkData[link][index];
  }
  public Double get(int link){
    if(link < 0) return null;
    return linkData[link][0];
  }
  public int getSize(){return size;}

  public String getSummaryTable(){

    StringBuffer sb = new StringBuffer("<h3>Test Data</h3>\n");

    sb.append("<table border=1>\n");
    sb.append("<tr><td align=left>Parameter</td><td>Link 0</td><td>Link 1</td></tr>\n");
    // One row per parameter: size 3 gives three rows, each a name followed by the Link 0 and Link
    // 1 values.
    for(int i=0;i<size;i++){
      String name = (paramNames[i] == null ? "Unknown" : paramNames[i]);
      sb.append("<tr><td>"+name+"</td>");
      for(int link = 0; link < 2; link++){
	String content = (linkData[link][i] == null ? "Unknown":linkData[link][i].toString());
	sb.append("<td align=left>"+content+"</td>");
      }
      sb.append("</tr>");
    }
    sb.append("</table>\n");
      
    return sb.toString();
  }

}
