/*
 * Keeps one shared database connection for the whole program, created eagerly when the class
 * loads.
 */
package ZenveRio;

import java.sql.Connection;
import java.sql.DriverManager;

import oracle.jdbc.driver.OracleDriver;

/**
 * Singleton holding the connection to the SCT production database.
 */
public class SCTDBInterface implements DBAccessInfo {

	    private static SCTDBInterface instance = new SCTDBInterface();

        public Connection connection = null;

        private String DBusername = "SCTREAD";
        
        private SCTDBInterface() {
            Refresh();
        }

        public static SCTDBInterface getInstance() {
            return instance;
        }
        
        /**
         * Connects only while connection is null, so calls after a success do nothing and calls
         * after a failure retry. The URL comes from the Sct.DB.URL system property with a built-in
         * default, and login waits at most 10 seconds. Failures are printed and leave connection
         * null, which isConnected reports as false.
         */
        public void Refresh() {
            try {
                if (connection == null) {
                    System.out.println("Trying to connect to production database ...");
                    DriverManager.registerDriver(new OracleDriver());
                    DriverManager.setLoginTimeout(10);
                    String aurl = System.getProperty("Sct.DB.URL", "jdbc:oracle:thin:@proddb.example:1521:acaprd");
                    String password = "DB_PASSWORD_PLACEHOLDER";
                    connection = DriverManager.getConnection(aurl, DBusername, password);
                    System.out.println("Connection to SCT database established.");
                }
            } catch (Exception e) {
                System.out.println("Failed to connect to database: " + e.toString());
            }
        }
        
        
        public boolean isConnected() {
            return connection != null;
        }

}
