/*
 * Exposes a shape layer input method as a data collection whose field descriptions and extents are
 * read once, then hands out filtered readers over it. Every reader from getLayerInputMethod wraps
 * the same underlying input, keeps one record read ahead, skips records outside the requested
 * envelope and narrows each record to the requested fields.
 */
package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.Envelope;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.io.AbstractDataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.TimeWindow;

import java.io.IOException;
import java.util.List;

public class ShapeDataCollection extends AbstractDataCollection
{
	private ShapeLayerInputMethod _in;
	private FieldInformation[] _fields;
	private LatLonRect _extents;

	/**
	 * Field descriptions and extents are fetched here, so later getters return the stored values
	 * without asking the input again.
	 */
	public ShapeDataCollection(ShapeLayerInputMethod in) throws IOException
	{
		super(in.getLayerName());
		_in = in;
		_fields = new FieldInformation[in.getFieldCount()];
		for (int i=0; i<_fields.length; i++) _fields[i] = in.getFieldInformation(i);
		_extents = in.getExtents();
	}

	public boolean isFieldSelectionSupported() {return true;}
	public FieldInformation[] getFieldInformation() {return _fields;}
	public boolean isEnvelopeSelectionSupported() {return true;}

	public LatLonRect getExtents() throws IOException {return _extents;}

	public LayerInputMethod getLayerInputMethod(IntegerCollection fieldIndices, Envelope envelope,
			   									TimeWindow timeWindow) throws IOException
	{
		// Only fieldIndices and envelope reach the wrapper; timeWindow is not passed on.
		return new InputMethodWrapper(_in, fieldIndices, envelope);
	}

	private class InputMethodWrapper extends ShapeLayerInputMethodWrapper
	{
		private final IntegerCollection _fieldIndices;
		private final Envelope _envelope;
		private ShapeRecord _nextRecord;

		public InputMethodWrapper(ShapeLayerInputMethod wrapped, IntegerCollection fieldIndices,
								  Envelope envelope) throws IOException
		{
			super(wrapped);
			_fieldIndices = fieldIndices;
			_envelope = envelope;
			// Reading the first matching record now lets hasMoreRecords answer by checking for
			// null.
			_nextRecord = loadNext();
		}

		/**
		 * Pulls records until one lies in the envelope (a null envelope keeps every record), or
		 * returns null once the wrapped input runs out. With fieldIndices [2, 0], a record with
		 * data [a, b, c] becomes [c, a].
		 */
		private ShapeRecord loadNext() throws IOException
		{
			while (_wrappedInput.hasMoreRecords())
			{
				ShapeRecord rec = _wrappedInput.nextRecord();
				if ((_envelope == null) || _envelope.contains(rec.feature))
				{
					List fields = rec.data;
					if (_fieldIndices != null)
					{
						fields = new MyArrayList(_fieldIndices.size());
						for (int j=0; j<_fieldIndices.size(); j++)
							fields.add(rec.data.get(_fieldIndices.get(j)));
					}
					return new ShapeRecord(rec.feature, fields);
				}
			}
			return null;
		}

		public int getFieldCount() throws IOException
		{
			if (_fieldIndices == null) return _wrappedInput.getFieldCount();
			return _fieldIndices.size();
		}

		public FieldInformation getFieldInformation(int index) throws IOException
		{
			if (_fieldIndices == null) return _wrappedInput.getFieldInformation(index);
			// Maps the narrowed index back to the wrapped input's index, so index 0 with indices
			// [2, 0] describes wrapped field 2.
			return _wrappedInput.getFieldInformation(_fieldIndices.get(index));
		}

		public LatLonRect getExtents() {return (_envelope == null) ? ShapeDataCollection.this._extents : _envelope.getExtents();}

		public boolean hasOutputMethod() {return false;}
		public boolean hasMoreRecords() {return _nextRecord != null;}

		public ShapeRecord nextRecord() throws IOException
		{
			// Hands back the look-ahead record and prefetches the next; past the end it returns
			// null.
			ShapeRecord ret = _nextRecord;
			_nextRecord = loadNext();
			return ret;
		}
	}
}
