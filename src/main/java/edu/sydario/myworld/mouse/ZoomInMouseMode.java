package edu.sydario.myworld.mouse;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;

/**
 * An extension of {@link ZoomMouseMode}, allowing the user to use the mouse to
 * zoom in on a map.  Clicking on a map will cause a zoom of 125% to be
 * applied, centered around the click.  A click and drag will cause the
 * area around the drag to be zoomed (in a way that fills the map).
 *
 * @see DrawRectMouseMode
 * @see ZoomOutMouseMode
 * @see MapMouseMode
 */
public class ZoomInMouseMode extends ZoomMouseMode {

    /**
     * Create a new mouse mode, that works on the specified container
     * of layers.
     *
     * @param map    the map upon which to operate
     */
    public ZoomInMouseMode(LayerContainer map) {
        // Each click multiplies the scale by 1.25, for example 2.0 to 2.5.
        super(map, I18n.getString("mousemode.zoomin.tooltip"),
              ImageFactory.getImageIcon("tools/ZoomIn24.gif"),
              ImageFactory.getImageCursor(ImageFactory.ZOOM_IN_CURSOR,
                                          "zoomIn"), 1.25);
    }

    /**
     * A rectangle 2 pixels or less on a side counts as a click and zooms about its center. For
     * example, (100,50,2,2) centers on (101,51).
     */
    public void finishRect(InputEvent e, Rectangle pixelRect) {
        if(pixelRect.width > 2 && pixelRect.height > 2) {
            _map.zoomToRect(_map.pixelToModel(pixelRect));
        }
        else {
          doZoom(new Point(pixelRect.x+pixelRect.width/2, pixelRect.y+pixelRect.height/2));
        }
    }

} // end ZoomInMouseMode
