// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a rectangle in the coordinates of a service (an ArcXML ENVELOPE).
package com.esri.mo2.cs.geom;

import java.awt.geom.Rectangle2D;

public class Envelope extends Rectangle2D.Double {

	public Envelope() {
	}

	public Envelope(double minX, double minY, double maxX, double maxY) {
		super(minX, minY, maxX - minX, maxY - minY);
	}

}
