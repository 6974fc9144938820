package edu.sydario.myworld.mouse;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * <code>RecenterProjectionMouseMode</code> is a mouse mode that is used to
 * recenter the map projection. Mouse clicking changes the center the
 * projection to be on that point.
 *
 */
public class RecenterProjectionMouseMode extends MapMouseMode {
  public RecenterProjectionMouseMode(LayerContainer map) {
    super(map, I18n.getString("mousemode.recenter.tooltip"),
        ImageFactory.getImageIcon("tools/Recenter24.gif"),
        ImageFactory.getImageCursor(ImageFactory.CROSSHAIR_CURSOR, "crosshair"));
  }

  /**
   * Resets the projection to be centered at the point the user
   * pressed the mouse button
   *
   * @param evt the mouse event
   */
  public void mousePressed(MouseEvent evt) {
    super.mousePressed(evt);

    // The point is converted before recentering, while the pixel still maps to the clicked
    // location.
    LatLonPoint pt = _map.pixelToGeographic(evt.getPoint());

    _map.setGeographicCenter(pt);

    // Plotability is checked after recentering; the zero-size rectangle zooms onto the projected
    // point only.
    if (_map.getProjection().isPlotable(pt)) {
      Point2D point2d = _map.getProjection().forwardPoint(pt);
      _map.zoomToRect(new Rectangle2D.Double(point2d.getX(), point2d.getY(), 0,
          0));
    }
  }
}
