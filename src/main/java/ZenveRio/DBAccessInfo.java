package ZenveRio;

/**
 * Marks the classes that hold the production database connection.
 */
public interface DBAccessInfo {
}
