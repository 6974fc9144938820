package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.database.gui.GradientList;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.gui.ColorEditorPanel;
import edu.sydario.myworld.util.gui.ColorSwatchIcon;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.gui.ListModelInternalComboBoxModel;
import edu.sydario.myworld.util.gui.MyColorChooser;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

/**
 * The color result type. The represented Java type is the <code>java.awt.Color</code> class.
 *
 */
public final class ColorResultType extends MapResultType {

  /**
   * Cell renderer for the appearance tree columns.
   */
  public static final class ColorCellRenderer extends MapResultType.MapCellRenderer {

    private ColorSwatchIcon _icon;

    /**
     * Creates a cell renderer for the color result type.
     */
    public ColorCellRenderer() {
      _icon = new ColorSwatchIcon(Color.black, Color.black, new Dimension(32, 12));
      setIcon(_icon);
    }

    /**
     * Updates the content of this cell renderer.
     *
     * @param value the current value
     * @param isSelected indicates if the cell is currently selected
     * @param hasFocus indicates if the cell currently has the focus
     */
    protected void updateContent(Object value, boolean isSelected, boolean hasFocus) {
      // The value must be a Color or null; any other type throws a ClassCastException.
      _icon.setColor((Color)value);
    }
  }

  /**
   * Cell editor for the appearance tree columns. Allows editing colors in a separate dialog
   * triggered by double-clicking on the target tree cell.
   */
  private static final class ColorCellEditor extends AbstractCellEditor
                                             implements TableCellEditor {

    private JLabel _editorComponent; // The component shown in the tree for editing
    private Color _color; // The color in the editor

    /**
     * Creates the cell editor.
     */
    public ColorCellEditor() {
      _editorComponent = new JLabel(I18n.getString("database.maps.color.editor.label.editing"));
      _editorComponent.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Returns the current value of the cell editor.
     *
     * @return the current color
     */
    public Object getCellEditorValue() {
      return _color;
    }

    /**
     * Returns <code>true</code> so that the tree can tell the editor to initiate editing.
     *
     * @param event a mouse event
     * @return <code>true</code> if the editor can start
     */
    public boolean isCellEditable(EventObject event) {
      // Double click to edit the color
      if (event instanceof MouseEvent)
        return ((MouseEvent)event).getClickCount() == 2;
      else
        return true;
    }

    /**
     * Returns the editor component for the color value of a leaf in the appearance tree.
     *
     * @param table the source table
     * @param value the value that is to be edited
     * @param isSelected indicates if the table cell is in a selected state
     * @param row the row that is currently being edited
     * @param column the column that is currently being edited
     * @return the component which edits values
     */
    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected,
                                                 int row, int column) {
      // Transparency can be edited only in the missing-value row of a DataMap model; every other
      // row gets an opaque-only chooser.
      final boolean editTransparency;
      if (table.getModel() instanceof DataMap)
        editTransparency = ((DataMap)table.getModel()).isMissingValueRow(row);
      else
        editTransparency = false;

      // Stored before the dialog opens because the deferred dialog reads it as the initial color.
      _color = (Color)value;
      // Edit the value in a color chooser dialog
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // This runs after the editor label has been returned and installed by the table. A null
          // result cancels the edit and keeps the old color.
          Color color = MyColorChooser.chooseColor(table,
            I18n.getString("database.maps.color.editor.dialog.title"), _color, editTransparency);
          if (color != null) {
            _color = color;
            stopCellEditing();
          }
          else
            cancelCellEditing();
        }
      });
      // It is necessary to reset the editor once more, otherwise the temp label remains visible
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _editorComponent.revalidate();
          table.repaint();
        }
      });
      return _editorComponent;
    }
  }

  /**
   * Editor panel used in the config dialog for the color result type.
   */
  private static final class ColorValueEditor extends NullDataMapEditorPanel {

    private ColorEditorPanel _editor;

    /**
     * Creates a null data editor for the given data map. The editor shows a
     * color swatch which can be edited using a color chooser.
     *
     * @param dataMap the data map whose null value can be edited with this component
     */
    public ColorValueEditor(final NullDataMap dataMap) {
      super(dataMap, BoxLayout.LINE_AXIS);

      _editor = new ColorEditorPanel((Color)dataMap.getValue(), I18n.getString("database.maps.color.editor.label.color"),
        I18n.getString("database.maps.color.editor.title"), ColorEditorPanel.EDIT_ALPHA_WITH_SLIDER, SwingConstants.LEFT);
      _editor.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          // Every change in the panel is written straight through to the data map.
          dataMap.setValue(_editor.getColor());
        }
      });

      CompoundBorder innerBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4),
                                                                      BorderFactory.createEtchedBorder());
      _editor.setBorder(BorderFactory.createCompoundBorder(innerBorder, BorderFactory.createEmptyBorder(4, 4, 4, 4)));
      add(Box.createHorizontalGlue());
      add(_editor);
      add(Box.createHorizontalGlue());
    }

    /**
     * Initializes the editor with the given null value.
     *
     * @param nullValue the null value to show in the editor
     */
    void setValue(Object nullValue) {
      _editor.setColor((Color)nullValue);
    }
  }

  /**
   * Editor component for the apperance of the color result type.
   */
  private static final class ColorValueFactoryEditorPanel extends MapValueFactoryEditorPanel
                                                          implements ActionListener {

    private ChangeSupport _changeSupport = new ChangeSupport(this);
    private JComboBox _gradientMenu;

    /**
     * Creates the appearance editor for the color result type.
     */
    public ColorValueFactoryEditorPanel() {
      setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
      JLabel menuLabel = new JLabel(I18n.getString("database.maps.color.factoryeditor.menu.label"));
      _gradientMenu = new MyJComboBox(new ListModelInternalComboBoxModel(GradientList.getInstance()));
      _gradientMenu.setRenderer(Gradient.getRenderer());
      _gradientMenu.addActionListener(this);
      add(menuLabel);
      add(Box.createRigidArea(new Dimension(8, 0)));
      add(_gradientMenu);
      add(Box.createHorizontalGlue());
    }

    /**
     * Returns the selected value factory.
     *
     * @return the gradient that has been selected
     */
    public MapValueFactory getSelectedFactory() {
      // The menu holds only Gradient entries from GradientList, so this cast holds for any
      // selected item.
      return (Gradient)_gradientMenu.getSelectedItem();
    }

    /**
     * Sets the selected factory.
     *
     * @param factory the gradient to select
     */
    public void setSelectedFactory(MapValueFactory factory) {
      _gradientMenu.setSelectedItem(factory);
    }

    /**
     * Updates the gradient selection.
     *
     * @param actionEvent the gradient selection event
     */
    public void actionPerformed(ActionEvent actionEvent) {
      _changeSupport.fireChange();
    }

    /**
     * Adds a change listener.
     *
     * @param listener a change listener
     */
    public void addChangeListener(ChangeListener listener) {
      _changeSupport.addListener(listener);
    }

    /**
     * Removes a change listener.
     *
     * @param listener a change listener
     */
    public void removeChangeListener(ChangeListener listener) {
      _changeSupport.removeListener(listener);
    }
  }

  /**
   * Filter for modifying the alpha (transparency) of a color value.
   */
  private static final class AlphaFilter implements MapValueFilter {

    final int alpha;

    /**
     * Creates the alpha filter.
     *
     * @param alpha the alpha value to apply
     */
    public AlphaFilter(int alpha) {
      this.alpha = alpha;
    }

    /**
     * Returns the given color with the filter's alpha applied.
     *
     * @param colorValue a color value
     * @return the color with the applied alpha, or <code>null</code> for a <code>null</code> color
     */
    public Object filter(Object colorValue) {
      Color color = (Color)colorValue;
      // Keeps the red, green and blue values and replaces only the alpha. A null color passes
      // through as null.
      return color == null ? null : new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }
  }

  /**
   * Panel for editing the alpha (transparency) information of the color result type.
   */
  private static final class AlphaFilterEditorPanel extends MapValueFilterEditorPanel {

    private ChangeSupport _changeSupport = new ChangeSupport(this);
    private IntegerValueEditorPanel _alphaEditor;

    /**
     * Creates the filter editor with a transparency editor ranging from 0 to 100 percent.
     */
    public AlphaFilterEditorPanel() {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      // The editor shows transparency in percent, where 0 means opaque and 100 means fully
      // transparent.
      _alphaEditor = new IntegerValueEditorPanel(0, 0, 100, true);
      _alphaEditor.getLeftLabel().setText(I18n.getString("database.maps.color.factoryeditor.alpha.label"));
      _alphaEditor.getRightLabel().setText("%");
      _alphaEditor.addChangeListener(_changeSupport);
      _alphaEditor.add(Box.createHorizontalGlue());
      add(_alphaEditor);
    }

    /**
     * Returns the transparency that has been selected.
     *
     * @return a filter with the selected transparency level
     */
    public MapValueFilter getSelectedFilter() {
      // Percent transparency is converted to alpha: 0% gives 255, 100% gives 0, and 40% gives
      // round(60 * 2.55) = 153.
      return new AlphaFilter((int)StrictMath.round((100 - _alphaEditor.getValue()) * 2.55));
    }

    /**
     * Sets the transparency.
     *
     * @param filter a filter with a certain transparency level
     */
    public void setSelectedFilter(MapValueFilter filter) {
      // This is the inverse of getSelectedFilter: alpha 153 gives round(102 / 2.55) = 40. Other
      // alphas snap to the nearest percent; for example, 200 shows as 22%, which saves back as
      // 199.
      _alphaEditor.setValue((int)StrictMath.round((255 - ((AlphaFilter)filter).alpha) / 2.55));
    }

    /**
     * Adds a change listener.
     *
     * @param listener a change listener
     */
    public void addChangeListener(ChangeListener listener) {
      _changeSupport.addListener(listener);
    }

    /**
     * Removes a change listener.
     *
     * @param listener a change listener
     */
    public void removeChangeListener(ChangeListener listener) {
      _changeSupport.removeListener(listener);
    }
  }

  /**
   * The default color.
   */
  public final static Color DEFAULT_DEFAULT_COLOR = Color.gray;

  private static final Color[] DEFAULT_COLORS = new Color[] { Color.red, Color.orange, Color.yellow,
                                                              Color.green, Color.blue, Color.magenta,
                                                              Color.black };
  /**
   * This index is static, so every instance draws from the same cycle of seven colors.
   */
  private static int _defaultColorIndex = 0;

  /**
   * Returns the next default color. Each time this method is called it returns another default
   * color, going through red, orange, yellow, green, blue, magenta and black colors, then starting
   * again from red; the colors cycle.
   *
   * @return the next default color
   */
  public static Color getNextDefaultColor() {
    Color color = DEFAULT_COLORS[_defaultColorIndex];
    // Wraps after black, which is index 6, back to red at index 0.
    _defaultColorIndex = (_defaultColorIndex + 1) % DEFAULT_COLORS.length;
    return color;
  }

  private int _defaultGradientIndex; // The index of the next default gradient in the gradient list

  /**
   * Creates a new color result type.
   *
   * @param name the result type name
   * @param description the result type descrption
   */
  public ColorResultType(String name, String description) {
    super(name, description);
    _defaultGradientIndex = 0;
  }

  /**
   * {@inheritDoc}
   */
  public Object getDefaultValue() {
    Object defaultValue = super.getDefaultValue();
    // The shared cycle is used only when the superclass has no default. Repeated calls then return
    // different colors.
    if (defaultValue == null)
      return getNextDefaultColor();
    else
      return defaultValue;
  }

  /**
   * {@inheritDoc}
   */
  public Icon getLegendIcon(Object resultValue) {
    // A 10 by 10 swatch with a null border color. CategoryPanel sets a black border on
    // ColorSwatchIcon instances.
    return new ColorSwatchIcon((Color)resultValue, null, new Dimension(10, 10));
  }

  /**
   * {@inheritDoc}
   */
  public TableCellRenderer getTableCellRenderer(DataMap map) {
    return new ColorCellRenderer();
  }

  /**
   * {@inheritDoc}
   */
  public TableCellEditor getTableCellEditor(DataMap map) {
    return new ColorCellEditor();
  }

  /**
   * {@inheritDoc}
   */
  public NullDataMapEditorPanel getNullDataEditor(NullDataMap nullDataMap) {
    return new ColorValueEditor(nullDataMap);
  }

  /**
   * {@inheritDoc}
   */
  public Element marshalValue(Object value, Element element) {
    JDOMUtils.setContents(element, (Color)value);
    return element;
  }

  /**
   * {@inheritDoc}
   */
  public Object unmarshalValue(Element element) {
    // Yields null when the element holds no readable color.
    return JDOMUtils.getContentAsColor(element, null);
  }

  /**
   * {@inheritDoc}
   */
  public MapValueFilter getDefaultValueFilter() {
    // Fully opaque by default
    return new AlphaFilter(255);
  }

  /**
   * {@inheritDoc}
   */
  public Element marshalValueFilter(MapValueFilter valueFilter, Element element) {
    // The child name must match the one read in unmarshalValueFilter and ALPHA_PROPERTY.
    element.addContent(JDOMUtils.createElement("alpha", ((AlphaFilter)valueFilter).alpha));
    return element;
  }

  /**
   * {@inheritDoc}
   */
  public MapValueFilter unmarshalValueFilter(Element element) {
    Integer alpha = JDOMUtils.getChildContentAsInteger(element, "alpha", null);
    // An element without an alpha child falls back to the fully opaque default filter.
    if (alpha != null)
      return new AlphaFilter(alpha.intValue());
    else
      return getDefaultValueFilter();
  }

  /**
   * {@inheritDoc}
   */
  public MapValueFilterEditorPanel getValueFilterEditor() {
    return new AlphaFilterEditorPanel();
  }

  /**
   * {@inheritDoc}
   */
  public MapValueFactory getDefaultValueFactory() {
    // Return the next non-random gradient in series; if the random gradient is chosen, keep
    // searching for the next one, to avoid the appearance of a gradient which keeps changing!
    Gradient gradient;
    // The index advances on every attempt and wraps by the list size. The list must hold at least
    // one non-random gradient for the loop to end, and an empty list makes the modulo throw
    // ArithmeticException.
    do
      gradient = (Gradient)GradientList.getInstance().getElementAt(_defaultGradientIndex++ % GradientList.getInstance().getSize());
    while (gradient.isRandom());
    return gradient;
  }

  /**
   * {@inheritDoc}
   */
  public Element marshalValueFactory(MapValueFactory valueFactory, Element element) {
    return ((Gradient)valueFactory).marshal(element);
  }

  /**
   * {@inheritDoc}
   */
  public MapValueFactory unmarshalValueFactory(Element element) {
    // The gradient is resolved against the shared GradientList.
    return GradientList.getInstance().getGradient(element);
  }

  /**
   * {@inheritDoc}
   */
  public MapValueFactoryEditorPanel getValueFactoryEditor() {
    return new ColorValueFactoryEditorPanel();
  }

  /**
   * The string used to identify the alpha property of the filter.
   */
  public static final String ALPHA_PROPERTY = "alpha";
}
