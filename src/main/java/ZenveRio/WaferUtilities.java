package ZenveRio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Hashtable;

/**
 * Database helpers for per-wafer calibration values.
 */
public class WaferUtilities
{
        
    // get calibration correction factor for a wafer from the production database

	public static String getCalCorrFactor(String waferID) throws Exception
	{
		// first get the TOXP1N_PLUS values for the 5 structures
		// of this wafer
		int nstruct = 5;
		int nfound = 0;
		DecimalFormat df3 = new DecimalFormat("#.###");
		StringBuffer strB = new StringBuffer("SELECT tests.ser_no,tests.test_no,items.mfr_ser_no,");
		strB.append("test_wafer_e_param.structure");
		strB.append(",test_wafer_e_param.toxp1n_plus");
		strB.append(" FROM tests,items,test_wafer_e_param");
		strB.append(" WHERE test_wafer_e_param.test_no=tests.test_no");             
		// waferID is bound as a LIKE pattern, so wildcards in it match several wafers.
		strB.append(" AND items.mfr_ser_no LIKE ?");            
		strB.append(" AND items.ser_no=tests.ser_no");
		// Ordering by test number keeps each test's structures together for the grouping below.
		strB.append(" ORDER BY tests.ser_no,tests.test_no");            

		Hashtable hashSET = new Hashtable();
		String set_uniqueID_old = new String();

		// an array of key values in the hashSET hashtable
		// such that the hashtable entry for structure 1 is referenced by:
		//      (String)hashSET.get(KeyValue[1])                       

		String KeyValue[] = new String[6];
		KeyValue[1] = "S1KEY";
		KeyValue[2] = "S2KEY";
		KeyValue[3] = "S3KEY";
		KeyValue[4] = "S4KEY";
		KeyValue[5] = "S5KEY";

		// submit query to database
		PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(strB.toString());
		stmt.setString(1, waferID);
		ResultSet rs = stmt.executeQuery();

		// loop over the resulting records
		int count_db = 0, nrecord_stdout = 0;
		boolean validData;

		String set_uniqueID;
		String serNo, mfrRN, testNo;
		String structureKey;
		String structureNumber, toxp1nPlus;

		for (validData = rs.next(); validData; validData = rs.next()) {

			// get various pieces of information
			count_db = count_db + 1;
			nrecord_stdout = nrecord_stdout + 1;
			if (nrecord_stdout == 200) {
				nrecord_stdout = 0;
				System.out.println("Retrieved " + count_db + " structure records so far...");
			}

			serNo            = rs.getString(1);
			testNo           = rs.getString(2);
			mfrRN            = rs.getString(3);
			structureNumber  = rs.getString(4);
			toxp1nPlus       = rs.getString(5);

			// discard record if toxp1nPlus is not a valid number
			// note: this is how the NULL entries come out of the database query

			try {
				// Non-numeric values, including NULLs coming back as null, throw here and the
				// record is skipped.
				Double.parseDouble(toxp1nPlus);

				set_uniqueID = testNo;

				// if this is the same test as in the last loop, populate the existing hash table
				// otherwise create a new one
				if (!set_uniqueID.equals(set_uniqueID_old) ) {
					hashSET = new Hashtable();
					set_uniqueID_old = set_uniqueID;
				}

				// Structure numbers outside 1 to 5 are stored but never read by the averaging
				// below.
				structureKey = "S" + structureNumber + "KEY";
				hashSET.put(structureKey, toxp1nPlus);
			} catch (Exception e) {
				System.out.println("WARNING: Corrupt database data: Invalid TOXP1N_PLUS value for serial no " + serNo);
			}
		}

		stmt.close();

		// Returns "" only when no rows came back at all; if every row was invalid the result is
		// "0".
		if (count_db == 0) {
			System.out.println("Cal corr factors not available for wafer " + waferID);
			return "";
		}

		// assume calibration factor is the average of
		// the cal from each structure available
		double[] x = new double[6];
		int act_count = 0;

		for (int index=1; index<=nstruct; index++) {
			x[index] = 0.0;
			String key = "S" + index + "KEY";

			if (hashSET.containsKey(key)) {
				x[index] = (new Double((String)hashSET.get("S" + index + "KEY"))).doubleValue();
				act_count = act_count + 1;
			} else {
				System.out.println("No data for structure " + index + " from wafer " + waferID);
			} 
		}

		double sum_of_x = 0.0;

		// Missing structures add 0 and are left out of act_count, so the mean covers only
		// structures found.
		for (int k=1; k<=nstruct; k++)
			sum_of_x = sum_of_x + x[k];

		double av_x;

		if (act_count > 0)
			av_x = sum_of_x/act_count;
		else
			av_x = 0.0;

		double iv_meas = 420.0;

		double real_par;

		// For example an average of 350 gives 420/350 = 1.2; a zero or negative average yields 0.
		if (av_x > 0)
			real_par = iv_meas/av_x;
		else
			real_par = 0.0;

		return df3.format(real_par);
	}
}
