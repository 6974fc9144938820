/*
 * Selects source records by testing each feature's extents against a latitude/longitude rectangle
 * that is fixed when the worker is built. getSelectedRecords visits the source records in order,
 * fetches each record's map feature from the source layer and keeps the record number when the
 * rectangle contains the feature's extents. It reports one unit of progress per record through the
 * status object.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;

/**
 * Selects the features whose extents lie within a bounding rectangle.
 */
public class SelectByBoundingRectWorker extends SelectWorker {
    private final LatLonRect _boundingRect;

	public SelectByBoundingRectWorker(
		SelectionSource source, String name, String resultDescription,
		boolean replaceSearch, LatLonRect boundingRect)
	{
		super(source, name, resultDescription, replaceSearch);
		_boundingRect = boundingRect;
	}

	public LatLonRect getBoundingRect(){
		return _boundingRect;
	}

	/**
	 * Returns the source records whose feature extents lie within the
	 * bounding rectangle.
	 *
	 * @return the selected records
	 */
	protected IntegerList getSelectedRecords() throws InterruptedException {
		// The cast relies on the source layer being a FeatureDatabaseLayer, which
		// SelectByBoundingRectOperation's argument filter requires.
		FeatureDatabaseLayer layer =
			(FeatureDatabaseLayer)_source.getLayer();
		IntegerCollection records = _source.getRecords();
		// The total equals the record count, so the single increment per loop pass ends at exactly
		// that total; an empty source returns an empty list.
		getStatus().setTotalTaskLength(records.size());
		IntegerList resultRecords = new IntegerList();

		for (int i = 0; i < records.size(); i++){
			if (_boundingRect.contains(
					layer.getMapFeature(records.get(i)).getExtents()))
			{
				resultRecords.add(records.get(i));
			}
			getStatus().incrementCompletedLength();
		}
		
		return resultRecords;
	}
}
