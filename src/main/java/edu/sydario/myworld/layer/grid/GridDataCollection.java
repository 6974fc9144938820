/*
 * Records a grid layer input method's field information and extents once, at construction. It then
 * hands out GridDataFilter views that narrow the same input to chosen fields and an envelope.
 */
package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.Envelope;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.io.AbstractDataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.TimeWindow;

import java.io.IOException;

/*
 * 	Generates GridDataFilters.
 */

public class GridDataCollection extends AbstractDataCollection {

	private FieldInformation[]			_fields;
	private GridLayerInputMethod		_in;
	private LatLonRect					_extents;

	public GridDataCollection(GridLayerInputMethod in)
							throws IOException {
		super(in.getLayerName());
		_in = in;
		// The array is filled once here, so later changes to the input's field list are not seen
		// by getFieldInformation.
		_fields = new FieldInformation[in.getFieldCount()];
		for (int i = 0; i < _fields.length; i++)
			_fields[i] = in.getFieldInformation(i);
		_extents = in.getExtents();
	}

	public boolean isFieldSelectionSupported() {
		return true;
	}

	public FieldInformation[] getFieldInformation() throws IOException {
		return _fields;
	}

	public boolean isEnvelopeSelectionSupported() {
		return true;
	}

	public LatLonRect getExtents() throws IOException {
		return _extents;
	}

	public LayerInputMethod getLayerInputMethod(IntegerCollection fields,
					Envelope envelope,
					TimeWindow timeWindow)
					throws IOException {
		// The time window is ignored; only the field selection and the envelope are applied, on
		// top of this same input.
		return new GridDataFilter(_in, fields, envelope);
	}
}
