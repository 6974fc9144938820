/*
 * Defines population density units as people per area, built from a PopulationUnit and an
 * AreaUnit, with HUMAN_PER_SQUARE_METER as the base. The names and symbol are joined from both
 * parts. The constructor precomputes two multipliers from the area unit alone, so each conversion
 * is one multiplication.
 */
package edu.sydario.myworld.util.unit;

/**
 * Specifies an abstract population density unit (eg. org per square meter, org per square mile, etcetera).
 *
 * @see Unit
 */

public class PopulationDensityUnit extends Unit {

  public static PopulationDensityUnit HUMAN_PER_SQUARE_METER  = new PopulationDensityUnit(PopulationUnit.HUMAN, AreaUnit.SQUARE_METER);
  public static PopulationDensityUnit HUMAN_PER_SQUARE_MILE  = new PopulationDensityUnit(PopulationUnit.HUMAN, AreaUnit.SQUARE_MILE);
  public static PopulationDensityUnit HUMAN_PER_SQUARE_KILOMETER  = new PopulationDensityUnit(PopulationUnit.HUMAN, AreaUnit.SQUARE_KILOMETER);

//----------------------------------------------------------------------------------------------------

  private double _toPerSquareMeterFactor;
  private double _fromPerSquareMeterFactor;
    
  public PopulationDensityUnit(PopulationUnit populationUnit, AreaUnit areaUnit) {
    super(populationUnit.getName(false) + " per " + areaUnit.getName(false),
          populationUnit.getName(true) + " per " + areaUnit.getName(false),
          populationUnit.getSymbol() + "/" + areaUnit.getSymbol());
    // Only the area part contributes. The population scale is left out, which matches
    // PopulationUnit returning counts unchanged. Because area is in the denominator, this uses
    // fromSquareMeters(1), the reverse of a plain area conversion.
    _toPerSquareMeterFactor = 1 * areaUnit.fromSquareMeters(1);
    // The reverse multiplier uses the area unit's toSquareMeters(1), so the pair mirror each
    // other.
    _fromPerSquareMeterFactor = 1 * areaUnit.toSquareMeters(1);
  }

  /**
   * A density d in this unit becomes d × areaUnit.fromSquareMeters(1) per square meter.
   */
  public double toPopulationPerSquareMeter(double populationDensity) {
    return populationDensity * _toPerSquareMeterFactor;
  }

  public double fromPopulationPerSquareMeter(double populationDensity) {
    return populationDensity * _fromPerSquareMeterFactor;
  }

  public Unit getBaseUnits() {
    return HUMAN_PER_SQUARE_METER;
  }

  public double toBaseUnits(double populationDensity) {
    return toPopulationPerSquareMeter(populationDensity);
  }

  public double fromBaseUnits(double populationDensity) {
    return fromPopulationPerSquareMeter(populationDensity);
  }
  
}
