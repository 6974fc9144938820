package edu.sydario.myworld.mouse;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.event.ForwardedMouseEvent;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.I18n;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * This mouse mode is the behavior usually associated with the default mouse.
 * It pushes the work down to the layers who then determine the resulting
 * behavior.
 *
 */
public class ArrowMouseMode extends MapMouseMode
{
  /**
   * Initialize the tool.
   */
  public ArrowMouseMode (LayerContainer map)
  {
    super(map,
      I18n.getString("mousemode.simplearrow.tooltip"),
      ImageFactory.getImageIcon("tools/ArrowTool24.gif"),
      Cursor.getDefaultCursor()
    );
  }

  /**
   * On deactivation, turn the crosshair off.
   */
  public void deactivate()
  {
    super.deactivate();

    // Passing null removes the crosshair while another mode is active.
    _map.setCrosshairLocation(null);
  }

  /**
   * Pass the click on to the layers.
   */
  public void mousePressed (MouseEvent e)
  {
    super.mousePressed(e);

    // Forwarded events carry a fractional point, while plain events give the integer pixel point.
    Point2D pt = null;
    if (e instanceof ForwardedMouseEvent)
      pt = ((ForwardedMouseEvent)e).getPoint2D();
    else
      pt = e.getPoint();

    // identify shape
    LayerViewList model = _map.getModel();
    LayerView layer;
    // Every visible layer is asked to identify, not only the selected one; hidden layers are
    // skipped.
    for (int i = 0; i < model.getSize(); i ++) {
      layer = model.getView(i);
      if (layer.isVisible())
        layer.identify(pt, _map.getTransform(), _map.getProjection());
    }

    // get geographic map location
    _map.setCrosshairLocation(_map.pixelToGeographic(e.getPoint()));
  }

  /**
   * Pass the drag on to the layers.
   */
  public void mouseDragged (MouseEvent e)
  {
    // Dragging repeats the press behaviour, so identification and the crosshair follow the
    // pointer.
    super.mouseDragged(e);

    Point2D pt = null;
    if (e instanceof ForwardedMouseEvent)
      pt = ((ForwardedMouseEvent)e).getPoint2D();
    else
      pt = e.getPoint();

    // identify shape
    LayerViewList model = _map.getModel();
    LayerView layer;
    for (int i = 0; i < model.getSize(); i ++) {
      layer = model.getView(i);
      if (layer.isVisible())
        layer.identify(pt, _map.getTransform(), _map.getProjection());
    }

    // get geographic map location
    _map.setCrosshairLocation(_map.pixelToGeographic(e.getPoint()));
  }
}
