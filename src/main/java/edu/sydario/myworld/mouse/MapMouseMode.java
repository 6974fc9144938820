package edu.sydario.myworld.mouse;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.geom.ModelToPixelTransformImpl;
import edu.sydario.myworld.layer.LayerContainer;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Abstract base class for map mouse input modes. These modes are the actual
 * tools that can be used on the map to do things like identify, measure
 * distance, etc.
 */
public abstract class MapMouseMode extends AbstractAction implements
    ChangeListener, KeyListener, ListStructureListener, MouseListener,
    MouseMotionListener, MouseWheelListener, PropertyChangeListener {
  /** The size of the map component screen edge that activates auto scroll */
  private static final int PIXEL_SCROLL_AREA_SIZE = 16;

  /** The map */
  protected final LayerContainer _map;
  /** The last point at which auto scroll was attempted */
  private Point _lastAutoScrollPt;
  /** The current number of auto scrolls that have happened */
  private int _autoScrollCount;
  /** The mouse cursor for the mouse mode */
  private Cursor _cursor;

  /**
   * Creates a new <code>MapMouseMode</code> instance.
   *
   * @param map the map
   * @param description the mouse mode description
   * @param icon the mouse mode icon
   * @param cursor the mouse mode cursor
   */
  public MapMouseMode(LayerContainer map, String description, Icon icon,
      Cursor cursor) {

    // The "color" action value starts out null for every mode.
    super();
    _map = map;
    _lastAutoScrollPt = null;
    _autoScrollCount = 0;
    _cursor = cursor;
    putValue(Action.SHORT_DESCRIPTION, description);
    putValue(Action.SMALL_ICON, icon);
    putValue("color", null);
  }

  /**
   * Gets the cursor to use for this mouse mode. Note that since the component
   * may have changed, derived classes can override getCursor to provide a
   * cursor that is already installed.
   *
   * @return The cursor to use for this mouse mode.
   */
  public Cursor getCursor() {
    return _cursor;
  }

  /**
   * While drawing, the MapMouseModes can support an auto panning feature that
   * will scroll the map a bit if the mouse cursor is close to the edge. The
   * derived class must call this method for this feature to function. If the
   * map did auto scroll, this method will return true.
   *
   * @param pt the point of the moue pointer
   *
   * @return <code>true</code> if the make did autoscroll
   */
  protected boolean maybeAutoScroll(Point pt) {
    // A new call always counts as a fresh point, so it restarts a scroll run even if the pointer
    // has not moved.
    return maybeAutoScrollInternal(pt, true);
  }

  /**
   * Does the auto scrolling. Tree event listeners (the mouse events will be
   * called at least three times because the method sets up the invoke later.
   *
   * @param pt the point of the mouse cursor
   * @param first <code>true</code> if this is either the first time, or
   * <code>pt</code> has changed between calls
   *
   * @return the scroll did happen
   */
  private boolean maybeAutoScrollInternal(Point pt, boolean first) {
    // Only scroll if this is the first (new pt) or the mouse is still in
    // the last location (the call happened from sending the invoke later
    // runnable)
    if (first || pt == null || pt.equals(_lastAutoScrollPt)) {
      // The stored point is the one the queued follow-up reuses; passing null (mouse exit) ends
      // the run.
      _lastAutoScrollPt = pt;

      // If the point is null, the mouse left the component, so don't scroll
      // anymore
      if (pt == null) {
        _autoScrollCount = 0;
        _map.setPanning(false);
        return false;
      }

      // Pans are half the depth into the 16 px band, truncated toward zero: x = 4 gives (16 - 4) /
      // 2 = 6, while x = 15 gives 0, so only the outer 14 px actually scroll.
      int panX = 0;
      int panY = 0;

      // Note: if the component is smaller in either dimension than (2 * the
      // scroll area size) some of these pans will overlap.
      if (pt.x < PIXEL_SCROLL_AREA_SIZE)
        panX = (PIXEL_SCROLL_AREA_SIZE - pt.x) / 2;

      // Right and bottom edges give negative pans, e.g. width 500, x = 496 gives (4 - 16) / 2 =
      // -6; on a narrow map they override the left or top result.
      if (_map.getWidth() - pt.x < PIXEL_SCROLL_AREA_SIZE)
        panX = (_map.getWidth() - pt.x - PIXEL_SCROLL_AREA_SIZE) / 2;

      if (pt.y < PIXEL_SCROLL_AREA_SIZE)
        panY = (PIXEL_SCROLL_AREA_SIZE - pt.y) / 2;

      if (_map.getHeight() - pt.y < PIXEL_SCROLL_AREA_SIZE)
        panY = (_map.getHeight() - pt.y - PIXEL_SCROLL_AREA_SIZE) / 2;

      if (panX != 0 || panY != 0) {
        // Panning is switched on only at the first pan of a run, and off again by the first call
        // that pans nothing.
        if (_autoScrollCount == 0)
          _map.setPanning(true);

        _map.pan(panX, panY);
        _autoScrollCount++;

        // The follow-up runs after pending events, so the map keeps scrolling while the pointer
        // stays in the band, one pan per pass.
        final Point scrollPt = pt;
        SwingUtilities.invokeLater(
            new Runnable() {
              public void run() {
                maybeAutoScrollInternal(scrollPt, false);
              }
            }
            );
        return true;
      }

      // Reached when the point lies outside every edge band: the run ends and the counter resets.
      _autoScrollCount = 0;
      _map.setPanning(false);
    }

    // Also returned when a follow-up finds a point other than the stored one.
    return false;
  }

  /**
   * Renders the mouse mode overlay to a graphics object.
   *
   * @param g the graphics object
   */
  public void paint(Graphics2D g) { }

  /**
   * Called when this mode is set as the current mode in the map.
   */
  public void activate() { }

  /**
   * Called when this mode is going to cease to be the current mode in the map.
   */
  public void deactivate() { }

  //
  // Implement ActionListener
  //

  /**
   * Invoked when an action occurs.
   *
   * @param e the action event
   */
  public void actionPerformed(ActionEvent e) { }

  //
  // Implement ChangeListener
  //

  /**
   * Invoked when the target of the listener has changed its state.
   *
   * @param e a <code>ChangeEvent</code> object
   */
  public void stateChanged(ChangeEvent e) { }

  //
  // Implement KeyListener
  //

  /**
   * Invoked when a key has been pressed.
   *
   * @param e the key event
   */
  public void keyPressed(KeyEvent e) { }

  /**
   * Invoked when a key has been released.
   *
   * @param e the key event
   */
  public void keyReleased(KeyEvent e) { }

  /**
   * Invoked when a key has been typed.
   *
   * @param e the key event
   */
  public void keyTyped(KeyEvent e) { }

  //
  // Implement ListStructureListener
  //

  public void listStructureChanged(ListStructureEvent e) { }

  //
  // Implement MouseListener
  //

  public void mouseClicked(MouseEvent e) { }
  public void mouseEntered(MouseEvent e) { }
  public void mouseExited(MouseEvent e) { }
  /**
   * Focus is requested only while the window is focused, so a press in a background window does
   * not pull focus to the map.
   */
  public void mousePressed(MouseEvent e) {
    // Check to see if the parent window is in focus, and if not don't set
    // focus to the map
    if (SwingUtilities.getWindowAncestor(_map).isFocused())
      _map.requestFocus();
  }
  public void mouseReleased(MouseEvent e) { }

  //
  // Implement MouseMotionListener
  //

  public void mouseDragged(MouseEvent e) { }
  public void mouseMoved(MouseEvent e) { }

  //
  // Implement MouseWheelListener
  //

  public void mouseWheelMoved(MouseWheelEvent e) {
    // The scale factor to change the map
    double scaleFactor = (e.getWheelRotation() > 0) ? .9 : 1.1;

    // Get the current transform and center of map
    ModelToPixelTransform trans = _map.getTransform();
    Point2D modelCenter = trans.getModelCenter();

    // Compute the point the wheel centers zooming on
    Point2D center = trans.inversePoint(e.getPoint());

    // Compute the diff between this point and the current model center
    double diffX = (modelCenter.getX() - center.getX()) / scaleFactor;
    double diffY = (modelCenter.getY() - center.getY()) / scaleFactor;

    // Create a new model center that adjusts the current model center
    // based on the zoom point and the scale factor
    Point2D newModelCenter = new Point2D.Double(center.getX() + diffX,
        center.getY() + diffY);

    // The transform uses the new model center, and scales the current scale
    // based on the scale factor. It also uses the current pixel center
    trans = new ModelToPixelTransformImpl(newModelCenter,
        trans.getScale() * scaleFactor, trans.getPixelCenter());
    // If pixel offsets equal model offsets times the scale, the model point under the cursor stays
    // put: center 100, cursor 80, factor 1.1 gives new center 80 + 20 / 1.1 = 98.18, and (80 -
    // 98.18) * 1.1 = -20, the same offset as before.
    _map.setTransform(trans);
  }

  //
  // Implement PropertyChangeListener
  //

  /**
   * Listens for changes in the LayerMapComponent's property change broadcaster
   * for the <code>MapComponentModel</code>. If the model has changed, this
   * method must de-register and re-register the listeners. Derived classes must
   * call this method if they override this method so these listeners are setup
   * correctly.
   *
   * @param evt the map component's property change event
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // Either value may be null; listeners move from the old model to the new one so stateChanged
    // and listStructureChanged follow the current model.
    if (evt.getPropertyName().equals("mapComponentModel"))
    {
      if (evt.getOldValue() != null) {
        ((LayerViewList)evt.getOldValue()).removeListStructureListener(this);
        ((LayerViewList)evt.getOldValue()).removeChangeListener(this);
      }

      if (evt.getNewValue() != null) {
        ((LayerViewList)evt.getNewValue()).addListStructureListener(this);
        ((LayerViewList)evt.getNewValue()).addChangeListener(this);
      }
    }
  }
}
