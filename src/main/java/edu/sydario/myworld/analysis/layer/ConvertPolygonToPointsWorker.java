package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.worker.ImmediateWorker;

import java.util.List;

/**
 * Converts polygons into corresponding points.  When every ring is used, each polygon
 * becomes a multipoint shape made of the centroids of its clockwise rings; otherwise
 * each polygon becomes a single point at the polygon's location.
 *
 */
public class ConvertPolygonToPointsWorker extends ImmediateWorker {
	private final SelectionSource _source;
	private final String _name;
	private final String _description;
	private boolean _everyRing;

	/**
	 * Creates a new ConvertPolygonToPointsWorker.
	 * @param	source		the selection source to convert
	 * @param	name		the name for the result layer
	 * @param	description	the metadata description for the result layer
	 * @param	everyRing	true to make a point for every clockwise ring within a polygon, false to
	 *just use the polygon's location
	 */
	public ConvertPolygonToPointsWorker(SelectionSource source, String name, String description, boolean everyRing) {
		_source = source;
		_name = name;
		_description = description;
		_everyRing = everyRing;
	}

	/**
	 * Builds one result shape per selected record, in selection order, and copies every source
	 * field's value onto it. Each polygon's field values go into a fresh list.
	 */
	public Object construct() throws InterruptedException {
		ShapeLayer sourceLayer = (ShapeLayer)_source.getLayer();
		IntegerCollection records = _source.getRecords();
		// Every-ring mode can emit several points per polygon, so the result layer must be
		// MULTIPOINT. Otherwise it is POINT.
		ShapeType shapeType = _everyRing ? ShapeType.MULTIPOINT : ShapeType.POINT;
		// Create result layer with fields from source
		MemoryShapeLayerInputMethod retval =
			new MemoryShapeLayerInputMethod(_name, shapeType);
		for (int i = 0; i < sourceLayer.getFieldCount(); i++) {
			retval.addField(sourceLayer.getFieldInformation(i));
		}
		retval.setMetadataText(_description);
		// Make points from polygons
		MapPointsBuilder builder = new MapPointsBuilder();
		for (int i = 0; i < records.size(); i++) {
			// Get the record values from the polygon
			List values = new MyArrayList(sourceLayer.getFieldCount());
			for (int j = 0; j < sourceLayer.getFieldCount(); j++) {
				values.add(sourceLayer.getValue(j, records.get(i)));
			}
			// Get the polygon points, and add them to the set for the given record
			MapPolygon poly = (MapPolygon)sourceLayer.getMapFeature(records.get(i));
			// Starts a new point set for each record so points from earlier polygons are not
			// carried over.
			builder.beginPoints();
			if (_everyRing) {
				for (int j = 0; j < poly.getRingCount(); j++) {
					// Counterclockwise rings are skipped. A polygon whose rings are all
					// counterclockwise therefore yields a shape with no points.
					if (!poly.isCCW(j)) {
						builder.add(poly.getCentroid(j));
					}
				}
			} else {
				builder.add(poly.getLocation());
			}
			// Make a shape with the points, and append it to the result layer
			retval.addShape(builder.finishPoints(), values);
		}
		// Return retval
		return new LayerResult(retval, _source.getLayer());
	}
}
