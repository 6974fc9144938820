package edu.sydario.myworld.util.unit;

/**
 * Specifies an abstract pressure/time unit (eg. pascal per seconds, pascal per hour, etcetera).
 *
 * @see Unit
 */

public class PressureFluxUnit extends FluxUnit {

  public static PressureFluxUnit PASCAL_PER_SECOND = new PressureFluxUnit(PressureUnit.PASCAL, TimeUnit.SECOND);
  static {
	// Must follow the declaration above. Static parts run in order, so an earlier block would see
	// a null unit.
	Unit.addAlternateSymbol(PASCAL_PER_SECOND, "Pa/s");
  }

//----------------------------------------------------------------------------------------------------

  public PressureFluxUnit(PressureUnit pressureUnit, TimeUnit timeUnit) {
    super(pressureUnit, timeUnit);
  }

  public Unit getBaseUnits() {
    return PASCAL_PER_SECOND;
  }
  
}
