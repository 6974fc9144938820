/*
 * Conductivity units scaled to siemens per meter by a stored factor and its reciprocal.
 */
package edu.sydario.myworld.util.unit;

public class ConductivityUnit
	extends Unit
{
	public static final ConductivityUnit SIEMENS_PER_METER =
		new ConductivityUnit("Siemen per Meter", "Siemens per Meter", "S/m", 1.0);
	/**
	 * The factor 1e-4 turns 500 µS/cm into 0.05 S/m, and fromBaseUnits multiplies by 10000 to go
	 * back.
	 */
	public static final ConductivityUnit MICROSIEMENS_PER_CENTIMETER =
		new ConductivityUnit("Microsiemen per Centimeter", "Microsiemens per Centimeter", "\u00b5S/cm", 1e-4);

	private double _toSPM;
	private double _fromSPM;

	protected ConductivityUnit(
		String name,
		String pluralName,
		String symbol,
		double toSPM)
	{
		super(name, pluralName, symbol);

		_toSPM = toSPM;
		// Computed once so that fromBaseUnits is a single multiply; a zero factor would yield
		// Infinity.
		_fromSPM = 1 / toSPM;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#getBaseUnits()
	 */
	public Unit getBaseUnits()
	{
		return SIEMENS_PER_METER;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#toBaseUnits(double)
	 */
	public double toBaseUnits(double value)
	{
		return value * _toSPM;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#fromBaseUnits(double)
	 */
	public double fromBaseUnits(double value)
	{
		return value * _fromSPM;
	}

}
