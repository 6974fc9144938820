// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// the vertices of a path, ring or multipoint.
package com.esri.mo2.cs.geom;

public class PointCollection {

	private final double[] _x;
	private final double[] _y;

	public PointCollection(double[] x, double[] y) {
		_x = x;
		_y = y;
	}

	public int size() {
		return _x.length;
	}

	public double getXAt(int index) {
		return _x[index];
	}

	public double getYAt(int index) {
		return _y[index];
	}

}
