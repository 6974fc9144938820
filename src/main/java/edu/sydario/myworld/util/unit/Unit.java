/*
 * Base class and shared registry for units. Each constructor appends the unit to a list and
 * indexes it by symbol and by its names, and aliases are added later. String lookups go through
 * that index, and unknown strings become custom units. XML stores a unit only as a "symbol" child,
 * which marshal writes and unmarshal reads back. Conversion passes through a common base unit.
 */
package edu.sydario.myworld.util.unit;

import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class Unit implements Comparable {
	private static final List ALL_UNITS = new MyArrayList();

	/**
	 * Maps symbols, names and aliases to units. A key that two units claim is removed, so it then
	 * finds neither.
	 */
	private static final Map NAME_UNIT_TABLE = new HashMap();

    /**
     * Returns the default when the element is null or no symbol text is read, since findOrCreate
     * yields null only for a null name. Any other symbol gives a known or newly created unit.
     */
    public static Unit unmarshal(Element element, Unit defaultUnit) {
        if(element == null) {
            return defaultUnit;
        }
        else {
            Unit found = findOrCreate(JDOMUtils.getChildContentAsString(element, SYMBOL_PROPERTY, null));
            if(found != null) {
                return found;
            }
            else {
                return defaultUnit;
            }
        }
    }

    public static Unit find(String name) {
		return (Unit) NAME_UNIT_TABLE.get(name);
	}

	public static Unit findOrCreate(String name) {
		if(name == null) {
			return null;
		}
		else {
			Unit unit = find(name);
			if (unit == null) {
				// Like every unit, the new custom unit registers itself when constructed, so it
				// then appears in getAllUnits and getCustomUnits.
				unit = new CustomUnit(name);
			}

			return unit;
		}


	}

	public static Unit[] getConvertableUnits(Unit unit) {
		if(unit == null) {
			return new Unit[0];
		}

        List list = new MyArrayList();
        for (int i = 0; i < ALL_UNITS.size(); i++) {
			Unit candidate = (Unit) ALL_UNITS.get(i);
			// Compares base units by identity, so the result includes the unit itself. For CELSIUS
			// it includes Celsius, Fahrenheit and Kelvin, sorted by compareTo.
			if(candidate.getBaseUnits() == unit.getBaseUnits()) {
				list.add(candidate);
			}
		}

        Unit[] units = (Unit[]) list.toArray(new Unit[list.size()]);
        Arrays.sort(units);
        return units;

    }

	public static Unit[] getCustomUnits() {

		List list = new MyArrayList();
		for (int i = 0; i < ALL_UNITS.size(); i++) {
			Unit unit = (Unit) ALL_UNITS.get(i);
			if(unit instanceof CustomUnit) {
				list.add(unit);
			}
		}

		Unit[] units = (Unit[]) list.toArray(new Unit[list.size()]);
		Arrays.sort(units);
		return units;

	}

	public static Unit[] getAllUnits() {
        Unit[] units = (Unit[]) ALL_UNITS.toArray(new Unit[ALL_UNITS.size()]);

		Arrays.sort(units);
		return units;
	}

	private static void store(Unit unit) {
		ALL_UNITS.add(unit);

        // add multiple keys; a name shared by two different units is dropped as ambiguous
        NAME_UNIT_TABLE.put(unit.getSymbol(), unit);
		String[] names = new String[] {unit.getName(true), unit.getName(false), unit.getName(true).toLowerCase(), unit.getName(false).toLowerCase()};
		for (int i = 0; i < names.length; i++) {
			Unit existing = (Unit) NAME_UNIT_TABLE.get(names[i]);
			if(existing == null) {
				NAME_UNIT_TABLE.put(names[i], unit);
			}
			else {
				// A name is kept when it already maps to this unit, as with the repeated entries
				// when singular and plural are equal. It is also kept when it is the other unit's
				// own symbol, so symbols win over names.
				if(existing != unit && !existing.getSymbol().equals(names[i])) {
					NAME_UNIT_TABLE.remove(names[i]);
				}
			}
		}


	}

	public static void addAlternateSymbol(Unit unit, String alternateSymbol) {
		Unit existing = (Unit) NAME_UNIT_TABLE.get(alternateSymbol);
		if(existing == null) {
			NAME_UNIT_TABLE.put(alternateSymbol, unit);
		}
		else {
			if(existing != unit) {
				System.err.println("Duplicate symbol: '" + alternateSymbol + "' used for both " + unit.getName(true) + " and " + existing.getName(true));
				NAME_UNIT_TABLE.remove(alternateSymbol);
			}
		}
	}

	private String _singularName;
	private String _pluralName;
	private String _symbol;

	protected Unit(String singularName, String pluralName, String symbol) {
		for (int i = 0; i < ALL_UNITS.size(); i++) {
			Unit unit = (Unit) ALL_UNITS.get(i);
			// Only primary symbols are checked here. A name or alias equal to the new symbol is
			// overwritten by store instead.
			if(unit.getSymbol().equals(symbol)) {
				throw new IllegalArgumentException("duplicate symbol: '" + symbol + "' for units '" + pluralName + "' and '" + unit.getName(true) + "'");
			}
		}

		_singularName = singularName;
		_pluralName = pluralName;
		_symbol = symbol;
		Unit.store(this);
	}

	public abstract Unit getBaseUnits();

	public abstract double toBaseUnits(double value);

	public abstract double fromBaseUnits(double value);

	public static final String SYMBOL_PROPERTY = "symbol";

	public Element marshal(Element element) {
		element.addContent(JDOMUtils.createElement(SYMBOL_PROPERTY, getSymbol()));
		return element;
	}

	public String getName(boolean plural) {
		if(plural) {
			return _pluralName;
		}
		else {
			return _singularName;
		}
	}

	public String getSymbol() {
		return _symbol;
	}

	public String toString() {
		return getName(true);
	}

	public double convert(double value, Unit target) {
		if(target.getBaseUnits() == getBaseUnits()) {
			// The value is taken as being in target's units, and the result is in this unit. For
			// example, CELSIUS.convert(212, FAHRENHEIT) gives 373.15 K, then 100.
			return fromBaseUnits(target.toBaseUnits(value));
		}
		else {
            System.err.println("Can't convert " + target.getBaseUnits() + " to " + getBaseUnits());
            Thread.dumpStack();
            // With different base units, the value comes back unchanged after the warning and
            // stack dump.
            return value;
		}

	}

	public int compareTo(Object o) {
		// Orders by plural name, ignoring case. A non-Unit argument fails the cast.
		return getName(true).compareToIgnoreCase(((Unit) o).getName(true));
	}




}
