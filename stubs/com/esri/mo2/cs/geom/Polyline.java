// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves).
package com.esri.mo2.cs.geom;

public class Polyline extends FeatureGeometry {

	private final Path[] _paths;

	public Polyline(Path[] paths) {
		_paths = paths;
	}

	public Path[] getPaths() {
		return _paths;
	}

}
