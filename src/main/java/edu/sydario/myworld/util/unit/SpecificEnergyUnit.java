/*
 * Energy-per-mass units built from an EnergyUnit and a MassUnit and converted linearly through
 * joules per kilogram. Because the constructor is private, the one constant here is the only
 * instance.
 */
package edu.sydario.myworld.util.unit;

public class SpecificEnergyUnit extends Unit {
  public static SpecificEnergyUnit JOULES_PER_KILOGRAM = new SpecificEnergyUnit(EnergyUnit.JOULE,
      MassUnit.KILOGRAM);

  private double _toJoulesPerKilogramFactor;
  private double _fromJoulesPerKilogramFactor;

  private SpecificEnergyUnit(EnergyUnit energy, MassUnit mass) {
    super(energy.getName(false) + " per " + mass.getName(false), energy.getName(true) + " per "
        + mass.getName(false), energy.getSymbol() + "/" + mass.getSymbol());
    // The two factors are computed separately, each from the matching direction of both parts,
    // rather than one being the reciprocal of the other.
    _toJoulesPerKilogramFactor = energy.toJoules(1D) * mass.fromKilograms(1D);
    _fromJoulesPerKilogramFactor = energy.fromJoules(1D) * mass.toKilograms(1D);
  }

  public Unit getBaseUnits() {
    return JOULES_PER_KILOGRAM;
  }

  public double toBaseUnits(double value) {
    return value * _toJoulesPerKilogramFactor;
  }

  public double fromBaseUnits(double value) {
    return value * _fromJoulesPerKilogramFactor;
  }
}
