// Stand-in for the MapObjects-Java ellipsoid (the ArcIMS client library no registry serves): the
// SPHEROID of a coordinate system string.
package com.esri.mo2.cs.geod;

public class Ellipsoid {

	private final String _name;
	private final double _radius;
	private final double _inverseFlattening;

	/**
	 * @param radius semi-major axis in metres
	 * @param inverseFlattening 1/f, 0 for a sphere
	 */
	public Ellipsoid(String name, double radius, double inverseFlattening) {
		_name = name;
		_radius = radius;
		_inverseFlattening = inverseFlattening;
	}

	public String getName() {
		return _name;
	}

	public double getRadius() {
		return _radius;
	}

	public double inverseFlattening() {
		return _inverseFlattening;
	}

	/** e2 = 2f - f*f, 0 for a sphere. */
	public double eccentricitySquared() {
		if (_inverseFlattening == 0 || Double.isInfinite(_inverseFlattening)) return 0;
		double f = 1 / _inverseFlattening;
		return 2 * f - f * f;
	}

}
