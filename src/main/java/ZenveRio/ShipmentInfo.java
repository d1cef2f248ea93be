/*
 * Queries items at a location within a serial number range and gathers qualifying rows into
 * shipmentList, one three-element Vector of serial, type and assembled flag per item. Calls with
 * reset false add to the same list and skip exact duplicates. Reset true starts a new list and
 * also stops reading as soon as a bmHASIC, bmHPC or bmBB row is met. getShipmentVector returns the
 * list object itself, so later calls change what an earlier caller holds.
 */
package ZenveRio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * 
 * This class is used to retrieve the items at a location within a
 * range of serial numbers from the database
 */
public class ShipmentInfo {
        Statement statement;
        ResultSet resultSet;
        StringBuffer sqlStat;
        Vector shipmentList;

        SCTDBInterface db = SCTDBInterface.getInstance();

        public ShipmentInfo() {
                shipmentList = new Vector();
        }

        public Vector getShipmentVector() {
                return shipmentList;
        }

        /**
         * Returns the component type of the first matching row, or null when no row matches. locn
         * is matched with LIKE, so SQL wildcards in it widen the search, and both serial bounds
         * are inclusive.
         */
        public String getitemsinShipment(String locn, String fromSerial,
                String toSerial, boolean reset) throws Exception {

                if (reset)
                        shipmentList = new Vector();

                sqlStat = new StringBuffer("SELECT ");
                sqlStat.append("ser_no,ctype,assembled FROM items");
                sqlStat.append(" WHERE locn_name LIKE ? AND ser_no >= ? AND ser_no <= ?");
                sqlStat.append(" ORDER BY ser_no");

                PreparedStatement query = db.connection.prepareStatement(sqlStat.toString());
                query.setString(1, locn);
                query.setString(2, fromSerial);
                query.setString(3, toSerial);
                statement = query;
                try {

                System.out.println("Checking your ownership of items from "
                        + fromSerial + " to " + toSerial + " ...");
                resultSet = query.executeQuery();

                String serialNo, ctype;
                String assembled;
                int ntot = 0;
                int naccept = 0;

                Vector shipmentItem;

                String shipmentType = null;

                boolean cont = resultSet.next();
                while (cont) {
                        ntot++;
                        serialNo = resultSet.getString(1);
                        ctype = resultSet.getString(2);
                        if (shipmentType == null)
                                shipmentType = ctype;
                        assembled = resultSet.getString(3);
                        // With reset true, one of these three types prints a message and stops the
                        // loop; rows already accepted stay in the new list, and shipmentType is
                        // still returned because it was set from the first row.
                        if ((ctype.equals("bmHASIC")) && reset) {
                                System.out
                                        .println(serialNo
                                                + " is invalid. Please use the barcode number!!!");
                                break;
                        } else if ((ctype.equals("bmHPC")) && reset) {
                                System.out
                                        .println(serialNo
                                                + " is invalid. Please use the barcode number!!!");
                                break;
                        } else if ((ctype.equals("bmBB")) && reset) {
                                System.out
                                        .println(serialNo
                                                + " is invalid. Please use the barcode number!!!");
                                break;
                        } else {

                                // Without reset, these three types are skipped only when assembled
                                // is YES; unassembled ones and every other type are accepted.
                                if ((ctype.equals("bmHASIC") && assembled
                                        .equals("YES"))
                                        || (ctype.equals("bmHPC") && assembled
                                                .equals("YES"))
                                        || (ctype.equals("bmBB") && assembled
                                                .equals("YES"))) {
                                        // invalid items to ship such as assembled bmHASICs etc
                                } else {// items yet to be shipped
                                        shipmentItem = new Vector();
                                        shipmentItem.addElement(serialNo);
                                        shipmentItem.addElement(ctype);
                                        shipmentItem.addElement(assembled);
                                        // Vector equality compares element by element, so the same
                                        // serial, type and flag from an overlapping range is not
                                        // added twice, though naccept still counts it.
                                        if (!shipmentList
                                                .contains(shipmentItem)) {
                                                shipmentList
                                                        .addElement(shipmentItem);
                                        }
                                        naccept++;
                                }
                        }

                        cont = resultSet.next();
                }

                System.out.println("Retrieved " + ntot
                        + " records in total, and validated your ownership of "
                        + naccept);

                return shipmentType;
                } finally { statement.close(); }

        }
}
