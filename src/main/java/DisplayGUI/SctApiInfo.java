package DisplayGUI;

import GuiComponents.System.SystemInterface;

import Sct_SctApi.SctApiIPC;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Module data asked of the SctApi (the controller of the readout crates): the BOC settings shown
 * in Module Configuration mode, and the probe of every module's link for Probe Data mode. Each
 * answer becomes the module's displayed value (ModuleCell.setData).
 */
public class SctApiInfo implements TestDataInfo {

    /** Probe answers in the order of the "Module Probe Data" colour scale: answer k has value k. */
    static final String[] probeCategories = {"0", "1", "2", "J", "E", "Other"};

    /**
     * Created when the class loads; every caller shares this one instance.
     */
    private static SctApiInfo instance = new SctApiInfo();

    public static SctApiInfo getInstance() {
        return instance;
    }

    /**
     * Sets each module of the view to its BOC setting configParams[displayParameterIndex] as the
     * SctApi reports it; a module without that setting gets no value.
     */
    public void probeConfig(int viewCategoryIndex, int viewIndex, int displayParameterIndex) {
        SctApiIPC sctApi = SystemInterface.getInstance().getSctApi();
        ConfigurationInterface config = ConfigurationInterface.getInstance();
        for (Iterator i = config.getSerialNumberList(viewCategoryIndex, viewIndex).iterator(); i.hasNext();) {
            ModuleCell cell = config.getModuleCell((String)i.next());
            try {
                // If the call fails for any reason, the module gets NaN, so a value from an
                // earlier mode is not left behind.
                cell.setData(sctApi.getBOCSetting(cell.getSerialNo(), configParams[displayParameterIndex]));
            } catch (Exception e) {
                cell.setData(Double.NaN);
            }
        }
    }

    /**
     * Probes the link of every configured module, sets each module to its probe answer and
     * returns the count per answer: header row, then one row per answer.
     */
    public Vector getCountVector() {
        SctApiIPC sctApi = SystemInterface.getInstance().getSctApi();
        ConfigurationInterface config = ConfigurationInterface.getInstance();
        int[] counts = new int[probeCategories.length];
        // The key is partition.crate.rod. One probe answer holds one character per ROD channel, so
        // every module of a ROD reuses the same answer.
        Hashtable answers = new Hashtable(); // one probe per ROD
        java.util.Set[] views = config.buildSerialNumberMap();
        for (int v = 0; v < views.length; v++) {
            for (Iterator i = views[v].iterator(); i.hasNext();) {
                String sn = (String)i.next();
                int category;
                try {
                    String rod = config.getSNInfo(sn, 6) + "." + config.getSNInfo(sn, 3) + "." + config.getSNInfo(sn, 4);
                    // A failed probe is not stored, so the next module of the same ROD probes it
                    // again.
                    if (!answers.containsKey(rod)) answers.put(rod, sctApi.probe(Integer.parseInt(config.getSNInfo(sn, 6)),
                        Integer.parseInt(config.getSNInfo(sn, 3)), Integer.parseInt(config.getSNInfo(sn, 4))));
                    String answer = (String)answers.get(rod);
                    // The module's channel (slot 5) picks its character. A channel of "-1" or one
                    // past the answer's end throws, and the module is then treated as having no
                    // answer.
                    String c = String.valueOf(answer.charAt(Integer.parseInt(config.getSNInfo(sn, 5))));
                    // The default is "Other". The loop stops before the last entry, so any
                    // unlisted character lands there. For example, 'J' gives category 3.
                    category = probeCategories.length - 1;
                    for (int k = 0; k < probeCategories.length - 1; k++) {
                        if (probeCategories[k].equals(c)) category = k;
                    }
                } catch (Exception e) {
                    // Modules without an answer get NaN and are left out of every count.
                    System.err.println("SctGUI::SctApiInfo - no probe answer for " + sn + ": " + e);
                    config.getModuleCell(sn).setData(Double.NaN);
                    continue;
                }
                config.getModuleCell(sn).setData(category);
                counts[category]++;
            }
        }
        Vector countVector = new Vector();
        Vector row = new Vector();
        row.addElement("Probe Answer");
        row.addElement("# Modules");
        countVector.addElement(row);
        // Rows come in probeCategories order, matching the colour scale values 0..5.
        for (int k = 0; k < probeCategories.length; k++) {
            row = new Vector();
            row.addElement(probeCategories[k]);
            row.addElement(Integer.valueOf(counts[k]));
            countVector.addElement(row);
        }
        return countVector;
    }
}
