package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.maps.MapValueFactory;
import edu.sydario.myworld.util.ColorUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.gui.EmptyIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jdom.Element;

/**
 * Class representing a color gradient.  A gradient consists of colors defined
 * at specified positions on the interval [0,1].  These colors are then
 * interpolated over the interval [0,1], separately for the red, green, and
 * blue components.
 */
public final class Gradient implements Cloneable, MapValueFactory {

  public static final String NAME_PROPERTY = "gradientName";
  public static final String COLOR_LIST_PROPERTY = "gradientColors";
  public static final String COLOR_PROPERTY = "color";
  public static final String POSITION_LIST_PROPERTY = "gradientColorPositions";
  public static final String POSITION_PROPERTY = "position";
  public static final String POS_INF_COLOR_PROPERTY =
      "gradientPositiveInfinityColor";
  public static final String NEG_INF_COLOR_PROPERTY =
      "gradientNegativeInfinityColor";
  public static final String MISSING_VAL_COLOR_PROPERTY =
      "gradientMissingValueColor";
  public static final String IS_DEFAULT_PROPERTY = "isDefault";

  /**
   * Get a ListCellRenderer suitable for rendering lists containing Gradient
   * objects.
   */
  public static ListCellRenderer getRenderer() {
    return new GradientCellRenderer();
  }

  /**
   * Renders by reusing this one label for every cell, so each call must reset the text, icon,
   * colors, font and border it sets.
   */
  private static final class GradientCellRenderer
  extends JLabel
  implements ListCellRenderer {

    private Border noFocusBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private Border focusBorder =
        BorderFactory.createCompoundBorder(
            UIManager.getBorder("List.focusCellHighlightBorder"),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));

    protected GradientCellRenderer() {
      // The blank text and the empty 128x16 icon give the label the same size as a filled cell,
      // before any gradient has been rendered.
      super(" ", new EmptyIcon(new Dimension(128, 16)), SwingConstants.LEFT);
      setIconTextGap(10); //have some SPACE !
      setOpaque(true);
      setBorder(noFocusBorder);
    }

    public Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {
      // A null value gives a blank cell. Any value that is not a Gradient throws
      // ClassCastException here.
      Gradient g = (Gradient) value;

      if (g != null) {
        setText(g.getName());
        // The icon samples the gradient only when it paints, so the cell shows the gradient's
        // current colors.
        setIcon(new GradientIcon(g));
      }
      else {
        setText("");
        setIcon(null);
      }

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      setFont(list.getFont());
      setBorder((cellHasFocus) ? focusBorder : noFocusBorder);

      return this;
    }

    // don't do any of the "standard" Swing repainting when used as a
    //renderer
    public void validate() {
    }

    public void revalidate() {
    }

    public void repaint(long tm, int x, int y, int width, int height) {
    }

    public void repaint(Rectangle r) {
    }

  } // End GradientCellRenderer

  private String _name;
  /**
   * _colors and _colorPositions are parallel arrays of equal length. getColor also needs the
   * positions in ascending order within [0,1].
   */
  private Color[] _colors;
  private float[] _colorPositions;
  private Color _missingValueColor;
  private Color _positiveInfinityColor;
  private Color _negativeInfinityColor;
  private boolean _isDefault;

  /**
   * Default constructor - creates a black-to-white gradient.
   */
  public Gradient() {
    _name = I18n.getString("gradient.default.name");
    _colors = new Color[] { Color.black, Color.white };
    _colorPositions = new float[] { 0f, 1f };
    _missingValueColor = Color.red;
    _positiveInfinityColor = Color.white;
    _negativeInfinityColor = Color.black;
    _isDefault = false;
  }

  /**
   * Basic constructor.  The <code>colors</code> parameter and
   * <code>colorPositions</code> parameter must be the same length.
   *
   * @param colors the colors of the gradient
   * @param colorPositions the position of each color of the gradient
   */
  public Gradient(String name, Color[] colors, float[] colorPositions,
      Color negativeInfinityColor, Color positiveInfinityColor,
      Color missingValueColor) {
    _name = name;
    // Both arrays are copied, so later changes to the caller's arrays do not alter this gradient.
    _colors = new Color[colors.length];
    System.arraycopy(colors, 0, _colors, 0, colors.length);
    _colorPositions = new float[colorPositions.length];
    System.arraycopy(colorPositions, 0, _colorPositions, 0,
        colorPositions.length);
    _positiveInfinityColor = positiveInfinityColor;
    _negativeInfinityColor = negativeInfinityColor;
    _missingValueColor = missingValueColor;
    _isDefault = false;
  }

  /**
   * Get the interpolated color for position
   *
   * @param position a position on the gradient
   * @return the color of the gradient at position
   */
  public Color getColor(double position) {
    // This check comes first because the random gradient has empty color arrays, and the code
    // below would index them.
    if (isRandom()) {
      return ColorUtils.randomColor();
    }
    // Out-of-range input maps to the end colors. NaN fails both tests, finds no segment below and
    // gets the last color.
    if (position > 1.) { // impose upper bound
      position = 1.;
    }
    if (position < 0.) {
      position = 0.;
    }
    if (_colors.length == 1) {
      return _colors[0];
    }

    // Finds the first stop strictly above position. For stops {0, 0.5, 1} and position 0.75, i=2
    // matches, low=1, and the blend fraction is (0.75-0.5)/(1-0.5) = 0.5.
    int low = -1;
    for (int i = 1; i < _colorPositions.length; i++) {
      if (position < _colorPositions[i]) {
        low = i - 1;
        break;
      }
    }

    // Because the test above is strict, position 1.0 always ends here when the last stop is 1.
    if (low < 0) {
      // X is >= upper limit, use upper color
      return _colors[_colors.length - 1];
    }
    else {
      // interpolate between the lower and upper colors.
      return ColorUtils.interpolateColorsRGB(_colors[low], _colors[low + 1],
          (position - _colorPositions[low]) /
          (_colorPositions[low + 1]- _colorPositions[low]));
    }
  }

  /**
   * Return the name of the gradient.
   */
  public String getName() {
    return _name;
  }

  // Only the GradientList should modify a gradient's name
  void setName(String name) {
    // isRandom() compares names, so renaming a gradient to or from the random name changes what
    // getColor returns.
    _name = name;
  }

  /**
   * Return the color to be used for missing values.
   */
  public Color getMissingValueColor() {
    return _missingValueColor;
  }

  void setMissingValueColor(Color c) {
    _missingValueColor = c;
  }

  /**
   * Return the color to be used for Positive Infinity.
   */
  public Color getPositiveInfinityColor() {
    return _positiveInfinityColor;
  }

  void setPositiveInfinityColor(Color c) {
    _positiveInfinityColor = c;
  }

  /**
   * Return the color to be used for Negative Infinity.
   */
  public Color getNegativeInfinityColor() {
    return _negativeInfinityColor;
  }

  void setNegativeInfinityColor(Color c) {
    _negativeInfinityColor = c;
  }

  /**
   * Returns a copy, so editors can change the array without touching this gradient.
   */
  Color[] getColors() {
    Color[] colorsCopy = new Color[_colors.length];
    System.arraycopy(_colors, 0, colorsCopy, 0, _colors.length);
    return colorsCopy;
  }

  float[] getColorPositions() {
    float[] posCopy = new float[_colorPositions.length];
    System.arraycopy(_colorPositions, 0, posCopy, 0, _colorPositions.length);
    return posCopy;
  }

  /**
   * The arrays are stored without copying. The caller must pass arrays of equal length and must
   * not change them afterwards.
   */
  void setColorsAndPositions(Color[] colors, float[] positions) {
    _colors = colors;
    _colorPositions = positions;
  }

  boolean isDefault() {
    return _isDefault;
  }

  /**
   * GradientList.write sets this flag before each save.
   */
  void setIsDefault(boolean def) {
    _isDefault = def;
  }

  /**
   * Tests if this gradient is used to specify a set of randomly-selected
   * colors.
   * @return <code>true</code> if this gradient specifies random colors
   */
  public boolean isRandom() {
    // The name is compared with the string for the current locale. A gradient stored under another
    // locale's random name is not treated as random.
    return _name.equals(I18n.getString("gradient.random.name"));
  }

  /**
   * Test to see if the <code>Object</code> passed in is equal to this
   * gradient.
   *
   * @param obj the <code>Object</code> we are testing against
   */
  public boolean equals(Object obj) {
    if ((obj == null) || !(obj instanceof Gradient)) {
      return false;
    }
    // _isDefault is not compared, so gradients that differ only in that flag are equal.
    return ((Gradient)obj)._name.equals(_name) &&
        Arrays.equals(((Gradient)obj)._colors, _colors) &&
        Arrays.equals(((Gradient)obj)._colorPositions, _colorPositions) &&
        ((Gradient)obj)._missingValueColor.equals(_missingValueColor) &&
        ((Gradient)obj)._positiveInfinityColor.equals(_positiveInfinityColor) &&
        ((Gradient)obj)._negativeInfinityColor.equals(_negativeInfinityColor);
  }

  /**
   * The color and position arrays are copied so that setColorsAndPositions on one object cannot
   * affect the other. Color objects are immutable and are shared.
   */
  public Object clone() {
    try {
      Gradient copy = (Gradient)super.clone();
      copy._colors = new Color[_colors.length];
      System.arraycopy(_colors, 0, copy._colors, 0, _colors.length);

      copy._colorPositions = new float[_colorPositions.length];
      System.arraycopy(_colorPositions, 0, copy._colorPositions, 0,
          _colorPositions.length);

      return copy;
    } catch (CloneNotSupportedException cne) {
      // Unreachable, because this class implements Cloneable.
      InternalError e = new InternalError("this should never happen");
      e.initCause(cne);
      throw e;
   }
  }

  /**
   * Marshalling (writing data structure as XML) method - takes an empty XML
   * element and fills it with data.  On disk, a Gradient looks like this:
   *
   * &lt;Colorscheme&gt;
   *
   *   &lt;gradientName&gt;Name of gradient&lt;/gradientName&gt;
   *
   *   &lt;gradientColors&gt;&lt;!-- colors of the gradient --&gt;
   *     &lt;color&gt;color&lt;/color&gt;
   *     &lt;color&gt;color&lt;/color&gt;
   *   &lt;/gradientColors&gt;
   *
   *   &lt;gradientColorPositions&gt;&lt;!-- position of each color in the
   *                                        gradient --&gt;
   *     &lt;position&gt;position&lt;/position&gt;
   *     &lt;position&gt;position&lt;/position&gt;
   *   &lt;/gradientColorPositions&gt;
   *
   *   &lt;gradientMissingValueColor&gt;color&lt;/gradientMissingValueColor&gt;
   *   &lt;gradientPositiveInfinityColor&gt;
   *     color
   *   &lt;/gradientPositiveInfinityColor&gt;
   *   &lt;gradientNegativeInfinityColor&gt;
   *     color
   *   &lt;/gradientNegativeInfinityColor&gt;
   *   &lt;isDefault&gt;true for the default gradient, else false&lt;/isDefault&gt;
   * &lt;/Colorscheme&gt;
   *
   * @param root the blank root XML element
   * @return the filled XML element
   */
  public Element marshal(Element root) {
    root.addContent(JDOMUtils.createElement(NAME_PROPERTY, _name));

    // Colors and positions are written as two separate lists, and unmarshal pairs them by index.
    Element colors = new Element(COLOR_LIST_PROPERTY);
    for (int i = 0; i < _colors.length; i++) {
      colors.addContent(JDOMUtils.createElement(COLOR_PROPERTY, _colors[i]));
    }
    root.addContent(colors);

    Element positions = new Element(POSITION_LIST_PROPERTY);
    for (int i = 0; i < _colorPositions.length; i++) {
      positions.addContent(JDOMUtils.createElement(POSITION_PROPERTY,
          _colorPositions[i]));
    }
    root.addContent(positions);

    root.addContent(JDOMUtils.createElement(MISSING_VAL_COLOR_PROPERTY,
        _missingValueColor));
    root.addContent(JDOMUtils.createElement(POS_INF_COLOR_PROPERTY,
        _positiveInfinityColor));
    root.addContent(JDOMUtils.createElement(
        NEG_INF_COLOR_PROPERTY, _negativeInfinityColor));
    // Saves the flag's current value. GradientList.write sets it from the list order just before
    // this call.
    root.addContent(JDOMUtils.createElement(IS_DEFAULT_PROPERTY, _isDefault));

    return root;
  }

  /**
   * Unmarshalling (reading XML as data structure) method - takes a filled
   * XML element and fills a Gradient.  You should be able to do the
   * following:
   *
   * <pre>
   * Gradient g1 = new Gradient();
   * Gradient g2 = new Gradient();
   *
   * g1.unmarshal(g2.marshal(new Element("test")));
   * </pre>
   *
   * to get the two gradients to have the same data.
   *
   * @param root an XML element as written by <code>marshal</code>
   */
  public void unmarshal(Element root) {
    // A missing name becomes an empty string, never null, so isRandom and equals will not fail on
    // it.
    _name = JDOMUtils.getChildContentAsString(root, NAME_PROPERTY, "");
    List colors = JDOMUtils.getChildContentAsList(root, COLOR_LIST_PROPERTY);
    List positions = JDOMUtils.getChildContentAsList(root, POSITION_LIST_PROPERTY);
    // Lists of different lengths are cut to the shorter one to keep the arrays parallel. For
    // example, 3 colors and 2 positions give 2 stops.
    int n = Math.min(colors.size(), positions.size());

    _colors = new Color[n];
    _colorPositions = new float[n];
    for (int i = 0; i < n; i++) {
      // An unreadable color becomes null and an unreadable position becomes NaN.
      _colors[i] = JDOMUtils.getContentAsColor((Element)colors.get(i), null);
      _colorPositions[i] = JDOMUtils.getContentAsfloat((Element)positions.get(i),
          Float.NaN);
    }

    // A missing special color defaults to black, which differs from the no-argument constructor's
    // red, white and black.
    _missingValueColor = JDOMUtils.getChildContentAsColor(root,
        MISSING_VAL_COLOR_PROPERTY, Color.black);
    _positiveInfinityColor = JDOMUtils.getChildContentAsColor(root,
        POS_INF_COLOR_PROPERTY, Color.black);
    _negativeInfinityColor = JDOMUtils.getChildContentAsColor(root,
        NEG_INF_COLOR_PROPERTY, Color.black);
    _isDefault = JDOMUtils.getChildContentAsboolean(root, IS_DEFAULT_PROPERTY,
        false);
  }

  /**
   * Generates an array of the specified number of samples from this gradient.
   *
   * @param n the sample count
   * @return an array of <code>Color</code> objects defining the samples of
   * this gradient
   */
  public Object[] generate(int n) {
    Color[] out = new Color[n];
    // For n=5 the step is 0.25, giving samples 0, 0.25, 0.5, 0.75 and 1.0. The running sum can
    // overshoot 1 slightly, and getColor clamps it. For n=1 the step is infinite, but only the
    // sample at 0 is taken. For n=0 the result is empty.
    double dx = 0d, step = 1d / (n - 1);
    for (int i = 0; i < n; i++) {
      out[i] = getColor(dx);
      dx += step;
    }

    return out;
  }

  /**
   * Gets the value to use for a missing value.
   *
   * @return the value to use for a missing value
   */
  public Object getMissingValueValue() {
    // The value-factory methods return the Color itself as the map value.
    return getMissingValueColor();
  }

  /**
   * Gets the value to use for +Infinity.
   *
   * @return the value to use for +Infinity
   */
  public Object getPositiveInfinityValue() {
    return getPositiveInfinityColor();
  }

  /**
   * Gets the value to use for -Infinity.
   *
   * @return the value to use for -Infinity
   */
  public Object getNegativeInfinityValue() {
    return getNegativeInfinityColor();
  }

} // end of class def
