package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.math.BoundingCurve;
import edu.sydario.myworld.util.worker.ThreadedWorker;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * A worker that constructs a bounding polygon layer around the selected
 * cells in the given selection source.
 *
 */
public class CreateBoundingPolygonWorker extends ThreadedWorker {
	private final Selection _source;
	private final String _name;
	private final String _description;
	private final boolean _averageValues;

	/**
	 * Creates a new CreateBoundingPolygonWorker.
	 * @param	source			the source (Selection to use)
	 * @param	name				the name of the polygon shape layer to create
	 * @param	description		the metadata description of the polygon shape layer to create
	 * @param	averageValues	true to create average values, false for sums
	 */
	public CreateBoundingPolygonWorker(Selection source, String name,
			String description, boolean averageValues) {
		_source = source;
		_name = name;
		_description = description;
		_averageValues = averageValues;
	}

	/**
	 * Gets the source (Selection) used for this CreateBoundingPolygonWorker.
	 */
	public Selection getSource() {
		return _source;
	}

	/**
	 * Adds the values at the specified record to the collected sums for the
	 * given database.
	 * @param	record		the index of the record at which to get values
	 * @param	database	the database from which to get the values
	 * @param	sums		the array of summed values kept by the construct() method,
	 *which is incremented by this method
	 */
	private void addToSums(int record, Database database, float[] sums) {
		// Non-numeric values, including nulls, add nothing to the sum. They still count as
		// selected cells when the average is taken.
		for (int i = 0; i < database.getFieldCount(); i++) {
			Object value = database.getValue(i, record);
			if (value instanceof Number) {
				sums[i] += ((Number)value).floatValue();
			}
		}
	}

	public Object construct() throws InterruptedException {
		// Collect sums of the values for each field in the source layer
		GridLayer sourceLayer = (GridLayer)_source.getLayer();
		GridDimensions sourceDimensions = sourceLayer.getDimensions();
		MemoryShapeLayerInputMethod retval =
			new MemoryShapeLayerInputMethod(_name, ShapeType.POLYGON);
		for (int i = 0; i < sourceLayer.getFieldCount(); i++) {
			retval.addField(sourceLayer.getFieldInformation(i));
		}
		retval.setMetadataText(_description);
		// Walks cells in row-major order, so index equals row × columnCount + col. This matches
		// the grid's record numbering.
		boolean[][] cells = new boolean[sourceDimensions.getRowCount()][
			sourceDimensions.getColumnCount()];
		float[] sums = new float[sourceLayer.getFieldCount()];
		int selectionCount = 0;
		int index = 0;
		for (int row = 0; row < sourceDimensions.getRowCount(); row++) {
			for (int col = 0; col < sourceDimensions.getColumnCount(); col++) {
				boolean sel = _source.containsRecord(index);
				cells[row][col] = sel;
				if (sel) {
					addToSums(index, sourceLayer, sums);
					selectionCount++;
				}
				index++;
			}
		}
		// One attribute row serves the single polygon that represents the whole selection.
		MyArrayList values = new MyArrayList(sourceLayer.getFieldCount());
		for (int i = 0; i < sourceLayer.getFieldCount(); i++) {
			if (_averageValues) {
				// Averages over all selected cells. With no selected cell, the sums stay 0 and 0f
				// / 0 gives NaN.
				values.add(new Float(sums[i] / selectionCount));
			} else {
				values.add(new Float(sums[i]));
			}
		}
		// Trace grid cell boundaries and convert them to polygon shapes
		BoundingCurve curve = new BoundingCurve(cells);
		// Each entry is a flat int array of x, y grid-coordinate pairs, so a ring has length / 2
		// points.
		List polygonPoints = curve.getCurves(getStatus());
		MapPolyBuilder builder = new MapPolyBuilder();
		// Every traced ring goes into one polygon, so the result layer holds exactly one shape.
		builder.beginPoly();
		for (int i = 0; i < polygonPoints.size(); i++) {
			int[] ringArray = (int[])polygonPoints.get(i);
			builder.beginRing(ringArray.length / 2);
			for (int j = 0; j < ringArray.length; j += 2) {
				Point2D.Float point = new Point2D.Float(ringArray[j], ringArray[j + 1]);
				// Vertices come back in grid coordinates and are converted to latitude/longitude
				// before being stored.
				builder.add(sourceLayer.gridToLatLon(point));
			}
			builder.finishRing();
		}
		MapPolygon result = builder.finishPolygon();
		// Rhumb line type is set on the finished polygon before it is added to the layer.
		result.setLineType(MapLineType.RHUMB);
		retval.addShape(result, values);
		return new LayerResult(retval);
	}
}
