/*
 * Clips the selected features of a source shape layer to the selected polygons of a target layer
 * and builds a new in-memory layer. construct picks a path by source shape type: points are tested
 * one at a time for containment in any target polygon, while polylines and polygons are
 * intersected with the union of the target polygons. Both paths build the output schema with
 * createInputMethod and copy attribute values for each feature they keep. Progress is reported
 * through the worker status after each source record.
 */
package edu.sydario.myworld.analysis.layer;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import edu.sydario.myworld.geom.JTSFeatureBuilder;
import edu.sydario.myworld.geom.JTSGeometryFactory;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.ThreadedWorker;

import java.util.List;

/**
 * The worker thread for the clip operation. It clips the features of
 * one layer by the polygons of another layer.
 */
public class ClipWorker
  extends      ThreadedWorker {
  
  /**
   * Layer and selected records whose features are clipped.
   */
  private final SelectionSource     _source;
  /**
   * Layer and selected records whose polygons do the clipping.
   */
  private final SelectionSource     _target;
  private final String     _name;
  private final String     _description;
  
  
  /**
   * Sole constructor.
   * @param source       the source to be clipped
   * @param target       the source clipping layer
   * @param name         the name for the clipped layer
   * @param description  the description of the result layer
   */
  public ClipWorker(SelectionSource source,
                    SelectionSource target,
                    String name, String description) {
    _source = source;
    _target = target;
    _name = name;
    _description = description;
  }
  
  
  /**
   * Creates an in-memory shape layer to hold the clipping result.
   */
  private MemoryShapeLayerInputMethod createInputMethod(ShapeType shapeType) {
    // Leading source fields are left out of the new layer: one for polylines and two for polygons.
    // For example, a polygon source with five fields gives a layer with fields 2, 3 and 4.
    int firstField = 0;
    if (shapeType == ShapeType.POLYLINE) {
      firstField = 1;
    }
    else if (shapeType == ShapeType.POLYGON) {
      firstField = 2;
    }
    
    DatabaseLayer sourceLayer = _source.getLayer();
    MemoryShapeLayerInputMethod inputMethod = new MemoryShapeLayerInputMethod(_name, shapeType);
    
    // Field information is copied in source order, so value lists added later must follow the same
    // order and start at the same field index.
    for (int fieldIndex = firstField; fieldIndex < sourceLayer.getFieldCount(); ++fieldIndex) {
      inputMethod.addField(sourceLayer.getFieldInformation(fieldIndex));
    }
    inputMethod.setMetadataText(_description);
    
    return inputMethod;
  }
  
  
  /**
   * Clips a points layer by the target polygons.
   * @return the in-memory layer of the clipped points
   * @exception InterruptedException if the thread is interrupted
   */
  private MemoryShapeLayerInputMethod clipPoints()
    throws InterruptedException {
    
    ShapeLayer sourceLayer = (ShapeLayer) _source.getLayer();
    IntegerCollection sourceRecords = _source.getRecords();
    ShapeLayer targetLayer = (ShapeLayer) _target.getLayer();
    IntegerCollection targetRecords = _target.getRecords();
    MemoryShapeLayerInputMethod inputMethod = createInputMethod(sourceLayer.getShapeType());
    MapPointsBuilder pointsBuilder = new MapPointsBuilder();
    
    getStatus().setTotalTaskLength(sourceRecords.size());
    getStatus().logMessage(I18n.getString("createlayer.clip.message.points",
                                          new Integer(sourceRecords.size())));
    
    for (int recordIndex = 0; recordIndex < sourceRecords.size(); ++recordIndex) {
      // The cast assumes each selected source feature is a MapPoints; the target features are cast
      // to MapPolygon below.
      MapPoints sourceFeature = (MapPoints) sourceLayer.getMapFeature(sourceRecords.get(recordIndex));
      int pointCount = 0;
      
      // The builder is reused for each record; each record starts a new point set here and is
      // finished below.
      pointsBuilder.beginPoints();
      
      for (int i = 0; i < sourceFeature.getPointCount(); ++i) {
        // Each point is kept if any selected target polygon contains it.
        for (int j = 0; j < targetRecords.size(); ++j) {
          MapPolygon clipFeature = (MapPolygon) targetLayer.getMapFeature(targetRecords.get(j));
          
          if (clipFeature.contains(sourceFeature.getX(i), sourceFeature.getY(i))) {
            pointsBuilder.add(sourceFeature.getX(i), sourceFeature.getY(i), AngularUnit.RADIAN);
            ++pointCount;
            // Stops at the first polygon that contains the point, so a point covered by
            // overlapping polygons is added only once.
            break;
          }
        }
      }
      
      // Records with no points inside are left out. For example, a feature of three points with
      // two inside gives a two-point feature; with none inside it gives nothing.
      if (pointCount > 0) {
        List values = new MyArrayList(sourceLayer.getFieldCount());
        
        // All source fields are copied from index 0, which matches createInputMethod for point
        // layers since it skips no fields for them.
        for (int fieldIndex = 0; fieldIndex < sourceLayer.getFieldCount(); ++fieldIndex) {
          values.add(sourceLayer.getValue(fieldIndex, sourceRecords.get(recordIndex)));
        }
        inputMethod.addShape(pointsBuilder.finishPoints(), values);
      }
      
      // Progress advances once for each source record, whether or not the record is kept.
      getStatus().incrementCompletedLength();
    }
    
    return inputMethod;
  }
  
  
  /**
   * Clips a polyline or polygon layer by the target polygons.
   * @return the in-memory layer of the clipped shapes
   * @exception InterruptedException if the thread is interrupted
   */
  private MemoryShapeLayerInputMethod clipPolys()
    throws InterruptedException {
    
    ShapeLayer sourceLayer = (ShapeLayer) _source.getLayer();
    IntegerCollection sourceRecords = _source.getRecords();
    ShapeLayer targetLayer = (ShapeLayer) _target.getLayer();
    IntegerCollection targetRecords = _target.getRecords();
    ShapeType sourceShapeType = sourceLayer.getShapeType();
    MemoryShapeLayerInputMethod inputMethod = createInputMethod(sourceShapeType);
    
    // The extra unit counts the union of the target polygons, which is completed before the first
    // source record.
    getStatus().setTotalTaskLength(sourceRecords.size()+1);
    getStatus().logMessage(I18n.getString("createlayer.clip.message.polys.validating"));
    
    JTSGeometryFactory jtsFactory = new JTSGeometryFactory();
    List targetGeoms = new MyArrayList(targetRecords.size());
    for (int i = 0; i < targetRecords.size(); ++i) {
      // Each selected target feature becomes a JTS geometry through the factory visitor.
      targetGeoms.add(targetLayer.getMapFeature(targetRecords.get(i)).accept(jtsFactory));
    }
    
    getStatus().logMessage(I18n.getString("createlayer.clip.message.polys.union"));
    
    // The targets are merged into one geometry, so each source feature needs one intersection
    // instead of one per target polygon.
    Geometry targetGeom = jtsFactory.computeUnion(jtsFactory.createGeometryCollection(targetGeoms));
    // The union's bounding box is used as a quick test before the more costly intersection.
    Envelope targetEnvelope = targetGeom.getEnvelopeInternal();
    
    getStatus().incrementCompletedLength();
    getStatus().logMessage(I18n.getString("createlayer.clip.message.polys",
                                          new Integer(sourceRecords.size()),
                                          sourceLayer.getShapeType().toString()));
    
    // Must match the skip in createInputMethod so that each value lines up with the field added
    // for it.
    int firstField = 0;
    if (sourceShapeType == ShapeType.POLYLINE) {
      firstField = 1;
    }
    else if (sourceShapeType == ShapeType.POLYGON) {
      firstField = 2;
    }
    
    JTSFeatureBuilder jtsBuilder = new JTSFeatureBuilder();
    
    for (int recordIndex = 0; recordIndex < sourceRecords.size(); ++recordIndex) {
      Geometry geom =
        (Geometry)
        sourceLayer.getMapFeature(sourceRecords.get(recordIndex)).accept(jtsFactory);
      
      // Features whose bounding box misses the union's box cannot intersect it and are skipped
      // without computing an intersection.
      if (geom.getEnvelopeInternal().intersects(targetEnvelope)) {
        geom = geom.intersection(targetGeom);
        
        // An empty intersection means the feature lies outside the clip area, so no shape is
        // added.
        if (!geom.isEmpty()) {
          jtsBuilder.beginPoly();
          jtsBuilder.add(geom);

          List values = new MyArrayList(sourceLayer.getFieldCount());
          
          for (int fieldIndex = firstField; fieldIndex < sourceLayer.getFieldCount(); ++fieldIndex) {
            values.add(sourceLayer.getValue(fieldIndex, sourceRecords.get(recordIndex)));
          }
          // The builder turns the intersection back into a shape of the source type, so polylines
          // stay polylines and polygons stay polygons.
          inputMethod.addShape(jtsBuilder.finishShape(sourceShapeType), values);
        }
      }
      
      // Progress advances for every source record, so the count reaches the total set above.
      getStatus().incrementCompletedLength();
    }
    
    return inputMethod;
  }
  
  
  public Object construct()
    throws InterruptedException {
    
    ShapeLayer sourceLayer = (ShapeLayer) _source.getLayer();
    MemoryShapeLayerInputMethod inputMethod = null;
    
    // isPoint is checked first; of the other shape types, only POLYLINE and POLYGON are handled,
    // and any other type throws.
    if (sourceLayer.getShapeType().isPoint()) {
      inputMethod = clipPoints();
    }
    else if (sourceLayer.getShapeType() == ShapeType.POLYLINE ||
             sourceLayer.getShapeType() == ShapeType.POLYGON) {
      inputMethod = clipPolys();
    }
    else {
      throw new IllegalArgumentException("unrecognized shape type " + sourceLayer.getShapeType());
    }
    
    // The result pairs the new layer with the source layer.
    return new LayerResult(inputMethod, _source.getLayer());
  }
}
