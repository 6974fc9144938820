/*
 * Defines counting units for population. The constructor is private, so HUMAN is the only
 * instance, and its base conversions return the count unchanged.
 */
package edu.sydario.myworld.util.unit;

/**
 * Specifies an abstract population unit (eg. human, mouse, fly, etcetera).
 *
 * @see Unit
 */

public class PopulationUnit extends Unit {

  public static PopulationUnit HUMAN = new PopulationUnit("Human", "Humans", "humans");

//----------------------------------------------------------------------------------------------------

  private PopulationUnit(String name, String pluralName, String symbol) {
    super(name, pluralName, symbol);
  }

  public Unit getBaseUnits() {
    return HUMAN;
  }

  public double toBaseUnits(double populationCount) {
    return populationCount;
  }

  public double fromBaseUnits(double populationCount) {
    return populationCount;
  }
  
}
