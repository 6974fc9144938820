/*
 * Runs the copy-values analysis off the calling thread. For every record of the target layer it
 * collects the selected source records whose features satisfy the chosen spatial relation. Each
 * field summary then reduces those records to one value. Each summary becomes a new field on the
 * target layer, named from the given prefix plus the source field's name, with that field's type,
 * units and category.
 */
package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.FeatureOperation;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.summary.FieldSummaryOperation;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.worker.ThreadedWorker;

public class CopyValuesWorker extends ThreadedWorker {
    private final SelectionSource _source;

    private final FeatureDatabaseLayer _target;

    private final String _name;

    private final FieldSummaryOperation[] _fieldSummaries;

    private final FeatureOperation _featureOperation;

    public CopyValuesWorker(SelectionSource source, FeatureDatabaseLayer target, String name, FieldSummaryOperation[] fieldSummaries, FeatureOperation featureOperation) {
        _source = source;
        _target = target;
        _name = name;
        _fieldSummaries = fieldSummaries;
        _featureOperation = featureOperation;
    }

    public Object construct() throws InterruptedException {
        // Progress is measured in target records, one step per pass of the outer loop.
        getStatus().setTotalTaskLength(_target.getRecordCount());

        getStatus().logMessage(I18n.getString("createfield.copyvalues.message.allocating"));

        // Indexed by summary and then by target record number, so each row becomes one result
        // field.
        Object[][] valuesToCopy = new Object[_fieldSummaries.length][_target.getRecordCount()];

        FeatureDatabaseLayer sourceLayer = (FeatureDatabaseLayer)_source.getLayer();

        IntegerCollection sourceRecords = _source.getRecords();

        // Reused for every target feature and cleared each time, so no new list is allocated per
        // target.
        IntegerList featureRecords = new IntegerList(sourceRecords.size());
        int targetFeatureCount = _target.getRecordCount();
        int sourceFeatureCount = sourceRecords.size();

        // The pair count is computed as a long: for example, 100,000 targets times 50,000 sources
        // is 5,000,000,000, which would overflow an int.
        getStatus().logMessage(I18n.getString("createfield.copyvalues.message.copying", new Long(targetFeatureCount * (long)sourceFeatureCount)));

        // Source features are loaded once, because the inner loop tests every one of them against
        // each target feature.
        MapFeature[] sourceFeatures = new MapFeature[sourceFeatureCount];
        for (int i = 0; i < sourceFeatureCount; i++) {
            sourceFeatures[i] = sourceLayer.getMapFeature(sourceRecords.get(i));
        }

        // Every target record is visited, not only a selection, so target record i fills column i
        // of each row.
        for (int i = 0; i < targetFeatureCount; i++) {
            MapFeature targetFeature = _target.getMapFeature(i);

            featureRecords.clear();
            for (int j = 0; j < sourceFeatureCount; j++) {
                // The relation is tested with the source feature first and the target feature
                // second.
                if (_featureOperation.accept(sourceFeatures[j], targetFeature)) {
                    featureRecords.add(sourceRecords.get(j));
                }
            }

            for (int j = 0; j < _fieldSummaries.length; j++) {
                // Each summary receives the record numbers of the matching source features; the
                // list is empty when nothing matches.
                valuesToCopy[j][i] = _fieldSummaries[j].summarize(featureRecords);
            }

            getStatus().incrementCompletedLength();
        }

        FieldResult[] fieldResults = new FieldResult[_fieldSummaries.length];
        for (int i = 0; i < _fieldSummaries.length; i++) {
            int sourceFieldIndex = _fieldSummaries[i].getFieldIndex();
            FieldInformation fieldInfo = sourceLayer.getFieldInformation(sourceFieldIndex);
            // For example, the prefix "near_" and a source field "pop" give a field named
            // "near_pop".
            fieldResults[i] =
                new FieldResult(new FieldInformationImpl(_name +
                                                         fieldInfo.getName(),
                                                         fieldInfo.getType(),
                                                         fieldInfo.getUnits(),
                                                         fieldInfo.getCategory()),
                                valuesToCopy[i]);
            // Links the new field to the source field it was derived from.
            fieldResults[i].setSource(sourceLayer, sourceFieldIndex);
        }

        // The results are attached to the target layer.
        return new FieldsResult(_target, fieldResults);
    }
}
