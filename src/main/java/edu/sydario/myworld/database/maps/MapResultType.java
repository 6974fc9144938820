package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

/** The base interface for map result types.
 *
 *  <p>
 *  Map result type instances must be immutable, so that they may be
 *  shared among any number of occurrences of them.  The MapValueFactory
 *  and MapValueFilter instances supplied by a class must also be immutable.
 *  </p>
 *
 *  <p>
 *  Null map implementers are adviced to create instances of their classes
 *  (perhaps in a private static final field), and return the same
 *  instance from any selectors that return an object.
 *  </p>
 *
 *  @see edu.sydario.myworld.database.maps.MapValueFactory
 *  @see edu.sydario.myworld.database.maps.MapValueFilter
 */
public abstract class MapResultType
{
	/**
	 * One label is reused to stamp every list or table cell. Subclasses fill in text and icon
	 * through updateContent, and this class applies colours, font and border.
	 */
	protected static abstract class MapCellRenderer
			extends JLabel
			implements ListCellRenderer, TableCellRenderer, SwingConstants
	{
		protected Border noFocusBorder;
		protected Border focusedTableBorder;
		protected Border focusedListBorder;

		public MapCellRenderer() {
			noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
			// The focus borders are read once, when the renderer is built. A look-and-feel change
			// after that is not reflected here.
			focusedTableBorder =
				UIManager.getBorder("Table.focusCellHighlightBorder");
			focusedListBorder =
				UIManager.getBorder("List.focusCellHighlightBorder");

			setHorizontalAlignment(CENTER);
			setVerticalAlignment(CENTER);
			// JLabel is not opaque by default. Without this, the selection background set below
			// would never be painted.
			setOpaque(true);
			setBorder(noFocusBorder);
		}

		public Component getListCellRendererComponent(JList list,
		                                              Object value,
		                                              int index,
		                                              boolean isSelected,
		                                              boolean hasFocus)
		{
			// A null value clears text and icon, so the reused label does not show the previous
			// cell's content.
			if (value != null) {
				updateContent(value, isSelected, hasFocus);
			} else {
				setText("");
				setIcon(null);
			}

			// Colours and font are applied after updateContent, so they override any colour
			// updateContent set.
			if (isSelected) {
				setForeground(list.getSelectionForeground());
				setBackground(list.getSelectionBackground());
			} else {
				setForeground(list.getForeground());
				setBackground(list.getBackground());
			}

			setFont(list.getFont());
			setBorder((hasFocus) ? focusedListBorder : noFocusBorder);

			return (this);
		}

		public Component getTableCellRendererComponent(JTable table,
		                                               Object value,
		                                               boolean isSelected,
		                                               boolean hasFocus,
		                                               int row, int column)
		{
			if (value != null) {
				updateContent(value, isSelected, hasFocus);
			} else {
				setText("");
				setIcon(null);
			}

			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			setFont(table.getFont());
			setBorder((hasFocus) ? focusedTableBorder : noFocusBorder);

			return (this);
		}

		/**
		 * Called only for non-null values, before colours, font and border are applied.
		 */
		protected abstract void updateContent(Object value,
		                                      boolean isSelected,
		                                      boolean cellHasFocus);


		// intentionally empty overrides
		public void validate() { }
		/**
		 * As with Swing's default renderers, a stamped component needs no layout or repaint
		 * requests. These no-ops avoid that work on every cell.
		 */
		public void revalidate() { }
		public void repaint(long tm, int x, int y, int width, int height) { }
		public void repaint(Rectangle r) { }
	}

	/**
	 * The shared default filter, so result types that never call setFieldFilter accept every
	 * field.
	 */
	private static final ListFilter ACCEPT_ALL_FILTER =
		new ListFilter.AcceptAll();


	private final String _name;
	private final String _category;

	/**
	 * These are changed through public setters. The class comment requires instances to be
	 * immutable, so set them only while an instance is being set up, before it is shared.
	 */
	private boolean _isMainResultType;
	private boolean _valueIsCategoryName;
	private boolean _isReversible;
	private final List _preferredFieldTypes;
	private Object _defaultValue;
	private Object _noFieldObject;
	private ListFilter _fieldFilter;


	/** Creates a new MapResultType instance with the given name and category.
	 *
	 *  @param name the name of the map result type
	 *  @param category the map result type's category
	 */
	public MapResultType(String name, String category)
	{
		_name = name;
		_category = category;

		_isMainResultType = false;
		_valueIsCategoryName = false;
		// Reversible by default. Subclasses opt out with setReversible(false).
		_isReversible = true;

		_preferredFieldTypes = new MyArrayList();

		_defaultValue = null;
		// The default no-field object is non-null, so allowNoField() is true unless a subclass
		// sets it to null.
		_noFieldObject = I18n.getString("database.nullfield.name");

		_fieldFilter = ACCEPT_ALL_FILTER;
	}


	//////////////////////////////////////////////////////////////////////////

	// UI11N

	/** Returns an Icon instance to represent the given value on the legend.
	 *
	 *  @param value the value for which the Icon should be returned
	 *  @return an Icon instance to be used on the legend with the given value
	 */
	public abstract Icon getLegendIcon(Object value);

	/** Returns a TableCellRenderer instance that renders values of the
	 *  type specified by the provided DataMap.
	 *
	 *  @param dataMap the DataMap storing the values to render
	 *  @return a TableCellRenderer for rendering values of this DataMap's
	 *    type
	 */
	public abstract TableCellRenderer getTableCellRenderer(DataMap dataMap);

	/** Returns a TableCellEditor instance that edits a value of
	 *  the type specified by the provided DataMap.  If the DataMap
	 *  can never be edited, it is allowed to return null.
	 *
	 *  @param dataMap the DataMap storing the values to edit
	 *  @return a TableCellEditor for editing values of this DataMap's type,
	 *          or null if no TableCellEditor can be implemented for this map
	 */
	public abstract TableCellEditor getTableCellEditor(DataMap dataMap);

	/** Returns a panel for editing the single value of the given
	 *  NullDataMap.  This may be null if the type may not be edited
	 *  this way.
	 *
	 *  @param nullDataMap the NullDataMap this instance will edit
	 *  @return the panel to use to edit the NullDataMap's single value
	 */
	public abstract NullDataMapEditorPanel getNullDataEditor(
	                                           NullDataMap nullDataMap);
	
	
	//////////////////////////////////////////////////////////////////////////

	// XML

	/** Marshals the given value into the given XML element.  If the returned
	 *  Element instance is not null, it should be added as a child of the
	 *  given element.
	 *
	 *  @param value the Object to store
	 *  @param parent the Element upon which the value should be stored
	 *  @return the Element instance storing the value, or null to indicate
	 *    no content
	 */
	public abstract Element marshalValue(
	                             Object value, Element parent);

	/** Unmarshal the stored value into a new Object instance.
	 *
	 *  @param element the Element storing the value
	 *  @return the Object stored by the Element
	 */
	public abstract Object unmarshalValue(Element element);


	//////////////////////////////////////////////////////////////////////////

	// MapValueFilter

	/** Returns the default MapValueFilter to use with this type.
	 *
	 */
	public abstract MapValueFilter getDefaultValueFilter();

	/** Marshals the given MapValueFilter into the given XML element.
	 *
	 *  @param filter the MapValueFilter to store
	 *  @param parent the Element upon which the MapValueFilter should
	 * 	  be stored
	 *  @return the Element instance storing the value, or null to indicate
	 *    no content
	 */
	public abstract Element marshalValueFilter(
	                             MapValueFilter filter, Element parent);

	/** Unmarshal the stored MapValueFilter into a new MapValueFilter
	 *  instance.
	 *
	 *  @param element the Element storing the MapValueFilter
	 *  @return the MapValueFilter stored by the Element
	 */
	public abstract MapValueFilter unmarshalValueFilter(
	                                   Element element);

	/** Returns a MapValueFilterEditorPanel used to edit MapValueFilter
	 *  instances returned from the MapResultType instance.
	 *
	 *  @return a MapValueFilterEditorPanel used to edit MapValueFilter
	 *          instances
	 */
	public abstract MapValueFilterEditorPanel getValueFilterEditor();


	//////////////////////////////////////////////////////////////////////////

	// MapValueFactory

	/** Returns the default MapValueFactory to use with this type.
	 *
	 */
	public abstract MapValueFactory getDefaultValueFactory();

	/** Marshals the given MapValueFactory into the given XML element.
	 *
	 *  @param factory the MapValueFactory to store
	 *  @param parent the Element upon which the MapValueFactory should
	 *    be stored
	 *  @return the Element instance storing the value, or null to indicate
	 *    that there is no content
	 */
	public abstract Element marshalValueFactory(
	                             MapValueFactory factory, Element parent);

	/** Unmarshals the stored MapValueFactory into a new MapValueFactory
	 *  instance.
	 *
	 *  @param element the Element storing the MapValueFactory
	 *  @return the MapValueFactory stored by the Element
	 */
	public abstract MapValueFactory unmarshalValueFactory(
	                                    Element element);

	/** Returns a MapValueFactoryEditorPanel used to edit MapValueFactory
	 *  instances returned from the MapResultType instance.
	 *
	 *  @return a MapValueFactoryEditorPanel used to edit MapValueFactory
	 *          instances
	 */
	public abstract MapValueFactoryEditorPanel getValueFactoryEditor();


	//////////////////////////////////////////////////////////////////////////

	/** Returns the name of this map result type.  The name should uniquely
	 *  identify this map result type.
	 *
	 *  @return the unique name for this map result type, without a category
	 */
	public String getName() {
		return (_name);
	}

	/** Returns the category of this map result type.  Map result types
	 *  with the same category are similar and can be used interchangably.
	 *
	 *  @return the category of this map result type
	 */
	public String getCategory() {
		return (_category);
	}


	/** Retruns true if the map type allows no field (and thus no FieldType)
	 *  to be on that axis.  This axis will be set to no field until the user
	 *  manually changes it.
	 *
	 *  @return true if the axis may be set to no field
	 */
	public boolean allowNoField() {
		// Derived only from the no-field object. setNoFieldObject(null) is the way to forbid an
		// empty axis.
		return (_noFieldObject != null);
	}

	/** Returns true if this map result type is the main type for the category.
	 *
	 *  <p>
	 *  When the category result type has to be chosen automatically from
	 *  a list of valid result types, the main type will be chosen
	 *  if it's valid.  If the data is categorical, then it is allowed
	 *  to pick a secondary result type if the main type isn't available.
	 *  </p>
	 *
	 *  @return true if this map result type is the main type for the category
	 */
	public boolean isMainResultType() {
		return (_isMainResultType);
	}

	/** Returns true if the "value" of the map result should be the
	 *  name of the category.  This should only be true if the data is
	 *  categorical.
	 *
	 *  @return true if the "value" of the map result should be used
	 *    to search for the color of it.
	 */
	public boolean valueIsCategoryName() {
		return (_valueIsCategoryName);
	}

	// TODO: is this needed anymore?
	/** Returns true if the findValue() method of the associated ClassMap
	 *  can be used to find the state that maps to value.
	 *
	 *  @return true if there is a one-one (reversible) mapping from
	 *    a state or group of states to a unique value
	 */
	public boolean isReversible() {
		return (_isReversible);
	}


	public boolean isPreferredFieldType(FieldType type) {
		// Uses List.contains, so FieldType.equals decides the match. An empty list means no type
		// is preferred.
		return (_preferredFieldTypes.contains(type));
	}

	/** Returns the default value object for a map based on this result type.
	 *  Some maps' values will not actually use the value objects of any other
	 *  field, or of any other map.
	 *
	 *  @return the default value object for a map based on this result type
	 *    or null
	 */
	public Object getDefaultValue() {
		return (_defaultValue);
	}

	/** Returns the Object used to represent "no field" to the user.
	 *
	 *  @return the Object used to represent "no field" to the user
	 */
	public Object getNoFieldObject() {
		return (_noFieldObject);
	}

	/** Returns a ListFilter that accepts FieldInformation objects
	 *  whose field types are allowed for this result type.
	 *
	 *  @return the ListFilter to use when selecting fields
	 */
	public ListFilter getFieldFilter() {
		return (_fieldFilter);
	}
		

	/** Sets the result type as the main type for its category.
	 *
	 *  @param mainResultType true if this result type is now the main
	 *    type for its category
	 */
	public void setMainResultType(boolean mainResultType) {
		_isMainResultType = mainResultType;
	}

	/** Indicates that the value of this map result type should be the
	 *  category name of the class.
	 *
	 *  @param valueIsCategoryName true if the value of this result type's
	 *    classes should be the class's category name
	 */
	public void setValueIsCategoryName(boolean valueIsCategoryName) {
		_valueIsCategoryName = valueIsCategoryName;
	}

	/** Subclasses should call this method to indicate that this
	 *  map result type has a one-one relationship between values
	 *  of result ranges and values of the map.
	 *
	 *  @param isReversible true if this map result type is reversible, as
	 *    determined by the one-one relationship of values to ranges
	 */
	public void setReversible(boolean isReversible) {
		_isReversible = isReversible;
	}

	public void setPreferredFieldTypes(FieldType[] fieldTypes) {
		// Replaces the list rather than appending to it. A null array throws after the list has
		// already been cleared, leaving it empty.
		_preferredFieldTypes.clear();
		for (int i = 0; i < fieldTypes.length; i++) {
			_preferredFieldTypes.add(fieldTypes[i]);
		}
	}
	
	public void setDefaultValue(Object defaultValue) {
		_defaultValue = defaultValue;
	}

	public void setNoFieldObject(Object noFieldObject) {
		_noFieldObject = noFieldObject;
	}

	/**
	 * A null here replaces the accept-all default, and getFieldFilter then returns null.
	 */
	public void setFieldFilter(ListFilter fieldFilter) {
		_fieldFilter = fieldFilter;
	}
}
