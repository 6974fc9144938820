/*
 * Proportion units that scale linearly to a plain ratio, plus extra lookup aliases for the ratio
 * and percent.
 */
package edu.sydario.myworld.util.unit;

public class ProportionUnit extends Unit {

	public static final ProportionUnit RATIO = new ProportionUnit("Ratio", "per 1", 1D);

	public static final ProportionUnit PERCENT = new ProportionUnit("Percent", "%", 0.01);

	public static final ProportionUnit PERMILL = new ProportionUnit("Per Mill", "\u2030", 0.001);

	static {
		addAlternateSymbol(RATIO, "fraction");
		addAlternateSymbol(RATIO, "Fraction");
		addAlternateSymbol(RATIO, "kg/kg");

		addAlternateSymbol(PERCENT, "percent");
		addAlternateSymbol(PERCENT, "Percent");
	}


	private double _toRatioFactor;
	private double _fromRatioFactor;

	public ProportionUnit(String name, String symbol, double factor) {
		super(name, name, symbol);
		_toRatioFactor = factor;
		_fromRatioFactor = 1D / factor;
	}

	/**
	 * Example: PERCENT.toRatio(25) is 0.25, and PERMILL.fromRatio(0.25) is 250.
	 */
	public double toRatio(double value) {
		return value * _toRatioFactor;
	}

	public double fromRatio(double value) {
		return value * _fromRatioFactor;
	}

	public Unit getBaseUnits() {
		return RATIO;
	}

	public double toBaseUnits(double value) {
		return toRatio(value);
	}

	public double fromBaseUnits(double value) {
		return fromRatio(value);
	}

}
