package edu.sydario.myworld.mouse;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * This class allows the user to pan the map by clicking and dragging.
 *
 */
public class HandMouseMode extends MapMouseMode
{
  /**
   * Initialize the tool.
   */
  public HandMouseMode (LayerContainer map)
  {
    super(map,
      I18n.getString("mousemode.hand.tooltip"),
      ImageFactory.getImageIcon("tools/Hand24.gif"),
	  ImageFactory.getImageCursor(ImageFactory.HAND_CURSOR, "hand")
    );
  }

  /**
   * On press, record where the pan started from.
   */
  public void mousePressed (MouseEvent e)
  {
    super.mousePressed(e);

    // _start stays null until a press, so drags before any press do not pan.
    _map.setPanning(true);
    _start = e.getPoint();
  }

  /**
   * On release turn off panning.
   */
  public void mouseReleased (MouseEvent e)
  {
    super.mouseReleased(e);

    _map.setPanning(false);
  }

  /**
   * Pan the map by the distance the mouse moved.
   */
  public void mouseDragged (MouseEvent e)
  {
    super.mouseDragged(e);

    if (_start != null) {
      // Pans by the step since the last event, then resets the start point. For example, press at
      // (100,100), drag to (105,98) pans (5,-2), then to (110,98) pans (5,0).
      _map.pan(e.getX() - _start.x, e.getY() - _start.y);
      _start = e.getPoint();
    }
  }

  private Point _start;
}
