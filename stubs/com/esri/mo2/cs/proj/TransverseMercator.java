// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// the ellipsoidal Transverse Mercator inverse (series of Snyder, Map Projections, ch. 8).
package com.esri.mo2.cs.proj;

import com.esri.mo2.cs.geod.Ellipsoid;
import com.esri.mo2.cs.geod.Point3D;
import com.esri.mo2.cs.geod.PrimeMeridian;
import com.esri.mo2.cs.geod.Projection;

public class TransverseMercator extends Projection {

	public TransverseMercator(String description, Ellipsoid ellipsoid, PrimeMeridian primeMeridian,
							  String[] names, double[] values) {
		super(description, ellipsoid, primeMeridian, names, values);
	}

	public void inverse(Point3D point, double unitFactor) {
		double a = getEllipsoid().getRadius();
		double e2 = getEllipsoid().eccentricitySquared();
		double k0 = parameter(4);
		double ep2 = e2 / (1 - e2);
		double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));

		double m = meridianArc(a, e2, parameter(3))
		  + (point.y - parameter(6)) * unitFactor / k0;
		double mu = m / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
		double phi1 = mu
		  + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
		  + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
		  + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
		  + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);

		double sin1 = Math.sin(phi1), cos1 = Math.cos(phi1), tan1 = Math.tan(phi1);
		double c1 = ep2 * cos1 * cos1;
		double t1 = tan1 * tan1;
		double n1 = a / Math.sqrt(1 - e2 * sin1 * sin1);
		double r1 = a * (1 - e2) / Math.pow(1 - e2 * sin1 * sin1, 1.5);
		double d = (point.x - parameter(5)) * unitFactor / (n1 * k0);

		point.y = phi1 - (n1 * tan1 / r1) * (d * d / 2
		  - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
		  + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
		point.x = parameter(2) + getPrimeMeridian().getPrimeMeridian()
		  + (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
		  + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos1;
	}

	private static double meridianArc(double a, double e2, double phi) {
		double e4 = e2 * e2, e6 = e4 * e2;
		return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
		  - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
		  + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
		  - (35 * e6 / 3072) * Math.sin(6 * phi));
	}

}
