/*
 * Volume-per-time flow units built on FluxUnit, whose conversion factor is the volume unit's base
 * factor divided by the time unit's; getBaseUnits reports LITERS_PER_SECOND.
 */
package edu.sydario.myworld.util.unit;

/**
 * A convenience class for flow unit
 */
public class FlowUnit
	extends FluxUnit
{
	//POPULATE-START
		public static FlowUnit LITERS_PER_SECOND = new FlowUnit(VolumeUnit.LITER, TimeUnit.SECOND);
		public static FlowUnit CUBIC_FEET_PER_SECOND = new FlowUnit(VolumeUnit.CUBIC_FOOT, TimeUnit.SECOND);
	//POPULATE-END

	public FlowUnit(VolumeUnit unit, TimeUnit time)
	{
		super(unit, time);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#getBaseUnits()
	 */
	public Unit getBaseUnits()
	{
		return LITERS_PER_SECOND;
	}

}
