/*
 * Builds a white panel that stacks two titled, scrollable tables, an index table above a results
 * table, and fills them according to the GUI's current display status. changeTables does most of
 * the work. It reads the status, view and parameter choices from the selector pane and builds a
 * heading-first row vector for each table. It then picks the rows to select, pushes everything
 * through refresh, sets the titles and finally triggers display, module-data and results updates.
 * listTestResults rebuilds only the results table, with one colour-scale label per module in the
 * view. checkForRetrievedObjects asks the archiving service for scan data when the selected test's
 * objects are not yet reported as retrieved.
 */
package DisplayGUI;

import ArchivingServiceI.ArchivingServiceInterface;

import GuiComponents.System.SystemInterface;

import Preferences.PreferencesInterface;

import SummaryReader.DAQInfo;
import SummaryReader.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds the two table wrappers and forwards selection queries to them. The unqualified
 * testMenuNames used in changeTables is not declared here, so it comes from the implemented
 * interfaces.
 */
public class TablesDisplayPane extends JPanel implements TestDataInfo, displayParams {

    /**
     * Shared controller that every update reads through: selectorPane, displayStatus,
     * colorScalePane, displayPane, isInterface and guiMenus.
     */
    gui guiControl;
    public JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private GuiComponents.System.ISInterface is;

    public ResultsTable resultsTable;
    public IndexTable indexTable;

    /**
     * Slots in the two-element vector array that refresh splits between the tables: index-table
     * rows at 0, results-table rows at 1.
     */
    public static int INDEX_TABLE = 0;
    public static int RESULTS_TABLE = 1;

    public TablesDisplayPane(gui guiControl) {
	super();

        this.guiControl = guiControl;

        // Both table wrappers must exist before initComponents, because it wraps their JTables in
        // scroll panes and places their title labels.
        indexTable = new IndexTable(guiControl);
        resultsTable = new ResultsTable(guiControl);

        initComponents();
                
	setBorder(new javax.swing.border.TitledBorder(null,"Data",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Arial", 0, 11), new java.awt.Color(0, 0, 153)));

    }

    /**
     * Lays the panel out as one GridBag column. Row 0 holds the index title, row 1 the index
     * table, row 2 the results title and row 3 the results table. Each table gets weighty 0.4
     * against 0.05 for each title, so the tables take most of any extra height.
     */
    private void initComponents() {

	jScrollPane1 = new JScrollPane(indexTable.getTable());
	jScrollPane2 = new JScrollPane(resultsTable.getTable());

	GridBagConstraints tablesConstraints;

	setLayout(new java.awt.GridBagLayout());

        setBackground(new java.awt.Color(255, 255, 255));

        jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
        jScrollPane1.setBorder(new BevelBorder(BevelBorder.LOWERED));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(300, 150));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(300, 200));

        tablesConstraints = new GridBagConstraints();
        tablesConstraints.gridx = 0;
        tablesConstraints.gridy = 1;
        // BOTH fill plus the non-zero weight let the scroll pane stretch in both directions when
        // the panel grows; below its 300x150 minimum the grid can no longer honour it.
        tablesConstraints.fill = GridBagConstraints.BOTH;
        tablesConstraints.ipadx = 2;
        tablesConstraints.ipady = 4;
        tablesConstraints.anchor = GridBagConstraints.NORTH;
	tablesConstraints.weighty = 0.4;
	add(jScrollPane1, tablesConstraints);

	java.awt.GridBagConstraints gridBagConstraints;

	indexTable.tableTitle.setFont(new java.awt.Font("Arial", 0, 12));
	indexTable.tableTitle.setForeground(new Color(51, 0, 153));
	indexTable.tableTitle.setText("Index Table");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	gridBagConstraints.weighty = 0.05;
	add(indexTable.tableTitle, gridBagConstraints);
	
        jScrollPane2.setBorder(new BevelBorder(BevelBorder.LOWERED));
	jScrollPane2.setMinimumSize(new java.awt.Dimension(300, 150));
	jScrollPane2.setPreferredSize(new java.awt.Dimension(300, 200));
        tablesConstraints = new GridBagConstraints();
        tablesConstraints.gridx = 0;
        tablesConstraints.gridy = 3;
        tablesConstraints.fill = GridBagConstraints.BOTH;
        tablesConstraints.anchor = GridBagConstraints.NORTH;
	tablesConstraints.weighty = 0.4;
	add(jScrollPane2, tablesConstraints);

	resultsTable.tableTitle.setFont(new java.awt.Font("Arial", 0, 12));
	resultsTable.tableTitle.setForeground(new Color(51, 0, 153));
	resultsTable.tableTitle.setText("Results Table");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	gridBagConstraints.weighty = 0.05;
	add(resultsTable.tableTitle, gridBagConstraints);
	
    }

    /**
     * Fixes a 10-pixel gap on every side between the panel edge and the grid content, instead of
     * the insets the titled border would supply.
     */
    public Insets getInsets() {
	return new Insets(10,10,10,10);
    }

    /**
     * The array needs both slots filled. Each table receives its own rows and the row to select,
     * where -1 means no selection.
     */
    public void refresh(Vector[] tableVectors, int indexTableIndex, int resultsTableIndex) {
        indexTable.refresh(tableVectors[INDEX_TABLE], indexTableIndex);
        resultsTable.refresh(tableVectors[RESULTS_TABLE], resultsTableIndex);
    }

    public String getSelectedObject() {
        return resultsTable.getSelectedObject();
    }

    public TestSelection getTestSelection() {
        return indexTable.getTestSelection();
    }

    public IVTestSelection getIVTestSelection() {
        return indexTable.getIVTestSelection();
    }

    public String getTestControlObjectName() {
        return indexTable.getTestControlObjectName();
    }

    public Vector getTestControlObjectNames() {
        return indexTable.getObjectNames();
    }

    public int getSelectedTest() {
        return indexTable.getSelectedTest();
    }

    /**
     * A null cell only retitles the results table and leaves its rows as they were. A non-null
     * cell replaces the rows with that module's object list.
     */
    public void listISObjects(ModuleCell cell) {

	String titleNoModule = "No module selected";

        if (cell != null) {
	    // For example, display parameter "Noise" and serial "ABC" give the title "Noise for ABC".
	    String title = guiControl.selectorPane.getDisplayParameter() +
                " for " + cell.getSerialNo();
            resultsTable.refresh(resultsTable.getISTableList(cell),title);
        } else {
            resultsTable.setTitle(titleNoModule);
	}

    }

    /**
     * Rebuilds only the results table; the index table keeps its rows and selection. It returns
     * without changing anything when the selection the status needs is missing.
     */
    public void listTestResults() {
	// For each module in the current view, list the value of the selected
	// display parameter, as labelled by the current colour scale.

	ConfigurationInterface config = ConfigurationInterface.getInstance();

	int status, displayParameterCode;
        String serialNumber, displayOption;
	status = guiControl.displayStatus.getStatus();
        displayParameterCode = guiControl.selectorPane.getDisplayParameterIndex();

	displayOption = guiControl.selectorPane.getDisplayParameter();
        // For parameters whose name contains "DCS", the selector's option string becomes the value
        // column heading instead.
        if (displayOption != null && displayOption.matches(".*DCS.*")) {
            displayOption = guiControl.selectorPane.getOption();
        }
        
        if (status == DisplayStatus.IV_DATA) {
            if (getIVTestSelection() == null) {
                return;
            } else {
                // obtain the display option for an IV display
                switch(displayParameterCode) {
                    case 1:
                        displayOption = guiControl.selectorPane.getIVParameter();
                        break;

                    case 2:
                        displayOption = guiControl.selectorPane.getOption();
                        break;

                    default:
                        displayOption = guiControl.selectorPane.getDisplayParameter();
                        break;
                }
            }
            
        } else {
            // DCS, probe and module-group displays work without a chosen test. Every other status,
            // except IV which was handled above, needs a test selection or the method stops here.
            if (status != DisplayStatus.DCS_DATA &&
                status != DisplayStatus.PROBE_DATA &&
                status != DisplayStatus.MODULE_GROUP_SELECTION) {
                if (getTestSelection() == null) return;                
            }
        }

        Set serialNumbers;
	Vector resultsVector = new Vector();
	Vector resultsTableTitles = new Vector();
        Vector indexTableTitles = new Vector();

	// The serial numbers of the modules in the current view category and view; each one becomes at
	// most one results row.
	serialNumbers = config.getSerialNumberList(guiControl.selectorPane.getViewCategoryIndex(),
                                            guiControl.selectorPane.getViewIndex());

	guiControl.selectorPane.getMouseClickIndex();

	// First list the column headings:
	resultsTableTitles.addElement("Serial No");
        // Extra heading columns per status, which the row-building switch below must match cell
        // for cell. SCTDB rows read Serial No, Location, Date, value. SCTDB ROD-DAQ rows read
        // Serial No, Date, value. All other rows read Serial No, value.
        switch (status) {
            case DisplayStatus.SCTDB_DATA:
                resultsTableTitles.addElement("Location");
                resultsTableTitles.addElement("Date");
                break;

            case DisplayStatus.SCTDB_RODDAQ_DATA:
                resultsTableTitles.addElement("Date");
                break;
        }
	resultsTableTitles.addElement(displayOption);
	resultsVector.addElement(resultsTableTitles);

	// Next, work down the list of serial numbers, retrieving data:
	Iterator iterator = serialNumbers.iterator();

	ModuleCell cell;
	ColorScale scale;

	while (iterator.hasNext()) {

	    serialNumber = (String)iterator.next();
	    cell = config.getModuleCell(serialNumber);

	    Vector dataVec;

	    switch (status) {

                case DisplayStatus.SCTDB_RODDAQ_DATA:

                    // The test object is looked up by the selection's ROD-DAQ header with the
                    // serial number appended; a missing test gets a " - " placeholder so the value
                    // still lands in the third column.
                    Test test = guiControl.isInterface.getSCTDBTest(getTestSelection()
                            .getSCTDBRodDaqObjectHeader() + serialNumber);

                    dataVec = new Vector();
                    dataVec.addElement(serialNumber);
                    if (test == null) {
                        dataVec.addElement(" - ");
                    } else {
                        dataVec.addElement(test.getDAQInfo().get(DAQInfo.DATE));
                    }

                    // get the current colorScale:
                    scale = guiControl.colorScalePane.getColorScale();

                    // With no colour scale chosen, the value column reads "No Data" rather than a
                    // scaled label.
                    if (scale != null) {
                        // add the data to the table, converting to the current scale units
                        dataVec.addElement(scale.getLabel(cell.getData()));
                    } else {
                        dataVec.addElement("No Data");
                    }

                    resultsVector.addElement(dataVec);
                    break;

                case DisplayStatus.SCTDB_DATA:

                    // With no SCTDB header on the selection, this module gets no row at all. If
                    // every module fails this check, the table holds only its heading row.
                    if (getTestSelection().getSCTDBObjectHeader() != null) {
                        Test sctdbTest = guiControl.isInterface.getSCTDBTest(getTestSelection()
                                .getSCTDBObjectHeader()+serialNumber);
                        dataVec = new Vector();
                        dataVec.addElement(serialNumber);
                        if (sctdbTest == null) {
                            // Two placeholders, one each for the Location and Date columns, keep
                            // the value in the fourth column.
                            dataVec.addElement(" - ");
                            dataVec.addElement(" - ");
                        } else {
                            // Location then Date, matching the heading order.
                            dataVec.addElement(sctdbTest.getDAQInfo().get(DAQInfo.LOCATION));
                            dataVec.addElement(sctdbTest.getDAQInfo().get(DAQInfo.DATE));
                        }

                        // get the current colorScale:
                        scale = guiControl.colorScalePane.getColorScale();

                        if (scale != null) {
                            // add the data to the table, converting to the current scale units
                            dataVec.addElement(scale.getLabel(cell.getData()));
                        } else {
                            dataVec.addElement("No Data");
                        }
                        resultsVector.addElement(dataVec);
                    }
                    break;

                default:
                    dataVec = new Vector();
                    dataVec.addElement(serialNumber);

                    // get the current colorScale:
                    scale = guiControl.colorScalePane.getColorScale();
                    if (scale != null) {
                        // add the data to the table, converting to the current scale units
                        dataVec.addElement(scale.getLabel(cell.getData()));
                    } else {
                        dataVec.addElement("No Data");
                    }
                    resultsVector.addElement(dataVec);
                    break;
            }
	}

	String title = displayOption;
	// different viewDisplayOptions alter the display titles:
	if (status == DisplayStatus.TEST_DATA &&
            guiControl.displayPane.getDisplayOption() == 2) {

	    title += " Comparisons";
	} else {
	    title += " Results ";
	}

        resultsTable.refresh(indexTableTitles, resultsVector, title);
    }

    /**
     * A new request keeps the previously selected index row and test where possible. Otherwise
     * both fall back to the automatic choice of the last row.
     */
    public void updateTables(boolean newRequest) {
        changeTables(newRequest);
    }

    public void updateTables() {
        // Treats the update as a new request only when auto-select mode is off. With auto-select
        // on, the index row is reset and the last available test is selected.
        changeTables(guiControl.guiMenus.autoSelectMode == false);
    }

    /**
     * indexRow and resultsRow are the rows to select in the index and results tables, and -1 means
     * none. resultsRow always starts from the current results selection. indexRow starts from the
     * index selection only for a new request.
     */
    private void changeTables(boolean newRequest) {

        ConfigurationInterface config = ConfigurationInterface.getInstance();

        boolean noAutoSelect = false;
        String titleSerial = null;
        String titleTest = null;

	// Clears the test selection before the rebuild. The check after refresh relies on this to spot
	// tables that ended up with no test chosen.
	indexTable.setNullTestSelection();

	int resultsRow = -1;
	int indexRow = -1;

	indexTable.getSelectedObject();
        resultsTable.getSelectedObject();

	// Only a new request carries the current index row forward. The results row is always carried
	// forward unless a status branch resets it.
	if (newRequest) {
	    indexRow = indexTable.getSelectedIndex();
	}
	resultsRow = resultsTable.getSelectedIndex();

	Vector[] tableVectors = new Vector[2];
	tableVectors[INDEX_TABLE] = new Vector();
	tableVectors[RESULTS_TABLE] = new Vector();
	Vector dataVec = null;

	// previously selected test, if the current selection is to be kept
        int selectedTest;
        // A selectedTest of -1 makes the TEST_DATA branch fall back to the last test in the
        // refreshed list.
        if (newRequest) {
            selectedTest = indexTable.getSelectedTest();
        } else {
            selectedTest = -1;
        }

	int moduleGroup, mouseClickIndex;
	ModuleCell cell;
	Set serialNumberList;

        // get the current view index:
        int viewIndex = guiControl.selectorPane.getViewIndex();

        // get the current status:
	int status = guiControl.displayStatus.getStatus();

        // get the currently selected item (and its index) from the parameters menu:
        int displayParameterIndex = guiControl.selectorPane.getDisplayParameterIndex();
        String displayParameter;

        switch (status) {

            case DisplayStatus.MODULE_GROUP_SELECTION:

                // A non-zero parameter index shows only the BOC configuration heading in the index
                // table, with nothing selected and an empty results table. Index 0 lists the
                // module groups.
                if (displayParameterIndex != 0) {

                    // Display the BOC configuration counts:
                        indexRow = -1;
                        resultsRow = -1;
                        titleSerial = "BOC Configuration";

                        displayParameter = guiControl.selectorPane.getDisplayParameter();
                        if (displayParameter != null) {
                            titleTest = displayParameter;
                        } else {
                            titleTest = null;
                        }

                        dataVec = new Vector();
                        dataVec.addElement("Data");
			dataVec.addElement("Count");
			tableVectors[INDEX_TABLE].addElement(dataVec);

                } else {

                    // Display the ModuleGroup list

                    titleSerial = "ModuleGroups";

                    // get the ModuleGroup title 
                    displayParameter = guiControl.selectorPane.getOption();
                    if (displayParameter != null) {
                        titleTest = displayParameter + " modules";
                    } else {
                        titleTest = null;
                    }

                    dataVec = new Vector();
                    dataVec.addElement("Serial No");
                    // Views below index 4 label modules by row and position. The others use
                    // quadrant and end-cap position, and the data rows below follow the same
                    // split.
                    if (viewIndex < 4) {
                        dataVec.addElement("Row");
                    } else {
                        dataVec.addElement("Quadrant");
                    }
                    dataVec.addElement("Posn");
		    dataVec.addElement("MUR");
                    tableVectors[RESULTS_TABLE].addElement(dataVec);

                    dataVec = new Vector();
                    // define the columns for the index table
                    switch (displayParameterIndex) {

                        case -1:
                            break;

                        case 0:
                            dataVec.addElement("Group");
                            dataVec.addElement("# Modules");
                            break;

                        default:
                            dataVec.addElement(guiControl.selectorPane.getDisplayParameter());
                            dataVec.addElement("Count");
                            break;
                    }
                    tableVectors[INDEX_TABLE].addElement(dataVec);


                    serialNumberList = config.getSerialNumberList(guiControl.selectorPane.getViewCategoryIndex(),
                                                                  guiControl.selectorPane.getViewIndex());
                    Iterator iterator;
                    Integer key;
                    Map groupMap = new HashMap();
                    Integer groupSize = null;

                    // check which group of modules are to be displayed
                    mouseClickIndex = guiControl.selectorPane.getMouseClickIndex();

                    // Group k is listed at index-table data row k, because the loop below writes
                    // groups 0 to 7 in order. So the clicked group number doubles as the row to
                    // select.
                    indexRow = mouseClickIndex;

                    // first of all, store the number of modules in each group:
                    // work through each module, storing the module group count, and all serial
                    // numbers of each module, in their corresponding vectors:
                    iterator = serialNumberList.iterator();
                    while (iterator.hasNext()) {

			String serialNumber = (String)iterator.next();
			cell = config.getModuleCell(serialNumber);

			moduleGroup = cell.getModuleGroup();
			// Modules with a negative group number are neither counted nor listed.
			if (moduleGroup < 0) continue;
			key = new Integer(moduleGroup);

                        // add (or initialise) the number of modules in the group
                        if ( (groupSize = (Integer)groupMap.get(key)) == null) {
                            groupMap.put(key, new Integer(1));
                        } else {
                            groupMap.put(key, new Integer(groupSize.intValue() + 1));
                        }

                        // Only modules of the clicked group are listed in the results table; all
                        // modules still count toward their group's total.
                        if (moduleGroup == mouseClickIndex) {

                            dataVec = new Vector();
                            dataVec.addElement(serialNumber);
                            if (viewIndex < 4) {
                                dataVec.addElement(Integer.toString(cell.getRow()));
				dataVec.addElement(Integer.toString(cell.getPosition()));
			    } else {
				dataVec.addElement(cell.getQuadrant());
				dataVec.addElement(cell.getEndCapPosition());
			    }
                            dataVec.addElement(Integer.toString(cell.getMUR()));
                            tableVectors[RESULTS_TABLE].addElement(dataVec);

                        }
                    }

                    // Always writes exactly eight group rows, 0 to 7. A group with no modules
                    // shows 0, and counts for group numbers 8 or above stay in the map without a
                    // row.
                    for (int k=0; k < 8; k++) {

			dataVec = new Vector();

                        dataVec.addElement("ModuleGroup "+k);
                        if ( (groupSize = (Integer)groupMap.get(new Integer(k))) == null) {
                            dataVec.addElement(new Integer(0));
                        } else {
                            dataVec.addElement(groupSize);
                        }

                        tableVectors[INDEX_TABLE].addElement(dataVec);
                    }


                }
                break;

            case DisplayStatus.DCS_DATA:
                // Auto-select is disabled and both rows are -1, so the final selection step
                // leaves both tables unselected.
                noAutoSelect = true;
                indexRow = -1;
                resultsRow = -1;
                titleSerial = "Server Info";

                displayParameter = guiControl.selectorPane.getDisplayParameter();
                titleTest = displayParameter + " Data";

                dataVec = new Vector();
                dataVec.addElement("Serial No");
                dataVec.addElement(guiControl.selectorPane.getDisplayParameter());
                tableVectors[RESULTS_TABLE].addElement(dataVec);

                dataVec = new Vector();
                dataVec.addElement("Server"); 
                dataVec.addElement("Last Update"); 
                tableVectors[INDEX_TABLE].addElement(dataVec);

                PreferencesInterface prefs = PreferencesInterface.getInstance();
                // The single data row pairs a stored server preference with the time of the
                // request buffer's last update.
                dataVec = new Vector();
                dataVec.addElement(prefs.getPreference(6));
                dataVec.addElement(guiControl.isInterface.isRequestBuffer.getLastUpdateTime());
                tableVectors[INDEX_TABLE].addElement(dataVec);

                break;

            case DisplayStatus.IS_MONITOR:
                titleSerial = "Tests";

                displayParameter = guiControl.selectorPane.getDisplayParameter();
                if (displayParameter != null) titleTest = displayParameter;
                else titleTest = null;

		// Both vectors are replaced wholesale, so the empty vectors built earlier are discarded.
		// The clicked module's objects are listed once the index table holds the chosen test.
		tableVectors[RESULTS_TABLE] = resultsTable.getISTableList(null);
		tableVectors[INDEX_TABLE] = indexTable.getTestTableList();
		break;

            case DisplayStatus.TEST_DATA:
            case DisplayStatus.SCTDB_DATA:
            case DisplayStatus.SCTDB_RODDAQ_DATA:

                // Display test data based on a particular physics parameter

                int listFilterIndex = guiControl.isInterface.getListFilterIndex();

                // Index -1 gives the generic title. Any other value indexes testMenuNames
                // directly, so it must lie within that array's bounds.
                switch (listFilterIndex) {
                    case -1:
                        // not a listed test
                        titleSerial = "Number of Tests ";
                        break;
                    default:
                        titleSerial = "Number of "+testMenuNames[listFilterIndex]+" Tests ";
                        break;
                }

                displayParameter = guiControl.selectorPane.getDisplayParameter();
                titleTest = displayParameter + " Results";

                dataVec = new Vector();
                dataVec.addElement("Serial No");
                dataVec.addElement(displayParameter);
                tableVectors[RESULTS_TABLE].addElement(dataVec);

                tableVectors[INDEX_TABLE] = indexTable.getTestTableList();

                // Set the selected row in the testIndex table, once the current table has
                // been updated.
                if (tableVectors[INDEX_TABLE].size() > 1) {
                    // Row indices exclude the heading, so the last test is at size()-2. For
                    // example, a heading plus four tests gives size 5 and rows 0 to 3. A kept test
                    // number of 6, or -1, selects row 3.
                    if ( (selectedTest > tableVectors[INDEX_TABLE].size()-2) || (selectedTest < 0) ) {
                        // if the selected test has disappeared from the updated
                        // table, set the new row to be that of the last available test
                        indexRow = tableVectors[INDEX_TABLE].size() - 2;
                    } else {
                        indexRow = selectedTest;
                    }
                }
                break;

            case DisplayStatus.PROBE_DATA:
                // Auto-select is disabled and both rows are -1, so no row is preselected in
                // either table.
                noAutoSelect = true;
                indexRow = -1;
                resultsRow = -1;
                titleSerial = "Module Probe Counts";
                titleTest = "Module Probe Data";

                dataVec = new Vector();
                dataVec.addElement("Serial No");
                dataVec.addElement(guiControl.selectorPane.getOption());
                tableVectors[RESULTS_TABLE].addElement(dataVec);

                // define the vector containing strings for the index table
                tableVectors[INDEX_TABLE] = SctApiInfo.getInstance().getCountVector();
                break;

            case DisplayStatus.IV_DATA:

                // No row is chosen here, so the automatic step below selects the last IV scan and
                // the last results row.
                titleSerial = "IV scans";
                titleTest = "IV Data";

                tableVectors[INDEX_TABLE] = indexTable.getIVScanList();

                dataVec = new Vector();
                dataVec.addElement("Serial No");
                dataVec.addElement(guiControl.selectorPane.getIVParameter());
                tableVectors[RESULTS_TABLE].addElement(dataVec);

                break;

            // Any other status only redraws the display and returns, leaving both tables, their
            // titles and their selections as they were.
            default:
                guiControl.displayPane.refreshDisplay();
                return;
        }

        // Automatically select the final table entry: 
        if (!noAutoSelect) {
            // Only rows still at -1 are filled in, and only when a table has at least one data
            // row. For example, a heading plus ten module rows gives size 11 and selects row 9.
            if (indexRow == -1 && tableVectors[INDEX_TABLE].size() > 1) {
                indexRow = tableVectors[INDEX_TABLE].size() - 2;
            }
            if (resultsRow == -1 && tableVectors[RESULTS_TABLE].size() > 1) {
                resultsRow = tableVectors[RESULTS_TABLE].size() - 2;
            }
        }

	// Rows are loaded before the titles are set. The null-selection check below reads the
	// selection that this refresh leaves behind.
	refresh(tableVectors, indexRow, resultsRow);

	indexTable.setTitle(titleSerial);
	resultsTable.setTitle(titleTest);
	// If no previous selection existed, loading data for a particular test will set the 
	// row in the index table, without an itemChanged message to clear the selection
	// (and graphics). Hence, detect when the selection is set to null, and if so, 
	// clear the selection and refresh the display:
	if (indexTable.getSelectedTest() == -1) {
	    indexTable.setNullTestSelection();
	    guiControl.displayPane.setDisplayColors();
	    guiControl.displayPane.refreshDisplay();
	    guiControl.selectorPane.initParamList();
	}

        // Data Manager: the clicked module's objects of the test now chosen
        if (status == DisplayStatus.IS_MONITOR && guiControl.displayPane.getLastClickedCell() != null) {
            listISObjects(guiControl.displayPane.getLastClickedCell());
        }

        // Data Manager and Test Results: each module takes the chosen test's value.
        if (status == DisplayStatus.IS_MONITOR || status == DisplayStatus.TEST_DATA) {
            guiControl.isInterface.showTestData();
        }

        // Modes 5 to 8 take each module's value first.
        if (status >= DisplayStatus.SCTDB_DATA && status <= DisplayStatus.IV_DATA) guiControl.isInterface.setModuleData(status);

        // The per-module value listing runs only after the calls above have finished. It runs for
        // DCS, probe and test-result displays, and for module groups when a parameter index above
        // 0 is chosen.
        if ( (status == DisplayStatus.DCS_DATA) || 
            (status == DisplayStatus.PROBE_DATA) ||
            (status == DisplayStatus.TEST_DATA) ||
            ((status == DisplayStatus.MODULE_GROUP_SELECTION) && (displayParameterIndex > 0))
           ) {
            listTestResults();
        }
    }

    /**
     * Replaces the index table's contents and rebuilds both tables as a new request, so the
     * current selection is kept if it still exists.
     */
    public void setTestTable(Vector testList) {
	indexTable.setTableContent(testList);
        updateTables(true);
    }

    /**
     * Adds the entry without rebuilding the tables; removeTest, by contrast, rebuilds them at
     * once.
     */
    public void addNewTest(String fullname) {
	indexTable.addTableObject(fullname);
    }

    public void removeTest(String fullname) {
	indexTable.removeTableObject(fullname);
        updateTables(true);
    }

    public void checkForRetrievedObjects() {
        // -1 tells the overload to use the selector's current display parameter.
        checkForRetrievedObjects(-1);
    }

    public void checkForRetrievedObjects(int parameter) {

        TestSelection selection = getTestSelection();

        // Nothing is fetched unless a test is selected and that test is marked as retrieved data.
        if (selection == null || !selection.isRetrievedData()) {
            return;
        }

        if (parameter == -1) {
            parameter = guiControl.selectorPane.getDisplayParameterIndex();
        }

	// Skips retrieval when the counter already reports the objects for this parameter and the
	// selection's run/scan pattern.
	if (guiControl.isInterface.isCounter.archivedObjectsRetrievedOk(parameter, selection.getRunScanRegex())) {
	    return;
	} else {
	    System.out.println("SctGUI - Retrieving archived data files...");
	}

	String dataset;

        // Parameter 1 fetches FitScanResult objects, 2 fetches every TestResult type, and any
        // other value fetches RawScanResult objects.
        switch (parameter) {
            case 1:
                dataset = "SctData::FitScanResult";
                break;
            case 2:
                dataset = "SctData::*TestResult";
                break;
            default:
                dataset = "SctData::RawScanResult";
                break;
        }

	// Retrieve the archived objects:
	try {
	    ArchivingServiceInterface archive =
		SystemInterface.getInstance().getArchivingService();
	    int scanNumber = selection.getScanNo();

	    // Test results need one call for the selection's scan. Scan results need one call per
	    // scan. For example, scan number 40 with three scans fetches scans 40, 41 and 42, each
	    // passed as a decimal string with the "*" pattern.
	    if (parameter == 2) {
		archive.retrieve(Integer.toString(selection.getRunNo()), 
				 Integer.toString(scanNumber), dataset, "*");
	    } else {
		for (int i=0; i < selection.getNoScans(); i++) {
		    archive.retrieve(
			Integer.toString(selection.getRunNo()),
			Integer.toString(scanNumber+i),
			dataset, "*"
			);
		}
	    }
	} catch (Exception e) {
	    System.err.println("SctGUI::TablesDisplayPane - Exception from retrieving from ArchiveService: "+e.toString());
	}
    }
}
