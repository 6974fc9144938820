// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves).
package com.esri.mo2.cs.geom;

public class Polygon extends FeatureGeometry {

	private final Ring[] _rings;

	public Polygon(Ring[] rings) {
		_rings = rings;
	}

	public Ring[] getRings() {
		return _rings;
	}

}
