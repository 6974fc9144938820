// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a projected coordinate system (a PROJCS).
package com.esri.mo2.cs.geod;

public class ReferencedCoordinateSystem extends CoordinateSystem {

	private final Projection _projection;
	private final Unit _unit;

	public ReferencedCoordinateSystem(String peString, Projection projection, Unit unit) {
		super(peString);
		_projection = projection;
		_unit = unit;
	}

	public Projection getProjection() {
		return _projection;
	}

	public Unit getUnit() {
		return _unit;
	}

	public void toGeographic(Point3D point) throws CalculationException {
		_projection.inverse(point, _unit.getFactor());
	}

}
