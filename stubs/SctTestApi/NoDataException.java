package SctTestApi;

/** Stand-in for the high-level test interface's exception: a test had nothing to work on. */
public class NoDataException extends Exception {
    public NoDataException(String message) {
        super(message);
    }
}
