// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves).
package com.esri.mo2.cs.geom;

public class MultiPoint extends FeatureGeometry {

	private final PointCollection _points;

	public MultiPoint(PointCollection points) {
		_points = points;
	}

	public int size() {
		return _points.size();
	}

	public Point getPoint(int index) {
		return new Point(_points.getXAt(index), _points.getYAt(index));
	}

}
