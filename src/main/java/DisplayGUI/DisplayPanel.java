package DisplayGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import ZenveRio.ReportDownloader;

/**
 * The detector picture: the outline of the chosen view (barrel, endcap disk or ROD crate) drawn
 * by ConfigurationInterface, and each module of the view filled with the colour that the current
 * colour scale gives its value (its module group in Module Configuration mode, else
 * ModuleCell.getData()). A click on a module chooses it, and in Module Configuration mode its
 * group; a right-click also opens the module popup (comments, reports, group).
 */
public class DisplayPanel extends JPanel implements displayParams, SCTInfo {

    /** Size of the drawing area the module polygons are computed for. */
    static final int DRAW_WIDTH = 600, DRAW_HEIGHT = 780;

    gui guiControl;
    private ColorScale colorScale;
    private ModuleCell lastClickedCell;
    /** 0 or 1 shows values, 2 the comparison with the reference. */
    private int displayOption = 0;

    public DisplayPanel(gui guiControl) {
        this.guiControl = guiControl;
        setBackground(backgroundColor);
        setPreferredSize(new Dimension(DRAW_WIDTH, DRAW_HEIGHT));
        setMinimumSize(new Dimension(DRAW_WIDTH, DRAW_HEIGHT));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // x is shifted into drawing-area coordinates; y needs no shift because only the
                // horizontal position is centred. Any click chooses a module; only a right-click
                // opens the popup.
                ModuleCell cell = moduleClicked(e.getX() - xOffset(), e.getY());
                if (cell != null && SwingUtilities.isRightMouseButton(e)) showModulePopup(cell, e);
            }
        });
    }

    /** Gives the configuration the drawing area, before any module polygon is computed. */
    public void initPanelParameters() {
        ConfigurationInterface.getInstance().setWindowSize(DRAW_WIDTH, DRAW_HEIGHT);
    }

    /** Takes the colour scale now in force for the module colours. */
    public void setDisplayColors() {
        colorScale = guiControl.colorScalePane.getColorScale();
    }

    public void refreshDisplay() {
        repaint();
    }

    public void resetDisplayOption() {
        displayOption = 0;
    }

    /** 2 compares the Test Results with the SCTDAQ reference, 0 shows the values. */
    public void setDisplayOption(int displayOption) {
        this.displayOption = displayOption;
    }

    public int getDisplayOption() {
        return displayOption;
    }

    public ModuleCell getLastClickedCell() {
        return lastClickedCell;
    }

    /** The drawing area is centred horizontally in a wider panel. */
    private int xOffset() {
        // Example: an 800 px panel gives 100; a panel narrower than 600 gives 0 and the right side
        // is cut off.
        return Math.max(0, (getWidth() - DRAW_WIDTH) / 2);
    }

    /** The value a module is coloured by; NaN for none. */
    private double value(ModuleCell cell) {
        // The module group is shown only in Module Configuration mode with parameter 0.
        if (guiControl.displayStatus.getStatus() == DisplayStatus.MODULE_GROUP_SELECTION
            && guiControl.selectorPane.getDisplayParameterIndex() == 0) {
            return cell.getModuleGroup();
        }
        return cell.getData();
    }

    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D)graphics;
        ConfigurationInterface config = ConfigurationInterface.getInstance();
        int status = guiControl.displayStatus.getStatus();
        g.setFont(displayTitleFont);
        g.setColor(darkBlueColor);
        FontMetrics fm = g.getFontMetrics();
        if (!config.isConfigured()) {
            // Until a configuration is loaded, only this message is drawn, one line every 20 px
            // from the panel's middle.
            String[] lines = {DisplayStatus.statusNames[DisplayStatus.UNDEFINED],
                "No configuration loaded", "(set SCTDAQ_ROD_CONFIGURATION_PATH to the partition file)"};
            for (int i = 0; i < lines.length; i++) {
                // The smaller font holds for every line after the first.
                if (i == 1) g.setFont(displayTextFont);
                g.drawString(lines[i], (getWidth() - g.getFontMetrics().stringWidth(lines[i])) / 2,
                    getHeight() / 2 + i * 20);
            }
            return;
        }
        int category = guiControl.selectorPane.getViewCategoryIndex();
        int view = guiControl.selectorPane.getViewIndex();
        // No view is chosen yet.
        if (view < 0) return;
        String title = category == ConfigurationInterface.SCT_VIEWS ? SCTViewNames[view]
            : (String)config.getRodCrateViewMap().keySet().toArray()[view];
        // The title is drawn before the translate, so it stays at the panel's left edge.
        g.drawString(title + " - " + DisplayStatus.statusNames[status], 10, 25);
        // The outline, polygons and getCell share drawing-area coordinates; the translate is
        // undone below.
        g.translate(xOffset(), 0);
        config.drawViewOutline(g, category, view);
        for (Iterator i = config.getSerialNumberList(category, view).iterator(); i.hasNext();) {
            ModuleCell cell = config.getModuleCell((String)i.next());
            Polygon p = cell.getPolygon(category);
            // Modules with no polygon in this view category are skipped.
            if (p == null) continue;
            double v = value(cell);
            // White means no value, or no colour scale taken yet.
            g.setColor(colorScale == null || Double.isNaN(v) ? Color.white : colorScale.getColor(v));
            g.fill(p);
            // The chosen module is outlined in red.
            g.setColor(cell == lastClickedCell ? Color.red : Color.black);
            g.draw(p);
        }
        g.translate(-xOffset(), 0);
    }

    /** Chooses the module at (x,y) of the drawing area; in Module Configuration mode its group is
     *  listed, in Data Manager mode its objects. */
    private ModuleCell moduleClicked(int x, int y) {
        ModuleCell cell = ConfigurationInterface.getInstance().getCell(
            guiControl.selectorPane.getViewCategoryIndex(), guiControl.selectorPane.getViewIndex(), x, y);
        if (cell == null) return null;
        // The cell is kept as chosen in every mode; other modes only get the red outline.
        lastClickedCell = cell;
        switch (guiControl.displayStatus.getStatus()) {
            case DisplayStatus.MODULE_GROUP_SELECTION:
                if (guiControl.selectorPane.getDisplayParameterIndex() == 0) {
                    guiControl.selectorPane.setMouseClickIndex(cell.getModuleGroup());
                }
                break;
            case DisplayStatus.IS_MONITOR:
                guiControl.tablesDisplayPane.listISObjects(cell);
                break;
        }
        // Repaints so the red outline moves to the new module.
        repaint();
        return cell;
    }

    /**
     * One prompt is reused: created on first use, then pointed at the next module.
     */
    private ModuleCommentPrompt commentPrompt;

    /** Right-click on a module: its comments, its reports from the SCT database and its group. */
    private void showModulePopup(final ModuleCell cell, MouseEvent e) {
        final String sn = cell.getSerialNo();
        JPopupMenu popup = new JPopupMenu(sn);
        JMenuItem comments = new JMenuItem("Comments...");
        comments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (commentPrompt == null) commentPrompt = new ModuleCommentPrompt(sn);
                else commentPrompt.update(sn);
            }
        });
        popup.add(comments);
        String[] reports = {"Module Summary Report", "SCTDAQ Tests"};
        // Paired by index with the names above and passed as they are to ReportDownloader.
        final int[] reportTypes = {9, 8};
        for (int i = 0; i < reports.length; i++) {
            final int type = reportTypes[i];
            JMenuItem report = new JMenuItem(reports[i]);
            report.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ReportDownloader downloader = new ReportDownloader(type, sn, 0);
                    if (downloader.isOkToStart()) downloader.start();
                }
            });
            popup.add(report);
        }
        JMenuItem group = new JMenuItem("Module Group...");
        group.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object[] groups = {"0", "1", "2", "3", "4", "5", "6", "7"};
                Object chosen = JOptionPane.showInputDialog(DisplayPanel.this, "Module group of " + sn,
                    "Module Group", JOptionPane.QUESTION_MESSAGE, null, groups,
                    groups[Math.max(0, Math.min(7, cell.getModuleGroup()))]);
                // Null when the dialog is cancelled; the group is left unchanged.
                if (chosen == null) return;
                cell.setModuleGroup(Integer.parseInt((String)chosen));
                // The group is stored in the configuration before the tables and picture are
                // redrawn from it.
                ConfigurationInterface.getInstance().updateModuleGroups(Collections.singletonList(cell));
                guiControl.tablesDisplayPane.updateTables();
                repaint();
            }
        });
        popup.add(group);
        popup.show(this, e.getX(), e.getY());
    }
}
