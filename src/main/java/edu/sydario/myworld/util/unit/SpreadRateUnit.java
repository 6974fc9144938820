/*
 * Mass-per-area units, including rainfall depths, converted linearly through kilograms per square
 * meter by a stored factor and its reciprocal.
 */
package edu.sydario.myworld.util.unit;

public class SpreadRateUnit extends Unit {
  public static SpreadRateUnit KILOGRAM_PER_SQUARE_METER = new SpreadRateUnit(
      "Kilogram per Square Meter", "Kilograms per Square Meter", "kg/m^2", 1d);

  public static SpreadRateUnit INCH_OF_RAINFALL = new SpreadRateUnit("Inch of Rainfall",
      "Inches of Rainfall", "in R", 25.4);

  /**
   * Shares the factor 1 with the base unit, so converting between the two leaves the number
   * unchanged.
   */
  public static SpreadRateUnit MILLIMETER_OF_RAINFALL = new SpreadRateUnit("Millimeter of Rainfall",
      "Millimeters of Rainfall", "mm R", 1);

  static {
    addAlternateSymbol(KILOGRAM_PER_SQUARE_METER, "kg/m2");
  }

  private double _toKilogramsPerSquareMeterFactor;
  private double _fromKilogramsPerSquareMeterFactor;

  private SpreadRateUnit(String singularName, String pluralName, String symbol, double factor) {
    super(singularName, pluralName, symbol);
    _toKilogramsPerSquareMeterFactor = factor;
    _fromKilogramsPerSquareMeterFactor = 1D / factor;
  }

  public Unit getBaseUnits() {
    return KILOGRAM_PER_SQUARE_METER;
  }

  public double toBaseUnits(double value) {
    // Example: 2 in R becomes 2 * 25.4 = 50.8 kg/m^2, which MILLIMETER_OF_RAINFALL.fromBaseUnits
    // returns as 50.8 mm R.
    return value * _toKilogramsPerSquareMeterFactor;
  }

  public double fromBaseUnits(double value) {
    return value * _fromKilogramsPerSquareMeterFactor;
  }
}
