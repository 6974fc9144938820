/*
 * Turns a CategoricalFieldStatistics into a JFreeChart CategoryDataset holding a single row keyed
 * by the given name and one column per category, keyed by the category's text. Values are copied
 * at construction, either the record count as Integer or the area as Float, so switching the
 * weighting means building a new dataset. Column order follows the statistics' sorted category
 * order.
 */
package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AreaUnit;

import java.util.List;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.AbstractDataset;

public class CategoricalHistogram extends AbstractDataset implements CategoryDataset {

  //*************************************************************************
  // Member variables
  //*************************************************************************

  private List _rows;
  private List _columns;
  private List _values;


  //*************************************************************************
  // Constructor
  //*************************************************************************

  public CategoricalHistogram(String name, CategoricalFieldStatistics stats,
                              boolean weightByArea, AreaUnit areaUnits) {
    _rows = new MyArrayList(1);
    _rows.add(name);

    _columns = new MyArrayList(stats.size());
    _values = new MyArrayList(stats.size());
    for (int i = 0; i < stats.size(); i++) {
      _columns.add(stats.getValueAsString(i));
      if (weightByArea) {
        // The summed area, held in the statistics' own unit, is converted with areaUnits and
        // narrowed to float.
        _values.add(new Float(
          (float) areaUnits.convert(stats.getAreaAt(i), stats.getAreaUnits())));
      }
      else {
        _values.add(new Integer(stats.getCountAt(i)));
      }
    }
  }


  //*************************************************************************
  // Interface org.jfree.data.category.CategoryDataset implementation
  //*************************************************************************

  public int getColumnCount() {
    return _columns.size();
  }

  public List getColumnKeys() {
    return _columns;
  }

  public int getColumnIndex(Comparable key) {
    // Lookups go by category text; List.indexOf returns the first match or -1.
    return _columns.indexOf(key);
  }

  public Comparable getColumnKey(int column) {
    return (Comparable) _columns.get(column);
  }

  public int getRowCount() {
    // Always one row, named by the constructor's name argument.
    return 1;
  }

  public List getRowKeys() {
    return _rows;
  }

  public int getRowIndex(Comparable key) {
    return _rows.indexOf(key);
  }

  public Comparable getRowKey(int row) {
    return (Comparable) _rows.get(row);
  }

  public Number getValue(Comparable rowKey, Comparable columnKey) {
    int row = getRowIndex(rowKey);
    int column = getColumnIndex(columnKey);
    Number retval = null;

    // Unknown row or column keys yield null instead of throwing.
    if (row >= 0 && column >= 0) {
      retval = getValue(row, column);
    }
    return retval;
  }

  public Number getValue(int row, int column) {
    // The row is ignored because the single row owns every value; an out-of-range column throws
    // from the list.
    return (Number) _values.get(column);
  }
}
