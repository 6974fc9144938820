/*
 * Selects source records by their distance to the features of a target selection, with both
 * thresholds already in radians. getSelectedRecords loads every target feature once, then for each
 * source record runs up to two scans over them. A record is kept when the less-than test passes or
 * is disabled, and no target lies closer than the greater-than threshold. For example, with 10 and
 * 1 mile thresholds, a feature 5 miles from its nearest target is kept, but one 0.5 miles from any
 * target is dropped.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapFeatureUtils;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.unit.AngularUnit;

/**
 * Performs spatial selections.
 */
public class SelectByDistanceWorker extends SelectWorker {
	private final SelectionSource _target;
    private final boolean _testLessThan;
    /**
     * Both thresholds are angles in radians, because getDistanceBetween is asked for radians at
     * the comparisons below.
     */
    private final double _lessThanValue;
    private final boolean _testGreaterThan;
    private final double _greaterThanValue;

	public SelectByDistanceWorker(
		SelectionSource source,
		SelectionSource target,
		String name,
		String resultDescription,
		boolean replaceSearch,
		boolean testLessThan,
		double lessThanValue,
		boolean testGreaterThan,
		double greaterThanValue)
	{
		super(source, name, resultDescription, replaceSearch);
		_target = target;
		_testLessThan = testLessThan;
		_lessThanValue = lessThanValue;
		_testGreaterThan = testGreaterThan;
		_greaterThanValue = greaterThanValue;
	}

	public boolean testLessThan(){
		return _testLessThan;
	}

	public double getLessThanValue(){
		return _lessThanValue;
	}

	public boolean testGreaterThan(){
		return _testGreaterThan;
	}

	public double getGreaterThanValue(){
		return _greaterThanValue;
	}

	/**
	 * Returns the source records that are within the less-than distance of
	 * some target feature and not within the greater-than distance of any
	 * target feature. A feature is never compared with itself.
	 *
	 * @return the selected records
	 */
	protected IntegerList getSelectedRecords() throws InterruptedException {
		FeatureDatabaseLayer layer =
			(FeatureDatabaseLayer)_source.getLayer();
		IntegerCollection records = _source.getRecords();
		FeatureDatabaseLayer targetLayer =
			(FeatureDatabaseLayer)_target.getLayer();
		IntegerCollection targetRecords = _target.getRecords();
		IntegerList resultRecords = new IntegerList();

		getStatus().setTotalTaskLength(records.size());
		// Target features are fetched once here and not once per source record, so each source
		// record reuses the same array.
		MapFeature[] targetFeatures = new MapFeature[targetRecords.size()];
		for (int i = 0; i < targetRecords.size(); i++){
			targetFeatures[i] = targetLayer.getMapFeature(targetRecords.get(i));
		}

		for (int i = 0; i < records.size(); i++){
			MapFeature sourceFeature = layer.getMapFeature(records.get(i));
			boolean lessThanMatch = false;
			boolean greaterThanMatch = false;

			if (_testLessThan){
				for (int j = 0; j < targetRecords.size(); j++){
					// When both selections share one layer, a record is skipped against itself, so
					// a feature is never counted as near itself.
					if (layer != targetLayer ||
						records.get(i) != targetRecords.get(j))
					{
						// The distance between extents serves as a cheap first check; the exact
						// feature distance is computed only when the extents come closer than the
						// threshold.
						if (sourceFeature.getExtents().minGreatcircleDistance(
								targetFeatures[j].getExtents()) < _lessThanValue){
							if (MapFeatureUtils.getDistanceBetween(
									sourceFeature, targetFeatures[j],
									AngularUnit.RADIAN) < _lessThanValue)
							{
								lessThanMatch = true;
								// One close target is enough to decide the test, so the scan stops
								// at the first match.
								break;
							}
							
						}
					}
				}
			}
			else {
				// A disabled less-than test counts as passed, so with only the greater-than test
				// on, an empty target selects every source record.
				lessThanMatch = true;
			}

			if (_testGreaterThan){
				for (int j = 0; j < targetRecords.size(); j++){
					if (layer != targetLayer ||
						records.get(i) != targetRecords.get(j))
					{
						if (sourceFeature.getExtents().minGreatcircleDistance(
								targetFeatures[j].getExtents()) < _greaterThanValue){
							if (MapFeatureUtils.getDistanceBetween(
									sourceFeature, targetFeatures[j],
									AngularUnit.RADIAN) < _greaterThanValue)
							{
								// A match here means some target is too close, which excludes the
								// record at the final test.
								greaterThanMatch = true;
								break;
							}
							
						}
					}
				}
			}

			// With both tests disabled, every record passes this check; the panel's
			// isSelectionValid rejects that setting.
			if (lessThanMatch && !greaterThanMatch){
				resultRecords.add(records.get(i));
			}
			getStatus().incrementCompletedLength();
		}

		return resultRecords;
	}
}
