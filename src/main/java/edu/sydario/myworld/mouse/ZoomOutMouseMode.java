package edu.sydario.myworld.mouse;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;

/**
 * An extension of {@link ZoomMouseMode}, allowing the user to use the mouse
 * to zoom out of a map.  Clicking on a map will cause a zoom of 64% to be
 * applied, centered around the click.
 *
 * @see DrawRectMouseMode
 * @see ZoomInMouseMode
 * @see MapMouseMode
 */
public class ZoomOutMouseMode extends ZoomMouseMode {

    /**
     * Create a new mouse mode, that works on the specified container
     * of layers.
     *
     * @param map    the map upon which to operate
     */
    public ZoomOutMouseMode(LayerContainer map) {
        // 0.64 is 0.8 squared, so one zoom-out undoes two zoom-ins: 1.25 × 1.25 × 0.64 = 1.0.
        super(map, I18n.getString("mousemode.zoomout.tooltip"),
              ImageFactory.getImageIcon("tools/ZoomOut24.gif"),
              ImageFactory.getImageCursor(ImageFactory.ZOOM_OUT_CURSOR,
                                          "zoomOut"), 0.64);
    }

    /**
     * A drag only picks the center; the rectangle's size does not change the amount of zoom.
     */
    public void finishRect(InputEvent e, Rectangle pixelRect) {
        doZoom(new Point(pixelRect.x+pixelRect.width/2,
                         pixelRect.y+pixelRect.height/2));
    }

} // end ZoomOutMouseMode
