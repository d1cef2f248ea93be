package ZenveRio;

/**
 * One metrology survey of a module: an XY or Z test and its graded status (html).
 */
public class MetrologyTest {

    /**
     * All values are kept as the given text, unparsed, and there are no setters, so a survey never
     * changes after construction.
     */
    private String testNo, location, date, event, type, status;

    public MetrologyTest(String testNo, String location, String date, String event, String type,
                         String status) {
        this.testNo = testNo;
        this.location = location;
        this.date = date;
        this.event = event;
        this.type = type;
        this.status = status;
    }

    public String getTestNo() { return testNo; }
    public String getLocation() { return location; }
    public String getDate() { return date; }
    public String getEvent() { return event; }
    public String getType() { return type; }
    public String getStatus() { return status; }
}
