/*
 * Fills a connected region of equal-valued cells with the value chosen in the editor, like a paint
 * bucket. A press finds the cell under the pointer, then runs a breadth-first flood fill between
 * startEditing and stopEditing, so the whole fill becomes one undoable edit. Drags get only
 * eyedrop handling. Neighbours are the four cells above, left, right and below, with no wrapping
 * at the grid edges.
 */
package edu.sydario.myworld.layer.grid.editor;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

public class GridPaintCanMouseMode
    extends GridEditingMouseMode
{
    
    
    /* ====================== PRIVATE METHODS ==================== */
    
    private void floodFill(int row, int col, Object targetValue)
    {
        // When the chosen value equals the start cell's value there is nothing to change, and
        // painted cells would keep matching the target, so the fill could not finish; it returns
        // at once.
        Object oldValue = _editor.getValue(row, col);
        Object newValue = _editor.getValue();
        if (oldValue == null ? newValue == null : oldValue.equals(newValue))
            return;
            
        // Queue of points with x as column and y as row. remove(0) takes the oldest point, making
        // the fill breadth-first, and the contains checks keep a point from being queued twice at
        // once.
        List points = new MyArrayList();
        points.add(new Point(col, row));
        try
        {
            // Shows a wait cursor during the fill; the finally block restores it even if painting
            // throws.
            WindowManager.getInstance().getFrameAncestor(_map).useWaitCursor();
            while (points.size() > 0)
            {
                Point p = (Point)points.remove(0);
                if (p.y < 0 || p.y >= _editor.getLayer().getDimensions().getRowCount() ||
                    p.x < 0 || p.x >= _editor.getLayer().getDimensions().getColumnCount())
                    continue;
                
                Object pixelValue = _editor.getValue(p.y, p.x);
                // A matching cell is painted and its four neighbours are queued; neighbours
                // outside the grid are dropped when they are taken from the queue.
                if (targetValue == null ? pixelValue == null : targetValue.equals(pixelValue))
                {
                    _editor.paintCell(p.y, p.x);
                    Point p2 = new Point(p.x, p.y-1);
                    if (points.contains(p2) == false)
                        points.add(p2);
                    p2 = new Point(p.x-1, p.y);
                    if (points.contains(p2) == false)
                        points.add(p2);
                    p2 = new Point(p.x+1, p.y);
                    if (points.contains(p2) == false)
                        points.add(p2);
                    p2 = new Point(p.x, p.y+1);
                    if (points.contains(p2) == false)
                        points.add(p2);
                }
            }
        }
        finally
        {
            WindowManager.getInstance().getFrameAncestor(_map).restoreCursor();
        }
    }
    
    
    /* ====================== MAPMOUSEMODE METHODS ============= */
    
    public void mousePressed(MouseEvent e)
    {
        super.mousePressed(e);
        // When handleEyedropEvent returns true, handling of this press ends.
        if (handleEyedropEvent(e))
            return;
        
        GridDimensions dimensions = _editor.getLayer().getDimensions();
        Point2D p = _map.pixelToModel(e.getPoint());
        
        // Scans every cell outline for the model point; only the first cell that contains it
        // starts a fill, and a press outside all cells does nothing.
        for (int row = 0; row < dimensions.getRowCount(); row++)
        {
            for (int col = 0; col < dimensions.getColumnCount(); col++)
            {
                if (_editor.getCell(row, col).contains(p))
                {
                    _editor.startEditing();
                    // The start cell's current value is the target, so the fill covers the
                    // connected cells that share it.
                    floodFill(row, col, _editor.getValue(row, col));
                    _editor.stopEditing(I18n.getString(
                        "layer.grid.editor.mousemode.paintcan.operation"));
                    return;
                }
            }
        }
    }
    
    
    public void mouseDragged(MouseEvent e)
    {
        super.mouseDragged(e);
        handleEyedropEvent(e);
    }
    
    
    /* ==================== CONSTRUCTION ==================== */
    
    /**
     *  Creates a paint bucket mouse mode for the given map.
     */
    public GridPaintCanMouseMode(LayerContainer container,
        GridLayerEditor editor)
    {
        super(container, I18n.getString(
            "layer.grid.editor.mousemode.paintcan.tooltip"),
            ImageFactory.getImageIcon("tools/PaintCan24.gif"),
            ImageFactory.getImageCursor(ImageFactory.GRID_PAINT_CAN_CURSOR,
                "gridPaintCan"), editor);
    }
    
}
