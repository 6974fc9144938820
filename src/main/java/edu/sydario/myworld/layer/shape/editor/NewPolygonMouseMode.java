/*
 * Builds a new polygon ring from clicks. Its rubber band shows the line from the last click to the
 * pointer and, once there are two or more points, the closing line back to the first click. A
 * double click adds the ring only if at least three points were collected.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.shape.editor.shapes.PolygonRingPart;
import edu.sydario.myworld.util.I18n;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class NewPolygonMouseMode extends NewMultipointShapeMouseMode {

    public NewPolygonMouseMode(LayerContainer map, ShapeLayerEditor editor){
        super(map, I18n.getString("mousemode.newpolygon.tooltip"),
            ImageFactory.getImageIcon("tools/PolygonTool24.gif"),
            ImageFactory.getImageCursor(ImageFactory.CROSSHAIR_CURSOR,
            "crosshair"), editor, ShapeType.POLYGON
        );
    }


    public void mousePressed(MouseEvent event){
        super.mousePressed(event);

        // After a double press the superclass has already cleared the list, so testing the click
        // count first keeps size from being called on null. On the second single click the rubber
        // band gains its closing line, and one extra XOR draw is made at that moment.
        if(event.getClickCount() == 1 && _clickLocations.size() == 2){
            drawCurrentSegment();
        }
    }

    protected void drawCurrentSegmentInternal(Graphics2D g){
        //draw the line between the last point and the mouse location
        Point2D point = _map.modelToPixel(_lastClickLocation);
        g.drawLine((int) StrictMath.round(point.getX()),
            (int) StrictMath.round(point.getY()),
            _currentMouseLocation.x, _currentMouseLocation.y
        );

        //draw the line from the mouse location back to the initial click
        if(_clickLocations.size() > 1){
            Point2D initPoint =
                _map.modelToPixel((Point2D) _clickLocations.get(0));

            g.drawLine(_currentMouseLocation.x,
                _currentMouseLocation.y,
                (int) StrictMath.round(initPoint.getX()),
                (int) StrictMath.round(initPoint.getY())
            );
        }
    }

    protected void finish(){
        // Three points are the fewest that enclose an area; with two or fewer, no ring is added
        // and the clicks are dropped when the superclass clears them.
        if(_clickLocations.size() > 2){
            _editor.startEditing();
            _editor.addPart(new PolygonRingPart(_clickLocations));
            _editor.stopEditing(
                I18n.getString("layer.shape.editor.action.newpolygon")
            );
        }
    }

}
