/*
 * Defines units of mass per length, each built from one MassUnit and one LinearUnit, and converts
 * values to and from kilograms per meter, the base unit. The constructor builds the names and
 * symbol from its two parts and precomputes one multiplier for each direction, so each conversion
 * is a single multiplication. Creating any constant here reads the MassUnit and LinearUnit
 * constants, so those classes initialize first.
 */
package edu.sydario.myworld.util.unit;

/**
 * Specifies an abstract linear mass density unit (eg. kilograms per meter, pound per inch, etcetera).
 *
 * @see Unit
 */

public class LinearDensityUnit extends Unit {

  /**
   * Base unit returned by getBaseUnits. Its factors come out as 1.0 both ways because KILOGRAM and
   * METER both carry a factor of 1.0.
   */
  public static LinearDensityUnit KILOGRAM_PER_METER  = new LinearDensityUnit(MassUnit.KILOGRAM, LinearUnit.METER);

  public static LinearDensityUnit GRAM_PER_CENTIMETER = new LinearDensityUnit(MassUnit.GRAM, LinearUnit.CENTIMETER);
  public static LinearDensityUnit GRAM_PER_KILOMETER  = new LinearDensityUnit(MassUnit.GRAM, LinearUnit.KILOMETER);
  public static LinearDensityUnit GRAM_PER_METER      = new LinearDensityUnit(MassUnit.GRAM, LinearUnit.METER);

  public static LinearDensityUnit KILOGRAM_PER_KILOMETER = new LinearDensityUnit(MassUnit.KILOGRAM, LinearUnit.KILOMETER);

  public static LinearDensityUnit MILLIGRAM_PER_CENTIMETER = new LinearDensityUnit(MassUnit.MILLIGRAM, LinearUnit.CENTIMETER);
  public static LinearDensityUnit MILLIGRAM_PER_MILLIMETER = new LinearDensityUnit(MassUnit.MILLIGRAM, LinearUnit.MILLIMETER);

  public static LinearDensityUnit OUNCE_PER_INCH = new LinearDensityUnit(MassUnit.OUNCE, LinearUnit.INCH);
  public static LinearDensityUnit OUNCE_PER_FOOT = new LinearDensityUnit(MassUnit.OUNCE, LinearUnit.FOOT);

  public static LinearDensityUnit POUND_PER_INCH = new LinearDensityUnit(MassUnit.POUND, LinearUnit.INCH);
  public static LinearDensityUnit POUND_PER_FOOT = new LinearDensityUnit(MassUnit.POUND, LinearUnit.FOOT);
  public static LinearDensityUnit POUND_PER_YARD = new LinearDensityUnit(MassUnit.POUND, LinearUnit.YARD);
  public static LinearDensityUnit POUND_PER_MILE = new LinearDensityUnit(MassUnit.POUND, LinearUnit.MILE);

  public static LinearDensityUnit TON_PER_MILE = new LinearDensityUnit(MassUnit.SHORT_TON, LinearUnit.MILE);

//----------------------------------------------------------------------------------------------------

  private double _toKilogramsPerMeterFactor;
  private double _fromKilogramsPerMeterFactor;
    
  public LinearDensityUnit(MassUnit massUnit, LinearUnit linearUnit) {
    // The length part always uses getName(false), so only the mass part differs between the two
    // names. The symbol joins both symbols with a slash, for example "lbs/ft".
    super(massUnit.getName(false) + " per " + linearUnit.getName(false),
          massUnit.getName(true) + " per " + linearUnit.getName(false),
          massUnit.getSymbol() + "/" + linearUnit.getSymbol());
    // Mass scales forward and length backward because length is in the denominator. For
    // POUND_PER_FOOT the factor is 0.45359237 × (1 / 0.3048) ≈ 1.48816, so 1 lbs/ft ≈ 1.488 kg/m.
    _toKilogramsPerMeterFactor = massUnit.toKilograms(1.0) * linearUnit.fromMeters(1.0);
    // Built from the opposite halves rather than as 1 / the factor above. For POUND_PER_FOOT it is
    // (1 / 0.45359237) × 0.3048 ≈ 0.67197.
    _fromKilogramsPerMeterFactor = massUnit.fromKilograms(1.0) * linearUnit.toMeters(1.0);
  }

  public double toKilogramsPerMeter(double linearDensity) {
    return linearDensity * _toKilogramsPerMeterFactor;
  }

  public double fromKilogramsPerMeter(double linearDensity) {
    return linearDensity * _fromKilogramsPerMeterFactor;
  }

  public Unit getBaseUnits() {
    return KILOGRAM_PER_METER;
  }

  /**
   * The generic Unit hooks delegate to the kilogram-per-meter conversions, so callers can treat
   * any Unit uniformly through its base unit.
   */
  public double toBaseUnits(double linearDensity) {
    return toKilogramsPerMeter(linearDensity);
  }

  public double fromBaseUnits(double linearDensity) {
    return fromKilogramsPerMeter(linearDensity);
  }
  
}
