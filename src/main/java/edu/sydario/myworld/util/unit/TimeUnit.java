/*
 * Time units converted linearly through seconds, each holding a factor to seconds and its
 * reciprocal. toSeconds and fromSeconds are what the base-unit methods delegate to.
 */
package edu.sydario.myworld.util.unit;

public class TimeUnit extends Unit {

	public static TimeUnit SECOND = new TimeUnit("Second", "Seconds", "sec", 1D);
	/**
	 * The factor is 0.001 seconds, so fromSeconds multiplies by its reciprocal, 1000 within double
	 * rounding.
	 */
	public static TimeUnit MILLISECOND = new TimeUnit("Millisecond", "Milliseconds", "msec", 1D / 1000.0);
	public static TimeUnit MINUTE = new TimeUnit("Minute", "Minutes", "min", 60D);
	public static TimeUnit HOUR = new TimeUnit("Hour", "Hours", "hr", 60 * 60D);
	public static TimeUnit DAY = new TimeUnit("Day", "Days", "day", 60 * 60 * 24D);
	public static TimeUnit DAY_SIDEREAL = new TimeUnit("Day (sidereal)", "Days (sidereal)", "day(sid)", 86164.09);
	public static TimeUnit WEEK = new TimeUnit("Week", "Weeks", "wk", 60D * 60 * 24 * 7);
	/**
	 * 3.1556952E07 seconds divided by 86400 seconds per day is 365.2425 days, while YEAR_CALENDAR
	 * is exactly 365 days, or 31536000 seconds. MILLION_YEAR and AEON are YEAR times 1E6 and 1E9.
	 */
	public static TimeUnit YEAR = new TimeUnit("Year", "Years", "yr", 3.1556952E07);
	public static TimeUnit YEAR_SIDEREAL = new TimeUnit("Year (sidereal)", "Years (sidereal)", "yr(sid)", 3.155814954E07);
	public static TimeUnit YEAR_CALENDAR = new TimeUnit("Year (calendar)", "Years (calendar)", "yr(cal)", 60D * 60 * 24 * 365);
	public static TimeUnit MILLION_YEAR = new TimeUnit("Million Year", "Million Years", "M yr", 3.1556952E13);
	public static TimeUnit AEON = new TimeUnit("Aeon", "Aeons", "aeon", 3.1556952E16);

	private double _toSecondsFactor;
	private double _fromSecondsFactor;

	public TimeUnit(String singularName, String pluralName, String symbol, double factor) {
		super(singularName, pluralName, symbol);
		_toSecondsFactor = factor;
		_fromSecondsFactor = 1D / factor;
	}


	/**
	 * Example: HOUR.toSeconds(1.5) is 1.5 * 3600 = 5400.
	 */
	public double toSeconds(double value) {
		return value * _toSecondsFactor;
	}

	public double fromSeconds(double value) {
		return value * _fromSecondsFactor;
	}

	public Unit getBaseUnits() {
		return SECOND;
	}

	public double toBaseUnits(double value) {
		return toSeconds(value);
	}

	public double fromBaseUnits(double value) {
		return fromSeconds(value);
	}
}
