// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves).
package com.esri.mo2.cs.geom;

public class Point extends FeatureGeometry {

	private final double _x;
	private final double _y;

	public Point(double x, double y) {
		_x = x;
		_y = y;
	}

	public double getX() {
		return _x;
	}

	public double getY() {
		return _y;
	}

}
