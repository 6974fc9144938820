// Stand-in for the MapObjects-Java projection (the ArcIMS client library no registry serves): the
// PROJECTION and PARAMETERs of a projected coordinate system string. Projections without their own
// class here cannot convert coordinates.
package com.esri.mo2.cs.geod;

import com.esri.mo2.cs.gdb.ProjectionSchema;

public class Projection {

	/** Parameters with fixed indices; others follow in the order of the string. Angles are in radians. */
	public static final String[] STANDARD_PARAMETERS = {
		"Standard_Parallel_1", "Standard_Parallel_2", "Central_Meridian", "Latitude_Of_Origin",
		"Scale_Factor", "False_Easting", "False_Northing"
	};

	private final String _description;
	private final Ellipsoid _ellipsoid;
	private final PrimeMeridian _primeMeridian;
	private final String[] _names;
	private final double[] _values;

	public Projection(String description, Ellipsoid ellipsoid, PrimeMeridian primeMeridian,
					  String[] names, double[] values) {
		_description = description;
		_ellipsoid = ellipsoid;
		_primeMeridian = primeMeridian;
		_names = names;
		_values = values;
	}

	public String getDescription() {
		return _description;
	}

	public Ellipsoid getEllipsoid() {
		return _ellipsoid;
	}

	public PrimeMeridian getPrimeMeridian() {
		return _primeMeridian;
	}

	public ProjectionSchema getFactory() {
		return new ProjectionSchema(_names);
	}

	public Object getParameterValue(int index) {
		return new Double(_values[index]);
	}

	protected double parameter(int index) {
		return _values[index];
	}

	/**
	 * Converts projected coordinates in place to longitude (x) and latitude (y) in radians.
	 * @param unitFactor size of the coordinates' unit in metres
	 */
	public void inverse(Point3D point, double unitFactor) throws CalculationException {
		throw new CalculationException("unsupported projection '" + _description + "'");
	}

}
