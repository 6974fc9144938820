// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// longitude and latitude used as projected coordinates.
package com.esri.mo2.cs.proj;

import com.esri.mo2.cs.geod.Ellipsoid;
import com.esri.mo2.cs.geod.Point3D;
import com.esri.mo2.cs.geod.PrimeMeridian;
import com.esri.mo2.cs.geod.Projection;

public class LatLonProjection extends Projection {

	public LatLonProjection(String description, Ellipsoid ellipsoid, PrimeMeridian primeMeridian,
							String[] names, double[] values) {
		super(description, ellipsoid, primeMeridian, names, values);
	}

	/** @param unitFactor size of the coordinates' angular unit in radians */
	public void inverse(Point3D point, double unitFactor) {
		point.x = point.x * unitFactor + getPrimeMeridian().getPrimeMeridian();
		point.y = point.y * unitFactor;
	}

}
