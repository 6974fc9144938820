/*
 * Defines power units with a multiplier to watts, the base unit, and converts values either way by
 * multiplication. Three constructors chain together. Given only an energy unit and a time unit,
 * the first generates the names and an "energy/time" symbol. With explicit names, the second
 * computes the factor as joules per energy unit times the time unit's fromSeconds(1). The last
 * stores a raw factor together with its reciprocal.
 */
package edu.sydario.myworld.util.unit;

/**
 * Specifies an abstract unit of power/rate (eg. watts, kilowatts, etcetera).
 *
 * @see Unit
 */

public class PowerUnit extends Unit {

  /**
   * The named watt constants pass explicit names with an energy unit per second. The horsepower
   * constants below give watts per unit directly instead.
   */
  public static PowerUnit  WATT = new PowerUnit("Watt", "Watts", "W", EnergyUnit.JOULE, TimeUnit.SECOND);
  public static PowerUnit  KILOWATT = new PowerUnit("Kilowatt", "Kilowatts", "kW", EnergyUnit.KILOJOULE, TimeUnit.SECOND);
  public static PowerUnit  MEGAWATT = new PowerUnit("Megawatt", "Megawatts", "MW", EnergyUnit.MEGAJOULE, TimeUnit.SECOND);
  public static PowerUnit  GIGAWATT = new PowerUnit("Gigawatt", "Gigawatts", "GW", EnergyUnit.GIGAJOULE, TimeUnit.SECOND);
  /**
   * Constants without explicit names take the generated form, for example the BTU and HOUR names
   * joined with " per ".
   */
  public static PowerUnit  BTU_PER_HOUR  = new PowerUnit(EnergyUnit.BTU, TimeUnit.HOUR);
  public static PowerUnit  BTU_PER_MINUTE  = new PowerUnit(EnergyUnit.BTU, TimeUnit.MINUTE);
  public static PowerUnit  BTU_PER_SECOND  = new PowerUnit(EnergyUnit.BTU, TimeUnit.SECOND);
  public static PowerUnit  CALORIES_PER_HOUR = new PowerUnit(EnergyUnit.CALORIE, TimeUnit.HOUR);
  public static PowerUnit  CALORIES_PER_MINUTE = new PowerUnit(EnergyUnit.CALORIE, TimeUnit.MINUTE);
  public static PowerUnit  CALORIES_PER_SECOND = new PowerUnit(EnergyUnit.CALORIE, TimeUnit.SECOND);
  public static PowerUnit  FOOT_POUNDS_PER_MINUTE = new PowerUnit(EnergyUnit.FOOT_POUND, TimeUnit.MINUTE);
  public static PowerUnit  FOOT_POUNDS_PER_SECOND = new PowerUnit(EnergyUnit.FOOT_POUND, TimeUnit.SECOND);
  /**
   * For example, 2 HORSEPOWER → 2 × 745.6999 = 1491.3998 W, and fromWatts multiplies by 1 /
   * 745.6999.
   */
  public static PowerUnit  HORSEPOWER = new PowerUnit("Horsepower", "Horsepower", "hp", 745.6999);
  public static PowerUnit  HORSEPOWER_METRIC = new PowerUnit("Horsepower (metric)", "Horsepower (metric)", "hp(m)", 735.499);
  public static PowerUnit  JOULES_PER_HOUR = new PowerUnit(EnergyUnit.JOULE, TimeUnit.HOUR);
  public static PowerUnit  JOULES_PER_MINUTE = new PowerUnit(EnergyUnit.JOULE, TimeUnit.MINUTE);
  public static PowerUnit  KILOCALORIE_PER_HOUR = new PowerUnit(EnergyUnit.KILOCALORIE, TimeUnit.HOUR);
  public static PowerUnit  KILOCALORIE_PER_MINUTE = new PowerUnit(EnergyUnit.KILOCALORIE, TimeUnit.MINUTE);
  public static PowerUnit  KILOGRAM_METER_PER_HOUR = new PowerUnit(EnergyUnit.KILOGRAM_METER, TimeUnit.HOUR);
  public static PowerUnit  KILOGRAM_METER_PER_MINUTE = new PowerUnit(EnergyUnit.KILOGRAM_METER, TimeUnit.MINUTE);

//----------------------------------------------------------------------------------------------------

  private double _toWattsFactor;
  private double _fromWattsFactor;

//----------------------------------------------------------------------------------------------------

  public PowerUnit(EnergyUnit energyUnit, TimeUnit timeUnit) {
    // The time part always uses getName(false), so only the energy part differs between the
    // singular and plural names.
    this(energyUnit.getName(false) + " per " + timeUnit.getName(false),
         energyUnit.getName(true) + " per " + timeUnit.getName(false),
         energyUnit.getSymbol() + "/" + timeUnit.getSymbol(),
         energyUnit,
         timeUnit);
  }

  public PowerUnit(String name, String pluralName, String symbol, EnergyUnit energyUnit, TimeUnit timeUnit) {
    // Energy scales forward and time is inverted through fromSeconds(1), because time is the
    // denominator of power.
    this(name, pluralName, symbol, energyUnit.toJoules(1.0) * timeUnit.fromSeconds(1.0));
  }

  public PowerUnit(String name, String pluralName, String symbol, double toWattsFactor) {
    super(name, pluralName, symbol);
    _toWattsFactor = toWattsFactor;
    // The reciprocal is stored once so fromWatts is a single multiply, matching the other unit
    // classes.
    _fromWattsFactor = 1.0 / toWattsFactor;
  }

  public double toWatts(double power) {
    return power * _toWattsFactor;
  }

  public double fromWatts(double power) {
    return power * _fromWattsFactor;
  }

  public Unit getBaseUnits() {
    return WATT;
  }

  /**
   * The generic Unit hooks route through the watt conversions, so WATT is the reference for every
   * factor.
   */
  public double toBaseUnits(double value) {
    return toWatts(value);
  }

  public double fromBaseUnits(double value) {
    return fromWatts(value);
  }

}
