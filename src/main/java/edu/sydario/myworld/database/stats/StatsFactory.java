package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.maps.DataMap;
import edu.sydario.myworld.database.maps.NumericDataMap;
import edu.sydario.myworld.util.IntegerCollection;

import javax.swing.JComponent;

/**
 * A factory for creating objects associated with the statistics package.
 */
public final class StatsFactory {

  /**
   * Creates and returns a new FieldStatistics object for the specified field
   * in the database.
   */
  public static FieldStatistics getFieldStatistics(Database database, int field) {
    // Defaults to every record in the database.
    return getFieldStatistics(database, field, new DatabaseCollection.AllRecords(database));
  }
  /**
   * Creates and returns a new FieldStatistics object for the specified field
   * in the database, with the statistics restricted to the specified records.
   */
  public static FieldStatistics getFieldStatistics(Database database, int field, IntegerCollection records) {
    // The field's type decides the statistics class. Everything that is not numeric is treated as
    // categorical.
    if (database.getFieldInformation(field).getType().isNumeric()) {
      return new NumericFieldStatistics(database, field, records);
    } else {
      return new CategoricalFieldStatistics(database, field, records);
    }
  }

  /**
   * Creates and returns a new histogram panel for the specified field
   * in the database, using the provided data map for the field to generate
   * a histogram.
   */
  public static JComponent getHistogramPanel(Database database, int field, DataMap map) {
    if (database.getFieldInformation(field).getType().isNumeric()) {
      // Callers must pass a NumericDataMap for numeric fields; any other map type fails this cast.
      return new NumericFieldHistogramPanel(database, field, (NumericDataMap)map);
    } else {
      return new CategoricalFieldHistogramPanel(database, field);
    }
  }
}
