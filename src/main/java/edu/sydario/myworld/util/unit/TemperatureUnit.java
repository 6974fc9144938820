/*
 * Temperature scales converted through Kelvin. Each constant is an anonymous subclass with its own
 * formulas, because Celsius and Fahrenheit need an offset that a single factor cannot express. A
 * static block adds short alias symbols for lookup.
 */
package edu.sydario.myworld.util.unit;

public abstract class TemperatureUnit extends Unit {
	public static TemperatureUnit KELVIN = new TemperatureUnit("Kelvin", "\u00B0K") {
		public double toKelvin(double value) {
			return value;
		}

		public double fromKelvin(double value) {
			return value;
		}
	};

	public static TemperatureUnit CELSIUS = new TemperatureUnit("Celsius", "\u00B0C") {
		public double toKelvin(double value) {
			return value + 273.15d;
		}

		public double fromKelvin(double value) {
			return value - 273.15d;
		}
	};

	public static TemperatureUnit FAHRENHEIT = new TemperatureUnit("Fahrenheit", "\u00B0F") {
		public double toKelvin(double value) {
			// Example: 98.6 °F gives (98.6 - 32) * 5 / 9 + 273.15 = 37 + 273.15 = 310.15 K, and
			// CELSIUS.fromKelvin of that returns 37.
			return (value - 32) * 5d / 9d + 273.15d;
		}

		public double fromKelvin(double value) {
			return (value - 273.15d) * 9d / 5d + 32d;
		}
	};

	static {
		addAlternateSymbol(KELVIN, "K");
		addAlternateSymbol(KELVIN, "degK");

		addAlternateSymbol(CELSIUS, "C");
		addAlternateSymbol(CELSIUS, "degC");

		addAlternateSymbol(FAHRENHEIT, "F");
		addAlternateSymbol(FAHRENHEIT, "degF");
	}


	/**
	 * Singular and plural names are the same string.
	 */
	public TemperatureUnit(String name, String symbol) {
		super(name, name, symbol);
	}

	public abstract double toKelvin(double value);

	public abstract double fromKelvin(double value);

	public Unit getBaseUnits() {
		return KELVIN;
	}

	public double toBaseUnits(double value) {
		return toKelvin(value);
	}

	public double fromBaseUnits(double value) {
		return fromKelvin(value);
	}

}
