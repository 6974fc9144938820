/*
 * Defines length units, each with a multiplier to meters, and records every constructed instance
 * in a shared list in creation order. Conversions multiply by the stored factor or its precomputed
 * reciprocal. getAreaUnit supplies the matching square unit: either the one passed in, or one
 * built on first request from the squared factor. A nested property editor, registered when the
 * class initializes, lets bean tooling list units by their toString text and parse them back,
 * scanning that same list.
 */
package edu.sydario.myworld.util.unit;

import edu.sydario.myworld.util.MyArrayList;

import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.util.List;

/**
 * Specifies an abstract linear unit of length (eg. meter, kilometers, miles, etcetera).
 *
 * @see Unit
 */

public class LinearUnit extends Unit {

  /**
   * Maps units to and from their toString text by scanning ALL_LINEAR_UNITS. Any LinearUnit
   * constructed anywhere, not just the constants below, therefore becomes a choice, in creation
   * order.
   */
  public static final class PropertyEditor extends PropertyEditorSupport {

    public String[] getTags() {
      String[] tags = new String[ALL_LINEAR_UNITS.size()];
      for (int i = 0; i < ALL_LINEAR_UNITS.size(); i++) {
        tags[i] = ALL_LINEAR_UNITS.get(i).toString();
      }
      return tags;
    }

    /**
     * Takes the first unit whose toString equals the text exactly, with case and spacing
     * significant. No match throws IllegalArgumentException carrying the text, and a null text
     * fails on the equals call.
     */
    public void setAsText(String text) {
      for (int i = 0; i < ALL_LINEAR_UNITS.size(); i++) {
        if (text.equals(ALL_LINEAR_UNITS.get(i).toString())) {
          setValue(ALL_LINEAR_UNITS.get(i));
          return;
        }
      }
      throw new IllegalArgumentException(text);
    }

    public String getJavaInitializationString() {
      return "";
    }

  }

//----------------------------------------------------------------------------------------------------

  static {
    // Runs before the list and constants below it. A registration failure is printed and
    // swallowed, so the class still loads, just without an editor.
    try {
      PropertyEditorManager.registerEditor(LinearUnit.class, LinearUnit.PropertyEditor.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Must stay declared above the constants. Static fields initialize in source order, and each
   * constructor adds to this list, which would still be null if it were declared after them.
   */
  private static final List ALL_LINEAR_UNITS = new MyArrayList();

  /**
   * The last argument is a prebuilt square unit. Passing null defers to getAreaUnit, which builds
   * one when first asked.
   */
  public static final LinearUnit           METER = new LinearUnit("Meter",            "Meters",               "m",     1.0, AreaUnit.SQUARE_METER);
  public static final LinearUnit       KILOMETER = new LinearUnit("Kilometer",        "Kilometers",          "km",  1000.0, AreaUnit.SQUARE_KILOMETER);
  public static final LinearUnit            MILE = new LinearUnit("Mile",             "Miles",               "mi",  1609.343994, AreaUnit.SQUARE_MILE);
  public static final LinearUnit   NAUTICAL_MILE = new LinearUnit("Nautical Mile",    "Nautical Miles",      "nm",  1852.000000, null);
  public static final LinearUnit            YARD = new LinearUnit("Yard",             "Yards",               "yd",     0.9144000000000001, AreaUnit.SQUARE_YARD);
  public static final LinearUnit            FOOT = new LinearUnit("Foot",             "Feet",                "ft",     0.3048000000000000, AreaUnit.SQUARE_FOOT);
  public static final LinearUnit            INCH = new LinearUnit("Inch",             "Inches",              "in",     0.025400000000000002, AreaUnit.SQUARE_INCH);
  public static final LinearUnit FOOT_US_SURVEY  = new LinearUnit("Foot (US Survey)",  "Feet (US Survey)",    "ft US",  0.30480060960121924, null);
  public static final LinearUnit FOOT_MODIFIED_AMERICAN = new LinearUnit("Foot (Modified American)", "Feet (Modified American)",    "ft mod Am",  0.3048122529845060, null);
  public static final LinearUnit FOOT_CLARKE     = new LinearUnit("Foot (Clarke)",      "Feet (Clarke)",       "ft Cla", 0.3047972651150996, null);
  public static final LinearUnit FOOT_INDIAN     = new LinearUnit("Foot (Indian)",             "Feet (Indian)",      "Ind ft",  0.3047972651150996, null);
  public static final LinearUnit LINK = new LinearUnit("Link", "Links", "ln", 0.20116619497596572, null);
  public static final LinearUnit LINK_BENOIT = new LinearUnit("Link (Benoit)", "Links (Benoit)", "ln Ben", 0.2011678249437587, null);
  public static final LinearUnit LINK_SEARS = new LinearUnit("Link (Sears)", "Links (Sears)", "ln Srs", 0.2011676512155263, null);
  public static final LinearUnit CHAIN   = new LinearUnit("Chain",                "Chains",              "ch",    20.11661949759657, null);
  public static final LinearUnit CHAIN_BENOIT   = new LinearUnit("Chain (Benoit)",        "Chains (Benoit)",    "ch Ben",  20.116782494375872, null);
  public static final LinearUnit CHAIN_SEARS   = new LinearUnit("Chain (Sears)",        "Chains (Sears)",    "ch Srs",  20.116765121552632, null);
  public static final LinearUnit YARD_SEARS      = new LinearUnit("Yard (Sears)",               "Yards (Sears)",      "yd Srs",   0.9143984146160287, null);
  public static final LinearUnit YARD_INDIAN     = new LinearUnit("Yard (Indian)",               "Yards (Indian)",      "Ind yd",   0.9143917953452987, null);
  public static final LinearUnit FATHOM     = new LinearUnit("Fathom",               "Fathoms",      "f",   1.8288000000000000, null);
  public static final LinearUnit CENTIMETER = new LinearUnit("Centimeter", "Centimeters", "cm", 0.01, null);
  public static final LinearUnit MILLIMETER = new LinearUnit("Milliimeter", "Milliimeters", "mm", 0.001, null);

//----------------------------------------------------------------------------------------------------

  private double _toMetersFactor;
  /**
   * Reciprocal of the meters factor, computed once so fromMeters multiplies instead of dividing.
   * For FOOT it is 1 / 0.3048 ≈ 3.28084, so 1 m → 3.28084 ft.
   */
  private double _fromMetersFactor;
  /**
   * Holds either the square unit given to the constructor or null until getAreaUnit fills it in.
   */
  private AreaUnit _areaUnit;

//----------------------------------------------------------------------------------------------------
    
  public LinearUnit(String name, String pluralName, String symbol, double toMetersFactor, AreaUnit areaUnit) {
    super(name, pluralName, symbol);
    _toMetersFactor = toMetersFactor;
    _fromMetersFactor = 1.0 / toMetersFactor;
    _areaUnit = areaUnit;
    // Every instance registers itself, including ones created at run time. The list keeps
    // duplicates and never removes entries, so a repeated toString text resolves to the earliest
    // unit.
    ALL_LINEAR_UNITS.add(this);
  }

  public double toMeters(double value) {
    return value * _toMetersFactor;
  }

  public double fromMeters(double meters) {
    return meters * _fromMetersFactor;
  }

  public AreaUnit getAreaUnit() {
    // Built once and stored, so later calls return the same instance. For NAUTICAL_MILE this
    // yields "Square Nautical Mile", symbol "nm^2", and factor 1852 × 1852 = 3,429,904.
    if (_areaUnit == null) {
      _areaUnit = new AreaUnit("Square " + getName(false), "Square " + getName(true), getSymbol() + "^2", _toMetersFactor * _toMetersFactor);
    }
    return _areaUnit;
  }

  /**
   * METER is the reference that every factor above is measured against, and the generic hooks
   * route through toMeters and fromMeters.
   */
  public Unit getBaseUnits() {
    return METER;
  }

  public double toBaseUnits(double value) {
    return toMeters(value);
  }

  public double fromBaseUnits(double value) {
    return fromMeters(value);
  }

}
