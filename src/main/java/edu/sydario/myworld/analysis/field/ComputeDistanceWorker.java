/*
 * Runs the distance analysis off the calling thread and returns a single new numeric field for the
 * source layer. For each selected source feature it scans all selected target features, skipping
 * any whose extents cannot beat the current best, and keeps the smallest great-circle distance in
 * radians. That angle is scaled by the WGS 84 radius into meters and then converted to the chosen
 * unit. The status advances once per source record.
 */
package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapFeatureUtils;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.worker.ThreadedWorker;

import java.util.Arrays;

public class ComputeDistanceWorker extends ThreadedWorker {
    private final SelectionSource _source;

    private final SelectionSource _target;

    private final String _name;

    private final Unit _units;

    public ComputeDistanceWorker(SelectionSource source, SelectionSource target,
                                 String name, Unit units) {
        _source = source;
        _target = target;
        _name = name;
        _units = units;
    }

    public Object construct() throws InterruptedException {
        FeatureDatabaseLayer sourceLayer = (FeatureDatabaseLayer)_source.getLayer();
        IntegerCollection sourceRecords = _source.getRecords();

        FeatureDatabaseLayer targetLayer = (FeatureDatabaseLayer)_target.getLayer();
        IntegerCollection targetRecords = _target.getRecords();

        // Sized to every record of the source layer so the result lines up with record numbers;
        // records outside the source selection keep a null value.
        Object[] values = new Object[sourceLayer.getRecordCount()];
        Arrays.fill(values, null);

        getStatus().setTotalTaskLength(sourceRecords.size());

        // Target features are fetched once here rather than once per source feature, since the
        // inner loop visits every one of them for each source record.
        MapFeature[] targetFeatures = new MapFeature[targetRecords.size()];
        for (int i = 0; i < targetRecords.size(); i++) {
            targetFeatures[i] = targetLayer.getMapFeature(targetRecords.get(i));
        }

        for (int i = 0; i < sourceRecords.size(); i++) {
            MapFeature sourceFeature = sourceLayer.getMapFeature(sourceRecords.get(i));
            // If the target selection is empty, the inner loop never runs and this stays positive
            // infinity before conversion.
            double minDistance = Double.POSITIVE_INFINITY;
            for (int j = 0; j < targetRecords.size(); j++) {
                // A record paired with itself in the same layer is at distance zero, and no target
                // can be closer, so the scan stops early.
                if (sourceLayer == targetLayer &&
                    sourceRecords.get(i) == targetRecords.get(j)) {
                    minDistance = 0;
                    break;
                }
                else {
                    // Only compute the exact distance when the extents could be closer than the current minimum
                    if (sourceFeature.getExtents().minGreatcircleDistance(targetFeatures[j].getExtents())
                        < minDistance) {
                        double value =
                            MapFeatureUtils.getDistanceBetween(sourceFeature, targetFeatures[j],
                                                               AngularUnit.RADIAN);
                        // Keeps the candidate with the smaller magnitude; the first candidate
                        // computed always replaces positive infinity.
                        if (Math.abs(value) < Math.abs(minDistance)) {
                            minDistance = value;
                        }
                    }
                }
            }
            // For example, 0.001 radians becomes 0.001 times the ellipsoid radius in meters, which
            // is then converted to the selected unit and stored at single precision.
            values[sourceRecords.get(i)] =
                new Float((float)_units.convert(minDistance * Ellipsoid.WGS_84.radius, LinearUnit.METER));
            getStatus().incrementCompletedLength();
        }

        FieldResult result =
            new FieldResult(new FieldInformationImpl(_name, FieldType.NUMBER, _units,
                                                     FieldInformation.PHYSICAL_GEOGRAPHY_CATEGORY),
                            values);
        // The new field takes its appearance from the source rather than the default.
        result.setAppearanceType(FieldAppearanceType.COPY_FROM_SOURCE);

        // The result is attached to the source layer, not the target.
        return new FieldsResult(sourceLayer, new FieldResult[] { result });
    }
}
