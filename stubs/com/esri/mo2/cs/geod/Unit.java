// Stand-in for the MapObjects-Java unit of a coordinate system (the ArcIMS client library no registry
// serves): the UNIT of a coordinate system string, with its size in metres or radians.
package com.esri.mo2.cs.geod;

public class Unit {

	private static final String[][] SUFFIXES = {
		{"Degree", "deg"}, {"Radian", "rad"}, {"Grad", "grad"},
		{"Meter", "m"}, {"Kilometer", "km"}, {"Foot", "ft"}, {"Mile_US", "mi"}
	};

	private final String _name;
	private final double _factor;

	public Unit(String name, double factor) {
		_name = name;
		_factor = factor;
	}

	public String getName() {
		return _name;
	}

	/** Abbreviation of the unit, or "" when it has none. */
	public String getSuffix() {
		for (int i = 0; i < SUFFIXES.length; i++)
			if (SUFFIXES[i][0].equalsIgnoreCase(_name)) return SUFFIXES[i][1];
		return "";
	}

	/** Metres (linear units) or radians (angular units) in one unit. */
	public double getFactor() {
		return _factor;
	}

}
