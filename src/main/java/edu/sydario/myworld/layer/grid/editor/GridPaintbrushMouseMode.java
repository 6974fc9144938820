/*
 * Paints the chosen value with a square brush as the mouse is pressed and dragged over the grid;
 * the whole stroke forms one undoable edit. A press finds the cell under the pointer and paints
 * the brush around it. Each drag finds the new cell by searching outward from the last cell hit,
 * wrapping across grid edges, then paints a line of brush footprints from the previous cell to the
 * new one. A release calls stopEditing. The brush size comes from the editor's brush-size panel,
 * which is shown while this mode is active.
 */
package edu.sydario.myworld.layer.grid.editor;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class GridPaintbrushMouseMode
    extends GridEditingMouseMode
{
    
    /** The brush dimensions to use when painting. */
    private int _brushSize = 1;
    
    /** Whether we're currently in the painting state. */
    private boolean _painting = false;
    
    
    /** The current cell for painting. */
    private Point _currentCell = null;
    
    /** The last cell painted on. */
    private Point _lastCell = null;
    
    
    /* ==================== GETTERS AND SETTERS ===================== */
    
    public int getBrushSize()
    {
        return _brushSize;
    }
    
    /**
     * Called by the editor when the brush-size panel changes; the new size applies from the next
     * painted cell on.
     */
    public void setBrushSize(int brushSize)
    {
        _brushSize = brushSize;
    }
    
    
    /* ================= MAPMOUSEMODE METHODS ================== */
    
    /**
     *  When activated, we make the brush-size editing panel visible.
     */
    public void activate()
    {
        super.activate();
        _editor.showBrushSizeEditor();
    }
    
    
    /**
     *  When deactivated, we hide the brush-size editing panel.
     */
    public void deactivate()
    {
        super.deactivate();
        _editor.hideBrushSizeEditor();
    }
    
    
    /**
     * Brings a row index into the range 0 to rowCount-1 by adding or subtracting the row count;
     * with 10 rows, -3 gives 7 and 12 gives 2.
     */
    private int wrapRow(int row)
    {
        GridDimensions dimensions = _editor.getLayer().getDimensions();
        while (row < 0)
            row += dimensions.getRowCount();
        while (row >= dimensions.getRowCount())
            row -= dimensions.getRowCount();
        return row;
    }
    
    /**
     * Same wrapping for columns, used by the drag search so it continues across the left and right
     * edges.
     */
    private int wrapCol(int col)
    {
        GridDimensions dimensions = _editor.getLayer().getDimensions();
        while (col < 0)
            col += dimensions.getColumnCount();
        while (col >= dimensions.getColumnCount())
            col -= dimensions.getColumnCount();
        return col;
    }
    
    
    /**
     * Bresenham line between cells (x = column, y = row), painting a brush footprint at each step.
     * Steep lines swap axes so one cell is painted per step along the longer axis, and the
     * endpoints are swapped so x runs upward. From (0,0) to (3,1): error goes 1, then 2 (4 >= 3,
     * so y steps to 1 and error becomes -1), then 0, giving cells (0,0), (1,0), (2,1) and (3,1).
     */
    private void paintLine(int x0, int y0, int x1, int y1)
    {
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        if (steep)
        {
            int tmp = x0;
            x0 = y0;
            y0 = tmp;
            tmp = x1;
            x1 = y1;
            y1 = tmp;
        }
        if (x0 > x1)
        {
            int tmp = x0;
            x0 = x1;
            x1 = tmp;
            tmp = y0;
            y0 = y1;
            y1 = tmp;
        }

        int deltax = x1 - x0;
        int deltay = Math.abs(y1 - y0);
        int error = 0;
        int ystep;
        int y = y0;

        if (y0 < y1)
            ystep = 1;
        else
            ystep = -1;

        for (int x = x0; x <= x1; x++)
        {
            // After a steep swap, x holds the row, so the argument order flips back to row,
            // column.
            if (steep)
                paintCell(x, y);
            else
                paintCell(y, x);

            error += deltay;

            // Doubling error compares it with half of deltax without using fractions.
            if ( (error << 1) >= deltax)
            {
                y += ystep;
                error -= deltax;
            }
        }
    }
    
    
    /**
     * Returns the offset of the nearest copy of a cell when the grid wraps with count cells.
     */
    private int wrapOffset(int offset, int count)
    {
        // With 10 columns, an offset of 8 becomes -2 and an offset of -7 becomes 3; offsets within
        // half the count are kept.
        if (offset > count / 2)
            return offset - count;
        if (offset < -count / 2)
            return offset + count;
        return offset;
    }
    
    
    /**
     * Paints a square with _brushSize cells per side, clipped to the grid and never wrapped.
     * halfBrushSize is floor(size/2), so size 3 covers one cell on each side, while size 2 covers
     * the cell, the column to its left and the row index one higher. A cell wholly off the grid,
     * such as column 10 of 10 with size 1, gives an empty range and paints nothing.
     */
    private void paintCell(int row, int col)
    {
        GridDimensions dimensions = _editor.getLayer().getDimensions();
        int halfBrushSize = (int)Math.floor(_brushSize/2.0);
        int startCol = Math.max(col - halfBrushSize, 0);
        int endCol = Math.min(col + (_brushSize - halfBrushSize - 1), dimensions.getColumnCount()-1);
        int startRow = Math.max(row - (_brushSize - halfBrushSize - 1), 0);
        int endRow = Math.min(row + halfBrushSize, dimensions.getRowCount()-1);
        for (int quadrantRow = startRow; quadrantRow <= endRow; quadrantRow++)
        {
            for (int quadrantCol = startCol; quadrantCol <= endCol; quadrantCol++)
                _editor.paintCell(quadrantRow, quadrantCol);
        }
    }
    
    
    public void mousePressed(MouseEvent e)
    {
        super.mousePressed(e);
        if (handleEyedropEvent(e))
            return;
        
        // Every press not taken by the eyedrop handling starts an operation, even when no cell is
        // hit, so the matching release always has one to stop.
        _painting = true;
        _editor.startEditing();
        // Both cells are cleared so a stroke never joins onto the end of the previous one.
        _currentCell = null;
        _lastCell = null;
        
        // Paint the first quadrant.
        GridDimensions dimensions = _editor.getLayer().getDimensions();
        Point2D p = _map.pixelToModel(e.getPoint());
        // Linear scan for the cell that contains the model point; the first match is used.
        for (int row = 0; row < dimensions.getRowCount(); row++)
        {
            for (int col = 0; col < dimensions.getColumnCount(); col++)
            {
                if (_editor.getCell(row, col).contains(p))
                {
                    _currentCell = new Point(col, row);
                    break;
                }
            }
            
            if (_currentCell != null)
                break;
        }
        
        if (_currentCell != null)
        {
            paintCell(_currentCell.y, _currentCell.x);
            _lastCell = _currentCell;
        }
    }
    
    
    public void mouseDragged(MouseEvent e)
    {
        super.mouseDragged(e);
        
        // Drags that follow no painting press get only the eyedrop handling.
        if (_painting == false)
        {
            handleEyedropEvent(e);
            return;
        }
        
        GridDimensions dimensions = _editor.getLayer().getDimensions();
        Point2D p = _map.pixelToModel(e.getPoint());
        Point newQuadrant = null;
        int maxDimension = Math.max(dimensions.getRowCount(),
            dimensions.getColumnCount());
        // Nothing to do before any cell has been hit in this stroke, or while the pointer stays in
        // the last cell.
        if (_lastCell == null ||
            _editor.getCell(_lastCell.y, _lastCell.x).contains(p))
            return;
        
        // Searches outward one gap at a time from the last cell, testing cells gap rows above and
        // below and gap columns left and right, with indices wrapped, until a cell holding the
        // point is found; the gap stays below the larger grid dimension.
        for (int gap = 1; gap < maxDimension; gap++)
        {
            // Look for adjacent quadrants in each direction.
            int symmetricLow = wrapRow(_lastCell.y + gap);
            int symmetricHigh = wrapRow(_lastCell.y - gap);
            int asymmetricLow = wrapCol(_lastCell.x - gap);
            int asymmetricHigh = wrapCol(_lastCell.x + gap);
            
            // Check the ring of cells at this distance from the last cell,
            // wrapping around the grid edges.
            for (int cellOffset = -gap; cellOffset < gap; cellOffset++)
            {
                int symmetricCol = wrapCol(_lastCell.x + cellOffset);
                int asymmetricRow = wrapRow(_lastCell.y + cellOffset);
                if (_editor.getCell(symmetricLow, symmetricCol).contains(p))
                {
                    newQuadrant = new Point(symmetricCol, symmetricLow);
                    break;
                }
                
                if (_editor.getCell(symmetricHigh, symmetricCol).contains(p))
                {
                    newQuadrant = new Point(symmetricCol, symmetricHigh);
                    break;
                }
                
                if (_editor.getCell(asymmetricRow, asymmetricLow).contains(p))
                {
                    newQuadrant = new Point(asymmetricLow, asymmetricRow);
                    break;
                }
                
                if (_editor.getCell(asymmetricRow, asymmetricHigh).contains(p))
                {
                    newQuadrant = new Point(asymmetricHigh, asymmetricRow);
                    break;
                }
            }
            
            if (newQuadrant != null)
                break;
        }
        
        // Draw a line from the current cell if there is one,
        // otherwise paint just the new cell.
        if (newQuadrant != null)
        {
            if (_currentCell != null)
            {
                // Across the grid seam the line is drawn on both sides, each clipped at the edge.
                int endX = _currentCell.x + wrapOffset(newQuadrant.x - _currentCell.x,
                    dimensions.getColumnCount());
                int endY = _currentCell.y + wrapOffset(newQuadrant.y - _currentCell.y,
                    dimensions.getRowCount());
                // With 10 columns, moving from column 9 to column 0 gives an offset of -9, which
                // wraps to +1, so endX is 10. The first line paints column 9, and the off-grid
                // column 10 is clipped. Because endX differs from 0, a second line runs from
                // column -1 to column 0 and paints column 0.
                paintLine(_currentCell.x, _currentCell.y, endX, endY);
                if (endX != newQuadrant.x || endY != newQuadrant.y)
                    paintLine(_currentCell.x + newQuadrant.x - endX,
                        _currentCell.y + newQuadrant.y - endY, newQuadrant.x, newQuadrant.y);
            }
            else
                paintCell(newQuadrant.y, newQuadrant.x);
            // _lastCell moves only when a cell is found, so the next search starts from the last
            // cell actually hit.
            _lastCell = newQuadrant;
        }
        // Becomes null when no cell held the point, so after the pointer leaves the grid, the next
        // cell found is painted alone instead of joined by a line.
        _currentCell = newQuadrant;
    }
    
    
    public void mouseReleased(MouseEvent e)
    {
        super.mouseReleased(e);
        if (_painting)
        {
            // Posts the stroke's buffered cell edits as one undoable edit.
            _editor.stopEditing(I18n.getString(
                "layer.grid.editor.mousemode.paintbrush.operation"));
            // _lastCell is kept until the next press, which clears it or sets it to the cell hit.
            _currentCell = null;
            _painting = false;
        }
    }
    
    
    /* ==================== CONSTRUCTION ==================== */
    
    /**
     *  Constructs an operational instance.
     *
     *  @param container    The container on which to operate.
     *  @param editor       The layer editor for editing
     */
    public GridPaintbrushMouseMode(LayerContainer container,
        GridLayerEditor editor)
    {
        super(container, I18n.getString(
            "layer.grid.editor.mousemode.paintbrush.tooltip"),
            ImageFactory.getImageIcon("tools/Paint24.gif"),
            ImageFactory.getImageCursor(ImageFactory.GRID_PAINTBRUSH_CURSOR,
                "gridPaintbrush"), editor);
    }
    
}
