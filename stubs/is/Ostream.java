package is;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the information service's output stream: collects the fields an Info writes. */
public class Ostream {
    final List fields = new ArrayList();

    public void put(String s) {
        fields.add(s == null ? "" : s);
    }
}
