package edu.sydario.myworld.database;

import edu.sydario.myworld.util.DateValue;

/** A container class for general database utilities.
  */
public final class DatabaseUtils {

  /** Returns a count of the number of numerical column fields for all fields
   *  in the specified database. */
  public static int getNumericalFieldCount(Database database) {
    int count = 0;
    // Returns 0 for a database with no fields.
    for (int i = 0; i < database.getFieldCount(); i++)
      if (database.getFieldInformation(i).getType().isNumeric())
        count++;
    return count;
  }

  /** Compares two values with standard [a < b, a == b, a > b] comparison,
    * ignoring the column sort order.
    */
  public static int compare(Comparable a, Comparable b) {
    // Same as compare(a, b, true).
    return compare(a, b, true);
  }

  /** Compares two values in the specified sort order, where compared values are
   *  checked for null values, then for Date and Double equality, then finally
   *  reverted to normal Comparable comparison. Null and NaN values always
   *  sort last, regardless of the sort order.
   */
  public static int compare(Comparable a, Comparable b, boolean ascending) {
    // Nulls and NaNs return before the descending flip below, so they sort last in either order.
    int order = 0;

    // Compare a and b, also checking for missing data
    if (a == null && b == null)
      return 0;
    else if (a == null && b != null)
      return 1;
    else if (a != null && b == null)
      return -1;
    // Compare dates first
    else if (a instanceof DateValue && b instanceof DateValue)
      order = a.compareTo(b);
    // Compare numbers directly for NaN checking
    else if (a instanceof Number && b instanceof Number) {
      // Mixed number types are compared through doubleValue, so Integer 3 and Double 3.0 compare
      // as equal (0).
      double da = ((Number)a).doubleValue();
      double db = ((Number)b).doubleValue();
      if (Double.isNaN(da))
        if (Double.isNaN(db))
          return 0;
        else
          return 1;
      else if (Double.isNaN(db))
        return -1;
      else if (da < db)
        order = -1;
      else if (da > db)
        order = 1;
      else
        order = 0;
    }
    else
      order = a.compareTo(b);

    // Check for descending compare
    if (!ascending)
      order = -order;

    // Return result
    return order;
  }

}
