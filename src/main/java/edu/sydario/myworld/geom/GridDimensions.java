package edu.sydario.myworld.geom;

import edu.sydario.myworld.util.JDOMUtils;

import java.awt.geom.Rectangle2D;

import org.jdom.Element;

/**
 * Simplified abstraction for dimensions of a rectangular grid.
 */
public class GridDimensions implements Cloneable {

	// XML-marshalled property name for row count
	public static final String ROW_COUNT_PROPERTY = "rowCount";

	// XML-marshalled property name for column count
	public static final String COLUMN_COUNT_PROPERTY = "columnCount";

	// XML-marshalled property name for grid cell height
	public static final String CELL_HEIGHT_PROPERTY = "cellHeight";

	// XML-marshalled property name for grid cell width
	public static final String CELL_WIDTH_PROPERTY = "cellWidth";

	// XML-marshalled property name for bottom Y-Value
	public static final String ORIGIN_Y_PROPERTY = "originY";

	// XML-marshalled property name for left X-Value
	public static final String ORIGIN_X_PROPERTY = "originX";


	/**
	 * Cells are indexed from the origin, so row 0 is the bottom row and column 0 the left column.
	 */
	private final int   _rowCount;    // number of rows in the grid
	private final int   _columnCount; // number of columns in the grid
	private final float _cellHeight;  // height of a grid cell
	private final float _cellWidth;   // width of a grid cell
	private final float _originY;     // Y-value of the bottom of the grid
	private final float _originX;     // X-value of the left of the grid


	/**
	 * Standard constructor
	 * @param originY bottom-left Y-value (the bottom of the grid)
	 * @param originX bottom-left X-value (the left of the grid)
	 * @param cellHeight height of a cell
	 * @param cellWidth width of a cell
	 * @param rows number of rows in the grid
	 * @param columns number of columns in the grid
	 */
	public GridDimensions(float originY,
						  float originX,
						  float cellHeight,
						  float cellWidth,
						  int rows,
						  int columns) {
		_rowCount = rows;
		_columnCount = columns;
		_cellHeight = cellHeight;
		_cellWidth = cellWidth;
		_originY = originY;
		_originX = originX;
	}


	/**
	 * Renders an object whose properties are consistent with {@link #marshal}
	 * @param xml the XML encoding
	 */
	public GridDimensions(Element xml) {
		// Missing properties default to 0, so a grid read from an empty element has no cells.
		_rowCount = JDOMUtils.getChildContentAsint(xml, ROW_COUNT_PROPERTY, 0);
		_columnCount = JDOMUtils.getChildContentAsint(xml, COLUMN_COUNT_PROPERTY, 0);
		_cellHeight = JDOMUtils.getChildContentAsfloat(xml, CELL_HEIGHT_PROPERTY, 0.0f);
		_cellWidth = JDOMUtils.getChildContentAsfloat(xml, CELL_WIDTH_PROPERTY, 0.0f);
		_originY = JDOMUtils.getChildContentAsfloat(xml, ORIGIN_Y_PROPERTY, 0.0f);
		_originX = JDOMUtils.getChildContentAsfloat(xml, ORIGIN_X_PROPERTY, 0.0f);
	}


	/**
	 * Divides the given bounds into a grid of the given number of rows and columns
	 * @param bounds the bounds of the grid
	 * @param rows number of rows in the grid
	 * @param columns number of columns in the grid
	 */
	public GridDimensions(Rectangle2D bounds, int rows, int columns) {
		// The bounds are divided evenly: a width of 10 over 4 columns gives cells 2.5 wide. Zero
		// rows or columns give an infinite cell size.
		_rowCount = rows;
		_columnCount = columns;
		_cellHeight = (float)(bounds.getHeight() / rows);
		_cellWidth = (float)(bounds.getWidth() / columns);
		_originY = (float)bounds.getY();
		_originX = (float)bounds.getX();
	}


	/**
	 * Returns the number of rows in the grid.
	 * @return the number of rows in the grid
	 */
	public int getRowCount() {
		return _rowCount;
	}


	/**
	 * Returns the number of columns in the grid.
	 * @return the number of columns in the grid
	 */
	public int getColumnCount() {
		return _columnCount;
	}


	/**
	 * Returns the total count of cells in the grid; i.e., rows x columns.
	 * @return the total count of cells in the grid; i.e., rows x columns
	 */
	public int getCellCount() {
		return _rowCount * _columnCount;
	}


	/**
	 * Returns the grid cell height
	 * @return the grid cell height
	 */
	public float getCellHeight() {
		return _cellHeight;
	}


	/**
	 * Returns the grid cell width
	 * @return the grid cell width
	 */
	public float getCellWidth() {
		return _cellWidth;
	}


	/**
	 * Returns the Y-value of the bottom of the grid
	 * @return the Y-value of the bottom of the grid
	 */
	public float getBottomY() {
		return _originY;
	}


	/**
	 * Returns the Y-value of the top of the grid
	 * @return the Y-value of the top of the grid
	 */
	public float getTopY() {
		// Derived from cell height and row count rather than stored. For example, origin 5 with 3
		// rows of height 2 gives a top of 11.
		return _originY + getGridHeight();
	}


	/**
	 * Returns the X-value of the left of the grid
	 * @return the X-value of the left of the grid
	 */
	public float getLeftX() {
		return _originX;
	}


	/**
	 * Returns the X-value of the right of the grid
	 * @return the X-value of the right of the grid
	 */
	public float getRightX() {
		return _originX + getGridWidth();
	}


	/**
	 * Returns the height of the grid
	 * @return the height of the grid
	 */
	public float getGridHeight() {
		return _cellHeight * _rowCount;
	}


	/**
	 * Returns the width of the grid
	 * @return the width of the grid
	 */
	public float getGridWidth() {
		return _cellWidth * _columnCount;
	}


	/**
	 * Returns the Y-value of the bottom of the specified row
	 * @return the Y-value of the bottom of the specified row
	 */
	public float getRowBottomY(int row) {
		return _originY + (_cellHeight * row);
	}


	/**
	 * Returns the Y-value of the center of the specified row
	 * @return the Y-value of the center of the specified row
	 */
	public float getRowCenterY(int row) {
		// With origin 0 and cell height 2, row 3 has bottom 6, center 7 and top 8.
		return _originY + (_cellHeight * row) + (_cellHeight / 2f);
	}


	/**
	 * Returns the Y-value of the top of the specified row
	 * @return the Y-value of the top of the specified row
	 */
	public float getRowTopY(int row) {
		return _originY + (_cellHeight * (row + 1));
	}


	/**
	 * Returns the X-value of the left of the specified column
	 * @return the X-value of the left of the specified column
	 */
	public float getColumnLeftX(int column) {
		return _originX + (_cellWidth * column);
	}


	/**
	 * Returns the X-value of the center of the specified column
	 * @return the X-value of the center of the specified column
	 */
	public float getColumnCenterX(int column) {
		return _originX + (_cellWidth * column) + (_cellWidth / 2f);
	}


	/**
	 * Returns the X-value of the right of the specified column
	 * @return the X-value of the right of the specified column
	 */
	public float getColumnRightX(int column) {
		return _originX + (_cellWidth * (column + 1));
	}


	/**
	 * Returns the row associated with the y value (0...n). -1 for not available
	 */
	public int getYValueRow(float y) {
		// Floor rather than truncation, so values just below the origin give -1 instead of row 0.
		// The top edge falls outside the grid: with origin 0, height 2 and 4 rows, y=7.9 gives 3
		// but y=8 gives -1.
		int row = (int)Math.floor((y - _originY) / _cellHeight);
		return row >= 0 && row < _rowCount ? row : -1;
	}


	/**
	 * Returns the column associated with the x value (0...n). -1 for not available
	 */
	public int getXValueColumn(float x) {
		// Same rule as for rows: the left edge belongs to column 0 and the right edge is outside
		// the grid.
		int column = (int)Math.floor((x - _originX) / _cellWidth);
		return column >= 0 && column < _columnCount ? column : -1;
	}


	/**
	 * Returns a bounding box (in the same CS as the X and Y values) for this grid
	 * @return a bounding box (in the same CS as the X and Y values) for this grid
	 */
	public Rectangle2D getBounds() {
		// Width and height are rebuilt from the cells, so in float they may differ slightly from
		// bounds given to the constructor.
		return new Rectangle2D.Float(_originX, _originY, getGridWidth(), getGridHeight());
	}


	/**
	 * Returns an XML encoding of this object.
	 * @param out the element to which this object should be appended.
	 * @return a JDOM Element that contains the XML encoding of this object.
	 */
	public Element marshal(Element out) {
		// These property names must match the ones read by the Element constructor.
		out.addContent(JDOMUtils.createElement(ROW_COUNT_PROPERTY, _rowCount));
		out.addContent(JDOMUtils.createElement(COLUMN_COUNT_PROPERTY, _columnCount));
		out.addContent(JDOMUtils.createElement(CELL_HEIGHT_PROPERTY, _cellHeight));
		out.addContent(JDOMUtils.createElement(CELL_WIDTH_PROPERTY, _cellWidth));
		out.addContent(JDOMUtils.createElement(ORIGIN_Y_PROPERTY, _originY));
		out.addContent(JDOMUtils.createElement(ORIGIN_X_PROPERTY, _originX));
		return out;
	}


	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("gridDimensions[x=");
		buf.append(_originX);
		buf.append("y=");
		buf.append(_originY);
		buf.append("cols=");
		buf.append(_columnCount);
		buf.append("rows=");
		buf.append(_rowCount);
		buf.append("width=");
		buf.append(_cellWidth);
		buf.append("height=");
		buf.append(_cellHeight);
		buf.append("]");
		return buf.toString();
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof GridDimensions)) {
			return false;
		}
		GridDimensions other = (GridDimensions)o;
		// Counts must match exactly, but floats are compared within a small fixed tolerance, so
		// values differing only by rounding still count as equal.
		return other._rowCount == _rowCount &&
			other._columnCount == _columnCount &&
			Math.abs(other._cellHeight - _cellHeight) < 1.567855942887398e-07 &&
			Math.abs(other._cellWidth - _cellWidth) < 1.567855942887398e-07 &&
			Math.abs(other._originY - _originY) < 1.567855942887398e-07 &&
			Math.abs(other._originX - _originX) < 1.567855942887398e-07;
	}


	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		try {
			// A shallow copy is enough because all fields are final primitives. Cloneable is
			// implemented, so the catch is not expected to run.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			InternalError ie = new InternalError("this should never happen");
			ie.initCause(e);
			throw ie;
		}
	}
}
