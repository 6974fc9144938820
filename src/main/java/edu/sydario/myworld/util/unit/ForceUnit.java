/*
 * Force units, each a fixed multiple of newtons. The constructor stores that multiple and its
 * reciprocal, toNewtons and fromNewtons multiply by them, and the base-unit methods delegate
 * there, with NEWTON as the base.
 */
package edu.sydario.myworld.util.unit;

public class ForceUnit
	extends Unit
{
	//POPULATE-START

		public static ForceUnit NEWTON = new ForceUnit(
			"Newton",
			"Newtons",
			"N",
			1.0);
		public static ForceUnit HECTONEWTON = new ForceUnit(
			"Hectonewton",
			"Hectonewtons",
			"hN",
			100.0);
		public static ForceUnit KILONEWTON = new ForceUnit(
			"Kilonewton",
			"Kilonewtons",
			"kN",
			1e3);
		public static ForceUnit MEGANEWTON = new ForceUnit(
			"Meganewton",
			"Meganewtons",
			"MN",
			1e6);
		public static ForceUnit DYNE = new ForceUnit(
			"Dyne",
			"Dynes",
			"dyn",
			1e-5);
		/**
		 * A force unit despite its name: 3 kg f gives 3 * 9.80665 = 29.41995 N.
		 */
		public static ForceUnit KILOGRAM = new ForceUnit(
			"Kilogram (force)",
			"Kilograms (force)",
			"kg f",
			9.80665);
		public static ForceUnit POUND = new ForceUnit(
			"Pound (force)",
			"Pounds (force)",
			"lbs f",
			4.448222);
		public static ForceUnit TON = new ForceUnit(
			"Ton (force)",
			"Tons (force)",
			"tn f",
			8896.443);
			
	//POPULATE-END

	private double _toNewtonsFactor;
	private double _fromNewtonsFactor;

	public ForceUnit(String name, String pluralName, String symbol, double toNewtonsFactor)
	{
		super(name, pluralName, symbol);

		_toNewtonsFactor = toNewtonsFactor;
		_fromNewtonsFactor = 1 / toNewtonsFactor;
	}

	public double toNewtons(double value)
	{
		return (value * _toNewtonsFactor);
	}

	/**
	 * Multiplies by the reciprocal: 1000 N in KILONEWTON is 1000 * 0.001 = 1 kN; a zero factor
	 * would give Infinity.
	 */
	public double fromNewtons(double value)
	{
		return (value * _fromNewtonsFactor);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#getBaseUnits()
	 */
	public Unit getBaseUnits()
	{
		return NEWTON;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#toBaseUnits(double)
	 */
	public double toBaseUnits(double value)
	{
		return toNewtons(value);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#fromBaseUnits(double)
	 */
	public double fromBaseUnits(double value)
	{
		return fromNewtons(value);
	}

}
