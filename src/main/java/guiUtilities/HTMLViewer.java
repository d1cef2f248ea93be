package guiUtilities;

import Preferences.PreferencesInterface;

import ZenveRio.BarrelUtilities;
import ZenveRio.EndCapUtilities;
import ZenveRio.GeneralUtilities;
import ZenveRio.ReportDownloader;
import ZenveRio.SCTDBTestInfoHolder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HTMLViewer
        extends JFrame
        implements HyperlinkListener {

    /**
     * Eager singleton built when the class loads; the constructor is private, so getInstance is
     * the only way to reach it.
     */
    private static HTMLViewer instance = new HTMLViewer();

    JLabel title;
    JScrollPane scrollPane;
    JEditorPane editorPane;
    JLabel linkText;
    JButton refreshButton;
    JButton closeButton;
    JButton backButton;
    JButton forwardButton;
    /**
     * Each entry is either the absolute path of a generated file or an http URL exactly as passed
     * in; entry i matches captionList entry i and captionMenu item i.
     */
    Vector htmlFileList;
    Vector captionList;
    /**
     * Paths registered by addImageFile for deletion in close(); both places lock on this Vector
     * itself.
     */
    Vector imageFileList;
    /**
     * History position of the page on screen; setButtonStates derives the back and forward states
     * from it, and showExistingURL reads it.
     */
    int htmlIndex = 0;
    /**
     * Naming counter for generated files, bumped after each new page in show() and after each
     * refresh copy, and never reset by close(). For example, a fragment gives testreport_0.html,
     * then a new URL bumps the count, and the next fragment becomes testreport_2.html.
     */
    int htmlCount = 0;
    /**
     * Holds one item per history entry and is shown as a popup on right or middle click rather
     * than in a menu bar.
     */
    JMenu captionMenu;

    /**
     * Type codes read from the digits of "TypeN&ref=" link descriptions; several of them are also
     * passed on to ReportDownloader.
     */
    public static final int DATASHEET = 0;
    public static final int WEBLINK = 1;
    public static final int XYMETDATA = 2;
    public static final int ZMETDATA = 3;
    public static final int SENSORTESTDATA = 4;
    public static final int SCTDAQTESTDATA = 5;
    public static final int URLTOPOSTSCRIPT = 6;
    public static final int RAWDATA = 7;
    public static final int SCTDAQTESTLIST = 8;
    public static final int MODULESUMMARY = 9;
    public static final int SCTDBIMAGE = 10;


    private HTMLViewer() {
        super("Report");
        initComponents();

        // Closing the window hides it (the JFrame default) and also discards the history and its
        // files through close().
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                close();
            }
        });

        htmlFileList = new Vector();
        captionList = new Vector();
        imageFileList = new Vector();
        captionMenu = new JMenu();
    }


    public static HTMLViewer getInstance() {
        return instance;
    }

    /**
     * This deletes only generated files. Web URLs in the list do not exist as files, so they are
     * skipped. The history and its caption menu are then cleared, so a report shown later cannot
     * go back to pages whose files are gone. The frame is not hidden here.
     */
    public void close() {
        // Delete all the html files we have made

        for (int i = 0; i < htmlFileList.size(); i++) {
            File htmlFile = new File((String) htmlFileList.elementAt(i));
            if (htmlFile.exists()) {
                System.out.println("Deleting " + htmlFile.getAbsolutePath());
                htmlFile.delete();
            }
        }
        htmlFileList.removeAllElements();
        captionList.removeAllElements();
        captionMenu.removeAll();

        // And any image files that we may have made
        synchronized (imageFileList) {
            for (int i = 0; i < imageFileList.size(); i++) {
                File imageFile = new File((String) imageFileList.elementAt(i));
                if (imageFile.exists()) {
                    System.out.println("Deleting " + imageFile.getAbsolutePath());
                    imageFile.delete();
                }
            }
        }

    }



    /**
     * Lays out a four-column grid: title, scroll pane, link label, then a row of four equally
     * weighted buttons. The vertical weights 0.1, 0.8, 0.05 and 0.05 give most extra height to the
     * page. Back and forward start disabled until a page is shown.
     */
    private void initComponents() {
        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.addHyperlinkListener(this);
        // This adapter supplies the right-click caption popup; link clicks arrive separately
        // through hyperlinkUpdate.
        editorPane.addMouseListener(new htmlViewerMouseAdapter());

        scrollPane = new JScrollPane(editorPane);
        scrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(850, 400));
        scrollPane.setMinimumSize(new Dimension(650, 400));

        title = new JLabel();

        linkText = new JLabel();

        refreshButton = new JButton();
        refreshButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                refreshButtonActionPerformed(e);
            }
        });

        closeButton = new JButton();
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed(e);
            }
        });

        backButton = new JButton();
        backButton.setEnabled(false);
        backButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                backButtonActionPerformed(e);
            }
        });

        forwardButton = new JButton();
        forwardButton.setEnabled(false);
        forwardButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                forwardButtonActionPerformed(e);
            }
        });

        getContentPane().setLayout(new GridBagLayout());

        title.setText("Caption to this report");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();;
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.weighty = 0.1;
        getContentPane().add(title, gridBagConstraints1);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();;
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 4;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.weighty = 0.8;
        getContentPane().add(scrollPane, gridBagConstraints3);

        linkText.setText("Link:");
        linkText.setFont(new Font("Arial", Font.BOLD, 10));
        linkText.setForeground(new Color(0, 0, 153));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();;
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.gridwidth = 4;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weighty = 0.05;
        getContentPane().add(linkText, gridBagConstraints4);

        refreshButton.setText("Refresh");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();;
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.weightx = 0.25;
        gridBagConstraints6.weighty = 0.05;
        getContentPane().add(refreshButton, gridBagConstraints6);

        backButton.setText(" < ");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();;
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 3;
        gridBagConstraints2.anchor = GridBagConstraints.EAST;
        gridBagConstraints2.weightx = 0.25;
        getContentPane().add(backButton, gridBagConstraints2);


        forwardButton.setText(" > ");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();;
        gridBagConstraints5.gridx = 2;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.weightx = 0.25;
        getContentPane().add(forwardButton, gridBagConstraints5);

        closeButton.setText("Close");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();;
        gridBagConstraints7.gridx = 3;
        gridBagConstraints7.gridy = 3;
        gridBagConstraints7.anchor = GridBagConstraints.EAST;
        gridBagConstraints7.weightx = 0.25;
        getContentPane().add(closeButton, gridBagConstraints7);

        // Sizes the frame from the preferred sizes, mainly the 850 by 400 scroll pane, plus the
        // fixed insets from getInsets.
        pack();
    }


    /**
     * The lock covers only queuing the task; every history change happens later inside run() on
     * the event thread.
     */
    public synchronized void show(final String htmlString, final String captionString) {

        // The page is built later on the event thread, from this call's own strings, so two calls
        // before that runs each still show their own report.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                URL pageURL = null;
                try {
                    // Any string not starting with "http" is treated as HTML markup to save, not
                    // as a path.
                    if (!htmlString.startsWith("http")) {
                        // This is an html fragment, so we need to make it into a file first

                        // Make an html file based on params, and save it to a file
                        String fileName = "testreport_" + Integer.toString(htmlCount) +
                                ".html";
                        // The file name comes from htmlCount, so a count of 3 gives
                        // testreport_3.html in the preference-5 directory; an existing file of
                        // that name is overwritten.
                        File pageFile = new File(PreferencesInterface.getInstance().
                                                 getPreference(5), fileName);
                        BufferedWriter bw = new BufferedWriter(new FileWriter(
                                pageFile));
                        bw.write(htmlString);
                        bw.close();
                        // A bare absolute path is stored, not the URL; showExistingURL and the
                        // refresh pattern both expect that form.
                        htmlFileList.addElement(pageFile.getAbsolutePath());

                        // Build a file URL for it
                        String urlStr = "file:" + pageFile.getAbsolutePath();
                        pageURL = new URL(urlStr);
                    }
                    else {
                        // this is the url of an existing page so see if we already have for this url
                        htmlIndex = htmlFileList.indexOf(htmlString);
                        // A URL already in the history only moves htmlIndex to it. No second entry
                        // or menu item is made, and the caption passed to this call is ignored.
                        if (htmlIndex >= 0) {
                            // We already have this url, so just show it again
                            showExistingURL();
                            return;
                        }

                        // New url to create
                        pageURL = new URL(htmlString);
                        htmlFileList.addElement(htmlString);
                    }
                    // The new page is always appended at the end and the index jumps there. Pages
                    // ahead of an earlier back step are kept, so after going back from entry 2 to
                    // 0, a new page becomes entry 3.
                    captionList.addElement(captionString);
                    htmlIndex = htmlFileList.size() - 1;

                    // Save the caption in the caption menu
                    JMenuItem menuItem = new JMenuItem(captionString);
                    menuItem.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
                    // The item's position in the menu equals its history position, which
                    // menuItemSelected relies on to find the page.
                    captionMenu.add(menuItem);
                    menuItem.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            menuItemSelected(e);
                        }
                    });

                    editorPane.setPage(pageURL);
                    title.setText(captionString);

                    setButtonStates();

                    setVisible(true);
                    // The counter advances only when every step above succeeded, because an
                    // exception skips this line.
                    htmlCount++;
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(null,
                                                  "Exception creating URL: " + e.toString());
                }
            }
        });
    }


    /**
     * Redisplays the history entry at htmlIndex; it is used by back, forward, the caption menu,
     * refresh and show's repeated-URL path. The caller must leave htmlIndex within 0 to size minus
     * 1, since the lookup sits outside the try and its exception propagates.
     */
    public void showExistingURL() {
        // Display the webpage at htmlIndex in the list
        String urlAddress = (String) htmlFileList.elementAt(htmlIndex);
        try {
            URL pageURL;
            // Generated entries are stored as bare paths, so the "file:" prefix is added back
            // here.
            if (!urlAddress.startsWith("http")) {
                String urlStr = "file:" + urlAddress;
                pageURL = new URL(urlStr);
            }
            else {
                pageURL = new URL(urlAddress);
            }

            // JEditorPane does not reload when the URL equals the current document's stream
            // description; refresh clears that property first so this call reloads.
            editorPane.setPage(pageURL);
            title.setText( (String) captionList.elementAt(htmlIndex));
            setButtonStates();
            setVisible(true);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null,
                                          "Exception creating URL: " + e.toString());
        }
    }


    /**
     * Forces a 20-pixel margin on every side in place of the frame's own insets.
     */
    public Insets getInsets() {
        return new Insets(20, 20, 20, 20);
    }


    /**
     * Decoding works on the raw href text from getDescription, not on a resolved URL. Both
     * patterns use matches(), so the whole description must fit. For example, "Type5&ref=abc__3"
     * gives type 5 and item "abc__3". Any description matching neither pattern is ignored for all
     * event types, including exit, so the label is not reset then.
     */
    public void hyperlinkUpdate(HyperlinkEvent hevent) {

        // Decode the url of the href
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(
                "Type(\\d+)&ref=(.*)");
        java.util.regex.Pattern p2 = java.util.regex.Pattern.compile(
                "(http://.*)");

        int linkType;
        String item;
        String description = hevent.getDescription();
        java.util.regex.Matcher m = p.matcher(description);
        java.util.regex.Matcher m2 = p2.matcher(description);

        if (m.matches()) {
            // A digit run too large for an int makes parseInt throw NumberFormatException out of
            // this listener.
            linkType = Integer.parseInt(description.substring(m.start(1),
                    m.end(1)));
            item = description.substring(m.start(2), m.end(2));
        }
        else if (m2.matches()) {
            item = description.substring(m2.start(1), m2.end(1));
            linkType = WEBLINK;
        }
        else {
            return;
        }

        // Now process the linkType
        if (hevent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // An activated code not listed here does nothing.
            switch (linkType) {
                case SCTDAQTESTDATA:
                    // SCTDAQ test item: SCTDB id and test number separated by "__"
                    String[] parts = item.split("__");
                    ReportDownloader rd = new ReportDownloader(SCTDAQTESTDATA,
                            parts[0], Integer.parseInt(parts[1]));
                    // Each downloader starts only if isOkToStart reports true; otherwise the click
                    // has no effect.
                    if (rd.isOkToStart()) {
                        rd.start();
                    }
                    break;
                case SCTDAQTESTLIST:
                    ReportDownloader rd5 = new ReportDownloader(SCTDAQTESTLIST,
                            item, 0);
                    if (rd5.isOkToStart()) {
                        rd5.start();
                    }
                    break;
                case XYMETDATA:
                    // XY metrology
                    try {
                        // If the info's field 6 contains "bmModule", the barrel data (element 2 of
                        // the result) is used; otherwise the endcap data is used. The title is
                        // built from fields 0, 2 and 4. A null info or empty data shows nothing,
                        // and exceptions are only printed.
                        SCTDBTestInfoHolder info = GeneralUtilities.getTestInfo(
                                item);
                        if (info != null) {
                            if (info.get(6).indexOf("bmModule") != -1) {
                                Vector data = (Vector) BarrelUtilities.
                                              getXYMetrologyData(item).get(2);
                                if (data.size() > 0) {
                                    SpreadsheetViewer.getInstance().update(
                                            "XY metrology data for " +
                                            info.get(0) + " taken at " +
                                            info.get(2) + " on " +
                                            info.get(4),
                                            data);
                                }
                            }
                            else {
                                Vector data = EndCapUtilities.getXYMetrologyData(
                                        item);
                                if (data.size() > 0) {
                                    SpreadsheetViewer.getInstance().update(
                                            "XY metrology data for " +
                                            info.get(0) + " taken at " +
                                            info.get(2) + " on " +
                                            info.get(4),
                                            data);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        System.err.println(
                                "HTMLViewer::hyperlinkUpdate: Exception viewing XYmetrology " +
                                e.toString());
                    }
                    break;
                case ZMETDATA:
                    // Z metrology
                    try {
                        // This mirrors the XY case, with the Z metrology calls.
                        SCTDBTestInfoHolder info = GeneralUtilities.getTestInfo(
                                item);
                        if (info != null) {
                            if (info.get(6).indexOf("bmModule") != -1) {
                                Vector data = (Vector) BarrelUtilities.
                                              getZMetrologyData(item).get(2);

                                if (data.size() > 0) {
                                    SpreadsheetViewer.getInstance().update(
                                            "Z metrology data for " +
                                            info.get(0) + " taken at " +
                                            info.get(2) + " on " +
                                            info.get(4),
                                            data);
                                }
                            }
                            else {
                                Vector data = EndCapUtilities.getZMetrologyData(
                                        item);
                                if (data.size() > 0) {
                                    SpreadsheetViewer.getInstance().update(
                                            "Z metrology data for " +
                                            info.get(0) + " taken at " +
                                            info.get(2) + " on " +
                                            info.get(4),
                                            data);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        System.err.println(
                                "HTMLViewer::hyperlinkUpdate: Exception viewing Zmetrology " +
                                e.toString());
                    }
                    break;

                // Both codes build a RAWDATA downloader, so a datasheet link fetches the same as a
                // raw-data link; only the hover text differs.
                case RAWDATA:
                case DATASHEET:
                    // Datasheet by SCTDB id
                    ReportDownloader rd7 = new ReportDownloader(RAWDATA,
                            item, 0);
                    if (rd7.isOkToStart()) {
                        rd7.start();
                    }
                    break;
                // Uses the constructor that takes a Vector of parameters, here holding just the
                // item.
                case SENSORTESTDATA: {
                    // Get the sensor test data
                    Vector params = new Vector();
                    params.addElement(item);
                    ReportDownloader rd3 = new ReportDownloader(
                            SENSORTESTDATA, params);
                    if (rd3.isOkToStart()) {
                        rd3.start();
                    }

                    break;
                }
                case URLTOPOSTSCRIPT:
                    ReportDownloader rd6 = new ReportDownloader(URLTOPOSTSCRIPT,
                            item, 0);
                    if (rd6.isOkToStart()) {
                        rd6.start();
                    }
                    break;
                case WEBLINK:
                    // If this refers to an html page, then show it directly,
                    // otherwise, wrap it as an image in a new page
                    if (item.matches("http://.*html?(#.*)?")) {
                        // This is a genuine URL of a  web page
                        show(item, item);
                    }
                    else {
                        // try to put it into a page
                        StringBuffer html = new StringBuffer(
                                "<html><head></head><body>");
                        html.append("<img src=" + item + ">");
                        html.append("</body></html>");

                        show(html.toString(), item);
                    }
                    break;

                case SCTDBIMAGE:
                    // Process the name of the type of image and its number
                    java.util.regex.Pattern p8 =
                            java.util.regex.Pattern.compile("(\\d+)(.*)");
                    java.util.regex.Matcher m8 = p8.matcher(item);
                    if (!m8.matches()) {
                        System.err.println("Urecognised image info: " + item);
                        return;
                    }
                    String idString = item.substring(m8.start(1), m8.end(1));
                    String imageType = item.substring(m8.start(2), m8.end(2));

                    try {
                        // Get the SCTDB dump of the images and then
                        // show it
                        Vector images = GeneralUtilities.getImages(
                                idString, imageType);
                        if (images.size() > 0) {
                            ( new ImageViewer()).showNewPhotos(images);
                        }
                        else {
                            System.out.println(
                                    "No test images available for this test.");
                        }
                    }
                    catch (Exception e) {
                        System.err.println(
                                "HTMLViewer::hyperlinkUpdate: Exception downloading test images: " +
                                e.toString());
                    }

                    break;


            }
        }
        else if (hevent.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            // Hover text only; nothing is loaded until the link is activated.
            switch (linkType) {
                case DATASHEET:
                    linkText.setText("Link: Data sheet for " + item);
                    break;
                case RAWDATA:
                    linkText.setText("Link: Raw Data for SCTDB test no " + item);
                    break;
                case WEBLINK:
                case URLTOPOSTSCRIPT:
                    linkText.setText("Link: " + item);
                    break;
                case XYMETDATA:
                    linkText.setText("Link: XY metrology datasheet");
                    break;
                case ZMETDATA:
                    linkText.setText("Link: Z metrology datasheet");
                    break;
                case SCTDAQTESTDATA:
                    linkText.setText("Link: Full SCTDAQ test report");
                    break;
                case SCTDAQTESTLIST:
                    linkText.setText("Link: Report of all SCTDAQ tests");
                    break;
                case SENSORTESTDATA:
                    linkText.setText("Link: Sensor test data for " + item);
                    break;
                case SCTDBIMAGE:
                    linkText.setText("Link: View plots");
                    break;
                default:
                    linkText.setText("Link: unrecognised");
                    break;
            }

        }
        else if (hevent.getEventType() == HyperlinkEvent.EventType.EXITED) {
            linkText.setText("Link:");
        }
    }


    private void refreshButtonActionPerformed(ActionEvent event) {
        // Copy the refreshed page to a new name, delete the old one
        // and then re-show
        try {
            // htmlIndex points at the page on screen. Only generated local files match the
            // testreport_N.html pattern, so a web URL skips the copy and is just reloaded; clearing
            // the stream description below makes the pane load the same URL again.
            String oldHtmlPath = (String) htmlFileList.elementAt(htmlIndex);
            // Group 1 captures the path up to and including "testreport_". For example,
            // "/d/testreport_2.html" with htmlCount 5 becomes "/d/testreport_5.html". The new name
            // gives a new URL, so the pane reads the file afresh.
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(
                    "(.*testreport_)\\d+\\.html");
            java.util.regex.Matcher m = p.matcher(oldHtmlPath);
            if (m.matches()) {
                String baseName = oldHtmlPath.substring(m.start(1), m.end(1));
                String newPath = baseName + Integer.toString(htmlCount) +
                                 ".html";

                // The old file is removed only after the copy, and the history entry is then
                // repointed, so later back, forward and close() all use the new name.
                DaveUtils.copyFile(oldHtmlPath, newPath);
                ( new File(oldHtmlPath)).delete();
                htmlFileList.setElementAt(newPath, htmlIndex);
                htmlCount++;
            }

            // Now show the new URL -- will use what's stored in
            // the hmtlFileList
            editorPane.getDocument().putProperty(javax.swing.text.Document.StreamDescriptionProperty, null);
            showExistingURL();
        }
        catch (Exception e) {
            // This also catches the lookup failure when the history is empty, so refresh before
            // any page just prints an error.
            System.err.println(e.toString());
        }

    }


    /**
     * Only hides the frame; unlike closing the window, it keeps the history and the generated
     * files.
     */
    private void closeButtonActionPerformed(ActionEvent event) {
        setVisible(false);
    }


    private void forwardButtonActionPerformed(ActionEvent event) {
        // Staying in range depends on setButtonStates disabling forward on the last entry.
        htmlIndex++;
        showExistingURL();
    }


    private void backButtonActionPerformed(ActionEvent event) {
        // Staying in range depends on setButtonStates disabling back on entry 0.
        htmlIndex--;
        showExistingURL();
    }


    /**
     * For example, with 3 entries, index 1 enables both buttons, index 2 disables forward, and
     * index 0 disables back.
     */
    private void setButtonStates() {
        forwardButton.setEnabled(htmlIndex < (htmlFileList.size() - 1));
        backButton.setEnabled(htmlIndex > 0);
    }


    /**
     * Dumps the index and each caption and entry pair to standard output.
     */
    private void printState() {
        System.out.println("htmlIndex=" + htmlIndex + ", #=" +
                           htmlFileList.size());
        for (int i = 0; i < htmlFileList.size(); i++) {
            System.out.println("Caption: " + (String) captionList.elementAt(i) +
                               " URL: " + (String) htmlFileList.elementAt(i));
        }
    }


    class htmlViewerMouseAdapter
            extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            // Check for right or middle click and if so
            // display a popup with the available caption menu items
            JPopupMenu popupMenu;
            // The modifiers are compared by exact value, so held keys such as Shift change the
            // value and no popup appears.
            switch (e.getModifiers()) {
                case InputEvent.BUTTON3_MASK:
                case InputEvent.BUTTON2_MASK:
                    // The popup is borrowed from captionMenu, so its items are the same menu items
                    // that menuItemSelected searches.
                    popupMenu = captionMenu.getPopupMenu();
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                    popupMenu.setInvoker(captionMenu);
                    break;
            }

        }
    }

    /**
     * The page is found by the position of the chosen item in the caption menu, which grows with
     * captionList, so a later page with the same caption is reached too.
     */
    public void menuItemSelected(ActionEvent event) {
        // Show the one selected
        // Now find the html index of the menu item chosen
        for (int i = 0; i < captionList.size(); i++) {
            // Items are compared by reference, and the loop bound assumes the menu has as many
            // items as captionList has captions.
            if (captionMenu.getItem(i) == event.getSource()) {
                htmlIndex = i;
                showExistingURL();
                break;
            }
        }

    }


    /**
     * The name is only recorded; close() deletes the file if it exists, and locking the Vector
     * keeps this add from interleaving with that deletion loop.
     */
    public void addImageFile(String name) {
        synchronized (imageFileList) {
            imageFileList.addElement(name);
        }
    }
}
