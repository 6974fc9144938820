package edu.sydario.myworld.mouse;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * This class renders a polygon on the map layer and collects the points to
 * define the corners of the shape which segments data.
 *
 */
public class LassoMouseMode extends MapMouseMode
{
  /**
   * Initialize the tool.
   */
  public LassoMouseMode (LayerContainer map)
  {
    super(map,
      I18n.getString("mousemode.lasso.tooltip"),
      ImageFactory.getImageIcon("tools/Lasso24.gif"),
	  ImageFactory.getImageCursor(ImageFactory.LASSO_CURSOR, "lasso")
    );

    // The counter belongs to this mode instance, starts at 1 and numbers the selection names.
    _selectionCounter = 1;
    _selectedView = null;
    _isActive = false;
  }

  /**
   * Get a handle to the selected view to highlight it when manipulating the
   * shape.
   */
  public void activate()
  {
    super.activate();

    _selectedView = _map.getModel().getSelectedView();
    if(_selectedView != null) {
      _selectedView.setHighlight(true);
      // set highlighter icon for this mode
      putValue("highlight", Boolean.TRUE);
    }

    // set active flag
    _isActive = true;
  }

  /**
   * Release the hold on the selected view and unhighlight it.
   */
  public void deactivate()
  {
    super.deactivate();

    if(_selectedView != null) {
      _selectedView.setHighlight(false);
      // remove highlighter icon for this mode
      putValue("highlight", Boolean.FALSE);
    }

    _selectedView = null;

    // set active flag
    _isActive = false;
  }

  /**
   * When the selection changes maintain the highlight on the selected view.
   */
  public void stateChanged (ChangeEvent e)
  {
    super.stateChanged(e);

    LayerView newSelectedView = ((LayerViewList)e.getSource()).getSelectedView();

    if (_isActive) {
      // un-highlight the previous selected view
      if (_selectedView != null) {
        _selectedView.setHighlight(false);
        // change this mode's icon
        putValue("highlight", Boolean.FALSE);
      }

      // remember the new selected view
      _selectedView = newSelectedView;

      // highlight the newly selected view
      if (_selectedView != null) {
        _selectedView.setHighlight(true);
        // set highlighter icon for this mode
        putValue("highlight", Boolean.TRUE);
      }
    }
  }

  /**
   * Record that the mouse is in the component.
   */
  public void mouseEntered (MouseEvent e)
  {
    super.mouseEntered(e);

    _mouseInComponent = true;
  }

  /**
   * Record that the mouse has left the component.
   */
  public void mouseExited (MouseEvent e)
  {
    super.mouseExited(e);

    _mouseInComponent = false;
  }

  /**
   * Check that a database layer is selected and start a new polygon.
   */
  public void mousePressed (MouseEvent e)
  {
    super.mousePressed(e);

    // check for selected layer
    if (_map.getModel().getSelectedView() == null) {
      WindowManager.getInstance().showMessageDialog(
        I18n.getString("mousemode.lasso.dialog.noselection.message"),
        I18n.getString("mousemode.lasso.dialog.noselection.title"),
        JOptionPane.ERROR_MESSAGE);
      // A rejected press leaves _poly null, so the drag and release that follow do nothing.
      return;
    } else if (!(_map.getModel().getSelectedView() instanceof DatabaseLayerView)) {
      WindowManager.getInstance().showMessageDialog(
        I18n.getString("mousemode.lasso.dialog.badselection.message"),
        I18n.getString("mousemode.lasso.dialog.badselection.title"),
        JOptionPane.ERROR_MESSAGE);
      return;
    }

    // initialize the polygon
    _poly = new Polygon();
    // The first vertex is the press point in pixel coordinates.
    _poly.addPoint(e.getPoint().x, e.getPoint().y);
  }

  /**
   * On release close the polygon and make the selection.
   */
  public void mouseReleased (MouseEvent e)
  {
    super.mouseReleased(e);

    // nothing to do if the press didn't start a polygon
    if (_poly == null)
      return;

    // The selected view is read again at release, not kept from the press.
    final DatabaseLayerView view =
      (DatabaseLayerView)_map.getModel().getSelectedView();

    // save the polygon and transform
    final Polygon poly = _poly;
    // The polygon, transform and projection are captured now, so the deferred selection uses their
    // values as of this release.
    final ModelToPixelTransform transform = _map.getTransform();
    final Projection projection = _map.getProjection();

    // clear out the polygon reference
    _poly = null;

    // draw the closing line in screen coordinates
    Graphics g = _map.getGraphics();
    g.setColor(Color.gray);
    // The closing line goes from the last vertex to the first. A polygon of one point draws a
    // zero-length line.
    g.drawLine(
      poly.xpoints[poly.npoints - 1], poly.ypoints[poly.npoints - 1],
      poly.xpoints[0], poly.ypoints[0]);
    g.dispose();

    // no point in making the selection if the user had no layer selected
    if (view == null)
      return;

    // make the actual selection later on the event dispatch thread
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          // The counter advances only when a selection is actually made, on the event dispatch
          // thread.
          view.createInteractiveSelection(
            poly, transform, projection,
            I18n.getString("mousemode.lasso.selectionname",
              new Integer(_selectionCounter++)),
            I18n.getString("mousemode.lasso.selectiondescription"));
        }
      });

    // Lines drawn directly on the graphics are not retained, so the repaint removes the lasso
    // outline.
    _map.repaint();
  }

  /**
   * Draw the polygon.
   */
  public void mouseDragged (MouseEvent e)
  {
    super.mouseDragged(e);

    // Drags outside the component, or after a rejected press, add no vertices.
    if (_mouseInComponent && _poly != null) {
      // draw the polygon
      Point p = e.getPoint(); // pixel coordinates
      int dx = p.x - _poly.xpoints[_poly.npoints - 1];
      int dy = p.y - _poly.ypoints[_poly.npoints - 1];
      // A vertex is added only once the pointer is more than 2.75 pixels from the last one. For
      // example, dx=2, dy=2 gives 2.83 and adds a vertex, while dx=2, dy=1 gives 2.24 and does
      // not.
      if (StrictMath.sqrt(dx*dx+dy*dy) > 2.75) {

        // not the best to always grab the graphics object,
        // but this results in less artifacts
        Graphics g = _map.getGraphics();
        g.setColor(Color.gray);

        // draw the line
        g.drawLine(_poly.xpoints[_poly.npoints - 1],
          _poly.ypoints[_poly.npoints - 1], p.x, p.y);
        g.dispose();

        // save the new point
        _poly.addPoint(p.x, p.y);
      }
    }
  }

  // keep track of how many selections the user has made for this map
  private int _selectionCounter;

  // the polygon used for selections
  private Polygon _poly;

  // save away the fact that the mouse is in the component
  private boolean _mouseInComponent = false;

  // view which is currently highlighted
  private LayerView _selectedView;

  // save off if this mode is currently active...
  private boolean _isActive;
}
