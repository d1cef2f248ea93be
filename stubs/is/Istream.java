package is;

import java.util.List;

/** Stand-in for the information service's input stream: hands an Info its fields in order. */
public class Istream {
    private final List fields;
    private int next = 0;

    Istream(List fields) {
        this.fields = fields;
    }

    /** The next field, or "" when the object holds no more. */
    public String getString() {
        return next < fields.size() ? (String) fields.get(next++) : "";
    }
}
