// Stand-in for the MapObjects-Java dataset of a layer (the ArcIMS client library no registry serves):
// its name and the coordinate system of its coordinates.
package com.esri.mo2.data.feat;

import com.esri.mo2.cs.geod.CoordinateSystem;

public class Dataset {

	private final String _name;
	private final CoordinateSystem _coordinateSystem;

	public Dataset(String name, CoordinateSystem coordinateSystem) {
		_name = name;
		_coordinateSystem = coordinateSystem;
	}

	public String getName() {
		return _name;
	}

	public CoordinateSystem getCoordinateSystem() {
		return _coordinateSystem;
	}

}
