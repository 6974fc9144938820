/*
 * Energy units defined by how many joules one of them equals. The constructor keeps that factor
 * and its reciprocal, toJoules and fromJoules multiply by them, and the base-unit methods delegate
 * to those with JOULE as the base. Converting between two energy units goes through joules, for
 * example KILOWATT_HOUR.toJoules(1) = 3.6e6, then BTU.fromJoules applied to that result.
 */
package edu.sydario.myworld.util.unit;

public class EnergyUnit
	extends Unit
{
	//POPULATE-START

		public static EnergyUnit JOULE = new EnergyUnit(
			"Joule",
			"Joules",
			"J",
			1.0);
		public static EnergyUnit KILOJOULE = new EnergyUnit(
			"Kilojoule",
			"Kilojoules",
			"kJ",
			1000);
		public static EnergyUnit MEGAJOULE = new EnergyUnit(
			"Megajoule",
			"Megajoules",
			"MJ",
			1e6);
		public static EnergyUnit GIGAJOULE = new EnergyUnit(
			"Gigajoule",
			"Gigajoules",
			"GJ",
			1e9);
		public static EnergyUnit BTU = new EnergyUnit(
			"BTU",
			"BTUs",
			"BTUs",
			1055.056);
		public static EnergyUnit BTU_TH = new EnergyUnit(
			"BTU (th)",
			"BTUs (th)",
			"BTU(th)",
			1054.35);
		public static EnergyUnit BTU_MEAN = new EnergyUnit(
			"BTU (mean)",
			"BTUs (mean)",
			"BTU(mean)",
			1055.87);
		public static EnergyUnit CALORIE = new EnergyUnit(
			"Calorie",
			"Calories",
			"cal",
			4.1868);
		public static EnergyUnit CALORIE_TH = new EnergyUnit(
			"Calorie (th)",
			"Calories (th)",
			"cal(th)",
			4.184);
		public static EnergyUnit CALORIE_MEAN = new EnergyUnit(
			"Calorie (mean)",
			"Calories (mean)",
			"cal(mean)",
			4.19002);
		public static EnergyUnit CALORIE_15C = new EnergyUnit(
			"Calorie (15\u00b0C)",
			"Calories (15\u00b0C)",
			"cal(15c)",
			4.1858);
		public static EnergyUnit CALORIE_20C = new EnergyUnit(
			"Calorie (20\u00b0C)",
			"Calories (20\u00b0C)",
			"cal(20c)",
			4.1819);
		public static EnergyUnit CALORIE_FOOD = new EnergyUnit(
			"Calorie (food)",
			"Calories (food)",
			"cal(food)",
			4186.0);
		public static EnergyUnit KILOCALORIE = new EnergyUnit(
			"Kilocalorie",
			"Kilocalories",
			"kcal",
			4186.8);
		public static EnergyUnit KILOCALORIE_TH = new EnergyUnit(
			"Kilocalorie (th)",
			"Kilocalories (th)",
			"kcal(th)",
			4184.0);
		public static EnergyUnit ERG = new EnergyUnit(
			"Erg",
			"Ergs",
			"erg",
			1e-7);
		public static EnergyUnit FOOT_POUND = new EnergyUnit(
			"Foot-Pound",
			"Foot-Pounds",
			"ft-lb",
			1.355818);
		public static EnergyUnit KILOGRAM_METER = new EnergyUnit(
			"Kilogram-Meter",
			"Kilogram-Meters",
			"kg-m",
			9.80665);
		public static EnergyUnit HORSEPOWER_HOUR = new EnergyUnit(
			"Horsepower Hour",
			"Horsepower Hours",
			"hp hr",
			2.68452e6);
		public static EnergyUnit KILOWATT_HOUR = new EnergyUnit(
			"Kilowatt Hour",
			"Kilowatt Hours",
			"kWh",
			3.6e6);
		public static EnergyUnit WATT_HOUR = new EnergyUnit(
			"Watt Hour",
			"Watt Hours",
			"Wh",
			3600);
		public static EnergyUnit THERM = new EnergyUnit(
			"Therm",
			"Therms",
			"thm",
			1.055e8);
			
	//POPULATE-END

	private double _toJoulesFactor;
	private double _fromJoulesFactor;

	public EnergyUnit(String name, String pluralName, String symbol, double toJoulesFactor)
	{
		super(name, pluralName, symbol);

		// Both factors are fixed at construction, and the public constructor lets callers add
		// units: a factor of 1e12 makes one unit 1e12 J and fromJoules scale by 1e-12. A zero
		// factor gives an infinite reciprocal.
		_toJoulesFactor = toJoulesFactor;
		_fromJoulesFactor = 1 / toJoulesFactor;
	}

	/**
	 * Scales by the stored factor: 2.5 kWh gives 2.5 * 3.6e6 = 9e6 J.
	 */
	public double toJoules(double value)
	{
		return (value * _toJoulesFactor);
	}

	/**
	 * Multiplies by the stored reciprocal rather than dividing: 4500 J in KILOJOULE is 4500 *
	 * 0.001 = 4.5 kJ, subject to rounding of that reciprocal.
	 */
	public double fromJoules(double value)
	{
		return (value * _fromJoulesFactor);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#getBaseUnits()
	 */
	public Unit getBaseUnits()
	{
		// Every energy unit reports JOULE as its base, whatever its own factor, matching
		// toBaseUnits returning joules.
		return JOULE;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#toBaseUnits(double)
	 */
	public double toBaseUnits(double value)
	{
		return toJoules(value);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#fromBaseUnits(double)
	 */
	public double fromBaseUnits(double value)
	{
		return fromJoules(value);
	}

}
