package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.DatabaseValueFormat;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A JComponent that is used to display {@link JLabel}s for displaying values from
 * DatabaseTables. The labels provide both text and arrow pictorial representations
 * of the value. The arrow points to a horizontal offset that corresponds to the value.
 *
 * The JLabels display an arrow icon and the value of the item they are associated
 * with. The position of the arrow indicates the relative value of the data item
 * within the range of valid values; its text indicates the actual value.
 * 
 */
public class ArrowPanel extends JPanel implements SwingConstants {
  /**
   * This UI pins the text to the top of the label and the icon to the bottom.
   */
  private static class ArrowLabelUI extends BasicLabelUI {
    protected String layoutCL(
        JLabel label,
        FontMetrics fontMetrics,
        String text,
        Icon icon,
        Rectangle viewR,
        Rectangle iconR,
        Rectangle textR) {
      String laidOutText = super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
      // Views of Short.MAX_VALUE or larger, such as the unbounded view used when measuring
      // preferred size, are left as laid out. Only real bounds are repositioned.
      if (viewR.width < Short.MAX_VALUE && viewR.height < Short.MAX_VALUE) {
        textR.y = 0;
        iconR.y = viewR.height - iconR.height;
      }
      return laidOutText;
    }
    
    public Dimension getPreferredSize(JComponent c) {
      Dimension d = super.getPreferredSize(c);
      d.height += 1;
      return d;
    }
  }
  
  // The class for the gui components that represent entries in this panel.
  public class ArrowLabel extends JLabel {
    private Number _value;
    
    protected ArrowLabel(Number n) {
      // Every label shares the single static ARROW_ICON.
      super(ARROW_ICON);
      setValue(n);
      ComponentUtils.reduceFontsize(this);
      setUI(new ArrowLabelUI());
      setIconTextGap(2);
    }
    
    public Number getValue() { return _value; }
    
    public void setValue(Number n) {
      _value = n;
      // Null, NaN and the configured _nan sentinel all show no text. This test must stay in step
      // with the one in layoutContainer.
      if (n == null || Double.isNaN(n.doubleValue()) || n.doubleValue() == _nan)
        setText("");
      else  
        setText(_format.format(_value));
    }
    
    // Lays out the label before returning the shared rectangle
    public Rectangle getTextRect() { doLabelLayout(); return ARROW_TEXT_R; }
    /**
     * Both getters return the shared static rectangles, which the next layout of any label
     * overwrites. Read them before laying out another label.
     */
    public Rectangle getIconRect() { doLabelLayout(); return ARROW_ICON_R; }
    
    private void doLabelLayout() {
      // The label must be displayable, because getGraphics returns null otherwise.
      Graphics g = getGraphics();
      FontMetrics fontMetrics = g.getFontMetrics(); // bad form, but necessary
      g.dispose();
      
      arrowViewInsets = getInsets(arrowViewInsets);
      ARROW_VIEW_R.x = arrowViewInsets.left;
      ARROW_VIEW_R.y = arrowViewInsets.top;
      ARROW_VIEW_R.width = getWidth() - (arrowViewInsets.left+arrowViewInsets.right);
      ARROW_VIEW_R.height = getHeight() - (arrowViewInsets.top+arrowViewInsets.bottom);
      
      // The rectangles are shared, so they are zeroed before layoutCompoundLabel fills them.
      ARROW_ICON_R.x = ARROW_ICON_R.y = ARROW_ICON_R.width = ARROW_ICON_R.height = 0;
      ARROW_TEXT_R.x = ARROW_TEXT_R.y = ARROW_TEXT_R.width = ARROW_TEXT_R.height = 0;
      
      SwingUtilities.layoutCompoundLabel(
          this,
          fontMetrics,
          getText(),
          getIcon(),
          getVerticalAlignment(),
          getHorizontalAlignment(),
          getVerticalTextPosition(),
          getHorizontalTextPosition(),
          ARROW_VIEW_R,
          ARROW_ICON_R,
          ARROW_TEXT_R,
          getIconTextGap());
    }
  }
  
  // The LayoutManager for this JPanel
  private class ArrowLayout implements LayoutManager2 {
    public ArrowLayout() { /*EMPTY*/ }
    
    public void addLayoutComponent(String key, Component c) {
      // Only ArrowLabels are allowed, because layoutContainer casts every child to ArrowLabel.
      if ( ! (c instanceof ArrowLabel))
        throw new IllegalArgumentException
          ("only ArrowLabels can be laid out by ArrowLayoutManager");
    }
    
    public void layoutContainer(Container parent) {
      Component[] components = parent.getComponents();
      for (int i = 0; i < components.length; i++) {
        ArrowLabel label = (ArrowLabel) components[i];

        // The label is sized first because getTextRect lays it out from its current width and
        // height.
        label.setSize(label.getPreferredSize());
        int x = 0;
        if (label.getValue() == null || Double.isNaN(label.getValue().doubleValue()) || label.getValue().doubleValue() == _nan) { 
          // Missing values go at the centre of the NaN indicator at the right edge: width -
          // nanLabelWidth/2.
          x = (int) StrictMath.round(parent.getWidth() - (_nanLabelWidth) / 2.0); 
        }
        else if (label.getValue().doubleValue() > _max) {
          // Values above the range go at the centre of the max indicator, just left of the NaN
          // indicator.
          x = (int) StrictMath.round(parent.getWidth() - (_nanLabelWidth + _maxLabelWidth / 2.0)); 
        }
        else if (label.getValue().doubleValue() < _min) {
          // Values below the range go at the centre of the min indicator at the left edge.
          x = (int) StrictMath.round(_minLabelWidth / 2.0);
        }
        else {
          // interpolate linearly between the min and max indicators
          x = (int) StrictMath.round((parent.getWidth() - 
              (_minLabelWidth + _maxLabelWidth + _nanLabelWidth))
              *  ((label.getValue().doubleValue() - _min) / (_max - _min)))
              + _minLabelWidth;
        }
        Rectangle textRect = label.getTextRect();
        // If the text would not fit to the right of x with an 8-pixel margin, it flips to the left
        // of the arrow.
        if (textRect.width > parent.getWidth() - (x + 8)) {
          label.setHorizontalTextPosition(LEFT);
        }
        else {
          label.setHorizontalTextPosition(RIGHT);
        }
        Rectangle arrowRect = label.getIconRect();
        // The label is placed so the icon's horizontal centre sits on x. The top edge is always 0.
        label.setLocation(x - (arrowRect.x + (arrowRect.width/2)), 0);
      }
    }
    
    public Dimension minimumLayoutSize(Container c) {
      Insets insets = c.getInsets();
      // A shared static Dimension is returned and changed on each call. Only the height depends on
      // the insets. The width stays fixed at 256 here and Short.MAX_VALUE in the maximum.
      ARROW_LAYOUT_MIN_SIZE.height = MIN_ARROW_HEIGHT + insets.top + insets.bottom;
      return ARROW_LAYOUT_MIN_SIZE;
    }
    
    public Dimension preferredLayoutSize(Container c) {
      // The preferred size is always the minimum size.
      return minimumLayoutSize(c);
    }

    public Dimension maximumLayoutSize(Container c) {
      Insets insets = c.getInsets();
      ARROW_LAYOUT_MAX_SIZE.height = MIN_ARROW_HEIGHT + insets.top + insets.bottom;
      return ARROW_LAYOUT_MAX_SIZE;
    }
    
    public void removeLayoutComponent(Component c) { /*EMPTY*/ }

    public void addLayoutComponent(Component c, Object constraints) {
      if ( ! (c instanceof ArrowLabel))
        throw new IllegalArgumentException
          ("only ArrowLabels can be laid out by ArrowLayoutManager");
    }
    
    public float getLayoutAlignmentX(Container target) { return 0.5f; }
    
    public float getLayoutAlignmentY(Container target) { return 0.5f; }
    
    public void invalidateLayout(Container target) { /*EMPTY*/ }
  }
  
  private static final Icon ARROW_ICON = ImageFactory.getImageIcon("Arrow14x10.gif");

  // minimum height of the arrow and indicator
  private static final int MIN_ARROW_HEIGHT;
  // max and min sizes returned by the layout manager
  private static final Dimension ARROW_LAYOUT_MAX_SIZE;
  private static final Dimension ARROW_LAYOUT_MIN_SIZE;
  
  // Rectangles reused by ArrowLabel layout to cut down on gc.
  private static final Rectangle ARROW_ICON_R;  
  private static final Rectangle ARROW_TEXT_R;
  private static final Rectangle ARROW_VIEW_R;
  // reused insets for layout
  private static Insets arrowViewInsets;
  
  // measure a sample label to get MIN_ARROW_HEIGHT
  static {
    // A sample "0" label with the same UI sets the fixed panel height to one text line plus the
    // icon.
    JLabel minHeightLabel = new JLabel("0", ARROW_ICON, JLabel.CENTER);
    minHeightLabel.setUI(new ArrowLabelUI());
    MIN_ARROW_HEIGHT = minHeightLabel.getMinimumSize().height;

    ARROW_LAYOUT_MAX_SIZE = new Dimension(Short.MAX_VALUE, MIN_ARROW_HEIGHT);
    ARROW_LAYOUT_MIN_SIZE = new Dimension(256, MIN_ARROW_HEIGHT);
    

    ARROW_ICON_R = new Rectangle();  
    ARROW_TEXT_R = new Rectangle();
    ARROW_VIEW_R = new Rectangle();
    arrowViewInsets = new Insets(0, 0, 0, 0);
  }
    
  // The format of the Numbers we'll be dealing with
  private DatabaseValueFormat _format;
  
  // sizes of the indicators for min, max and NaN for layout
  private int _minLabelWidth;
  private int _maxLabelWidth;
  private int _nanLabelWidth;
  
  private List /*of ArrowLabels*/ _arrowLabels;
  
  // values between which the arrows interpolate
  private double _min;
  private double _max;
  private double _nan;
  
  public ArrowPanel(DatabaseValueFormat format, 
                    int minLabelWidth, int maxLabelWidth) {
    setLayout(new ArrowLayout());
    _format = format;
    _minLabelWidth = minLabelWidth;
    _maxLabelWidth = maxLabelWidth;
    _nanLabelWidth = 0;
    // With _nan set to NaN, the _nan comparison never matches, since NaN equals nothing. NaN
    // values are still caught by isNaN until setNaNValue sets a sentinel.
    _min = 0;
    _max = 1;
    _nan = Double.NaN;
    _arrowLabels = new MyArrayList();
  }
  
  /**
   * Values outside [min, max] are drawn at the min or max indicators rather than on the track.
   */
  public void setRange(double min, double max) {
    _min = min;
    _max = max;
  }
  
  /**
   * nanLabelWidth reserves space at the right edge for missing values.
   */
  public void setNaNValue(double nan, int nanLabelWidth) {
    _nan = nan;
    _nanLabelWidth = nanLabelWidth;
  }
  
  public ArrowLabel getArrowLabel(int idx) {
    // The list grows as needed with null-valued labels, filling every index up to idx. These
    // labels are not added to the panel here.
    while (_arrowLabels.size() <= idx)
      _arrowLabels.add(new ArrowLabel(null));
    return (ArrowLabel) _arrowLabels.get(idx);
  }
}
