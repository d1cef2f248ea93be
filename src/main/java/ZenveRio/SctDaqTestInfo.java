/*
 * Holds the identifying fields of one test and formats them into a title string.
 */
package ZenveRio;

public class SctDaqTestInfo {

        String testName;
        String testDate;
        int testIndex;
        String serialNo;
        String location;

        public SctDaqTestInfo(String serialNo, String testName,
                String testDate, String location, int testIndex) {
                this.serialNo = serialNo;
                this.location = location;
                this.testDate = testDate;
                this.testName = testName;
                this.testIndex = testIndex;
        }

        /**
         * Name, serial, date and location give, for example, HybRC test of M1 on D1 at SiteA.
         */
        public String getInfoString() {
                return testName + " test of " + serialNo + " on " + testDate
                        + " at " + location;
        }

        public int getTestIndex() {
            return testIndex;
        }
        

}
