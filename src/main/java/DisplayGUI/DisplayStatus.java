package DisplayGUI;

/**
 * Holds the current display mode and switches between modes. Each switch drops all IS
 * subscriptions, sets status, rebuilds the parameter list and colour scale, then updates the
 * menus.
 */
public class DisplayStatus {

    /**
     * Each mode value is also its index into statusNames, and the toolbar builds its buttons in
     * that order. For example statusNames[8] is the label for IV_DATA = 8, so adding a mode means
     * extending both in step.
     */
    public static final int UNDEFINED = 0;
    public static final int CONFIGURED = 1;
    public static final int MODULE_GROUP_SELECTION = 1;
    public static final int PROBE_DATA = 2;
    public static final int IS_MONITOR = 3;
    public static final int TEST_DATA = 4;
    public static final int SCTDB_DATA = 5;
    public static final int SCTDB_RODDAQ_DATA = 6;
    public static final int DCS_DATA = 7;
    public static final int IV_DATA = 8;
    // enter sensible string corresponding to each possible display mode
    public static final String statusNames[] = {
        "DISPLAY UNCONFIGURED",
        "Module Configuration",
        "Probe Data",
        "Data Manager",
        "Test Results",
        "SCTDAQ Reference",
        "SctRodDaq Reference",
        "DCS Conditions",
        "IVscan Data"
    };

    // Other variables
    public int status;              // indicates which mode we are in: DISPLAY_UNCONFIGURED, CONFIGURED_xxx
    /**
     * Kept apart from status, which changes on every mode switch.
     */
    public int configuredStatus; // remember what was configured since not reset by new configuration
    gui guiControl;

    public DisplayStatus(gui parentFrame) {
        guiControl = parentFrame;
        status = UNDEFINED;
        configuredStatus = UNDEFINED;

    }

    public void setStatus( int state ) {
        status = state;
    }

    public int getStatus() {
        return( status );
    }

    //*****************   Display mode definition routines    ******************
    //
    // Loads the configuration and, if configured, switches to module group selection mode.
    public void setConfigurationMode() {
        // Nothing else happens unless a configuration is actually loaded; status and
        // configuredStatus stay as they were.
        ConfigurationInterface.getInstance().getConfiguration(0);
      if(ConfigurationInterface.getInstance().isConfigured()) {
            // New configuration loaded so update display
            guiControl.displayPane.refreshDisplay();
            configuredStatus = CONFIGURED;
            // Display module group selection mode:
            setModuleGroupSelectionMode();
            guiControl.menuActions.enableDisplayMenuItems(true);
            // Upload assembly info (if auto upload is enabled):
            if (guiControl.menuActions.enableAutoUpload) {
                guiControl.isInterface.uploadAssemblyInfo();
            }
        }
    }

    // set module group selection mode:  configuration loaded and assemblies defined
    public void setModuleGroupSelectionMode() {
        // Every mode switch begins by dropping all subscriptions, so only the one made by the new
        // mode stays active.
        this.unsubscribeAll();
        // Set before the panes are refreshed, so calls later in this method that read getStatus
        // see the new mode.
        status = MODULE_GROUP_SELECTION;
        this.showParameterSelector();
        // Probe is parameterised only once a display parameter index above 0 is selected.
        if (guiControl.selectorPane.getDisplayParameterIndex() > 0) {
            // Issue probeConfig request to SctApi to parameterize Probe
            SctApiInfo.getInstance().probeConfig(guiControl.selectorPane.getViewCategoryIndex(),
                    guiControl.selectorPane.getViewIndex(), guiControl.selectorPane.getDisplayParameterIndex());
        }
        guiControl.colorScalePane.setColorScale();
        guiControl.tablesDisplayPane.updateTables();
        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
        guiControl.menuActions.updateMenuStates();
    }

    public void setISMode() {   // set IS mode
        this.unsubscribeAll();
        status = IS_MONITOR;
        this.showParameterSelector();
        guiControl.colorScalePane.setColorScale();
        guiControl.isInterface.subscribe();
        guiControl.menuActions.updateMenuStates();
    }

    // set testDataMode with optional setting of test list filter;
    // an index of -1 resets the test list filter
    public void setTestDataMode(int selectiveTestListFilterIndex) {
        // Return immediately if we are already in TEST_DATA mode and no filter change requested
        if (status == TEST_DATA
                && selectiveTestListFilterIndex == guiControl.isInterface.getListFilterIndex()) {
            return;
        }

        this.unsubscribeAll();
        status = TEST_DATA;
        this.showParameterSelector();
        guiControl.displayPane.resetDisplayOption();
        guiControl.colorScalePane.setColorScale();
        guiControl.isInterface.subscribe(selectiveTestListFilterIndex);
        // -1 also clears the filter shown in the menus, not just the subscription.
        if (selectiveTestListFilterIndex == -1) {
            guiControl.guiMenus.resetTestListFilter();
        }
        guiControl.menuActions.updateMenuStates();
    }

    // set sctdbDataMode with optional setting of test list filter;
    // an index of -1 resets the test list filter
    public void setSCTDBDataMode(int selectiveTestListFilterIndex) {
        if (status == SCTDB_DATA
                && selectiveTestListFilterIndex == guiControl.isInterface.getListFilterIndex()) {
            return;
        }
        this.unsubscribeAll();
        status = SCTDB_DATA;
        this.showParameterSelector();
        guiControl.colorScalePane.setColorScale();
        guiControl.isInterface.subscribe(selectiveTestListFilterIndex);
        if (selectiveTestListFilterIndex == -1) {
            guiControl.guiMenus.resetTestListFilter();
        }
        guiControl.menuActions.updateMenuStates();
    }

    /**
     * Same sequence as setSCTDBDataMode, with tlindex as the test list filter index.
     */
    public void setSCTDBRodDaqMode(int tlindex) {
        if (status == SCTDB_RODDAQ_DATA && tlindex == guiControl.isInterface.getListFilterIndex()) {
            return;
        }
        this.unsubscribeAll();
        status = SCTDB_RODDAQ_DATA;
        this.showParameterSelector();
        guiControl.colorScalePane.setColorScale();
        guiControl.isInterface.subscribe(tlindex);
        if (tlindex == -1) {
            guiControl.guiMenus.resetTestListFilter();
        }
        guiControl.menuActions.updateMenuStates();
    }

    // set DCS data mode
    public void setDCSDataMode() {
        this.unsubscribeAll();
        status = DCS_DATA;
        this.showParameterSelector();
        guiControl.colorScalePane.setColorScale();
        guiControl.isInterface.subscribe();
        guiControl.menuActions.updateMenuStates();
    }

    // set IV data mode
    public void setIVDataMode() {
        this.unsubscribeAll();
        status = IV_DATA;
        this.showParameterSelector();
        guiControl.colorScalePane.setColorScale();
        guiControl.isInterface.subscribe();
        guiControl.menuActions.updateMenuStates();
        // make sure a test is selected. If not, open a test list:
        if (guiControl.tablesDisplayPane.getIVTestSelection() == null) {
            IVScanLister ivlister = new IVScanLister( ConfigurationInterface.getInstance().getSerialNumberList(
                    guiControl.selectorPane.getViewCategoryIndex(),
                    guiControl.selectorPane.getViewIndex()));
            ivlister.setVisible(true);
        }
    }

    // set probe code tests Display mode
    public void setProbeDataMode() {    // probe code tests
        // Unlike the other data modes, probe mode subscribes to nothing after dropping
        // subscriptions and instead redraws the display and tables directly.
        this.unsubscribeAll();
        status = PROBE_DATA;
        this.showParameterSelector();
        guiControl.colorScalePane.setColorScale();
        guiControl.menuActions.updateMenuStates();

        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
        guiControl.tablesDisplayPane.updateTables();
    }

    public void unsubscribeAll() {     // unsubscribe to all IS information
        guiControl.isInterface.unsubscribe();
    }

    private void showParameterSelector() { // update parameter list
        guiControl.selectorPane.initParamList();
    }
}
