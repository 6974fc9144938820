/*
 * Reads one two-dimensional slice of a netCDF geogrid into a row-major Object array of Floats for
 * the grid layer input path. The static getDimensions derives extent, cell size and axis
 * directions from the coordinate system's one-dimensional x and y axes in projection units. The
 * constructor reuses it and may narrow the result to a clip rectangle of cells. getData reads the
 * slice picked by the GridIdentifier and walks it so output row 0 is the lowest-y row and column 0
 * the lowest-x column whatever the axis direction, with missing values turned into NaN.
 */
package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.grid.AbstractGridLayerInputMethod;
import edu.sydario.myworld.layer.io.FileFormatException;

import java.awt.Rectangle;
import java.io.IOException;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.grid.GeoGrid;
import ucar.nc2.dt.grid.GridDataset;
import ucar.units.Unit;
import ucar.units.UnitException;
import ucar.units.UnitFormatManager;

/** Implementation of GridInputMethod that reads a grid from a netCDF
  * dataset.
  */
public class GeoGridReader
    implements AbstractGridLayerInputMethod.GridInputMethod
{
    /**
     * Result of getDimensions: the grid geometry plus whether each axis's edges increase with
     * index, which getData needs to map grid rows and columns onto array positions.
     */
    public static final class CoordinateSystemDimensions
    {
        public final GridDimensions dimensions;
        public final boolean yAxisAscending;
        public final boolean xAxisAscending;

        public CoordinateSystemDimensions(
            final GridDimensions dimensions, final boolean yAxisAscending,
            final boolean xAxisAscending)
        {
            this.dimensions = dimensions;
            this.yAxisAscending = yAxisAscending;
            this.xAxisAscending = xAxisAscending;
        }
    }

    private final GeoGrid _grid;
    private final GridIdentifier _identifier;
    private final boolean _yAxisAscending;
    private final boolean _xAxisAscending;
    private final Rectangle _cells;
    private final GridDimensions _dimensions;

    /**
     * One shared boxed NaN is placed in every missing cell, so such cells do not each allocate a
     * Float.
     */
    private static final Float NaN = new Float(Float.NaN);

    /** Can get dimensions without creating a reader. */
    public static CoordinateSystemDimensions getDimensions(
        final GridCoordSystem coords) throws IOException
    {
        // Edges are read per axis below, so only one-dimensional axes are accepted and any other
        // axis type gives a FileFormatException.
        if (!(coords.getXHorizAxis() instanceof CoordinateAxis1D)
            || !(coords.getYHorizAxis() instanceof CoordinateAxis1D))
        {
            throw new FileFormatException(
                "can't read file with 3-dimensional coordinate axes");
        }

        try {
            final CoordinateAxis1D yAxis =
                (CoordinateAxis1D)coords.getYHorizAxis();
            final CoordinateAxis1D xAxis =
                (CoordinateAxis1D)coords.getXHorizAxis();
            final Unit yUnits = UnitFormatManager.instance().
                parse(yAxis.getUnitsString());
            final Unit xUnits = UnitFormatManager.instance().
                parse(xAxis.getUnitsString());
            // Both axes are converted into the projection's units so bounds and cell sizes share
            // one unit; a unit string that fails to parse surfaces as a UnitException, rethrown
            // below as a format error.
            final Unit projUnits =
                ThreddsUtils.getProjectionUnits(coords.getProjection());
            final double[] yEdges = yAxis.getCoordEdges();
            final double[] xEdges = xAxis.getCoordEdges();
            // Direction comes from the first two edges only; an axis with fewer than two edges
            // counts as ascending.
            final boolean yAscending =
                (yEdges.length < 2) || (yEdges[0]< yEdges[1]);
            final boolean xAscending =
                (xEdges.length < 2) || (xEdges[0]< xEdges[1]);

            // Bottom is the lower end given the direction: for descending y edges 30, 20, 10
            // bottom comes from the last edge, 10, and top from the first, 30.
            final float bottom =
                (float)yUnits.convertTo(
                    yAscending? yEdges[0]: yEdges[yEdges.length - 1],
                    projUnits);
            final float top =
                (float)yUnits.convertTo(
                    yAscending? yEdges[yEdges.length - 1]: yEdges[0],
                    projUnits);
            final float left =
                (float)xUnits.convertTo(
                    xAscending? xEdges[0]: xEdges[xEdges.length - 1],
                    projUnits);
            final float right =
                (float)xUnits.convertTo(
                    xAscending? xEdges[xEdges.length - 1]: xEdges[0],
                    projUnits);

            // N edges bound N-1 cells, so y edges 10, 20, 30 give 2 rows with cell height (30 -
            // 10)/2 = 10.
            final int rows = yEdges.length - 1;
            final int cols = xEdges.length - 1;

            final GridDimensions dimensions =
                new GridDimensions(
                    bottom, left,
                    (top - bottom)/rows, (right - left)/cols,
                    rows, cols);

            return new CoordinateSystemDimensions(
                dimensions, yAscending, xAscending);
        } catch (final UnitException ex) {
            throw new FileFormatException(
                "unable to parse axis units (" + ex.getMessage() + ")");
        }
    }

    /** Create reader for a variable within an open coordinate system */
    public GeoGridReader(
        final GridDataset dataset, final GridIdentifier identifier,
        final Rectangle clipRect) throws IOException
    {
        _grid = identifier.getGeoGrid(dataset);
        _identifier = identifier;

        final CoordinateSystemDimensions coords =
            getDimensions(_grid.getCoordinateSystem());
        _yAxisAscending = coords.yAxisAscending;
        _xAxisAscending = coords.xAxisAscending;

        // clipRect is in cells: x is the first column, y the first row counted from the bottom,
        // width and height the column and row counts; the clipped geometry keeps the full cell
        // size and takes its origin from that row and column.
        if (clipRect != null) {
            // create clipped grid dimensions and use the clip rectangle
            _dimensions =
                new GridDimensions(
                    coords.dimensions.getRowBottomY(clipRect.y),
                    coords.dimensions.getColumnLeftX(clipRect.x),
                    coords.dimensions.getCellHeight(),
                    coords.dimensions.getCellWidth(),
                    clipRect.height, clipRect.width);
            _cells = clipRect;
        } else {
            // use original dimensions and default full data rectangle
            _dimensions = coords.dimensions;
            _cells =
                new Rectangle(
                    0, 0, _dimensions.getColumnCount(), _dimensions.getRowCount());
        }
    }

    /** Return the grid dimensions. */
    public GridDimensions getDimensions() { return _dimensions; }

    /** Return descriptive information for data. */
    public FieldInformation getInformation()
    {
        // false picks the name built from grid name, level and time rather than the grid's own
        // description.
        return _identifier.getFieldInformation(_grid, false);
    }

    /** Get data corresponding to the cells. */
    public Object[][] getData() throws IOException
    {
        // The whole slice for the identifier's time and level is read and the clip applied by
        // index below; the first array dimension is treated as y and the second as x.
        final Array grid = _identifier.getXYData(_grid);

        // The last bound is exclusive in the direction of travel. A descending axis stores grid
        // row r as array row (row count - 1 - r). Example: 6 rows, y = 2, height = 3 and
        // descending gives array rows 3, 2, 1 and stops at 0.
        final int firstRow, lastRow, rowIncr;
        if (_yAxisAscending) {
            firstRow = _cells.y;
            lastRow = _cells.y + _cells.height;
            rowIncr = 1;
        } else {
            firstRow = grid.getShape()[0] - 1 - _cells.y;
            lastRow = firstRow - _cells.height;
            rowIncr = -1;
        }

        final int firstCol, lastCol, colIncr;
        if (_xAxisAscending) {
            firstCol = _cells.x;
            lastCol = _cells.x + _cells.width;
            colIncr = 1;
        } else {
            firstCol = grid.getShape()[1] - 1 - _cells.x;
            lastCol = firstCol - _cells.width;
            colIncr = -1;
        }

        final Index index = grid.getIndex();

        // Sized from _dimensions, which in the clipped case matches the clip's height and width,
        // so the loops fill it exactly.
        final Object[][] data =
            new Object[_dimensions.getRowCount()][_dimensions.getColumnCount()];

        // read data and replace missing data with NaN value
        int destRow = 0;
        // The loops stop on equality because the step may be negative; destRow and destCol count
        // up independently so output row 0 is the bottom grid row.
        for (int row = firstRow; row != lastRow; row += rowIncr) {
            int destCol = 0;
            for (int col = firstCol; col != lastCol; col += colIncr) {
                index.set(row, col);
                final double d = grid.getDouble(index);
                data[destRow][destCol] =
                    (_grid.isMissingData(d))? NaN: new Float((float)d);
                destCol ++;
            }

            destRow ++;
        }

        return data;
    }

    /** Do nothing. */
    public void close() {}
}
