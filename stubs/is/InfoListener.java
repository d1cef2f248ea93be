package is;

/**
 * Stand-in for the information service's subscriber callback. Each method gets the full name
 * "<server>.<object name>" of the object that appeared, changed or went.
 */
public interface InfoListener {
    void infoCreated(String name);

    void infoUpdated(String name);

    void infoDeleted(String name);
}
