/*
 * Edits a working ColorScale in a frame and pushes the result to the shared ColorScaleManager on
 * Apply. Each point of the working scale is one table row. Clicking a row opens a
 * ScalePointEditor, and a right or middle click opens a popup menu to add or remove points. The
 * two checkboxes write the gradient and log flags straight into the working scale. Apply builds a
 * new ColorScale from it, hands that to the manager with the persist flag, and then asks the gui's
 * colour pane and display pane to reload and repaint. Whether anything can be edited is worked out
 * from the gui's display state and stored in editValues, which gates the checkboxes, the menu
 * items and the point editor.
 */
package DisplayGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Title:        ColorScaleChooser
 * Description:  Lets users create and modify colour scales
 */

public class ColorScaleChooser extends JFrame implements displayParams, ListSelectionListener, TestDataInfo {

  private JTable table;
  private ButtonGroup buttonGroup1;
  private JCheckBox isGradientPaint, isLogScale, isPersisted;
  private JLabel title;
  private JScrollPane scrollPane;
  private JButton defaultButton,applyButton,closeButton;
  /**
   * The enabled state of these popup items follows editValues, and removeItem also needs a row to
   * be selected.
   */
  private JMenuItem removeItem, addItem;
  private JMenu dataPopupMenu;

  /**
   * The working scale is shared with MyTableModel, which reads this field on every call. Default
   * and showNewScale replace the whole object, so handlers must read the field each time rather
   * than keep their own reference.
   */
  ColorScale thisColorScale;
	MyTableModel tableModel = new MyTableModel();
  ListSelectionModel rowSM;
	ColorScaleManager csm = ColorScaleManager.getInstance();
  boolean editValues;
  gui guiControl;

  /**
   * The order of calls matters. editValues must be set before initComponents, because the
   * checkboxes read it when they are created. The table and checkboxes must exist before fillTable
   * writes to them. The popup items are only created in getTableEditorMenu, so their enabled state
   * can only be set after it.
   */
  public ColorScaleChooser(gui guiControl,ColorScale origScale) {
    super("Edit Colour Scale");
    this.guiControl = guiControl;
    thisColorScale = new ColorScale(origScale);
    checkEditValues();
    initComponents();
    fillTable();
    getTableEditorMenu();
    table.addMouseListener(new tableMouseAdapter());
    removeItem.setEnabled(false);
    // Closes when "X" is pressed
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeDialog(e);
			}});
    addItem.setEnabled(editValues);
  }

  private void initComponents()  {
    getContentPane().setBackground(backgroundColor);
    table = new JTable(tableModel);

    scrollPane = new JScrollPane(table);
    // Default color renderer
    table.setDefaultRenderer(Color.class, new ColorRenderer(true));

    // next few statements set the behaviour when row is selected
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Single selection makes the selection model's minimum index the one selected row, which the
    // remove action relies on.
    rowSM = table.getSelectionModel();
    rowSM.addListSelectionListener(this);

    title= new JLabel();
    isGradientPaint= new JCheckBox();
    isLogScale= new JCheckBox();
    isPersisted= new JCheckBox();
    applyButton= new JButton();
    defaultButton= new JButton();
    closeButton= new JButton();

    // The grid has four rows: the title spanning three columns, the table, the three checkboxes,
    // and the three buttons. The table's weighty of 0.8 against 0.1 for the other rows gives it
    // most of any extra height.
    getContentPane().setLayout(new GridBagLayout());

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        closeDialog(event);
      }
    });

    title.setFont(displayBoldFont);
    title.setForeground(darkBlueColor);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints.weighty=0.1;
    getContentPane().add(title, gridBagConstraints);


    scrollPane.setBackground(new Color(255, 255, 255));
    table.setBackground(new Color(255, 255, 255));
    scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
    scrollPane.setMaximumSize(new Dimension(500, 500));
    scrollPane.setMinimumSize(new Dimension(50, 50));
    scrollPane.setPreferredSize(new Dimension(240, 200));
    gridBagConstraints= new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.insets = new Insets(0, 3, 3, 3);
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty= 0.8;
    getContentPane().add(scrollPane, gridBagConstraints);

    isGradientPaint.setText("Gradient Scale");
    isGradientPaint.setFont(displayScaleFont);
    isGradientPaint.setEnabled(editValues);
    isGradientPaint.setBackground(backgroundColor);
    isGradientPaint.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Unticking gradient also clears and disables the log option and writes false to the
        // scale. Ticking it again re-enables log but leaves it unticked. This checkbox is disabled
        // when editValues is false, so the log box is never re-enabled that way.
        thisColorScale.setGradientPaint(isGradientPaint.isSelected());
        if(!isGradientPaint.isSelected()) {
          isLogScale.setSelected(false);
          thisColorScale.setLogScale(isLogScale.isSelected());
          isLogScale.setEnabled(false);
        } else {
          isLogScale.setEnabled(true);
        }
      }
    });
    gridBagConstraints= new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.weighty= 0.1;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    getContentPane().add(isGradientPaint, gridBagConstraints);

    // This starting tick is only provisional, since fillTable resets it from the scale.
    isLogScale.setSelected(true);
    isLogScale.setText("Log Scale");
    isLogScale.setFont(displayScaleFont);
    isLogScale.setEnabled(editValues);
    isLogScale.setBackground(backgroundColor);
    isLogScale.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        thisColorScale.setLogScale(isLogScale.isSelected());
      }
    });
    gridBagConstraints= new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    getContentPane().add(isLogScale, gridBagConstraints);

    // Defaults to ticked, so Apply asks the manager to persist unless the user clears this box.
    isPersisted.setSelected(true);
    isPersisted.setText("Persist changes");
    isPersisted.setFont(displayScaleFont);
    isPersisted.setBackground(backgroundColor);
    gridBagConstraints= new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    getContentPane().add(isPersisted, gridBagConstraints);

    applyButton.setText("Apply");
    applyButton.setFont(displayScaleFont);
    applyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // ensure there are at least 2 points
        if(thisColorScale.getNoPoints()<2) {
            JOptionPane.showMessageDialog(null,
              "There must be at least 2 points in the scale",
              "Invalid Color Scale",
              JOptionPane.WARNING_MESSAGE);
              return;
        }
        // The manager receives a new ColorScale built from the working one, not the working one
        // itself. The two following calls make the colour pane fetch its scale from the manager
        // again for the current selection, and the display pane recompute its colours and redraw.
        csm.updateScale(new ColorScale(thisColorScale), isPersisted.isSelected());
        guiControl.colorScalePane.setColorScale();
        guiControl.displayPane.setDisplayColors();
        guiControl.displayPane.refreshDisplay();
      }
    });
    gridBagConstraints= new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.weightx= 0.3;
    gridBagConstraints.weighty= 0.1;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    getContentPane().add(applyButton, gridBagConstraints);

    defaultButton.setText("Default");
    defaultButton.setFont(displayScaleFont);
    defaultButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Takes the manager's default for the current title. Nothing reaches the manager until
        // Apply is pressed.
        thisColorScale= new ColorScale(csm.getDefaultColorScale(thisColorScale.getTitle()));
        fillTable();
      }
    });
    gridBagConstraints= new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.weightx= 0.3;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    getContentPane().add(defaultButton, gridBagConstraints);

    closeButton.setText("Close");
    closeButton.setFont(displayScaleFont);
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // closeDialog ignores its argument, so passing null is fine.
        closeDialog(null);
      }
    });
    gridBagConstraints= new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.weightx= 0.4;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    getContentPane().add(closeButton, gridBagConstraints);

    pack();
  }

  /**
   * Display the contents of the colour scale in the table
   */
  private void fillTable() {
    // Refreshes the rows first, then syncs the two checkboxes and the title from the scale,
    // because Default and showNewScale can change all three.
    tableModel.reTable();
    isGradientPaint.setSelected(thisColorScale.isGradientPaint());
    isLogScale.setSelected(thisColorScale.isLogScale());
    title.setText("Edit: "+thisColorScale.getTitle());
  }

  /**
   * Start afresh with a copy of the given scale
   */
  public void showNewScale(ColorScale origScale) {
    // Called when the frame is reused for another scale. Edit permission is checked again because
    // the display selection may have changed since the frame was built.
    thisColorScale= new ColorScale(origScale);
    checkEditValues();
    removeItem.setEnabled(false);
    addItem.setEnabled(editValues);
    isLogScale.setEnabled(editValues);
    isGradientPaint.setEnabled(editValues);
    fillTable();
  }

  private void closeDialog(WindowEvent event)  {
    // Only hides the frame, so ColorScalePane can keep this instance and reuse it through
    // showNewScale.
    setVisible(false);
  }

  /**
   * Adapts the working scale to JTable: one row per point, three columns, and each cell delegates
   * to the point's getData with the column index 0 to 2.
   */
  public class MyTableModel extends AbstractTableModel {
    private String[] columnNames = {
      "Data",
      "Label",
      "Color"
    };

    /**
     * Cause table to be refreshed
     */
    public void reTable() {
     	// JTable treats a null event as a full change and rebuilds its columns as well as its
     	// rows.
     	fireTableChanged(null);
    }

    public String getColumnName(int col) {
      if(columnNames[col] != null)
      return columnNames[col];
      else
      return "";
    }

    public Class getColumnClass(int c) {
      // Column types come from the first row's values, so this relies on the scale having at least
      // one point. The registered Color renderer is used for any column whose first value is a
      // Color.
      return getValueAt(0, c).getClass();
    }

    /**
     * Table can't be directly edited
     */
    public boolean isCellEditable(int row, int col) {
        // All changes go through the ScalePointEditor dialogs, so the table's own cell editing is
        // switched off.
        return false;
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return thisColorScale.getNoPoints();
    }

    public Object getValueAt(int row, int column) {
    	return thisColorScale.getColorScalePoint(row).getData(column);
    }

    public void setValueAt(Object value, int row, int col)  {
        // The table never calls this itself, because no cell is editable.
        thisColorScale.getColorScalePoint(row).setData(col, value);
    }
  }

	class tableMouseAdapter extends MouseAdapter {
  	public void mouseClicked(MouseEvent event) 	{
    	// The clicked row is selected before the button is examined. That way a right click also
    	// picks the row the Remove item will act on, and valueChanged enables that item.
    	int selectedRow = table.rowAtPoint(new Point(event.getX(),event.getY()));
     	rowSM.setSelectionInterval(selectedRow,selectedRow);
      // The switch compares the whole modifier value, so a click with a key held down falls
      // through to default. For example, shift plus left button gives 17 rather than 16, and
      // nothing happens.
      switch(event.getModifiers())  {
        case InputEvent.BUTTON1_MASK: // Left button
          // The point editor also receives editValues. A null result means no change, and the row
          // stays as it was.
          ScalePointEditor editor = new ScalePointEditor(
            ColorScaleChooser.this,true,
            thisColorScale.getColorScalePoint(selectedRow),editValues);
          ColorScalePoint point = editor.getColorScalePoint();
          if(point!=null) {
            thisColorScale.setColorScalePoint(selectedRow, point);
            fillTable();
          }
          break;

        case InputEvent.META_MASK:  // Right button
        case InputEvent.BUTTON2_MASK:  // Middle button
          JPopupMenu popup = dataPopupMenu.getPopupMenu();
          popup.show(event.getComponent(),event.getX(), event.getY());
          // The popup's invoker is set back to its JMenu after it is shown.
          popup.setInvoker(dataPopupMenu);
          break;
        default:
          break;
      }
    } //mouseClicked
  } //tableMouseAdapter

  private void getTableEditorMenu() {
    dataPopupMenu = new JMenu("Table Editor");
    dataPopupMenu.setFont(menuFont);
    removeItem= new JMenuItem("Remove point");
    removeItem.setFont(menuFont);
    dataPopupMenu.add(removeItem);
    removeItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // The row chosen by the click that opened this menu is removed. The item is only enabled
        // while a row is selected and editValues is true.
        thisColorScale.removePoint(rowSM.getMinSelectionIndex());
        fillTable();
      }
    });
    addItem= new JMenuItem("Add new point...");
    addItem.setFont(menuFont);
    dataPopupMenu.add(addItem);
    addItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // A null point asks the editor for a new one. Where the point lands is decided by
        // ColorScale.add, and the table is then refilled.
        ScalePointEditor newPointDialog=
          new ScalePointEditor(
            ColorScaleChooser.this,true,null,editValues);
        ColorScalePoint newPoint= newPointDialog.getColorScalePoint();
        if(newPoint!=null)  {
          thisColorScale.add(newPoint);
          fillTable();
        }
      }
    });
  }

  /**
   * Listen for changes in selected row
   */
  public void valueChanged(ListSelectionEvent event) {
  	// Events that are still adjusting are skipped, so the item's state is set once per finished
  	// selection change.
  	if (event.getValueIsAdjusting()) return;
    // This local variable is the table's selection model, the same object as the field it hides.
    ListSelectionModel rowSM = (ListSelectionModel)event.getSource();
    if (rowSM.isSelectionEmpty()) {
      removeItem.setEnabled(false);
    } else {
      removeItem.setEnabled(editValues);
    }
  }

  /**
   * Can only change colour scales in certain conditions
   */
  private void checkEditValues() {
    // Editing requires one of four statuses. Every status except DCS_DATA also needs a display
    // parameter index above 0.
    int status= guiControl.displayStatus.getStatus();
    editValues= (status==DisplayStatus.TEST_DATA ||
                 status==DisplayStatus.SCTDB_DATA ||
                 status==DisplayStatus.DCS_DATA || status==DisplayStatus.SCTDB_RODDAQ_DATA);
    // -------------------------------------------------------------
    // if ok so far and status isn't 7, don't allow display parameter index 0
    if(editValues && status!= DisplayStatus.DCS_DATA) {
      // Worked example: with TEST_DATA and parameter index 0 editing is off, while index 3 turns
      // it on.
      editValues= guiControl.selectorPane.getDisplayParameterIndex() > 0;
    }
    // -------------------------------------------------------------
    // For test index 2, only allow editing below display parameter index 6
    TestSelection testSelection= guiControl.tablesDisplayPane.getTestSelection();
    // This check runs last and only narrows the earlier result.
    if(testSelection!=null && testSelection.getTestIndex()==2) {
      // Worked example: with test index 2, parameter index 5 keeps editing on but 6 turns it off,
      // even when the earlier checks allowed it.
      editValues= editValues && guiControl.selectorPane.getDisplayParameterIndex() < 6;
    }
  }
}
