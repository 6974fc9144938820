/*
 * Defines how point shapes are chosen, shown, edited and stored for an appearance map. Values of
 * this result type are ShapeGenerator objects, which produce icons at SHAPE_ICON_SIZE for legends,
 * table cells and the missing-value editor. Values are stored through the generator's own marshal
 * method and read through ShapeGenerator.getShapeGenerator. Value factories are stored as their
 * position in the SHAPE_FACTORIES list. Filtering is a pass-through that stores nothing. The
 * nested editors offer combo boxes that pass a chosen shape to a data map, or a chosen factory
 * change to listeners.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.gui.ArrowFactory;
import edu.sydario.myworld.database.gui.PieChartFactory;
import edu.sydario.myworld.database.gui.ShapeGenerator;
import edu.sydario.myworld.database.gui.SquareShapeGenerator;
import edu.sydario.myworld.database.gui.SymbolFactory;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

/**
 * A ShapeResultType generates the point shapes of an {@link AppearanceMap}.
 */
public class ShapeResultType extends MapResultType {

  /**
   * Icon size for every icon built in this class: 70 percent as computed by SizeResultType's
   * default size factory.
   */
  public static final Number SHAPE_ICON_SIZE = SizeResultType.DEFAULT_SIZE_FACTORY.getPercentValue(70);

  public static final ShapeGenerator DEFAULT_DEFAULT_SHAPE = SquareShapeGenerator.INSTANCE;

  /**
   * List order is part of the stored format. marshalValueFactory writes a factory's index here and
   * unmarshalValueFactory reads it back, so reordering or inserting entries changes what stored
   * ordinals mean.
   */
  private static final List SHAPE_FACTORIES = new MyArrayList(2);
  static {
    SHAPE_FACTORIES.add(SymbolFactory.getInstance());
    SHAPE_FACTORIES.add(PieChartFactory.getInstance());
    SHAPE_FACTORIES.add(ArrowFactory.getInstance());
  }

  /*
   * ======= CONSTRUCTORS =================================================
   */
  /**
   * Creates a new shape result type with the tag name and the <i>common</i>
   * name.
   */
  public ShapeResultType(String tag, String name) {
    super(tag, name);
  }

  /**
   * Gets the legend icon for shapes.
   * @param userValue the {@link ShapeGenerator} of the DataMap
   */
  public Icon getLegendIcon(Object userValue) {
    // userValue must be a ShapeGenerator; any other type fails with a ClassCastException.
    return ((ShapeGenerator)userValue).generate(SHAPE_ICON_SIZE);
  }

  /**
   * Gets a table cell renderer that shows each shape as an icon.
   * @param valueFactory the data map
   */
  public TableCellRenderer getTableCellRenderer(DataMap valueFactory) {
    // Each call returns a new renderer, so every renderer keeps its own icon cache.
    return new ShapeCellRenderer();
  }

  public TableCellEditor getTableCellEditor(DataMap valueFactory) {
    // The editor offers every non-blank shape generator, drawn with the same icon renderer as the
    // table cells.
    JComboBox shapeMenu = new MyJComboBox(ShapeGenerator.getAllNonBlankShapeGenerators());
    shapeMenu.setRenderer(new ShapeCellRenderer());
    return new DefaultCellEditor(shapeMenu);
  }

  /**
   * A cell renderer that keeps the generated icon of each shape so it is
   * created only once.
   */
  public static final class ShapeCellRenderer extends MapCellRenderer {

    /**
     * Keyed by the ShapeGenerator value; entries are never removed, so the cache grows with the
     * number of distinct shapes drawn.
     */
    private HashMap _shapeIconTable = new HashMap();

    protected void updateContent(Object value, boolean isSelected, boolean hasFocus) {
      Icon icon = (Icon)_shapeIconTable.get(value);

      // A miss generates the icon once and stores it; later cells with the same shape reuse it.
      if (icon == null) {
        icon = ((ShapeGenerator)value).generate(SHAPE_ICON_SIZE);
        _shapeIconTable.put(value, icon);
      }
      setIcon(icon);
    }
  }

  /**
   * Gets the default null data value panel that shows what happens with
   * unspecified values.
   * @param nullValue the null value implementation
   */
  public NullDataMapEditorPanel getNullDataEditor(NullDataMap nullValue) {
    return new ShapeValueEditor(nullValue);
  }

  /**
   * This is countered by {@link ShapeGenerator#getShapeGenerator}.
   */
  public Element marshalValue(Object userValue, Element element) {
    // Writes the shape through the generator itself; unmarshalValue must be able to read back what
    // it writes.
    return ((ShapeGenerator)userValue).marshal(element);
  }

  /**
   * Reads the shape through {@link ShapeGenerator#getShapeGenerator}.
   */
  public Object unmarshalValue(Element element) {
    // Returns whatever generator getShapeGenerator rebuilds from the element.
    return ShapeGenerator.getShapeGenerator(element);
  }

  /**
   * Presents one shape icon in box.
   */
  private static final class ShapeValueEditor extends NullDataMapEditorPanel {
    private JLabel _shapeLabel;

    public ShapeValueEditor(final NullDataMap dataMap) {
      super(dataMap, BoxLayout.LINE_AXIS);

      JLabel message = new JLabel(
          I18n.getString("database.maps.shape.editor.label"));

      final JComboBox shapeMenu = new MyJComboBox(
          ShapeGenerator.getAllNonBlankShapeGenerators());
      message.setLabelFor(shapeMenu);
      shapeMenu.setRenderer(new ShapeCellRenderer());
      // Each action on the menu writes the selected generator into the null data map.
      shapeMenu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          dataMap.setValue(shapeMenu.getSelectedItem());
        }
      });

      // Widens the combo box by its own height beyond its minimum width, and uses that as both
      // preferred and maximum size. For example, a 60x20 minimum becomes 80x20.
      Dimension maxSize = shapeMenu.getMinimumSize();
      maxSize.width += maxSize.height;
      shapeMenu.setPreferredSize(maxSize);
      shapeMenu.setMaximumSize(maxSize);
      shapeMenu.setSelectedItem(dataMap.getValue());

      Box shapeBox = new Box(BoxLayout.LINE_AXIS);
      shapeBox.setBackground(Color.white);
      shapeBox.setBorder(BorderFactory.createLineBorder(Color.black));
      // The preview box is a square as tall as the combo box.
      int boxSize = shapeMenu.getPreferredSize().height;
      Dimension shapeBoxSize = new Dimension(boxSize, boxSize);
      shapeBox.setMinimumSize(shapeBoxSize);
      shapeBox.setMaximumSize(shapeBoxSize);
      shapeBox.setPreferredSize(shapeBoxSize);
      // The initial preview comes from the data map's current value, which must be a
      // ShapeGenerator.
      _shapeLabel = new JLabel(((ShapeGenerator)dataMap.getValue()).
          generate(SHAPE_ICON_SIZE));
      _shapeLabel.setAlignmentY(0.5f);
      shapeBox.add(Box.createHorizontalGlue());
      shapeBox.add(_shapeLabel);
      shapeBox.add(Box.createHorizontalGlue());
      shapeBox.setAlignmentY(0.5f);

      add(message);
      add(Box.createRigidArea(new Dimension(8, 0)));
      add(shapeMenu);
      add(Box.createRigidArea(new Dimension(12, 0)));
      add(shapeBox);
      add(Box.createHorizontalGlue());
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.
            createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4),
            BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(
            6, 6, 6, 6)));
    }

    /**
     * Refreshes only the preview icon for the given generator; the menu selection is left as it
     * is.
     */
    void setValue(Object userValue) {
      _shapeLabel.setIcon(((ShapeGenerator)userValue).generate(SHAPE_ICON_SIZE));
    }
  }

/* ====== FILTER =========================================== */
  /**
   * Gets the default value filter.  By default, shape maps don't perform
   * filtering.
   */
  public MapValueFilter getDefaultValueFilter() {
    // PASSTHRU here matches unmarshalValueFilter, so a stored and reloaded filter stays a
    // pass-through.
    return MapValueFilter.PASSTHRU;
  }

  public Element marshalValueFilter(MapValueFilter valueFilter, Element addTo) {
    // Adds nothing and returns the element unchanged.
    return addTo;
  }

  public MapValueFilter unmarshalValueFilter(Element container) {
    return MapValueFilter.PASSTHRU;
  }

  public MapValueFilterEditorPanel getValueFilterEditor() {
    // Returns null, so no filter editor panel is offered for shapes.
    return null;
  }

/* ====== FACTORIES =========================================== */
  /**
   * Gets the default shape value factory, the symbol factory.
   */
  public MapValueFactory getDefaultValueFactory() {
    // The symbol factory is also entry 0 of SHAPE_FACTORIES, the ordinal unmarshalValueFactory
    // falls back to.
    return SymbolFactory.getInstance();
  }

  public static final String ORDINAL_PROPERTY = "shapeFactoryOrdinal";

  public Element marshalValueFactory(MapValueFactory valueFactory, Element addTo) {
    // Stores the factory as its index in SHAPE_FACTORIES inside a child element.
    addTo.addContent(JDOMUtils.createElement(ORDINAL_PROPERTY,
          SHAPE_FACTORIES.indexOf(valueFactory)));
    // The name attribute is written, but unmarshalValueFactory reads only the ordinal.
    JDOMUtils.setAttribute(addTo, "name", valueFactory.toString());
    return addTo;
  }

  public MapValueFactory unmarshalValueFactory(Element factoryElement) {
    // A missing ordinal element gives 0, which selects the symbol factory.
    int ordinal = JDOMUtils.getChildContentAsint(factoryElement,
        ORDINAL_PROPERTY, 0);
    return (MapValueFactory)SHAPE_FACTORIES.get(ordinal);
  }

  public MapValueFactoryEditorPanel getValueFactoryEditor() {
    return new ShapeFactoryEditorPanel();
  }


  /**
   * Allows one of the shape factories to be selected.
   */
  private static final class ShapeFactoryEditorPanel extends
      MapValueFactoryEditorPanel implements ActionListener {

    private JComboBox _factoryMenu;
    /**
     * Notifies registered listeners whenever the menu fires an action.
     */
    private ChangeSupport _changeSupport = new ChangeSupport(this);

    public ShapeFactoryEditorPanel() {
      setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
      JLabel prompt = new JLabel(I18n.getString("database.maps.shape." +
            "factoryeditor.menu.label"));
      _factoryMenu = new MyJComboBox(SHAPE_FACTORIES.toArray());
      // Any action on the factory menu reaches actionPerformed, which fires a change event;
      // listeners then read getSelectedFactory.
      _factoryMenu.addActionListener(this);
      add(prompt);
      add(Box.createRigidArea(new Dimension(8, 0)));
      add(_factoryMenu);
      add(Box.createHorizontalGlue());
    }

    public MapValueFactory getSelectedFactory() {
      return (MapValueFactory)_factoryMenu.getSelectedItem();
    }

    public void setSelectedFactory(MapValueFactory valueFactory) {
      _factoryMenu.setSelectedItem(valueFactory);
    }

    public void addChangeListener(ChangeListener cl) {
      _changeSupport.addListener(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
      _changeSupport.removeListener(cl);
    }

    public void actionPerformed(ActionEvent ae) {
      _changeSupport.fireChange();
    }
  }
}
