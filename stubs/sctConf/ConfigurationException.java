package sctConf;

/** Stand-in for the configuration service's exception; detail says what was not found. */
public class ConfigurationException extends Exception {
    public String detail;

    public ConfigurationException(String detail) {
        super(detail);
        this.detail = detail;
    }
}
