package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.stats.CategoricalFieldStatistics;
import edu.sydario.myworld.database.stats.FieldStatistics;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.jdom.Element;

/**
 * A <code>DataMap</code> that defines categories into which input values must
 * fall. The categories are identified by name and hold a set of input values.
 * When categories are created and/or modified, <code>CategoryDataMap</code>
 * guarantees that each input value in the map's field belongs to no more and no
 * less than one category. CategoryDataMap is also able to assign default values
 * to each category to be used whenever the category is mapped.
 * 
 * <p>
 * The CategoryDataMap can be used in any situation where the user wants to
 * perform an N-to-1 mapping from discrete values in the input field to discrete
 * values in the output field.
 */
public final class CategoryDataMap
  extends DataMap
{
  public static final String CATEGORY_COUNT_PROPERTY = "categoryCount";

  public static final String CATEGORIES_PROPERTY = "categories";

  public static final String CATEGORY_PROPERTY = "category";

  public static final String CATEGORY_NAME_PROPERTY = "name";

  public static final String VALUES_PROPERTY = "values";

  public static final String VALUE_PROPERTY = "value";

  public static final String RESULT_VALUE_PROPERTY = "resultValue";

  public static final String MISSING_VALUE_PROPERTY = "missingValueValue";

  /**
   * Columns are result value, category name and member values. When the result type uses the
   * category name as the value, column 0 is hidden and every table method shifts the column index
   * up by one.
   */
  private static final Class[] COLUMN_CLASSES =
    { Object.class, String.class, String.class };

  /** Internal list of values belonging to this field. */
  private CategoricalFieldStatistics _values;

  /** Internal list of category objects and their default values. */
  private List _categories = new MyArrayList();

  /** A mapping between values and the category that they belong to. */
  private Map _valueCategoryMap = new HashMap();

  /** Default value to be returned for missing input values. */
  private Object _missingValueResultValue;

  /** Table column names. */
  private String[] _columnNames;

  /**
   * Constructs a new <code>CategoryDataMap</code> for the specified result
   * type.
   * 
   * @param resultType
   *          the result type of this map.
   */
  public CategoryDataMap(MapResultType resultType)
  {
    super(resultType);
    // These names follow the order of COLUMN_CLASSES, so getColumnName can use the same shifted
    // index.
    _columnNames = new String[] {
      resultType.getName(),
      I18n.getString("database.maps.category.table.column.name"),
      I18n.getString("database.maps.category.table.column.value") };
    // The missing-value result comes from the value factory and is reset whenever the factory is
    // replaced.
    _missingValueResultValue = getValueFactory().getMissingValueValue();
  }

  /**
   * Returns the name of the category at the specified row index.
   * 
   * @param index
   *          the 0-indexed category index.
   * @return the name of the category at the specified row index.
   */
  public String getCategoryName(int index)
  {
    return ((Category)_categories.get(index)).getName();
  }

  /**
   * Sets the name of the category at the specified row index.
   * 
   * @param index
   *          the 0-indexed category index.
   * @param name
   *          the name to use for this category.
   */
  public void setCategoryName(int index, String name)
  {
    ((Category)_categories.get(index)).setName(name);
    fireTableRowsUpdated(index, index);
  }

  /**
   * Returns the <code>List</code> of values that this category represents.
   * 
   * @param index
   *          the 0-indexed category index.
   * @return the <code>List</code> of values that this category represents.
   */
  public List getCategoryValues(int index)
  {
    return ((Category)_categories.get(index)).getValues();
  }

  /**
   * Returns the <code>Object</code> (for continuous result types), or <code>String</code>
   * (for categorical result types) that will be returned for all values in this category.
   * 
   * @param index
   *          the 0-indexed category index.
   * @return the <code>Object</code> (for continuous result types), or <code>String</code>
   *         (for categorical result types) that will be returned for all values in this
   *         category.
   */
  public Object getCategoryResultValue(int index)
  {
    return ((Category)_categories.get(index)).getResultValue();
  }

  /**
   * Sets the <code>Object</code> (for continuous result types), or <code>String</code>
   * (for categorical result types) to use for all values in this category.
   * 
   * @param index
   *          the 0-indexed category index.
   * @param value
   *          the <code>Object</code> (for continuous result types), or <code>String</code>
   *          (for categorical result types) to use for all values in this category.
   */
  public void setCategoryResultValue(int index, Object value)
  {
    ((Category)_categories.get(index)).setResultValue(getValueFilter().filter(value));
    fireTableRowsUpdated(index, index);
  }

  /**
   * Adds a new category with the given name, value and result value.
   * 
   * @param name
   *          the name of the new category.
   * @param value
   *          a value to belong to the new category.
   * @param resultValue
   *          the default result value for the category.
   */
  public void addCategory(String name, Object value, Object resultValue)
  {
    // The new category starts with a single value. The map is rebuilt after the add so the value
    // resolves to this category.
    Category category = new Category(name, resultValue);
    category.getValues().add(value);
    _categories.add(category);
    rebuildCategoryMap();
    fireTableDataChanged();
  }

  /**
   * Join the categories at the specified indices together into a single
   * category.
   * 
   * @param categories
   *          a list of 0-indexed category indices to join together.
   */
  public void joinCategories(int[] categories)
  {
    // Fewer than two indices does nothing. The first index is the survivor and takes the values of
    // all the others.
    if(categories.length > 1) {
      // merge the categories
      Category c0 = (Category)_categories.get(categories[0]);
      List v = new MyArrayList(categories.length - 1);
      for(int i = 1; i < categories.length; i++) {
        Category c = (Category)_categories.get(categories[i]);
        c0.getValues().addAll(c.getValues());
        // Removal is deferred and done by object rather than by index. Removing by index inside
        // this loop would shift the indices still to be read.
        v.add(c);
      }
      // remove them all at once
      for(int i = 0; i < v.size(); i++) {
        _categories.remove(v.get(i));
      }
      rebuildCategoryMap();
      fireTableDataChanged();
    }
  }

  /**
   * Split the category at the specified index into its constituent values.
   * 
   * @param category
   *          the 0-indexed category index to split on.
   */
  public void splitCategory(int category)
  {
    Category c = (Category)_categories.get(category);
    List v = c.getValues();
    // A category with only one value has nothing to split.
    if(v.size() > 1) {
      // The new categories are inserted in value order where the old one stood, and each keeps the
      // old result value. For example, index 2 holding [a, b, c] becomes rows 2, 3 and 4. The old
      // category is pushed to 5 and then removed by object.
      int j = category;
      for(int i = 0; i < v.size(); i++) {
        Object y = v.get(i);
        Category d = new Category(y.toString(), c.getResultValue());
        d.getValues().add(y);
        _categories.add(j, d);
        j++;
      }
      _categories.remove(c);
      rebuildCategoryMap();
      fireTableDataChanged();
    }
  }

  /**
   * Returns the index of the category to which the specified value belongs. If
   * the given value does not belong to any category, the value <code>-1</code>
   * is returned.
   * 
   * @param value
   *          the input value whose category index is to be returned.
   * @return the index of the category to which the specified value belongs.
   */
  public int getCategoryIndex(Object value)
  {
    // This relies on _valueCategoryMap being current, and indexOf is a linear search.
    Category c = (Category)_valueCategoryMap.get(value);
    if(c != null) {
      return _categories.indexOf(c);
    } else {
      return -1;
    }
  }

  /**
   * Returns true if and only if the specified object is a
   * <code>CategoryDataMap</code> containing the same category scheme and the
   * same <code>MapValueFactory</code> as this <code>CategoryDataMap</code>.
   * 
   * @return true if and only if the specified object is a
   *         <code>CategoryDataMap</code> containing the same category scheme
   *         and the same <code>MapValueFactory</code> as this
   *         <code>CategoryDataMap</code>.
   */
  public boolean equals(Object other)
  {
    // The missing-value result is compared null-safely, and categories are compared in list order.
    return
      other != null &&
      other instanceof CategoryDataMap &&
      getResultType().equals(((CategoryDataMap)other).getResultType()) &&
      getValueFactory().equals(((CategoryDataMap)other).getValueFactory()) &&
      _categories.equals(((CategoryDataMap)other)._categories) &&
      (_missingValueResultValue == null ?
        ((CategoryDataMap)other)._missingValueResultValue == null :
        _missingValueResultValue.equals(((CategoryDataMap)other)._missingValueResultValue));
  }

  /**
   * Rebuilds the internal value/category map.
   */
  private void rebuildCategoryMap()
  {
    // This must run after any change to the category list or to a category's values, because
    // mapDatum and getCategoryIndex read only this map. If a value appears in two categories, the
    // later category wins.
    _valueCategoryMap.clear();
    for(int i = 0; i < _categories.size(); i++) {
      Category c = (Category)_categories.get(i);
      List v = c.getValues();
      for(int j = 0; j < v.size(); j++) {
        _valueCategoryMap.put(v.get(j), c);
      }
    }
  }

  /**
   * Returns a clone of this map.
   * 
   * @return a clone of this map.
   */
  public Object clone()
  {
    // The list and each Category are copied so that editing the clone leaves this map's categories
    // alone. The map is then rebuilt so it points at the copied Category objects.
    CategoryDataMap c = (CategoryDataMap)super.clone();
    c._categories = (List)((MyArrayList)_categories).clone();
    for(int i = 0; i < c._categories.size(); i++) {
      c._categories.set(i, ((Category)c._categories.get(i)).clone());
    }
    c._valueCategoryMap = new HashMap();
    c.rebuildCategoryMap();
    return c;
  }

  /**
   * Sets the <code>MapValueFilter</code> that this map will use. The
   * <code>MapValueFilter</code> controls which values of a specified type
   * can be used as values to return for this map.
   * 
   * @param valueFilter
   *          the <code>MapValueFilter</code> that this map will use.
   */
  public void setValueFilter(MapValueFilter valueFilter)
  {
    // Existing result values are passed through the new filter so that each one stays within what
    // the filter allows.
    super.setValueFilter(valueFilter);
    for(int i = 0; i < _categories.size(); i++) {
      Category c = (Category)_categories.get(i);
      c.setResultValue(getValueFilter().filter(c.getResultValue()));
    }
    fireTableDataChanged();
  }

  /**
   * Sets the <code>MapValueFactory</code> that this map will use. The
   * <code>MapValueFactory</code> controls which values of a specified type
   * will be use as values to return for this map.
   * 
   * @param valueFactory
   *          the <code>MapValueFactory</code> that this map will use.
   */
  public void setValueFactory(MapValueFactory valueFactory)
  {
    super.setValueFactory(valueFactory);
    // A new factory discards every category's result value. One value is generated per category,
    // in list order, and the missing-value result is reset as well.
    Object[] o = getValueFactory().generate(_categories.size());
    for(int i = 0; i < _categories.size(); i++) {
      ((Category)_categories.get(i)).setResultValue(getValueFilter().filter(o[i]));
    }
    _missingValueResultValue = getValueFactory().getMissingValueValue();
    fireTableDataChanged();
  }

  /**
   * Sets the <code>FieldInformation</code> and <code>FieldStatistics</code> of
   * the categorical field to which this map is applied, and initializes any
   * internal data structures as necessary.
   * 
   * @param fieldInformation
   *          the <code>FieldInformation</code> of the field to which this map
   *          is applied.
   * @param fieldStatistics
   *          the <code>FieldStatistics</code> of the field to which this map
   *          is applied.
   */
  public void setFieldInformation(FieldInformation fieldInformation, FieldStatistics fieldStatistics)
  {
    // Only categorical statistics are accepted; any other kind fails this cast.
    _values = (CategoricalFieldStatistics)fieldStatistics;
    // check first whether this is the first time we have been initialized; if
    // so, allocate values wholesale
    if(_categories.size() == 0) {
      Object[] o = getValueFactory().generate(_values.size());
      for(int i = 0; i < _values.size(); i++) {
        Object value = _values.getValueAt(i);
        Category c = new Category(value.toString(), o[i]);
        c.getValues().add(value);
        _categories.add(c);
      }
      fireTableDataChanged();
    }
    // otherwise, we need to add as necessary to fill in our gaps
    else {
      // Later calls keep the existing categories, including values no longer in the statistics.
      // They only add categories for uncovered values, and a new value takes the generated result
      // at its position in the statistics.
      Object[] o = getValueFactory().generate(_values.size());
      for(int i = 0; i < _values.size(); i++) {
        Object value = _values.getValueAt(i);
        boolean found = false;
        for(int j = 0; j < _categories.size(); j++) {
          Category c = (Category)_categories.get(j);
          if(c.getValues().contains(value)) {
            found = true;
            break;
          }
        }
        if(!found) {
          Category c = new Category(value.toString(), o[i]);
          c.getValues().add(value);
          _categories.add(c);
        }
      }
      fireTableDataChanged();
    }
    // Both branches change _categories, so the lookup map is rebuilt either way.
    rebuildCategoryMap();
  }

  /***************************************************************************
   * DataMap INTERFACE IMPLEMENTATION
   **************************************************************************/

  /*
   * (non-Javadoc)
   *
   * @see edu.sydario.myworld.database.maps.DataMap#getClassCount()
   */
  public int getClassCount()
  {
    return _categories.size();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.sydario.myworld.database.maps.DataMap#mapDatum(java.lang.Object)
   */
  public Object mapDatum(Object datum)
  {
    // Input with no category gets the missing-value result. When the result type uses the category
    // name, the name is returned instead of the stored result value.
    Category c = (Category)_valueCategoryMap.get(datum);
    if(c != null) {
      if(getResultType().valueIsCategoryName()) {
        return c.getName();
      } else {
        return c.getResultValue();
      }
    } else {
      return _missingValueResultValue;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.sydario.myworld.database.maps.DataMap#getEditor()
   */
  public JComponent getEditor()
  {
    return new CategoryDataMapEditorPanel(this);
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.sydario.myworld.database.maps.DataMap#marshal(org.jdom.Element)
   */
  public Element marshal(Element e)
  {
    e = super.marshal(e);
    Element categories = new Element(CATEGORIES_PROPERTY);
    for(int i = 0; i < _categories.size(); i++) {
      categories.addContent(((Category)_categories.get(i)).marshal(
        new Element(CATEGORY_PROPERTY)));
    }
    e.addContent(categories);
    // The missing-value result is written after the categories element.
    e.addContent(getResultType().marshalValue(_missingValueResultValue, new Element(MISSING_VALUE_PROPERTY)));
    return e;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.sydario.myworld.database.maps.DataMap#unmarshal(org.jdom.Element)
   */
  public void unmarshal(Element e)
  {
    super.unmarshal(e);
    // Values are trimmed against the field statistics only if these are already set. Categories
    // left empty are dropped, and any gaps are filled by setFieldInformation.
    _categories.clear();
    List categories = JDOMUtils.getChildContentAsList(e, CATEGORIES_PROPERTY);
    for(int i = 0; i < categories.size(); i++) {
      Category c = new Category((Element)categories.get(i));
      if(_values != null) {
        c.trimValues(_values);
      }
      if(c.getValues().size() > 0) {
        _categories.add(c);
      }
    }
    _missingValueResultValue = getResultType().unmarshalValue(e.getChild(MISSING_VALUE_PROPERTY));
    rebuildCategoryMap();
    fireTableDataChanged();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.sydario.myworld.database.maps.DataMap#isMissingValueRow(int)
   */
  public boolean isMissingValueRow(int row)
  {
    // The table has exactly one row past the categories, and that row is the missing-value row.
    return row >= _categories.size();
  }

  /***************************************************************************
   * END DataMap
   **************************************************************************/

  /***************************************************************************
   * TableModel INTERFACE IMPLEMENTATION
   **************************************************************************/

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  public String getColumnName(int column)
  {
    if(getResultType().valueIsCategoryName()) {
      column++;
    }
    return _columnNames[column];
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableModel#getColumnClass(int)
   */
  public Class getColumnClass(int column)
  {
    if(getResultType().valueIsCategoryName()) {
      column++;
    }
    return COLUMN_CLASSES[column];
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount()
  {
    // The extra row is the missing-value row.
    return _categories.size() + 1;
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount()
  {
    if(getResultType().valueIsCategoryName()) {
      return COLUMN_CLASSES.length - 1;
    } else {
      return COLUMN_CLASSES.length;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int row, int column)
  {
    if(getResultType().valueIsCategoryName()) {
      column++;
    }
    if(row < _categories.size()) {
      Category category = (Category)_categories.get(row);
      switch(column) {
        case 0 :
          return category.getResultValue();
        case 1 :
          return category.getName();
        case 2 :
          return category.toString();
      }
    } else {
      switch(column) {
        case 0 :
          return _missingValueResultValue;
        case 1 :
          return I18n.getString("database.maps.category.label.nan");
        case 2 :
          return "";
      }
    }
    // This is reached only for a column index outside the three columns.
    throw new IllegalArgumentException("invalid column index " + column);
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
   */
  public void setValueAt(Object value, int row, int column)
  {
    if(getResultType().valueIsCategoryName()) {
      column++;
    }
    switch(column) {
      case 0 :
        if(row < _categories.size()) {
          ((Category)_categories.get(row)).setResultValue(getValueFilter().filter(value));
        } else {
          // The missing-value result is stored as given; unlike category results, it is not passed
          // through the filter.
          _missingValueResultValue = value;
        }
        break;
      case 1 :
        ((Category)_categories.get(row)).setName((String)value);
        break;
    }
    fireTableDataChanged();
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableModel#isCellEditable(int, int)
   */
  public boolean isCellEditable(int row, int column)
  {
    if(getResultType().valueIsCategoryName()) {
      column++;
    }
    switch(column) {
      case 0 :
        return true;
      case 1 :
        return row < _categories.size();
      case 2 :
      default :
        return false;
    }
  }

  /***************************************************************************
   * END TableModel
   **************************************************************************/
  /***************************************************************************
   * INTERNAL CLASS CATEGORY
   **************************************************************************/

  public final class Category
    implements Cloneable
  {
    private List _values;
    private String _name;
    private Object _resultValue;

    /**
     * A capacity of 1 fits the usual single-value category.
     */
    protected Category(String name, Object resultValue)
    {
      _values = new MyArrayList(1);
      _name = name;
      _resultValue = resultValue;
    }

    protected Category(Element e)
    {
      super();
      // A category element with no name attribute is read with the name "<error>".
      _name = JDOMUtils.getAttribute(e, CATEGORY_NAME_PROPERTY, "<error>");
      _resultValue =
        getResultType().unmarshalValue(e.getChild(RESULT_VALUE_PROPERTY));
      List values = JDOMUtils.getChildContentAsList(e, VALUES_PROPERTY);
      _values = new MyArrayList(values.size());
      for(int i = 0; i < values.size(); i++) {
        _values.add(JDOMUtils.getContent((Element)values.get(i)));
      }
    }

    public String getName()
    {
      return _name;
    }

    public void setName(String name)
    {
      _name = name;
    }

    public Object getResultValue()
    {
      return _resultValue;
    }

    public void setResultValue(Object value)
    {
      _resultValue = value;
    }

    public List getValues()
    {
      return _values;
    }

    public void trimValues(CategoricalFieldStatistics values)
    {
      // The loop runs backwards so that removing an entry does not shift the entries still to be
      // checked.
      for(int i = _values.size() - 1; i >= 0; i--) {
        if(values.indexOf(_values.get(i)) < 0) {
          _values.remove(i);
        }
      }
    }

    public Element marshal(Element e)
    {
      JDOMUtils.setAttribute(e, CATEGORY_NAME_PROPERTY, _name);
      Element values = new Element(VALUES_PROPERTY);
      for(int i = 0; i < _values.size(); i++) {
        values.addContent(
          JDOMUtils.createElement(VALUE_PROPERTY, _values.get(i)));
      }
      e.addContent(values);
      e.addContent(getResultType().marshalValue(_resultValue, new Element(RESULT_VALUE_PROPERTY)));
      return e;
    }

    public String toString()
    {
      // Several values are joined with commas, for example "a, b, c". An empty list gives an empty
      // string.
      if(_values.size() == 1) {
        return _values.get(0).toString();
      } else {
        StringBuffer b = new StringBuffer();
        for(int i = 0; i < _values.size(); i++) {
          if(i > 0) {
            b.append(", ");
          }
          b.append(_values.get(i).toString());
        }
        return b.toString();
      }
    }

    public boolean equals(Object other)
    {
      // Values are compared in order, so the same values in a different order are not equal.
      return other instanceof Category
        && other != null
        && _values.equals(((Category)other)._values)
        && _name.equals(((Category)other)._name)
        && (_resultValue == null ?
          ((Category)other)._resultValue == null :
          _resultValue.equals(((Category)other)._resultValue));
    }

    public Object clone()
    {
      try {
        Category c = (Category)super.clone();
        // The value list is copied so that joining or splitting in a cloned map leaves this
        // category's values alone.
        c._values = (List)((MyArrayList)c._values).clone();
        return c;
      } catch(CloneNotSupportedException e) {
        InternalError ie = new InternalError("this should never happen");
        ie.initCause(e);
        throw ie;
      }
    }
  }
}
