// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// one closed boundary (outer ring or hole) of a polygon.
package com.esri.mo2.cs.geom;

public class Ring extends Path {

	public Ring(PointCollection points) {
		super(points);
	}

}
