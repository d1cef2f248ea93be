/*
 * Runs one database-backed report on a lowest-priority background thread, chosen by an integer
 * report type, and hands the result to a viewer. Types 5, 8 and 4 assemble an HTML page from a
 * header, several table fragments and a footer. Type 9 shows a ready-made report, 7 opens raw data
 * and 6 fetches a postscript file from a URL. Both constructors give the thread the same name, and
 * isOkToStart refuses while any live thread carries it, so the check belongs before start().
 * Failures inside a report are printed rather than thrown, and the thread then ends.
 */
package ZenveRio;

import guiUtilities.DaveUtils;
import guiUtilities.HTMLViewer;
import guiUtilities.RawDataViewer;

import java.net.URL;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * 
 * Used as a thread for downloading html dump of sctdb 
 * data and displaying it.
 */
public class ReportDownloader extends Thread {

        /**
         * Selects the branch in run; a value outside 4 to 9 makes the thread end without doing
         * anything.
         */
        int reportType;

        /**
         * Its meaning depends on reportType: a test number for 5 and 7, a key split on double
         * underscores for 8, a module serial for 9 and a URL for 6.
         */
        String parameter1;
        int parameter2;
        /**
         * Set only by the Vector constructor and read only by report type 4; type 4 built with the
         * other constructor finds it null.
         */
        Vector deviceList;

        boolean alreadyRunning = false;

        /**
         * Must equal the name passed to super in both constructors, because isOkToStart matches
         * threads by this string.
         */
        private final String thisThreadName = "SCTDB_DOWNLOAD";

        /**
         * Builds a request keyed by a single string, used for every report type except 4; the
         * thread runs at the lowest priority.
         */
        public ReportDownloader(int reportType, String parameter1,
                int parameter2) {
                super("SCTDB_DOWNLOAD");
                this.reportType = reportType;
                this.parameter1 = parameter1;
                this.parameter2 = parameter2;
                setPriority(MIN_PRIORITY);

        }

        /**
         * Builds a sensor report request; only report type 4 reads the device list, and parameter1
         * stays null.
         */
        public ReportDownloader(int reportType, Vector devices) {
                super("SCTDB_DOWNLOAD");
                this.reportType = reportType;
                deviceList = devices;
                setPriority(MIN_PRIORITY);

        }

        /**
         * Returns false as soon as it finds a live thread named SCTDB_DOWNLOAD in the current
         * thread group or its subgroups. This instance has the same name, so calling it after
         * start() would find the instance itself and return false.
         */
        public boolean isOkToStart() {

                // activeCount is only an estimate, so enumerate may fill fewer slots than the
                // array holds; the null check skips the empty tail.
                Thread allRunningThreads[] = new Thread[Thread.activeCount()];
                Thread.enumerate(allRunningThreads);

                for (int ii = 0; ii < allRunningThreads.length; ii++) {
                        if (allRunningThreads[ii] != null) {
                                if (allRunningThreads[ii].getName().equals(
                                        thisThreadName)) {
                                        if (allRunningThreads[ii].isAlive()) {
                                                System.out
                                                        .println("***A download from SCTDB is already in progress. Please wait...");
                                                return false;
                                        }
                                }
                        }
                }
                return true;
        }

        @Override
        public void run() {

                // Shared by the HTML branches and empty at the start of each run.
                StringBuffer content = new StringBuffer();

                switch (reportType) {
                case 5: // test data
                        SctDaqTestInfo info;
                        String testNo = parameter1;
                        try {
                                // A null lookup means the test number has no database entry; a
                                // dialog is shown and the thread ends before any HTML is built.
                                if ((info = HTMLReportUtilities
                                        .getHTMLTestInfo(parameter1)) != null) {
                                        // Fragments are appended in page order, header first and
                                        // footer last, so reordering these calls reorders the
                                        // report sections.
                                        content.append(DaveUtils
                                                .getHTMLHeader(info
                                                        .getInfoString()));
                                        content.append(info.getInfoString());
                                        content
                                                .append(HTMLReportUtilities.getHTMLCommentsTable(testNo));
                                        content
                                                .append(HTMLReportUtilities.getHTMLDAQTable(testNo));
                                        content
                                                .append(HTMLReportUtilities.getHTMLDCSTable(testNo));
                                        content
                                                .append(HTMLReportUtilities.getHTMLScanTable(testNo));
                                        // The SCTDAQ data fragment needs the test index from the
                                        // looked-up info as well as the test number.
                                        content
                                                .append(HTMLReportUtilities.getSCTDAQHTMLTestData(
                                                        testNo, info
                                                                .getTestIndex()));
                                        content
                                                .append(HTMLReportUtilities.getHTMLDefectTable(testNo));
                                        content
                                                .append(HTMLReportUtilities.getHTMLPlotTable(testNo));
                                        content
                                                .append(HTMLReportUtilities.getImageHTMLTable(testNo));
                                        content.append(DaveUtils
                                                .getHTMLFooter());
                                        HTMLViewer
                                                .getInstance()
                                                .show(
                                                        content.toString(),
                                                        info.getInfoString());
                                } else {
                                        JOptionPane
                                                .showMessageDialog(
                                                        null,
                                                        "No SCTDB data for this test number",
                                                        "No Data",
                                                        JOptionPane.INFORMATION_MESSAGE);
                                        return;
                                }
                        } catch (Exception e) {
                                // An exception from any fragment discards the partly built page,
                                // so nothing is shown.
                                System.out.println("Exception writing html report: "
                                        + e.toString());
                        }

                        break;
                
                case 7: // raw data
                        SctDaqTestInfo sinfo;
                        String stestNo = parameter1;
                        try {
                                if ((sinfo = HTMLReportUtilities
                                        .getHTMLTestInfo(parameter1)) != null) {
                                       
                                        // The viewer opens only when raw data rows exist; an empty
                                        // result ends the branch without a message.
                                        Vector rawData = GeneralUtilities.getRawData(stestNo);
                                        if (rawData.size() > 0) {
                                            SctDaqTestInfo info2 = HTMLReportUtilities
                                            .getHTMLTestInfo(parameter1);
                                            RawDataViewer.getInstance()
                                            .showNewData(rawData,
                                                    "Raw Data for " + info2.getInfoString());
                                        }

                                } else {
                                        JOptionPane
                                                .showMessageDialog(
                                                        null,
                                                        "No SCTDB data for this test number",
                                                        "No Data",
                                                        JOptionPane.INFORMATION_MESSAGE);
                                        return;
                                }
                        } catch (Exception e) {
                                System.out.println("ERROR: Exception downloading raw data: "
                                        + e.toString());
                        }

                        break;
                case 8: // module short list

                        String title;
                        // A key with no double underscore is a bare serial; otherwise parts 0 to 3
                        // are used as serial, location, date and a qualifier, so
                        // M1__SiteA__D1__Cold gives the title Cold SCTDAQ Tests of M1 at SiteA on
                        // D1.
                        String[] data = parameter1.split("__");
                        if (data.length == 1) {
                            title = "SCTDAQ Tests of " + data[0];
                        } else {
                            title = data[3] + " SCTDAQ Tests of " +  data[0] + " at " +  data[1] + " on " + data[2];
                        }
                        try {
                                content.append(DaveUtils.getHTMLHeader(title));
                                // The whole key, not the split parts, is passed on for the summary
                                // query.
                                content
                                        .append(HTMLReportUtilities.getHTMLModuleSummaryData(parameter1));
                                content.append(DaveUtils.getHTMLFooter());
                                HTMLViewer.getInstance().show(
                                        content.toString(), title);
                        } catch (Exception e) {
                                System.out
                                        .println("Exception writing html report: "
                                                + e.toString());
                        }
                        break;
                case 9: // module report
                        String report;
                        // A null report ends the thread without any message, unlike the
                        // test-number branches.
                        if ((report = HTMLReportUtilities
                                .getModuleReport(parameter1)) == null) {
                                return;
                        }

                        HTMLViewer.getInstance().show(report,
                                "Summary Report for Module " + parameter1);

                        break;

                case 4: // sensor measurement data

                        // An empty device list ends the thread with no report.
                        if (deviceList.size() < 1)
                                return;

                        // Joins the device identifiers with commas for the titles, so devices A
                        // and B read A,B; only the first element is cast, the rest go through
                        // string concatenation.
                        String devices = (String) deviceList.elementAt(0);
                        for (int ii = 1; ii < deviceList.size(); ii++)
                                devices += ","
                                        + deviceList.elementAt(ii);

                        content = new StringBuffer();
                        try {
                                // Each sensor table method receives the whole device list, so
                                // every section covers all devices.
                                content.append(DaveUtils.getHTMLHeader("Test Report for Sensor(s) " + devices));
                                content
                                        .append(HTMLReportUtilities
                                                .getSensorMfrHTMLTable(deviceList));
                                content.append(HTMLReportUtilities
                                        .getSensorIVHTMLTable(deviceList));
                                content
                                        .append(HTMLReportUtilities
                                                .getSensorDepletionHTMLTable(deviceList));
                                content.append(HTMLReportUtilities
                                        .getSensorDefectHTMLTable(deviceList));
                                content
                                        .append(HTMLReportUtilities
                                                .getSensorVisualTestHTMLTable(deviceList));
                                content.append(DaveUtils.getHTMLFooter());
                                HTMLViewer.getInstance().show(
                                        content.toString(), "Sensor Test Report for " + devices);
                        } catch (Exception e) {
                                System.out
                                        .println("ERROR: Exception writing sensor test report: "
                                                + e.toString());
                        }
                        break;
                case 6: // postscript file
                        try {
                                // parameter1 must be a well-formed URL; a malformed one throws
                                // before any download and is only printed.
                                GeneralUtilities.downloadPSFile(null, new URL(parameter1));

                        } catch (Exception e) {
                                System.out.println("ERROR: Exception downloading/displaying postscript: "
                                                + e.toString());
                        }
                        break;
                }

        }
   
}
