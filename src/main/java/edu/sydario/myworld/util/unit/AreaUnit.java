/*
 * Area units, each a fixed multiplier to square meters. The constructor stores that factor and its
 * reciprocal, so converting in either direction is one multiplication. toBaseUnits and
 * fromBaseUnits route through the square-meter methods, with SQUARE_METER as the base. A static
 * block at the end adds extra symbols for square kilometers.
 */
package edu.sydario.myworld.util.unit;

public class AreaUnit
	extends Unit
{
	//POPULATE-START

		public static AreaUnit SQUARE_METER = new AreaUnit(
			"Square Meter",
			"Square Meters",
			"m^2",
			1.0);
		public static AreaUnit ACRE = new AreaUnit(
			"Acre",
			"Acres",
			"acre",
			4046.856422400);
		public static AreaUnit ARE = new AreaUnit(
			"Are",
			"Ares",
			"a",
			100.0);
		public static AreaUnit HECTARE = new AreaUnit(
			"Hectare",
			"Hectares",
			"ha",
			10000);
		public static AreaUnit SQUARE_CENTIMETER = new AreaUnit(
			"Square Centimeter",
			"Square Centimeters",
			"cm^2",
			0.0001);
		public static AreaUnit SQUARE_INCH = new AreaUnit(
			"Square Inch",
			"Square Inches",
			"in^2",
			0.00064516);
		public static AreaUnit SQUARE_FOOT = new AreaUnit(
			"Square Foot",
			"Square Feet",
			"ft^2",
			0.09290304);
		public static AreaUnit SQUARE_KILOMETER = new AreaUnit(
			"Square Kilometer",
			"Square Kilometers",
			"km^2",
			1e6);
		public static AreaUnit SQUARE_MILE = new AreaUnit(
			"Square Mile",
			"Square Miles",
			"mi^2",
			2.589988110336e6);
		public static AreaUnit SQUARE_MILLIMETER = new AreaUnit(
			"Square Millimeter",
			"Square Millimeters",
			"mm^2",
			1e-6);
		public static AreaUnit SQUARE_YARD = new AreaUnit(
			"Square Yard",
			"Square Yards",
			"yd^2",
			0.83612736);
			
	//POPULATE-END
	
	private double _toSquareMetersFactor;
	private double _fromSquareMetersFactor;

	public AreaUnit(String name, String pluralName, String symbol, double toSquareMetersFactor)
	{
		super(name, pluralName, symbol);

		_toSquareMetersFactor = toSquareMetersFactor;
		// The reciprocal is taken once here, and a zero factor would make it Infinity. For
		// HECTARE, 5000 m^2 times 1/10000 gives 0.5 ha.
		_fromSquareMetersFactor = 1 / toSquareMetersFactor;

	}

	/**
	 * Multiplies by the stored factor: 2 acres give 2 * 4046.8564224, about 8093.71 m^2.
	 */
	public double toSquareMeters(double value)
	{
		return (value * _toSquareMetersFactor);
	}

	public double fromSquareMeters(double value)
	{
		return (value * _fromSquareMetersFactor);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#getBaseUnits()
	 */
	public Unit getBaseUnits()
	{
		return SQUARE_METER;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#toBaseUnits(double)
	 */
	public double toBaseUnits(double value)
	{
		return toSquareMeters(value);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#fromBaseUnits(double)
	 */
	public double fromBaseUnits(double value)
	{
		return fromSquareMeters(value);
	}

	/**
	 * Runs after all the constants above exist, since static code runs in text order, and passes
	 * the already built SQUARE_KILOMETER to the inherited addAlternateSymbol.
	 */
	static
	{
		addAlternateSymbol(SQUARE_KILOMETER, "kilometer^2");
		addAlternateSymbol(SQUARE_KILOMETER, "kilometers^2");
	}

}
