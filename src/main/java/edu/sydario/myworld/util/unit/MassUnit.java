/*
 * Defines mass units as a name, plural name, symbol and a multiplier to kilograms, the base unit.
 * Values are converted either way by multiplication, and the reverse multiplier is computed once
 * in the constructor.
 */
package edu.sydario.myworld.util.unit;

/**
 * Specifies an abstract unit of mass (eg. gram, pound, etcetera).
 *
 * @see Unit
 */

public class MassUnit extends Unit {

  /**
   * Each factor is the number of kilograms in one unit. KILOGRAM's 1.0 makes its conversions
   * identities, which is what lets it serve as the base.
   */
  public static MassUnit   KILOGRAM  = new MassUnit("Kilogram", "Kilograms", "kg", 1.0);
  public static MassUnit       GRAM  = new MassUnit("Gram", "Grams", "g", 1.0e-03);
  public static MassUnit      CARAT  = new MassUnit("Carat (metric)", "Carats (metric)", "ct", 2.0e-04);
  public static MassUnit  MILLIGRAM = new MassUnit("Milligram", "Milligrams", "mg", 1.0e-06);
  public static MassUnit      GRAIN  = new MassUnit("Grain", "Grains", "gr", 6.479891e-05);
  public static MassUnit      OUNCE  = new MassUnit("Ounce", "Ounces", "oz", 0.02834952312500);
  public static MassUnit  TROY_OUNCE = new MassUnit("Troy Ounce", "Troy Ounces", "oz t", 0.03110347680);
  public static MassUnit       POUND = new MassUnit("Pound", "Pounds", "lbs", 0.45359237);
  public static MassUnit       STONE = new MassUnit("Stone", "Stone", "st", 6.35029318);
  public static MassUnit   SHORT_TON = new MassUnit("Short Ton", "Short Tons", "stn", 907.18474);
  public static MassUnit  METRIC_TON = new MassUnit("Metric Ton", "Metric Tons", "t", 1.0e+03);

//----------------------------------------------------------------------------------------------------

  private double _toKilogramsFactor;
  private double _fromKilogramsFactor;
    
  public MassUnit(String name, String pluralName, String symbol, double toKilogramsFactor) {
    super(name, pluralName, symbol);
    _toKilogramsFactor = toKilogramsFactor;
    // Precomputed reciprocal so fromKilograms is a single multiply. GRAM's 1.0e-03 gives 1000, so
    // 2.5 kg → 2500 g.
    _fromKilogramsFactor = 1.0 / toKilogramsFactor;
  }

  /**
   * For example, 5 POUND → 5 × 0.45359237 = 2.26796185 kg.
   */
  public double toKilograms(double value) {
    return value * _toKilogramsFactor;
  }

  public double fromKilograms(double kilograms) {
    return kilograms * _fromKilogramsFactor;
  }

  public Unit getBaseUnits() {
    return KILOGRAM;
  }

  /**
   * The generic Unit hooks route through the kilogram conversions.
   */
  public double toBaseUnits(double value) {
    return toKilograms(value);
  }

  public double fromBaseUnits(double value) {
    return fromKilograms(value);
  }

}
