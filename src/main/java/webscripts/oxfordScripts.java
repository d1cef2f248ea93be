/*
 * Prints "module:location" for each module that has a HybRC test at the location named in the
 * subquery. The location printed is the earliest other location where that module had a warm (t0
 * above 10) Hyb3PGain or HybRC test.
 */
package webscripts;

import ZenveRio.SCTDBInterface;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class oxfordScripts {

    public static void getLocationMap() throws Exception{

	Map locations = new HashMap();
	StringBuffer sqlquery = new StringBuffer();
	sqlquery.append("SELECT tests.ser_no,tests.locn_name FROM tests,sct_tstdcsinfo,sct_tstdaqinfo WHERE");
	sqlquery.append(" (tests.test_name='Hyb3PGain' OR tests.test_name='HybRC') AND tests.locn_name NOT LIKE 'Oxford'");
	sqlquery.append(" AND tests.ser_no IN (SELECT ser_no FROM tests WHERE locn_name='Oxford' AND test_name='HybRC')");
	sqlquery.append(" AND sct_tstdcsinfo.t0 > 10 AND sct_tstdaqinfo.version NOT LIKE 'SctRodDaq%'");
	sqlquery.append(" AND sct_tstdcsinfo.test_no=tests.test_no AND sct_tstdaqinfo.test_no=tests.test_no");
	// Ascending date and test number order makes the first row per module its earliest qualifying
	// test.
	sqlquery.append(" ORDER BY tests.test_date,tests.test_no");
	Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
	try {
	ResultSet rs = stmt.executeQuery(sqlquery.toString());
	while (rs.next()){
	    String modS = rs.getString(1);
	    String locS = rs.getString(2);
	    // Only the first location seen per module is kept and printed.
	    if (!locations.containsKey(modS)){
		locations.put(modS, locS);
		System.out.println(modS+":"+locS);
	    }
	}
	} finally { stmt.close(); }
    }

}
