/*
 * Defines pressure units that convert linearly through pascals, each holding a factor to pascals
 * and its reciprocal. Named constants pass the factor directly, while force-over-area units derive
 * it from a ForceUnit and an AreaUnit. Every constant is built through the Unit constructor, so
 * creating it also registers it for lookup by symbol and name.
 */
package edu.sydario.myworld.util.unit;

public class PressureUnit extends Unit {

	public static PressureUnit PASCAL = new PressureUnit("Pascal", "Pascals", "Pa", 1d);
	public static PressureUnit HECTOPASCAL = new PressureUnit("Hectopascal", "Hectopascals", "hPa", 100d);
	public static PressureUnit KILOPASCAL = new PressureUnit("Kilopascal", "Kilopascals", "kPa", 1000d);
	public static PressureUnit BAR = new PressureUnit("Bar", "Bars", "b", 100000d);
	public static PressureUnit MILLIBAR = new PressureUnit("Millibar", "Millibars", "mb", 100d);
	public static PressureUnit ATMOSPHERE = new PressureUnit("Amosphere", "Amospheres", "atm", 101325d);


	/**
	 * These pass their own symbol, so the generated force/area symbol is not used for them, though
	 * the names are still generated.
	 */
	public static PressureUnit POUND_PER_SQUARE_FOOT = new PressureUnit(ForceUnit.POUND, AreaUnit.SQUARE_FOOT, "psf");
	public static PressureUnit POUND_PER_SQUARE_INCH = new PressureUnit(ForceUnit.POUND, AreaUnit.SQUARE_INCH, "psi");
	public static PressureUnit TON_PER_SQUARE_INCH = new PressureUnit(ForceUnit.TON, AreaUnit.SQUARE_INCH, "tsi");


	public static PressureUnit MILLIMETER_OF_MERCURY = new PressureUnit("Millimeter of Mercury", "Millimeters of Mercury", "mmHg", 133.322);
	public static PressureUnit CENTIMETER_OF_MERCURY = new PressureUnit("Centimeter of Mercury", "Centimeters of Mercury", "cmHg", 1333.22);
	public static PressureUnit INCH_OF_MERCURY = new PressureUnit("Inch of Mercury", "Inches of Mercury", "inHg", 3386.388);

	public static PressureUnit METER_OF_WATER = new PressureUnit("Meter of Water", "Meters of Water", "mH\u2082O", 9806.65);
	public static PressureUnit CENTIMETER_OF_WATER = new PressureUnit("Centimeter of Water", "Centimeters of Water", "cmH\u2082O", 98.0665);
	public static PressureUnit MILLIMETER_OF_WATER = new PressureUnit("Millimeter of Water", "Millimeters of Water", "mmH\u2082O", 9.80665);
	public static PressureUnit FOOT_OF_WATER = new PressureUnit("Foot of Water", "Feet of Water", "ftH\u2082O", 2989.06692);
	public static PressureUnit INCH_OF_WATER = new PressureUnit("Inch of Water", "Inches of Water", "inH\u2082O", 249.08891);

	public static PressureUnit KILOGRAM_PER_SQUARE_CENTIMETER = new PressureUnit(ForceUnit.KILOGRAM, AreaUnit.SQUARE_CENTIMETER);
	public static PressureUnit KILOGRAM_PER_SQUARE_METER = new PressureUnit(ForceUnit.KILOGRAM, AreaUnit.SQUARE_METER);
	public static PressureUnit KILONEWTON_PER_SQUARE_METER = new PressureUnit(ForceUnit.KILONEWTON, AreaUnit.SQUARE_METER);
	public static PressureUnit MEGANEWTON_PER_SQUARE_METER = new PressureUnit(ForceUnit.MEGANEWTON, AreaUnit.SQUARE_METER);
	public static PressureUnit NEWTON_PER_SQUARE_CENTIMETER = new PressureUnit(ForceUnit.NEWTON, AreaUnit.SQUARE_CENTIMETER);
	public static PressureUnit NEWTON_PER_SQUARE_MILLIMETER = new PressureUnit(ForceUnit.NEWTON, AreaUnit.SQUARE_MILLIMETER);


	/**
	 * Multiplying by this turns a value in this unit into pascals, and the other field is its
	 * reciprocal, so each direction is a single multiply.
	 */
	private double _toPascalsFactor;
	private double _fromPascalsFactor;


	/**
	 * Builds the names as "<force singular> per <area singular>" and "<force plural> per <area
	 * singular>", and uses force.toNewtons(1) times area.fromSquareMeters(1) as the factor. If the
	 * built symbol matches one already registered, the Unit constructor throws, which during
	 * static setup would stop the class from loading.
	 */
	public PressureUnit(ForceUnit force, AreaUnit area) {
		this(force.getName(false) + " per " + area.getName(false), force.getName(true) + " per " + area.getName(false), force
				.getSymbol()
				+ "/" + area.getSymbol(), force.toNewtons(1d) * area.fromSquareMeters(1d));
	}

	public PressureUnit(ForceUnit force, AreaUnit area, String symbol) {
		this(force.getName(false) + " per " + area.getName(false), force.getName(true) + " per " + area.getName(false), symbol, force
				.toNewtons(1d)
				* area.fromSquareMeters(1d));
	}

	public PressureUnit(String singularName, String pluralName, String symbol, double factor) {
		super(singularName, pluralName, symbol);
		_toPascalsFactor = factor;
		// A zero factor gives an infinite reciprocal under double arithmetic rather than an
		// exception.
		_fromPascalsFactor = 1D / factor;
	}

	public Unit getBaseUnits() {
		return PASCAL;
	}

	/**
	 * Example: BAR.toBaseUnits(2) is 2 * 100000 = 200000 Pa, and HECTOPASCAL.fromBaseUnits(200000)
	 * is 200000 * 0.01 = 2000 hPa.
	 */
	public double toBaseUnits(double value) {
		return value * _toPascalsFactor;
	}

	public double fromBaseUnits(double value) {
		return value * _fromPascalsFactor;
	}

}
