package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.stats.CategoricalFieldStatistics;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.database.summary.FieldSummaryOperation;
import edu.sydario.myworld.geom.JTSFeatureBuilder;
import edu.sydario.myworld.geom.JTSGeometryFactory;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.ThreadedWorker;

import java.util.List;

/**
 * Groups the selected records of a shape layer by the value of one field and builds one output
 * shape per group. Each output record holds the grouping value first, then one summarized value
 * per FieldSummaryOperation, in array order.
 */
public class DissolveWorker extends ThreadedWorker {

  private final ShapeLayer _sourceLayer;
  private final IntegerCollection _sourceRecords;
  private final String _name;
  private final String _description;
  private final int _summaryFieldIndex;
  private final FieldSummaryOperation[] _fieldSummaries;

  public DissolveWorker(SelectionSource source, String name,
			String description, int summaryFieldIndex, 
			FieldSummaryOperation[] fieldSummaries) {
    _sourceLayer = (ShapeLayer)source.getLayer();
    _sourceRecords = source.getRecords();
    _name = name;
    _description = description;
    _summaryFieldIndex = summaryFieldIndex;
    _fieldSummaries = fieldSummaries;
  }

  // adds the first field, and the summary fields, to the given method. should
  // be called only once per input method.
  private void addFields(MemoryShapeLayerInputMethod method) {
    // add the GROUP BY field first
    method.addField(_sourceLayer.getFieldInformation(_summaryFieldIndex));
    // add the summary fields after the first
    for (int i = 0; i < _fieldSummaries.length; i++) {
      FieldInformation field =
	_sourceLayer.getFieldInformation(_fieldSummaries[i].getFieldIndex());
      // A summary field keeps the source field's type, units and category. Its name is localized
      // and built from the field name and the summary operation.
      method.addField(new FieldInformationImpl(I18n.getString
				  ("createlayer.dissolve.fieldname",
				   field.getName(),
				   _fieldSummaries[i].getSummaryOperation()),
					      field.getType(),
					      field.getUnits(),
					      field.getCategory()));
    }
  }

  // performs the dissolve for point layers. returns a point shape with
  // MULTIPOINT shape type, because the source shapes may have any number of
  // points.
  private MemoryShapeLayerInputMethod dissolvePoints
  (CategoricalFieldStatistics categoricalStats, IntegerList[] uniqueValues)
    throws InterruptedException {
    MemoryShapeLayerInputMethod method =
      new MemoryShapeLayerInputMethod(_name, ShapeType.MULTIPOINT);
    addFields(method);
    MapPointsBuilder builder = new MapPointsBuilder();
    getStatus().setTotalTaskLength(uniqueValues.length);
    for (int shape = 0; shape < uniqueValues.length; shape++) {
      // Empty groups produce no shape but are still counted toward progress below.
      if (uniqueValues[shape].size() > 0) {
	builder.beginPoints();
	for (int record = 0; record < uniqueValues[shape].size(); record++) {
	  MapPoints shapeLoc = (MapPoints)_sourceLayer.getMapFeature
	    (uniqueValues[shape].get(record));
	  /**
	   * Every point of every record in the group goes into the one multipoint.
	   */
	  for (int i = 0; i < shapeLoc.getPointCount(); i++) {
	    builder.add(shapeLoc.getX(i), shapeLoc.getY(i), AngularUnit.RADIAN);
	  }
	}
	// Sized for the grouping field plus one value per summary.
	List values = new MyArrayList(method.getFieldCount());
	// Group 0 holds records with a null grouping value. Group k holds category k-1, so with
	// categories A and B the groups are null, A, B.
	values.add(shape == 0 ? null :
		   categoricalStats.getValueAt(shape - 1));
	for (int i = 0; i < _fieldSummaries.length; i++) {
	  values.add(_fieldSummaries[i].summarize(uniqueValues[shape]));
	}
	method.addShape(builder.finishPoints(), values);
      }
      getStatus().incrementCompletedLength();
    }
    return method;
  }

  // performs the dissolve when SHAPE_TYPE is POLYLINE. every ring of
  // every source polyline in a group becomes a ring of the group's
  // single output polyline.
  private MemoryShapeLayerInputMethod dissolveLines
  (CategoricalFieldStatistics categoricalStats, IntegerList[] uniqueValues)
    throws InterruptedException {
    MemoryShapeLayerInputMethod method =
      new MemoryShapeLayerInputMethod(_name, ShapeType.POLYLINE);
    addFields(method);
    MapPolyBuilder builder = new MapPolyBuilder();
    getStatus().setTotalTaskLength(uniqueValues.length);
    for (int shape = 0; shape < uniqueValues.length; shape++) {
      if (uniqueValues[shape].size() > 0) {
	builder.beginPoly();
	for (int record = 0; record < uniqueValues[shape].size(); record++) {
	  MapPolyLine shapeLoc = (MapPolyLine)_sourceLayer.getMapFeature
	    (uniqueValues[shape].get(record));
	  /**
	   * Each source ring is copied as its own ring, so rings are not joined or merged.
	   */
	  for (int ring = 0; ring < shapeLoc.getRingCount(); ring++) {
	    builder.beginRing();
	    for (int point = 0; point < shapeLoc.getPointCount(ring); point++) {
	      builder.add(shapeLoc.getX(ring, point),
			  shapeLoc.getY(ring, point),
			  AngularUnit.RADIAN);
	    }
	    builder.finishRing();
	  }
	}
	List values = new MyArrayList(method.getFieldCount());
	// Same group-to-value mapping as in dissolvePoints.
	values.add(shape == 0 ? null :
		   categoricalStats.getValueAt(shape - 1));
	for (int i = 0; i < _fieldSummaries.length; i++) {
	  values.add(_fieldSummaries[i].summarize(uniqueValues[shape]));
	}
	method.addShape(builder.finishPolyLine(), values);
      }
      getStatus().incrementCompletedLength();
    }
    return method;
  }

  // performs the dissolve when SHAPE_TYPE is POLYGON. the polygons of
  // each group are merged by computing their geometric union.
  private MemoryShapeLayerInputMethod dissolvePolygons
  (CategoricalFieldStatistics categoricalStats, IntegerList[] uniqueValues)
    throws InterruptedException {
    MemoryShapeLayerInputMethod method =
      new MemoryShapeLayerInputMethod(_name, ShapeType.POLYGON);
    addFields(method);
    JTSGeometryFactory factory = new JTSGeometryFactory();
    JTSFeatureBuilder builder = new JTSFeatureBuilder();
    getStatus().setTotalTaskLength(uniqueValues.length);
    List geometries = new MyArrayList();
    for (int shape = 0; shape < uniqueValues.length; shape++) {
      if (uniqueValues[shape].size() > 0) {
	// The list is reused for each group and must be cleared before it is refilled.
	geometries.clear();
	for (int record = 0; record < uniqueValues[shape].size(); record++) {
	  geometries.add(_sourceLayer.getMapFeature
			   (uniqueValues[shape].get(record)).accept(factory));
	}
	builder.beginPoly();
	// The union merges the group's overlapping and touching polygons into one geometry, which
	// becomes one output polygon.
	builder.add(factory.computeUnion
		      (factory.createGeometryCollection(geometries)));
	List values = new MyArrayList(method.getFieldCount());
	values.add(shape == 0 ? null :
		   categoricalStats.getValueAt(shape - 1));
	for (int i = 0; i < _fieldSummaries.length; i++) {
	  values.add(_fieldSummaries[i].summarize(uniqueValues[shape]));
	}
	method.addShape(builder.finishPolygon(), values);	
      }
      getStatus().incrementCompletedLength();
    }
    return method;
  }

  public Object construct() throws InterruptedException {

    // first, find the unique values in the given layer. this
    // algorithm requires that the first value be a non-existant
    // category, to which records assigned a null value in the
    // given grouping field are dissolved into.

    getStatus().logMessage
      (I18n.getString("createlayer.dissolve.message.grouping"));
    // The cast depends on the grouping field being non-numeric, which the panel's field filter
    // provides.
    CategoricalFieldStatistics categoricalStats = (CategoricalFieldStatistics)
      StatsFactory.getFieldStatistics
      (_sourceLayer, _summaryFieldIndex, _sourceRecords);
    // One extra slot at index 0 holds records with null values. Slots 1 through size line up with
    // the category order.
    IntegerList[] uniqueValues = new IntegerList[categoricalStats.size() + 1];
    for (int i = 0; i < uniqueValues.length; i++) {
      uniqueValues[i] = new IntegerList();
    }
    for (int i = 0; i < _sourceRecords.size(); i++) {
      // A value at category index k lands in slot k+1. A null value must give -1 to land in slot
      // 0, as the comment above requires.
      uniqueValues[1 + categoricalStats.indexOf
		   (_sourceLayer.getValue(_summaryFieldIndex,
					  _sourceRecords.get(i)))].add
	(_sourceRecords.get(i));
    }

    // second, for every unique value, gather all the source shapes
    // into a single shape, and perform the appropriate field summaries
    // for that shape's records. depending on the shape type of the
    // source layer, different requirements apply.

    getStatus().logMessage
      (I18n.getString("createlayer.dissolve.message.dissolving",
		      new Integer(_sourceRecords.size())));
    MemoryShapeLayerInputMethod method = null;
    // isPoint accepts any point shape type, while polylines and polygons are matched exactly.
    if (_sourceLayer.getShapeType().isPoint()) {
      method = dissolvePoints(categoricalStats, uniqueValues);
    } else if (_sourceLayer.getShapeType() == ShapeType.POLYLINE) {
      method = dissolveLines(categoricalStats, uniqueValues);
    } else if (_sourceLayer.getShapeType() == ShapeType.POLYGON) {
      method = dissolvePolygons(categoricalStats, uniqueValues);
    }

    // The description becomes the new layer's metadata text.
    method.setMetadataText(_description);
    return new LayerResult(method);
  }

}
