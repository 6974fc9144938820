package edu.sydario.myworld.event;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * An event class that allows for redirection of a MouseEvent. One simply
 * creates a new ForwardedMouseEvent based on the one they receive and
 * dispatches it to the intended component. This class enables scaling unlike
 * a regular MouseEvent can.
 *
 * Scaling and rotations of the coordinates are not supported directly since
 * this class is intended for simple uses.
 *
 * Scaled coordinates can be returned by using getPoint2D for full resolution
 * and as rounded values by getX and getY.
 */
public class ForwardedMouseEvent extends MouseEvent {
  private final Point2D _pt;


  /**
   * Create a new ForwardedMouseEvent that "scales" the given
   * MouseEvent using p as the location of the event.
   */
  public ForwardedMouseEvent(Component source, MouseEvent e, Point2D p) {
    // Integer coordinates round half up; e.g. p = (10.5, -2.5) gives getX() 11 and getY() -2. The
    // values must fit in an int.
    super(
        source,
        e.getID(), e.getWhen(), e.getModifiers(),
        (int) StrictMath.round(p.getX()), (int) StrictMath.round(p.getY()),
        e.getClickCount(), e.isPopupTrigger(), e.getButton());

    // Keeps the given Point2D itself, so later changes to p show in getPoint2D.
    _pt = p;
  }


  /**
   * Get the scaled point for the given MouseEvent as a Point2D.
   */
  public Point2D getPoint2D() {
    return _pt;
  }

}
