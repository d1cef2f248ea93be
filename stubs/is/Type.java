package is;

/** Stand-in for the information service's Type: the type of an Info object, known by its name. */
public class Type {
    private final String name;

    public Type(Info info) {
        name = info.getName();
    }

    public String getName() {
        return name;
    }
}
