/*
 * Runs the buffering off the calling thread through ThreadedWorker and returns a new in-memory
 * polygon layer. construct splits the selected records into groups: one group of all records, one
 * group per distinct value of the dissolve field, or one group per record. It sends each group
 * through bufferRecords, which turns features into JTS geometry, projects them forward into
 * projection units, repairs invalid shapes, buffers them by the chosen type, projects back,
 * repairs again and unions the result. All settings are fixed in the constructor, and the
 * projection filter and geometry factory are shared by every call.
 */
package edu.sydario.myworld.analysis.layer;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;

import edu.sydario.myworld.database.stats.CategoricalFieldStatistics;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.geom.JTSFeatureBuilder;
import edu.sydario.myworld.geom.JTSGeometryFactory;
import edu.sydario.myworld.geom.JTSProjectionFilter;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.worker.ThreadedWorker;

import java.util.List;

// Worker that does the actual buffering work.
//
public class CreateBufferWorker extends ThreadedWorker
{
  private final SelectionSource _source;
  private final String _name;
  private final String _description;
  private final double _radius;
  private final boolean _dissolve;
  private final int _dissolveFieldIndex;
  private final CreateBufferOperation.PolygonBufferType _type;

  /**
   * Wraps the projection so geometry can be moved into projection units before buffering and back
   * afterwards; the radius is already in those units.
   */
  private final JTSProjectionFilter _projection;
  /**
   * Converts map features to JTS geometry through the visitor passed to accept, and supplies the
   * repair, union, difference and collection operations.
   */
  private final JTSGeometryFactory _factory;

  public CreateBufferWorker(SelectionSource source,
      String name,
      String description,
      Projection projection,
      double radius,
      boolean dissolve,
      int dissolveFieldIndex,
      CreateBufferOperation.PolygonBufferType type)
  {
    _source = source;
    _name = name;
    _description = description;
    _radius = radius;
    _dissolve = dissolve;
    _dissolveFieldIndex = dissolveFieldIndex;
    _type = type;

    _projection = new JTSProjectionFilter(projection);
    _factory = new JTSGeometryFactory();
  }

  // A helper function for creating a buffer around a selection of records.
  //
  private Geometry bufferRecords(IntegerCollection records)
    throws InterruptedException
  {
    ShapeLayer layer = (ShapeLayer)_source.getLayer();

    // Convert coordinates to projection units, then create JTS geometrys.
    Geometry [] geometries = new Geometry[records.size()];
    for (int i = 0; i < records.size(); i++) {
      geometries[i] = _projection.getForwardTransformer().transform(
          (Geometry)layer.getMapFeature(records.get(i)).accept(_factory));
      // Invalid geometry is repaired before it reaches the JTS buffer, union and difference
      // operations.
      if (! geometries[i].isValid()) {
        geometries[i] = _factory.repair(geometries[i]);
      }
    }

    // Now do the work.
    Geometry rawOutput = null;
    // Any non-polygon layer always takes the interior path, whatever _type holds.
    if ((layer.getShapeType() != ShapeType.POLYGON) ||
        (_type == CreateBufferOperation.INTERIOR)) {
      rawOutput = bufferInterior(geometries);
    }
    else if (_type == CreateBufferOperation.OUTER_EDGE) {
      rawOutput = bufferOutsideEdge(geometries);
    }
    else if (_type == CreateBufferOperation.INNER_EDGE) {
      rawOutput = bufferInsideEdge(geometries);
    }
    else if (_type == CreateBufferOperation.SURROUND) {
      rawOutput = bufferEdges(geometries);
    }
    else {
      // Reached only if _type is none of the four handled values.
      throw new IllegalArgumentException("invalid buffer type " + _type);
    }

    // Convert buffer coordinates back from projection units, repair if necessary, then dissolve.
    rawOutput = _projection.getInverseTransformer().transform(rawOutput);
    if (! rawOutput.isValid()) {
      rawOutput = _factory.repair(rawOutput);
    }
    // The final union merges the pieces into one geometry, so each call yields one output shape.
    return _factory.computeUnion(rawOutput);
  }

  // Buffering the shapes in the interior of each feature.
  //
  private Geometry bufferInterior(Geometry [] geometries)
  {
    Geometry [] buffers = new Geometry[geometries.length];
    for (int i = 0; i < geometries.length; i++) {
      // Each feature is simplified and buffered on its own; the buffers are unioned afterwards.
      buffers[i] = simplify(geometries[i]).buffer(_radius);
    }
    return _factory.computeUnion(_factory.createGeometryCollection(buffers));
  }

  // Buffering the shapes at the outer edge of each feature.
  //
  private Geometry bufferOutsideEdge(Geometry [] geometries)
  {
    Geometry shape = _factory.computeUnion(_factory.createGeometryCollection(geometries));
    Geometry buffer = simplify(shape).buffer(_radius);
    // Subtracting the original leaves only a band outside the polygons. For example, a 10 by 10
    // square with radius 1 gives a ring of width 1 around it.
    return  _factory.computeDifference(buffer, shape);
  }

  // Buffering the shapes at the inner edge of each feature.
  //
  private Geometry bufferInsideEdge(Geometry [] geometries)
  {
    Geometry shape = _factory.computeUnion(_factory.createGeometryCollection(geometries));
    // A negative distance shrinks the polygons. If the radius reaches half the polygon's width,
    // the shrunk shape is empty and the whole polygon is returned.
    Geometry buffer = simplify(shape).buffer(-_radius);
    return _factory.computeDifference(shape, buffer);
  }

  // Buffering the shapes around the outer and inner edge of each
  // feature.
  //
  private Geometry bufferEdges(Geometry [] geometries)
  {
    // Unlike the inside and outside cases, the simplified union is used for both buffers, giving a
    // band about 2 times the radius wide that straddles the boundary.
    Geometry shape = simplify(_factory.computeUnion(_factory.createGeometryCollection(geometries)));
    Geometry outerBuffer = shape.buffer(_radius);
    Geometry innerBuffer = shape.buffer(-_radius);
    return _factory.computeDifference(outerBuffer, innerBuffer);
  }

  // Simplifies the shape so that non-linearities caused by
  // projection inaccuracies are removed.
  //
  private Geometry simplify(Geometry unsimplified)
  {
    DouglasPeuckerSimplifier simplifier = new DouglasPeuckerSimplifier(unsimplified);
    // The tolerance scales with the buffer size; a radius of 500 allows vertices to move by up to
    // 5.
    simplifier.setDistanceTolerance(_radius * 0.01);
    Geometry simplified = simplifier.getResultGeometry();
    // Simplifying can collapse a small shape to nothing, so the original is used in that case.
    return simplified.isEmpty() ? unsimplified : simplified;
  }

  // Does the actual work.  Dissolves if necessary; if not, then creates a buffer
  // around each feature separately.
  //
  public Object construct() throws InterruptedException
  {
    if (_dissolve) {
      // A negative index from the panel means no field was chosen, so every record is merged into
      // one shape.
      if (_dissolveFieldIndex < 0) {
        // Simple case, just create a single buffer from all records.
        //
        MemoryShapeLayerInputMethod input =
          new MemoryShapeLayerInputMethod(_name, ShapeType.POLYGON);
        input.setMetadataText(_description);
        JTSFeatureBuilder fb = new JTSFeatureBuilder();
        fb.beginPoly();
        fb.add(bufferRecords(_source.getRecords()));
        // The output layer has no fields, so the shape gets an empty attribute list.
        input.addShape(fb.finishPolygon(), new MyArrayList(0));
        return new LayerResult(input);
      }
      else {
        // The hard part: break out all records by the field value,
        // then dissolve the buffers around all records with the same field value.
        //
        DatabaseLayer layer = _source.getLayer();
        IntegerCollection records = _source.getRecords();
        MemoryShapeLayerInputMethod input =
          new MemoryShapeLayerInputMethod(_name, ShapeType.POLYGON);

        // The output layer's only field is a copy of the dissolve field.
        input.addField(layer.getFieldInformation(_dissolveFieldIndex));
        input.setMetadataText(_description);

        // The cast assumes the statistics for this field are categorical; the panel only offers
        // non-numeric fields.
        CategoricalFieldStatistics stats =
          (CategoricalFieldStatistics)StatsFactory.getFieldStatistics(
              layer, _dissolveFieldIndex, records);

        // Slot 0 collects records whose value gets index -1 from indexOf, and slot i+1 holds value
        // i. With values A and B, the array has 3 slots, and a record with B lands in slot 2.
        IntegerList [] lists = new IntegerList[stats.size() + 1];
        for (int i = 0; i < lists.length; i++) {
          lists[i] = new IntegerList();
        }
        for (int i = 0; i < records.size(); i++) {
          lists[1 + stats.indexOf(
              layer.getValue(_dissolveFieldIndex, records.get(i)))].add(records.get(i));
        }

        JTSFeatureBuilder fb = new JTSFeatureBuilder();
        for (int i = 0; i < lists.length; i++) {
          // Empty groups are skipped, so no empty shapes are written. Slot 0 is written with a
          // null attribute.
          if (lists[i].size() > 0) {
            fb.beginPoly();
            fb.add(bufferRecords(lists[i]));
            List attribs = new MyArrayList(1);
            attribs.add(i == 0 ? null : stats.getValueAt(i - 1));
            input.addShape(fb.finishPolygon(), attribs);
          }
        }
        return new LayerResult(input);
      }
    }
    else {
      // Create a buffer around each feature.
      //
      ShapeLayer layer = (ShapeLayer)_source.getLayer();

      // Shapes that are not polylines or polygons copy every field. Polylines skip the first field
      // and polygons skip the first two, and the same offset is used for each record's values
      // below.
      int minImportField = 0;
      if (layer.getShapeType() == ShapeType.POLYLINE) {
        minImportField = 1;
      }
      else if (layer.getShapeType() == ShapeType.POLYGON) {
        minImportField = 2;
      }

      MemoryShapeLayerInputMethod input =
        new MemoryShapeLayerInputMethod(_name, ShapeType.POLYGON);
      for (int field = minImportField; field < layer.getFieldCount(); field++) {
        input.addField(layer.getFieldInformation(field));
      }

      input.setMetadataText(_description);

      IntegerCollection records = _source.getRecords();

      JTSFeatureBuilder fb = new JTSFeatureBuilder();
      // A single-element list is reused: each pass overwrites slot 0, so bufferRecords sees
      // exactly one record.
      IntegerList bufferSource = new IntegerList(new int [] {0});
      for (int i = 0; i < records.size(); i++) {
        bufferSource.set(0, records.get(i));
        fb.beginPoly();
        fb.add(bufferRecords(bufferSource));

        // Values are read in the same column order as the fields added above, so they line up with
        // the output schema.
        List attributeValues = new MyArrayList(layer.getFieldCount());
        for (int col = minImportField; col < layer.getFieldCount(); col++) {
          attributeValues.add(layer.getValue(col, bufferSource.get(0)));
        }

        input.addShape(fb.finishPolygon(), attributeValues);
      }

      return new LayerResult(input);
    }
  }
}
