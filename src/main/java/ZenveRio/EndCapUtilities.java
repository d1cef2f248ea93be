/*
 * Builds tables of end-cap metrology values for one test number, reading either the XY or the Z
 * table through a prepared statement. Each method returns a Vector whose first element is the
 * header row (Parameter, Description, Data), followed by one three-element row per parameter for
 * every matching database row. The parameter and description arrays come from the implemented
 * interfaces and must stay index-aligned.
 */
package ZenveRio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class EndCapUtilities implements SCTDBInfo,endcapMetrologyData

{

    public static Vector getXYMetrologyData(String test_no) throws Exception
    {
	Vector rows = new Vector();
	Vector columnNames = new Vector();
	columnNames.addElement("Parameter");
	columnNames.addElement("Description");
	columnNames.addElement("Data");
	rows.addElement(columnNames);
	// XY database 

	StringBuffer sqlStat = new StringBuffer("SELECT ");
	// The SELECT lists columns in array order, so getString(i+1) below reads parameter i; three
	// parameters give "SELECT a,b,c".
	for (int i=0;i<xyEndCapMetrologyParameters.length;i++)
	    {
		if (i>0) sqlStat.append(",");
		sqlStat.append(xyEndCapMetrologyParameters[i]);
	    }
	sqlStat.append(" FROM TSTMODXY WHERE test_no = ?");

	PreparedStatement statement =
	    SCTDBInterface.getInstance().connection.prepareStatement(sqlStat.toString());
	// The finally block closes the statement even when the query throws.
	try {
	statement.setString(1, test_no);
	
	ResultSet resultSet =  statement.executeQuery();
	
	// With no matching row only the header is returned; two matching rows would add twice the
	// parameter count.
	boolean moreData = resultSet.next();
	while (moreData)
	    {	        
		for (int i=0;i<xyEndCapMetrologyParameters.length;i++)
		    {
			Vector data = new Vector();
			String param = resultSet.getString(i+1);
			data.addElement(xyEndCapMetrologyParameters[i]);
			// The descriptions array must be at least as long as the parameters array, or this
			// index throws.
			data.addElement(xyEndCapDescriptions[i]);
			data.addElement(param);
			rows.addElement(data);
		    }
		moreData = resultSet.next();
	    }
	} finally { statement.close(); }
	return rows;
    }
    public static Vector getZMetrologyData(String test_no) throws Exception
    {
	
	Vector rows = new Vector();
	Vector columnNames = new Vector();
	columnNames.addElement("Parameter");
	columnNames.addElement("Description");
	columnNames.addElement("Data");
	rows.addElement(columnNames);
	
	// Z database 

	StringBuffer sqlStat = new StringBuffer("SELECT ");
	for (int i=0;i<zEndCapMetrologyParameters.length;i++)
	    {
		if (i>0) sqlStat.append(",");
		sqlStat.append(zEndCapMetrologyParameters[i]);
	    }
	// Same layout as the XY query, with the Z arrays.
	sqlStat.append(" FROM TSTMODZ WHERE test_no = ?");

	PreparedStatement statement =
	    SCTDBInterface.getInstance().connection.prepareStatement(sqlStat.toString());
	try {
	statement.setString(1, test_no);
	
	ResultSet resultSet =  statement.executeQuery();
	
	boolean moreData = resultSet.next();
	while (moreData)
	    {	        
		for (int i=0;i<zEndCapMetrologyParameters.length;i++)
		    {
			Vector data = new Vector();
			String param = resultSet.getString(i+1);
			data.addElement(zEndCapMetrologyParameters[i]);
			data.addElement(zEndCapDescriptions[i]);
			data.addElement(param);
			rows.addElement(data);
		    }
		moreData = resultSet.next();
	    }
	} finally { statement.close(); }
	return rows;
    }

}
