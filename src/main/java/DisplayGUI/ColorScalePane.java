package DisplayGUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;

/**
 * <p>Title:      Colour range display pane<br>
 * <p>Description:Displays colour range chosen for data representation and the
 *    colour scale described at the centre of this panel
 *
 */

class ColorScalePane extends JPanel implements displayParams {

	gui guiControl;
 	FontMetrics metrics;
  int maxWidth, maxHeight;
  Dimension dim;
	Rectangle area;
	Rectangle2D.Double drawRect;
 	GradientPaint colorGradient;
 	boolean firstTime=true;

  int x, y;

/** User's colour scale */
  ColorScale colorScale;
	String scaleDescription;

  JMenu dataPopupMenu;
 	ColorScaleManager csm;
  ColorScaleChooser colorScaleChooser;

/**
 * Constructor
 */
	public ColorScalePane(gui guiControl)	{
    this.guiControl= guiControl;
    colorScale= null;
    setBackground(backgroundColor);
		// Before layout the size is usually zero; the real size is taken on the first paint.
		dim= getSize();
		maxWidth= (int)dim.getWidth();
    setMinimumSize(new Dimension(300,60));
    setPreferredSize(new Dimension(300,60));
    setBorder(new javax.swing.border.TitledBorder(null,
			"Display Colour Scale",
			TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION,
			new Font("Arial",Font.PLAIN,11),
			new Color(0,0,153)));
    // Set up link to colour scale manager
    csm= ColorScaleManager.getInstance();
    getColorEditorMenu();
    this.addMouseListener(new colorScaleMouseAdapter());
  }

  /**
   * Set the colour scale from the current display selection
   */
	public void setColorScale()	{
    TestSelection testSelection= guiControl.tablesDisplayPane.getTestSelection();
    // Get test index and no.scans
    int testIndex= testSelection!= null ? testSelection.getTestIndex(): -1;
    int noScans= testSelection!=null ? testSelection.getNoScans(): 0;
    // For analysed data,  only 1 scan per point
    String displayCharacterisationOption= guiControl.selectorPane.getDisplayParameter();
    // Comparing against the literal first means a null parameter is handled without a separate
    // check.
    if(displayCharacterisationOption!=null && displayCharacterisationOption.equals("Analysed Data")) {
      noScans= 1;
    }
    int characterisationIndex= guiControl.selectorPane.getDisplayParameterIndex();
    int mouseOption= guiControl.selectorPane.getMouseClickIndex();
    int displayOption= guiControl.displayPane.getDisplayOption();
    int status= guiControl.displayStatus.getStatus();

    // Get the colour scale corresponding to the display selection criteria
    colorScale= csm.getColorScale(guiControl.displayStatus.getStatus(),testIndex,characterisationIndex,mouseOption,displayOption);
    // Resizing by scan count only applies in status 3; other statuses use the manager's scale as
    // returned.
    if(colorScale!=null && status==DisplayStatus.IS_MONITOR ) {
      // Set up colour scale to the right size
      switch(noScans) {
        case 0:
          // With no scans nothing is drawn, since paintComponent skips a null scale.
          colorScale= null;
          break;

        case 1:
          colorScale.setLastPoint(1);
          // cannot have gradient colour scale when just one scan occurs
          colorScale.setGradientPaint(false);
          break;

        // Several scans give one point per scan, e.g. 5 scans keep points up to index 5 with a
        // gradient between them.
        default:
          colorScale.setLastPoint(noScans);
          colorScale.setGradientPaint(true);
      } //switch
    }
		repaint();
  }

  /**
   * Directly sets up a colour scale
   */
  public void setColorScale(ColorScale colorScale) {
    this.colorScale= colorScale;
    repaint();
  }

  /**
   * Get the colour scale being used
   */
  public ColorScale getColorScale() {
    return colorScale;
  }

/**
 *  Empty mouse event handlers
 */
  public void mousePressed(MouseEvent event){}
  public void mouseDragged(MouseEvent event) {}
  public void mouseReleased(MouseEvent event){}
  public void mouseMoved(MouseEvent event) {}
	public void mouseClicked(MouseEvent event) {}
  public void mouseExited(MouseEvent event) {}
	public void mouseEntered(MouseEvent event) {}

 /**
  * Paint this panel
  * @param	graphics	Graphics display
  */
  public void paintComponent(Graphics graphics)
  {
    super.paintComponent(graphics);
    Graphics2D g2= (Graphics2D)graphics;
    g2.setStroke(new BasicStroke(1.0F));

    // Size, origin and font metrics are taken on the first paint and again whenever the size has
    // changed since.
    if(firstTime || !getSize().equals(dim)) {
  		dim= getSize();
      area = new Rectangle(dim);

    	maxWidth= (int)dim.getWidth();
    	maxHeight= (int)dim.getHeight();
   		firstTime= false;
  		// set the areas and fonts for the pane
  		g2.setFont(displayTextFont);
      metrics = g2.getFontMetrics();
      // Centres a scale about 250 pixels wide; e.g. a 300 pixel pane gives x = 25.
      x= (int)(maxWidth/2.0) - colorBoxWidth/2;
      y= (int)(maxHeight/2.0) - colorBoxHeight/2;
		}

    g2.setPaint(Color.white);
    g2.fill(area);
    if(colorScale!=null) {
      //	Paint colour scale
      colorScale.drawColorScale(g2, x, y);
      // Paint scale description
      scaleDescription= colorScale.getTitle();
      g2.setFont(displayScaleFont);
      g2.setPaint(darkBlueColor);
      metrics = g2.getFontMetrics();
      String toDisplay= "Scale: "+scaleDescription;
      int thisWidth= metrics.stringWidth(toDisplay);
      int thisHeight = metrics.getHeight();
      // The title is centred horizontally and sits below the scale drawn at y.
      g2.drawString(toDisplay,(int)(maxWidth/2.0)-thisWidth/2,(int)(maxHeight/2.0)+colorBoxHeight/2+thisHeight+2);
    }
  }

  class colorScaleMouseAdapter extends MouseAdapter {
    public void mouseClicked(MouseEvent event) {
      switch(event.getModifiers())  {
        case InputEvent.META_MASK:  // Right button
        case InputEvent.BUTTON2_MASK:  // Middle button
          JPopupMenu popup = dataPopupMenu.getPopupMenu();
          popup.show(event.getComponent(),event.getX(), event.getY());
          popup.setInvoker(dataPopupMenu);
          break;
        default:
          break;
      }
    } //mouseClicked
  }
  //colorScaleMouseAdapter

  private void getColorEditorMenu() {
    dataPopupMenu = new JMenu("Color Editor");
    dataPopupMenu.setFont(menuFont);
    JMenuItem item= new JMenuItem("Edit Display Colours/Scale...");
    item.setFont(menuFont);
    dataPopupMenu.add(item);
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Without a current scale there is nothing to edit, so the menu item does nothing.
        if(colorScale==null) return;
        // A single chooser is built lazily and then refilled through showNewScale on every later
        // open.
        if(colorScaleChooser==null) {
          colorScaleChooser= new ColorScaleChooser(guiControl,colorScale);
          colorScaleChooser.setLocationRelativeTo(guiControl);
        } else {
          colorScaleChooser.showNewScale(colorScale);
        }
        colorScaleChooser.setVisible(true);
      }
    });
  }
}
