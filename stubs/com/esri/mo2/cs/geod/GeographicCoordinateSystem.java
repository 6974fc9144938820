// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// longitude and latitude on an ellipsoid (a GEOGCS).
package com.esri.mo2.cs.geod;

public class GeographicCoordinateSystem extends CoordinateSystem {

	private final Ellipsoid _ellipsoid;
	private final PrimeMeridian _primeMeridian;
	private final Unit _unit;

	public GeographicCoordinateSystem(String peString, Ellipsoid ellipsoid,
									  PrimeMeridian primeMeridian, Unit unit) {
		super(peString);
		_ellipsoid = ellipsoid;
		_primeMeridian = primeMeridian;
		_unit = unit;
	}

	public Ellipsoid getEllipsoid() {
		return _ellipsoid;
	}

	public PrimeMeridian getPrimeMeridian() {
		return _primeMeridian;
	}

	public Unit getUnit() {
		return _unit;
	}

	public void toGeographic(Point3D point) {
		point.x = point.x * _unit.getFactor() + _primeMeridian.getPrimeMeridian();
		point.y = point.y * _unit.getFactor();
	}

}
