package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.worker.ImmediateWorker;

import java.util.Arrays;
import java.util.List;

/**
 * A worker that converts a selection from a grid layer into a new grid layer
 * consisting of the selected cells exactly, or a worker that converts a selection
 * from a shape layer into a new shape layer consisting of the selected shapes.
 *
 */
public class ConvertSelectionToLayerWorker extends ImmediateWorker {
	private final Selection _source;
	private final String _name;
	private final String _description;
	private boolean _forceShapeLayer;

	/**
	 * Creates a new grid layer or shape layer input method based on an existing Selection.
	 * The selection is converted to the same type of layer it came from.
	 * @param	source	the Selection to convert
	 * @return	a new grid layer or shape layer input method based on <code>source</code>
	 * @see	LayerInputMethod
	 */
	public static LayerInputMethod createLayer(Selection source) {
		// Always keeps the source's layer kind and uses the selection's own name and description.
		// Unlike the worker, this method has no way to force a shape layer from a grid.
		if (source.getLayer() instanceof GridLayer) {
			return createGridLayer(source, source.getName(), source.getDescription());
		} else {
			return createShapeLayer(source, source.getName(), source.getDescription());
		}
	}

	/**
	 * Creates a new shape layer based on an existing shape layer selection.
	 * @param	source		the Selection to convert
	 * @param	name			the name of the layer to create
	 * @param	description	the metadata description for the new layer
	 * @return	a new shape layer based on <code>source</code>
	 */
	private static LayerInputMethod createShapeLayer(Selection source, String name,
			String description) {
		FeatureDatabaseLayer sourceLayer = (FeatureDatabaseLayer)source.getLayer();
		IntegerCollection records = source.getRecords();
		// Create result layer with fields from source
		ShapeType type = sourceLayer.getMapFeature(0).getShapeType();
		MemoryShapeLayerInputMethod retval =
			new MemoryShapeLayerInputMethod(name, type);
		for (int i = 0; i < sourceLayer.getFieldCount(); i++) {
			retval.addField(sourceLayer.getFieldInformation(i));
		}
		retval.setMetadataText(description);
		// Copy shapes into result layer, then return retval
		for (int i = 0; i < records.size(); i++) {
			// Get the record values from the source layer
			List values = new MyArrayList(sourceLayer.getFieldCount());
			for (int j = 0; j < sourceLayer.getFieldCount(); j++) {
				values.add(sourceLayer.getValue(j, records.get(i)));
			}
			// Clone the selected shape, and add it to the result layer
			MapFeature shape = (MapFeature)sourceLayer.getMapFeature(records.get(i)).clone();
			retval.addShape(shape, values);
		}
		return retval;
	}

	/**
	 * Creates a new grid layer based on an existing grid layer selection.
	 * @param	source		the Selection to convert
	 * @param	name			the name of the layer to create
	 * @param	description	the metadata description for the new layer
	 * @return	a new grid layer based on <code>source</code>
	 */
	private static LayerInputMethod createGridLayer(Selection source, String name,
			String description) {
		// Determine the least bounding rectangle for the selection
		GridLayer sourceLayer = (GridLayer)source.getLayer();
		GridDimensions sourceDimensions = sourceLayer.getDimensions();
		IntegerCollection records = source.getRecords();
		// Grid records are row-major cell indexes. For example, with 10 columns, record 23 is row
		// 2, column 3. The loop keeps the smallest box of rows and columns that covers every
		// selected cell.
		int minY = Integer.MAX_VALUE;
		int minX = Integer.MAX_VALUE;
		int maxY = -1;
		int maxX = -1;
		for (int i = 0; i < records.size(); i++) {
			int row = (int)Math.floor(records.get(i) / sourceDimensions.getColumnCount());
			if (row < minY) {
				minY = row;
			}
			if (row > maxY) {
				maxY = row;
			}
			int col = records.get(i) % sourceDimensions.getColumnCount();
			if (col < minX) {
				minX = col;
			}
			if (col > maxX) {
				maxX = col;
			}
		}
		// Inclusive bounds. For example, records 12 and 25 in a 10-column grid span rows 1..2 and
		// columns 2..5, giving 2 rows by 4 columns.
		int rows = maxY - minY + 1;
		int columns = maxX - minX + 1;
		// Determine the dimensions of the new grid
		float bottom = sourceDimensions.getRowBottomY(minY);
		float left = sourceDimensions.getColumnLeftX(minX);
		GridDimensions resultDimensions = new GridDimensions(bottom, left,
			sourceDimensions.getCellHeight(), sourceDimensions.getCellWidth(),
			rows, columns);
		// Create the retval layer
		Projection proj = (Projection)sourceLayer.getContentProjection().clone();
		MemoryGridLayerInputMethod retval =
			new MemoryGridLayerInputMethod(name, proj, resultDimensions);
		retval.setMetadataText(description);
		// Copy fields and values
		for (int field = 0; field < sourceLayer.getFieldCount(); field++) {
			FieldInformation fieldInfo = sourceLayer.getFieldInformation(field);
			Object[][] values = new Object[rows][columns];
			// Fill the 2D array with the field's NaN value
			for (int i = 0; i < values.length; i++) {
				// Cells inside the bounding box that were not selected keep the field's NaN value,
				// so they read as no data rather than as a real value.
				Arrays.fill(values[i], fieldInfo.getNaNValue());
			}
			// Set grid values, then add the grid to the retval
			for (int i = 0; i < records.size(); i++) {
				int record = records.get(i);
				int row = (int)Math.floor(record / sourceDimensions.getColumnCount());
				// Shifts each cell into the sub-grid's frame. In the example above, record 25
				// becomes values[1][3].
				row -= minY;
				int col = record % sourceDimensions.getColumnCount();
				col -= minX;
				values[row][col] = sourceLayer.getValue(field, record);
			}
			retval.addGrid(fieldInfo, resultDimensions, values);
		}
		// Return retval
		return retval;
	}

	/**
	 * Creates a new ConvertSelectionToLayerWorker.
	 * @param	source			the source selection
	 * @param	name				the name of the created layer
	 * @param	description		the metadata description of the created layer
	 * @param	forceShapeLayer	true to always force a shape layer, even if the source is a grid
	 *layer, false to create a sublayer if the source is a grid layer
	 */
	public ConvertSelectionToLayerWorker(Selection source, String name, String description,
			boolean forceShapeLayer) {
		_source = source;
		_name = name;
		_description = description;
		_forceShapeLayer = forceShapeLayer;
	}

	public Object construct() throws InterruptedException {
		LayerInputMethod retval = null;
		// A grid source yields a sub-grid unless a shape layer is forced. Every other source takes
		// the shape-layer path.
		if (_source.getLayer() instanceof GridLayer && !_forceShapeLayer) {
			retval = createGridLayer(_source, _name, _description);
		} else {
			retval = createShapeLayer(_source, _name, _description);
		}
		return new LayerResult(retval, _source.getLayer());
	}
}
