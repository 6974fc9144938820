/*
 * Computes the union, intersection or difference of two selected polygon sets and stores the
 * result as one polygon in a new in-memory layer. construct resolves each source in turn. A
 * shape-layer selection contributes its selected records. A grid selection is first turned by
 * convertGridSelectionToLayer into a one-polygon layer, traced from a boolean cell mask with
 * BoundingCurve. compute converts the features to JTS geometries, applies the operation, and the
 * result is rebuilt as a polygon. An IOException raised while converting a grid is returned in
 * place of the LayerResult.
 */
package edu.sydario.myworld.analysis.layer;

import com.vividsolutions.jts.geom.Geometry;

import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.JTSFeatureBuilder;
import edu.sydario.myworld.geom.JTSGeometryFactory;
import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.SetOperation;
import edu.sydario.myworld.util.math.BoundingCurve;
import edu.sydario.myworld.util.worker.ThreadedWorker;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.List;

public class PolygonSetOperationWorker extends ThreadedWorker {

  private final SelectionSource _set1;
  private final SelectionSource _set2;
  private final String _name;
  private final String _description;
  private final SetOperation _operation;

  /**
   * Traces the selected cells of a grid into one polygon whose rings follow the outlines of the
   * selected regions. The polygon is placed in a new layer that has no attribute fields.
   */
  private static ShapeLayer convertGridSelectionToLayer(Selection gridSelection)
    throws InterruptedException, IOException {
    // generate bool[][] array for constructing bounding curve
    GridLayer gridLayer = (GridLayer)gridSelection.getLayer();
    GridDimensions dimensions = gridLayer.getDimensions();
    MemoryShapeLayerInputMethod inputMethod = new MemoryShapeLayerInputMethod
      (gridSelection.getName(), ShapeType.POLYGON);
    boolean[][] setGrid = new boolean[dimensions.getRowCount()]
      [dimensions.getColumnCount()];
    int recordNum = 0;
    for (int row = 0; row < dimensions.getRowCount(); row++) {
      for (int col = 0; col < dimensions.getColumnCount(); col++) {
	// Records are numbered row by row. With 4 columns, the cell at row 2, column 1 is record 9.
	setGrid[row][col] = gridSelection.containsRecord(recordNum++);
      }
    }
    // construct the shape from the bounding curve
    List rawCurve = new BoundingCurve(setGrid).getCurves(new WorkerStatus.Blank());
    MapPolyBuilder builder = new MapPolyBuilder();
    builder.beginPoly();
    for (int curve = 0; curve < rawCurve.size(); curve++) {
      int[] intCurve = (int[])rawCurve.get(curve);
      // Each curve is a flat array of alternating x and y grid coordinates. An array of length 8
      // therefore yields a ring of 4 points.
      builder.beginRing(intCurve.length/2);
      for (int i = 0; i < intCurve.length; i += 2) {
	// The first value of a pair is used as x and the second as y, and each point is mapped from
	// grid space to latitude and longitude.
	builder.add(gridLayer.gridToLatLon
		      (new Point2D.Float(intCurve[i], intCurve[i+1])));
      }
      builder.finishRing();
    }
    MapPolygon poly = builder.finishPolygon();
    poly.setLineType(MapLineType.RHUMB);
    // The layer has no fields, so its single shape gets an empty value list.
    inputMethod.addShape(poly, MyArrayList.EMPTY_LIST);
    return new ShapeLayerImpl(inputMethod, new WorkerStatus.Blank());
  }

  public PolygonSetOperationWorker(SelectionSource set1, SelectionSource set2,
				   String name, String description, 
				   SetOperation operation) {
    _set1 = set1;
    _set2 = set2;
    _name = name;
    _description = description;
    _operation = operation;
  }
  
  private Geometry compute(ShapeLayer layer1, IntegerCollection set1,
			    ShapeLayer layer2, IntegerCollection set2) {
    // converts all the source polygons to JTS geometries
    JTSGeometryFactory factory = new JTSGeometryFactory();
    // For a union, every source geometry from both sets goes into one collection and is merged in
    // a single call. Intersection and difference keep the two sets apart because they combine one
    // set against the other.
    if (_operation == SetOperation.UNION) {
      List src = new MyArrayList(set1.size()+set2.size());
      for (int i = 0; i < set1.size(); i++) {
	src.add(layer1.getMapFeature(set1.get(i)).accept(factory));
      }
      for (int i = 0; i < set2.size(); i++) {
	src.add(layer2.getMapFeature(set2.get(i)).accept(factory));
      }
      return factory.computeUnion
	(factory.createGeometryCollection(src));
    } else {
      List src1 = new MyArrayList(set1.size());
      for (int i = 0; i < set1.size(); i++) {
	src1.add(layer1.getMapFeature(set1.get(i)).accept(factory));
      }
      List src2 = new MyArrayList(set2.size());
      for (int i = 0; i < set2.size(); i++) {
	src2.add(layer2.getMapFeature(set2.get(i)).accept(factory));
      }
      if (_operation == SetOperation.INTERSECT) {
	return factory.computeIntersection
	  (factory.createGeometryCollection(src1),
	   factory.createGeometryCollection(src2));
      } else if (_operation == SetOperation.SUBTRACT) {
	// The geometry from set 2 is taken away from the geometry from set 1, so the order of the
	// sources matters.
	return factory.computeDifference
	  (factory.createGeometryCollection(src1),
	   factory.createGeometryCollection(src2));
      } else {
	// construct does not catch this exception, so any other SetOperation aborts the worker with
	// it.
	throw new IllegalArgumentException("invalid operation '" +
					   _operation + "'");
      }
    }
  }

  public Object construct() throws InterruptedException {
    // if one of the sources is a grid layer, then we must convert source
    // to a polygon layer.  the selection must first be converted to a
    // boolean grid, then the bounding curve must be calculated and the
    // resulting layer built.  if the selection source is a shape layer,
    // then its selected records are used directly.
    ShapeLayer layer1;
    IntegerCollection set1;
    // Any source that is not on a ShapeLayer is cast to Selection and treated as a grid selection.
    if (_set1.getLayer() instanceof ShapeLayer) {
      layer1 = (ShapeLayer)_set1.getLayer();
      set1 = _set1.getRecords();
    } else {
      try {
	layer1 = convertGridSelectionToLayer((Selection)_set1);
	// The converted layer holds exactly one shape, the traced polygon, so all of its records are
	// used.
	set1 = new DatabaseCollection.AllRecords(layer1);
      } catch (IOException e) {
	return e;
      }
    }
    ShapeLayer layer2;
    IntegerCollection set2;
    if (_set2.getLayer() instanceof ShapeLayer) {
      layer2 = (ShapeLayer)_set2.getLayer();
      set2 = _set2.getRecords();
    } else {
      try {
	layer2 = convertGridSelectionToLayer((Selection)_set2);
	set2 = new DatabaseCollection.AllRecords(layer2);
      } catch (IOException e) {
	return e;
      }
    }
    // build the final shape layer
    MemoryShapeLayerInputMethod inputMethod = new MemoryShapeLayerInputMethod
      (_name, ShapeType.POLYGON);
    // The output has no attribute fields. Whatever the inputs, it gets one polygon with an empty
    // value list.
    inputMethod.setMetadataText(_description);
    JTSFeatureBuilder builder = new JTSFeatureBuilder();
    builder.beginPoly();
    // JTSFeatureBuilder turns the JTS result back into a polygon feature for the output layer.
    builder.add(compute(layer1, set1, layer2, set2));
    inputMethod.addShape(builder.finishPolygon(), new MyArrayList(0));
    return new LayerResult(inputMethod);
  }

}
