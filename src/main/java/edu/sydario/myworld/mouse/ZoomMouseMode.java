package edu.sydario.myworld.mouse;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.geom.ModelToPixelTransformImpl;
import edu.sydario.myworld.layer.LayerContainer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * An extension of {@link DrawRectMouseMode}, allowing the user
 * to zoom in or out on a map using the mouse.
 *
 * @see ZoomInMouseMode
 * @see ZoomOutMouseMode
 * @see DrawRectMouseMode
 * @see MapMouseMode
 */
public abstract class ZoomMouseMode extends DrawRectMouseMode {

    // the zoom factor
    // 0 to 1 out;  > 1 in;  = 1 no zoom
    private double _zoomFactor;

    /**
     * Create a new zoom mode, fixing the basic properties of behavior.
     *
     * @param map        the map upon which to operate
     * @param tooltip    the text for the tooltip
     * @param icon       the image to be used on the toolbar
     * @param cursor     the image to be used for the mouse pointer
     * @param zoomFactor the amount of zoom to cause (1 is no zoom)
     */
    public ZoomMouseMode(LayerContainer map, String tooltip, Icon icon,
                         Cursor cursor, double zoomFactor) {
        super(map, tooltip, icon, cursor);
        // The sign is dropped, so -1.25 acts like 1.25.
        _zoomFactor = Math.abs(zoomFactor);
    }

    /**
     * The model point under the given pixel becomes the new center, and the scale is multiplied by
     * the zoom factor. The pixel center of the view stays the same.
     */
    protected void doZoom(Point center) {
        // zoom and pan, centered on the given point
        ModelToPixelTransform toPixelTransform = _map.getTransform();
        _map.setTransform(new ModelToPixelTransformImpl(_map.pixelToModel(center),
            toPixelTransform.getScale()*_zoomFactor,
            toPixelTransform.getPixelCenter()));
    }

    /**
     * XOR in gray so the drag rectangle is erased by drawing it again.
     */
    protected void setupGraphics(Graphics g) {
        g.setXORMode(_map.getBackground());
        g.setColor(Color.gray);
    }

    /**
     * No end point means no drag, so this is a plain click. The check runs before the superclass
     * handles the release.
     */
    public void mouseReleased(MouseEvent e) {
        if(getEnd() == null) {
            doZoom(e.getPoint());
        }
        super.mouseReleased(e);
    }

} // end ZoomMouseMode
