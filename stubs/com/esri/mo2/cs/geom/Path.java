// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// one part of a polyline.
package com.esri.mo2.cs.geom;

public class Path {

	private final PointCollection _points;

	public Path(PointCollection points) {
		_points = points;
	}

	public PointCollection getPoints() {
		return _points;
	}

}
