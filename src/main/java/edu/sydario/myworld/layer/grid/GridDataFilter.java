package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.Envelope;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 *	Wraps a GridLayerInputMethod, adjusting the behavior of some functions
 *	(such as getFieldCount) in order to filter the data.
 *
 */

public class GridDataFilter extends GridLayerInputMethodWrapper {

	/**
	 * Maps the envelope's bounds in the grid projection to a cell range. Left, bottom, right and
	 * top are the outermost cells the box covers, so an edge on a cell edge, or within a thousandth
	 * of a cell of it as float rounding leaves it, leaves out the cell beyond it.
	 * Width and height count both ends, so columns 2 to 5 give width 4. Full width is used when the
	 * range is inverted or an angular grid's right edge lies past pi radians.
	 */
	public static Rectangle getCellSubset(GridDimensions dims, Projection proj,
													Envelope env) {
		return getCellSubset(dims, proj, env.getBounds(proj));
	}

	private static Rectangle getCellSubset(GridDimensions dims, Projection proj,
													Rectangle2D rect) {
		int leftCol = dims.getXValueColumn((float) rect.getMinX());
		int bottomRow = dims.getYValueRow((float) rect.getMinY());
		int rightCol = dims.getXValueColumn((float) rect.getMaxX());
		int topRow = dims.getYValueRow((float) rect.getMaxY());
		if (leftCol < 0) leftCol = 0;
		if (bottomRow < 0) bottomRow = 0;
		// A right or top outside the grid (-1) is replaced by the last column or row.
		if (rightCol < 0) rightCol = dims.getColumnCount() - 1;
		if (topRow < 0) topRow = dims.getRowCount() - 1;
		if (rightCol > leftCol && Math.abs(rect.getMaxX() - dims.getColumnLeftX(rightCol)) < dims.getCellWidth() * 1e-3) rightCol--;
		if (topRow > bottomRow && Math.abs(rect.getMaxY() - dims.getRowBottomY(topRow)) < dims.getCellHeight() * 1e-3) topRow--;
		if (leftCol < rightCol && Math.abs(rect.getMinX() - dims.getColumnRightX(leftCol)) < dims.getCellWidth() * 1e-3) leftCol++;
		if (bottomRow < topRow && Math.abs(rect.getMinY() - dims.getRowTopY(bottomRow)) < dims.getCellHeight() * 1e-3) bottomRow++;
		if (rightCol < leftCol ||
				(proj.getUnits() instanceof AngularUnit &&
					((AngularUnit)proj.getUnits()).toRadians(dims.getRightX()) >
						Math.PI)) {
			leftCol = 0;
			rightCol = dims.getColumnCount() - 1;
		}
		return new Rectangle(leftCol, bottomRow,		// width and height
			rightCol - leftCol + 1, topRow - bottomRow + 1);// must be >0
	}

	private final IntegerCollection		_fieldIndices;
	private final Envelope					_envelope;
	private final GridDimensions					_dimensions;

	/**
	 *	@param fieldIndices The fields that should be made available. If this is null, then this
	 *							class becomes a wrapper for all fields.
	 *	@param env The envelope that the data should be clipped to. If this is null,
	 *							then no clipping will be applied.
	 */
	public GridDataFilter(GridLayerInputMethod in,
					IntegerCollection fieldIndices,
					Envelope env) {
		// fieldIndices maps this filter's field index to the wrapped one. With an envelope, the
		// dimensions keep the wrapped cell size and start at the subset's bottom-left cell.
		// Without one, they are the wrapped dimensions.
		super(in);
		_fieldIndices = fieldIndices;
		_envelope = env;

		if (_envelope != null) {
			_dimensions = clip(_wrappedInput.getDimensions());
		} else {
			_dimensions = super.getDimensions();
		}
	}

	/**
	 * The cells of dims that the envelope covers. A field whose cells differ from the layer's takes
	 * those under the layer's clipped cells and one more on each side within the grid, so
	 * resampling it into the layer's edge cells sees every neighbour.
	 */
	private Rectangle cellSubset(GridDimensions dims) {
		if (dims.equals(_wrappedInput.getDimensions()))
			return getCellSubset(dims, getProjection(), _envelope);
		Rectangle cells = getCellSubset(dims, getProjection(), _dimensions.getBounds());
		cells.grow(1, 1);
		return cells.intersection(new Rectangle(dims.getColumnCount(), dims.getRowCount()));
	}

	/**
	 * The dimensions of the cells of dims that the envelope covers.
	 */
	private GridDimensions clip(GridDimensions dims) {
		Rectangle cellSubset = cellSubset(dims);

		return new GridDimensions(
					dims.getRowBottomY(cellSubset.y),
					dims.getColumnLeftX(cellSubset.x),
					dims.getCellHeight(),
					dims.getCellWidth(),
					cellSubset.height,
					cellSubset.width);
	}

	/**
	 * A filter is read only and offers no output method.
	 */
	public boolean hasOutputMethod() {
		return false;
	}

	public LayerOutputMethod getOutputMethod() {
		return null;
	}

	public int getFieldCount() throws IOException {
		if (_fieldIndices != null)
			return _fieldIndices.size();
		else
			return super.getFieldCount();
	}

	public GridDimensions getDimensions() {
		return _dimensions;
	}

	public FieldInformation getFieldInformation(int index) throws IOException {
		if (_fieldIndices != null)
			return _wrappedInput.getFieldInformation(_fieldIndices.get(index));
		else
			return super.getFieldInformation(index);
	}

	/**
	 *	With an envelope, the dimensions of the field's cells that the envelope covers.
	 */
	public GridDimensions getFieldDimensions(int index) {
		if (_fieldIndices != null)
			index = _fieldIndices.get(index);
		GridDimensions dims = _wrappedInput.getFieldDimensions(index);
		return (_envelope != null) ? clip(dims) : dims;
	}

	/**
	 *	@return The field data for the given index; with an envelope, only the cells it covers,
	 *			row 0 at the bottom as in the wrapped data.
	 */
	public Object[][] getFieldData(int index) throws IOException {
		if (_fieldIndices != null)
			index = _fieldIndices.get(index);
		Object[][] data = _wrappedInput.getFieldData(index);
		if (_envelope == null)
			return data;
		Rectangle cellSubset = cellSubset(_wrappedInput.getFieldDimensions(index));
		Object[][] subset = new Object[cellSubset.height][cellSubset.width];
		for (int row = 0; row < cellSubset.height; row++)
			System.arraycopy(data[cellSubset.y + row], cellSubset.x, subset[row], 0, cellSubset.width);
		return subset;
	}

}
