package edu.sydario.myworld.mouse;

import edu.sydario.myworld.layer.LayerContainer;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * A class which stretches a rectangle across the map.
 *
 */
public abstract class DrawRectMouseMode extends MapMouseMode
{
  /**
   * Initialize with a renderer and mouse cursor.
   */
  public DrawRectMouseMode (
    LayerContainer map, String toolTip, Icon icon, Cursor cursor)
  {
    super(map, toolTip, icon, cursor);
  }

  /**
   * This method is called whenever the mouse mode starts drawing the rect.  It
   * is where the graphic settings are set up.
   */
  protected abstract void setupGraphics (Graphics g);

  /**
   * This method is called once the rectangle drawing has completed.  It
   * passes back the graphics input event and the generated Rectangle (in
   * screen coordinates)
   */
  protected abstract void finishRect (InputEvent event, Rectangle rect);

  // for the subclass
  protected Point getStart()
  {
    return _start;
  }
  protected Point getEnd()
  {
    return _end;
  }

  /**
   * Draws the rectangle.  When using XOR mode, erases the rectangle.
   */
  private void drawRect (Point start, Point end)
  {
    // Each call toggles the rectangle on screen, so every draw must be paired with a second one to
    // erase it. The rectangle is showing only while _start and _end are set and the mouse is in
    // the component.
    Graphics g = _map.getGraphics();

    setupGraphics(g);

    // min and abs keep the width and height positive whichever way the user drags. For example,
    // start (10,40) and end (30,20) give a rect at (10,20) of size 20x20.
    g.drawRect(
      Math.min(start.x, end.x), Math.min(start.y, end.y),
      Math.abs(start.x - end.x), Math.abs(start.y - end.y));

    // calculate the center point of the rect
    int cx =
      Math.min(start.x, end.x) +
      Math.abs(start.x - end.x) / 2;

    // Integer division rounds down; with the example above, cy = 20 + 20/2 = 30.
    int cy =
      Math.min(start.y, end.y) +
      Math.abs(start.y - end.y) / 2;

    // draw a cross in the center
    g.drawLine(cx, cy - 2, cx, cy + 2);
    g.drawLine(cx - 2, cy, cx + 2, cy);
    g.dispose();
  }

  /**
   * Turn on rect painting.
   */
  public void mouseEntered (MouseEvent e)
  {
    super.mouseEntered(e);

    // Redraws the rectangle that was erased on exit. The flag check stops a second toggle.
    if (_start != null && _end != null && !_mouseInComponent)
      drawRect(_start, _end);

    _mouseInComponent = true;
  }

  /**
   * Turn off rect painting.
   */
  public void mouseExited (MouseEvent e)
  {
    super.mouseExited(e);

    // Erases the rectangle while the mouse is outside.
    if (_start != null && _end != null && _mouseInComponent)
      drawRect(_start, _end);

    _mouseInComponent = false;
  }

  /**
   * Store the rect starting corner.
   */
  public void mousePressed (MouseEvent e)
  {
    super.mousePressed(e);

    // _end stays null until the first drag, so a plain click draws nothing and never calls
    // finishRect.
    _start = e.getPoint();
  }

  /**
   * Erase the rect and call the subclass for a callback.
   */
  public void mouseReleased (MouseEvent e)
  {
    super.mouseReleased(e);

    // The rectangle is erased before the callback. Releasing outside the component gives no
    // callback.
    if (_start != null && _end != null && _mouseInComponent)
    {
      drawRect(_start, _end);

      finishRect(e, new Rectangle(
        Math.min(_start.x, _end.x), Math.min(_start.y, _end.y),
        Math.abs(_end.x - _start.x), Math.abs(_end.y - _start.y)));
    }

    _start = null;
    _end = null;
  }

  /**
   * Draw the rect.
   */
  public void mouseDragged (MouseEvent e)
  {
    super.mouseDragged(e);

    // Drags outside the component are ignored and leave _end unchanged.
    if (_mouseInComponent) {
      if (_start != null && _end != null)
        drawRect(_start, _end);

      _end = e.getPoint();

      if (_start != null && _end != null)
        drawRect(_start, _end);
    }
  }

  private Point _start = null;
  private Point _end = null;

  // save away the fact that the mouse is in the component
  private boolean _mouseInComponent = false;
}
