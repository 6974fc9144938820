/*
 * Builds a new polyline part from the clicked points. Its rubber band is a single line from the
 * last click to the pointer, and the part is added when the user double-clicks.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.shape.editor.shapes.PolyLineRingPart;
import edu.sydario.myworld.util.I18n;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class NewPolyLineMouseMode extends NewMultipointShapeMouseMode {

    public NewPolyLineMouseMode(LayerContainer map, ShapeLayerEditor editor){
        super(map, I18n.getString("mousemode.newpolyline.tooltip"),
            ImageFactory.getImageIcon("tools/PolyLineTool24.gif"),
            ImageFactory.getImageCursor(ImageFactory.CROSSHAIR_CURSOR,
            "crosshair"), editor, ShapeType.POLYLINE
        );
    }

    protected void drawCurrentSegmentInternal(Graphics2D g){
        // The last click is stored in model coordinates, so it is converted to pixels and rounded;
        // the pointer location is already in pixels.
        Point2D point = _map.modelToPixel(_lastClickLocation);

        g.drawLine((int) StrictMath.round(point.getX()),
            (int) StrictMath.round(point.getY()),
            _currentMouseLocation.x, _currentMouseLocation.y);
    }

    protected void finish(){
        // A polyline needs at least two points; fewer clicks add no part.
        if(_clickLocations.size() < 2){
            return;
        }
        _editor.startEditing();
        // All collected points go into one new part inside a single named editing action.
        _editor.addPart(new PolyLineRingPart(_clickLocations));
        _editor.stopEditing(
            I18n.getString("layer.shape.editor.action.newpolyline")
        );
    }

}
