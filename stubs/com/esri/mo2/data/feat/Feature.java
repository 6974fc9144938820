// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// one feature that a search returned.
package com.esri.mo2.data.feat;

import com.esri.mo2.cs.geom.FeatureGeometry;

public class Feature {

	private final Fields _fields;
	private final Object[] _values;
	private final FeatureGeometry _geometry;

	/** @param values values in the order of the fields; null for none */
	public Feature(Fields fields, Object[] values, FeatureGeometry geometry) {
		_fields = fields;
		_values = values;
		_geometry = geometry;
	}

	public FeatureGeometry getGeometry() {
		return _geometry;
	}

	public Fields getFields() {
		return _fields;
	}

	/** Number, Boolean, Date or String; the geometry for the shape field. */
	public Object getValue(int index) {
		return _fields.getField(index).isShape() ? _geometry : _values[index];
	}

	/** The value as text, "<<null>>" for none. */
	public String getDisplayValue(int index) {
		Object value = getValue(index);
		return value == null ? "<<null>>" : value.toString();
	}

}
