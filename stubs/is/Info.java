package is;

/**
 * Stand-in for the information service's Info class: an object published on the service. A
 * subclass writes its fields in publishGuts and reads them back, in the same order, in
 * refreshGuts. The store is described in Repository.
 */
public class Info {
    private final String name;

    public Info(String name) {
        this.name = name;
    }

    /** The type name, written as the first line of the object's file. */
    public String getName() {
        return name;
    }

    public void publishGuts(Ostream out) {
    }

    public void refreshGuts(Istream in) {
    }
}
