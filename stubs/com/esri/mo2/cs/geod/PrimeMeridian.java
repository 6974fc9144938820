// Stand-in for the MapObjects-Java prime meridian (the ArcIMS client library no registry serves).
package com.esri.mo2.cs.geod;

public class PrimeMeridian {

	private final double _longitude;

	/** @param longitude longitude east of Greenwich in radians */
	public PrimeMeridian(double longitude) {
		_longitude = longitude;
	}

	/** Longitude east of Greenwich in radians. */
	public double getPrimeMeridian() {
		return _longitude;
	}

}
