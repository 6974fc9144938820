// Stand-in for the MapObjects-Java feature class (the ArcIMS client library no registry serves): the
// fields and shape type of a feature layer (an ArcXML FCLASS).
package com.esri.mo2.data.feat;

import com.esri.mo2.cs.geod.CoordinateSystem;

public class FeatureClass extends Dataset {

	private final Fields _fields;
	private final int _featureType;

	/** @param featureType 0 point, 1 line, 2 polygon */
	public FeatureClass(String name, CoordinateSystem coordinateSystem, Fields fields, int featureType) {
		super(name, coordinateSystem);
		_fields = fields;
		_featureType = featureType;
	}

	public Fields getFields() {
		return _fields;
	}

	public int getFeatureType() {
		return _featureType;
	}

}
