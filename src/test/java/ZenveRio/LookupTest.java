/*
 * Checks the database lookups of GeneralUtilities and ShipmentInfo against the rows set up by
 * TestDB.load. It then adds rows through the SCTDBInterface connection to test shipment listing
 * and a visual inspection at a place whose name holds an apostrophe. The lookups return nested
 * lists, checked whole or at element 1.
 */
package ZenveRio;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class LookupTest {

    @Test
    public void lookUpsGiveTheRowsValues() throws Exception {
        // Called with no extra statements, so only the rows that load sets up by itself are
        // present.
        TestDB.load();
        assertEquals("Oxford", GeneralUtilities.validateLocation("1"));
        assertEquals("RAL", GeneralUtilities.validateLocation("ralup"));
        assertEquals("unknown", GeneralUtilities.validateLocation("Nowhere"));
        // A known location gives its own names, while an unknown one gives all three names.
        assertEquals(List.of("ABC", "DEF"), GeneralUtilities.getNameList("Oxford"));
        assertEquals(List.of("ABC", "DEF", "XYZ"), GeneralUtilities.getNameList("Nowhere"));
        assertEquals("oxup", GeneralUtilities.getUserName("Oxford"));
        assertTrue(GeneralUtilities.isSctDaqData("101"));

        Vector h = GeneralUtilities.getTestHistory("20220040200012");
        // Four elements; element 1 is compared as a list of strings.
        assertEquals(4, h.size());
        assertEquals(List.of("20220040200012", "Oxford", "2004-05-12", "HybDelay", "Pass"), h.get(1));
        Vector s = GeneralUtilities.getShipmentHistory("20220040200013");
        assertEquals(List.of("20220040200013", "7", "RAL", "Oxford", "2004-04-01", Boolean.TRUE), s.get(1));

        SCTDBTestInfoHolder info = GeneralUtilities.getTestInfo("103");
        assertEquals("DetModIV", info.get(7));
        assertEquals("bmModule", info.get(6));
        // An unknown test id gives null.
        assertNull(GeneralUtilities.getTestInfo("999"));

        // items of several types at Oxford: an assembled hybrid is not shippable, a baseboard keeps its type
        SCTDBInterface.getInstance().connection.createStatement().execute("INSERT INTO ITEMS VALUES (20220040200014, 'bmHASIC', 'Oxford', 'YES', 'Oxford', 'H14', 'NO'),"
            + " (20220040200015, 'bmBB', 'Oxford', 'NO', 'Oxford', 'B15', 'NO')");
        ShipmentInfo ship = new ShipmentInfo();
        // Item 20220040200014, the assembled hybrid, is absent from the vector below, while the
        // baseboard keeps its type bmBB.
        assertEquals("bmModule", ship.getitemsinShipment("Oxford", "20220040200012", "20220040200015", false));
        assertEquals(List.of(List.of("20220040200012", "bmModule", "NO"), List.of("20220040200013", "bmModule", "NO"),
            List.of("20220040200015", "bmBB", "NO")), ship.getShipmentVector());

        // a visual inspection at a place whose name holds a quote, of an item kept there
        SCTDBInterface.getInstance().connection.createStatement().execute(
            "INSERT INTO ITEMS VALUES (20220040200016, 'bmModule', 'King''s College', 'NO', 'Oxford', 'M16', 'NO');"
            + "INSERT INTO TESTS VALUES (601, 20220040200016, 'Visual_Inspection', 'King''s College', DATE '2004-03-01', '1', 'YES', 'NO', 'ABC');"
            + "INSERT INTO TEST_CMNTS VALUES (601, 'no scratches')");
        // The place is passed with a single apostrophe, and the expected row shows the item
        // inserted with the doubled one being found.
        Vector vis = GeneralUtilities.getVisualTestList("20220040200000", "20220040299999", "King's College", "King's College");
        assertEquals(2, vis.size());
        // The date comes back as a yyyy-MM-dd string, followed by the comment text and an empty
        // last field.
        assertEquals(List.of("20220040200016", "2004-03-01", "King's College", "Ok", "no scratches", ""), vis.get(1));
    }
}
