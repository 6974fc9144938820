// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a point whose coordinates CoordinateSystem.toGeographic converts in place.
package com.esri.mo2.cs.geod;

public class Point3D {

	public double x;
	public double y;
	public double z;

	public Point3D() {
	}

}
