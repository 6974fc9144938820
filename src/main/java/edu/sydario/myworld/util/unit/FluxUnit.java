/*
 * Base for rate units that pair a quantity unit with a time unit, naming them "X per Y" with
 * symbol "x/y" unless a symbol is given.
 */
package edu.sydario.myworld.util.unit;

/**
 * A convenience abstract class for defining flux units
 */
public abstract class FluxUnit
	extends Unit
{
	protected final Unit _unit;
	protected final TimeUnit _time;

	public FluxUnit(Unit unit, TimeUnit time)
	{
		this(
			unit,
			time,
			unit.getSymbol() + "/" + time.getSymbol());
	}

	public FluxUnit(Unit unit, TimeUnit time, String symbol)
	{
		super(
			unit.getName(false) + " per " + time.getName(false),
			unit.getName(true) + " per " + time.getName(false),
			symbol);

		_unit = unit;
		_time = time;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#toBaseUnits(double)
	 */
	public double toBaseUnits(double value)
	{
		// Both parts are sampled at 1.0, so conversion is one multiplication; if the time unit's
		// base factor is 60, a value of 120 becomes 2 times the quantity unit's base factor.
		return value * (_unit.toBaseUnits(1.0) / _time.toBaseUnits(1.0));
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#fromBaseUnits(double)
	 */
	public double fromBaseUnits(double value)
	{
		return value * (_unit.fromBaseUnits(1.0) / _time.fromBaseUnits(1.0));
	}

}
