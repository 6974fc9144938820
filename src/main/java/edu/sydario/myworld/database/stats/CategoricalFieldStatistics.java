/*
 * Tallies how many records, and for vector layers how much feature area, fall into each distinct
 * value of one field, then serves the result both as a three-column table (value text, count,
 * area) and through indexed getters used to build the histogram dataset. All counting happens once
 * in the constructor, so the object is a snapshot of the records at that moment. Boolean fields
 * always get exactly two categories, true then false; any other field gets one category per
 * distinct non-null value, sorted by its string form. Null values are skipped and belong to no
 * category.
 */
package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AreaUnit;
import edu.sydario.myworld.util.window.WindowManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CategoricalFieldStatistics extends FieldStatistics {

  //*************************************************************************
  // Member variables
  //*************************************************************************

  private Category[] _categories;
  /**
   * Read once in the constructor; every area summed into a category is already converted into this
   * unit.
   */
  private AreaUnit _areaUnits;

  // cached Class objects for the column types
  static Class stringClass;
  static Class integerClass;
  static Class doubleClass;

  /**
   * Column order here must match getValueAt: the value text as String, the count as Integer, the
   * area as Double. The cache fields have no initializers, so each entry is loaded through
   * classForName when the class initializes.
   */
  private static final Class[] COLUMN_CLASSES = new Class[] {
    (stringClass != null ? stringClass : (stringClass = classForName(
      "java.lang.String"))),
    (integerClass != null ? integerClass : (integerClass = classForName(
      "java.lang.Integer"))),
    (doubleClass != null ? doubleClass : (doubleClass = classForName(
      "java.lang.Double")))
  };


  //*************************************************************************
  // Constructors
  //*************************************************************************

  public CategoricalFieldStatistics(Database database, int fieldIndex,
                                    IntegerCollection records) {
    super(database, fieldIndex, records);

    _areaUnits = SciViz.getInstance().getPreferences()
                   .getMeasurementUnits().getAreaUnit();
    // Cast fails with ClassCastException unless the window manager is a MyWorldWindowManager; it
    // is looked up even when the database is not a layer and no area is ever computed.
    CalculationMethod calcMethod = ((MyWorldWindowManager) WindowManager.getInstance()).getCalculationMethod();
    if (database.getFieldInformation(fieldIndex).getType() == FieldType.BOOLEAN) {
      // Fixed order, not sorted: true is always index 0 and false index 1, and both exist even if
      // no record holds that value, so size() is 2 for every boolean field.
      _categories = new Category[]{new Category(Boolean.TRUE),
          new Category(Boolean.FALSE)};
      for (int i = 0; i < _records.size(); i++) {
        // Boolean fields must store Boolean or null; any other type throws ClassCastException
        // here.
        Boolean val = (Boolean) database.getValue(_fieldIndex, _records.get(i));
        if (val != null) {
          Category c = val.booleanValue() ? _categories[0] : _categories[1];
          c.incrementCount();
          // Areas are added only for feature layers; for plain databases every category area stays
          // 0.
          if (database instanceof FeatureDatabaseLayer) { // vector layer
            double area = ((FeatureDatabaseLayer) database).getMapFeature(_records.get(i)).getArea(calcMethod);
            c.incrementArea(_areaUnits.fromSquareMeters(area));
          }
        }
      }
    }
    else { // other categorical data
      // Categories are found by a linear scan, so the cost grows with records times distinct
      // values.
      List categories = new MyArrayList();
      for (int i = 0; i < _records.size(); i++) {
        Object val = database.getValue(_fieldIndex, _records.get(i));
        if (val != null) {
          Category category = null;
          for (int j = 0; j < categories.size(); j++) {
            Category cat = (Category) categories.get(j);
            // Matching uses the value's own equals, so Integer 1 and Double 1.0 become separate
            // categories even though they differ only in type.
            if (val.equals(cat.value)) {
              category = cat;
              break;
            }
          }
          if (category == null) {
            category = new Category(val);
            categories.add(category);
          }
          category.incrementCount();
          if (database instanceof FeatureDatabaseLayer) { // vector layer
            double area = ((FeatureDatabaseLayer) database).getMapFeature(_records.get(i)).getArea(calcMethod);
            category.incrementArea(_areaUnits.fromSquareMeters(area));
          }
        }
      }
      // Sorting goes through Category.compareTo, which compares strings, so numeric values sort as
      // text: 10 comes before 9 because "10" < "9".
      Collections.sort(categories);
      _categories = (Category[]) categories.toArray(
                                  new Category[categories.size()]);
    }
  }


  //*************************************************************************
  // Local public methods
  //*************************************************************************

  public int size() {
    return _categories.length;
  }

  /**
   * With exactly one category its value is returned whatever its count. Otherwise the first
   * category whose count is strictly highest and above 1 wins, and ties keep the lower index:
   * counts [3, 5, 5] give index 1. If no count exceeds 1, as with [1, 1] or no categories at all,
   * the result is null.
   */
  public Object getMode() {
    Object mode;
    if (_categories.length == 1) {
      mode = _categories[0].value;
    }
    else {
      int maxCount = 1, modeIndex = -1;
      for (int i = 0; i < _categories.length; i++) {
        if (_categories[i].getCount() > maxCount) {
          maxCount = _categories[i].getCount();
          modeIndex = i;
        }
      }
      mode = modeIndex >= 0 ? _categories[modeIndex].value : null;
    }
    return mode;
  }

  /**
   * The index refers to the sorted order built in the constructor, the same order as the table
   * rows.
   */
  public Object getValueAt(int category) {
    return _categories[category].value;
  }

  public String getValueAsString(int category) {
    return _categories[category].str;
  }

  public int getCountAt(int category) {
    return _categories[category].getCount();
  }

  public double getAreaAt(int category) {
    return _categories[category].getArea();
  }

  public AreaUnit getAreaUnits() {
    return _areaUnits;
  }

  /**
   * Compares with the stored value's equals, as the constructor did, and returns -1 when no
   * category holds an equal value.
   */
  public int indexOf(Object value) {
    for (int i = 0; i < _categories.length; i++) {
      if (_categories[i].value.equals(value)) {
        return i;
      }
    }
    return -1;
  }

  // overrides java.lang.Object#equals
  public boolean equals(Object obj) {
    // Only the category strings and their order are compared, because Category.equals looks at str
    // alone; counts and areas are ignored, so two statistics over different record sets can be
    // equal.
    boolean retval = false;

    if (obj instanceof CategoricalFieldStatistics) {
      retval = Arrays.equals(((CategoricalFieldStatistics) obj)._categories,
                             _categories);
    }

    return retval;
  }


  //*************************************************************************
  // Interface edu.sydario.myworld.util.gui.RowHeaderModel implementation
  //*************************************************************************

  // returns the name of the specified row
  public String getRowName(int row) {
    // Row headers show the zero-based row number as text.
    return Integer.toString(row);
  }

  //*************************************************************************
  // Interface javax.swing.table.TableModel implementation
  //*************************************************************************

  // overrides AbstractTableModel#getColumnClass
  public Class getColumnClass(int index) {
    // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException rather than
    // IllegalArgumentException.
    return COLUMN_CLASSES[index];
  }

  // implements TableModel#getColumnCount
  public int getColumnCount() {
    return COLUMN_CLASSES.length;
  }

  // overrides AbstractTableModel#getColumnName
  public String getColumnName(int columnIndex) {
    String name = null;
    switch (columnIndex) {
      case 0:
        // The first column is headed with the field name taken by the superclass.
        name = _name;
        break;
      case 1:
        name = I18n.getString("database.statistics.column.count");
        break;
      case 2:
        // The area header carries the unit symbol that was fixed at construction.
        name = I18n.getString("database.statistics.column.area",
                              _areaUnits.getSymbol());
        break;
      default:
        throw new IllegalArgumentException("invalid column index " + columnIndex);
    }
    return name;
  }

  // implements TableModel#getRowCount
  public int getRowCount() {
    return _categories.length;
  }

  // implements TableModel#getValueAt
  public Object getValueAt(int row, int column) {
    Object value = null;
    switch (column) {
      case 0: // name or value
        value = _categories[row].str;
        break;
      case 1: // count
        value = new Integer(_categories[row].getCount());
        break;
      case 2: // area
        value = new Double(_categories[row].getArea());
        break;
      default:
        throw new IllegalArgumentException("invalid column index " + column);
    }
    return value;
  }

  // returns Class object corresponding to given name; call is wrapped
  // in an exception handler to hide ClassNotFoundException
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exc) {
      // The ClassNotFoundException is kept as the cause of the NoClassDefFoundError, so the
      // unchecked error still shows why loading failed.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause (exc);
    }
  }


  //*************************************************************************
  // Inner class
  //*************************************************************************

  /**
   * Represents a category in a list of categories.
   */
  private class Category implements Comparable {

    // class members
    public final Object value;
    /**
     * Computed once from value; this text is what the table shows and what sorting and equality
     * use.
     */
    public final String str;
    private int _count;
    private double _area;

    /**
     * Create category with specified category. The category should be specified in the
     * type appropriate for the field (e.g. an Integer for an integer field), but should
     * have a readable toString( ) method.
     * @param value Category value.
     */
    public Category(Object value) {
      this.value = value;
      str = (value != null) ? value.toString() : "";
      _count = 0;
      _area = 0;
    }

    /**
     * Returns the number of records that are in this category.
     */
    public int getCount() { return _count; }

    /**
     * Increment the count for this category.
     */
    public void incrementCount() { ++_count; }

    /**
     * Returns the area covered by objects in this category.
     */
    public double getArea() {return _area;}

    /**
     * Increment the area for this category.
     */
    public void incrementArea(double areaToAdd) {_area += areaToAdd;}

    // overrides java.lang.Object#equals
    public boolean equals(Object obj) {
      // Equality by string form keeps equals in line with compareTo, so sorting and Arrays.equals
      // agree.
      return obj != null
             && obj instanceof Category && ((Category) obj).str.equals(str);
    }

    // implements Comparable
    public int compareTo(Object t) {
      return str.compareTo(((Category)t).str);
    }
  }
}
