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
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Mouse mode for creating marquee selections after drawing a
 * rectangle on the map.
 */
public class MarqueeMouseMode extends DrawRectMouseMode {
  /** The index of the next selection */
  private int _selectionCounter;
  /** The LayerView that is selected */
  private LayerView _selectedView;
  /** <code>true</code> when this mode is active */
  private boolean _isActive;

  /**
   * Selection names are numbered from 1 upward, one number per created selection.
   */
  public MarqueeMouseMode(final LayerContainer model) {
    super(model, I18n.getString("mousemode.marquee.tooltip"),
        ImageFactory.getImageIcon("tools/Marquee24.gif"),
        ImageFactory.getImageCursor(ImageFactory.CROSSHAIR_CURSOR, "crosshair"));

    _selectionCounter = 1;
    _selectedView = null;
    _isActive = false;
  }

  //
  // Overridden MapMouse methods
  //

  public void activate() {
    super.activate();

    // The highlight is set on the view and mirrored in the "highlight" action value.
    _selectedView = _map.getModel().getSelectedView();

    if (_selectedView != null) {
      _selectedView.setHighlight(true);
      putValue("highlight", Boolean.TRUE);
    }

    _isActive = true;
  }

  /**
   * _selectedView is cleared so later selection changes do not touch views while inactive.
   */
  public void deactivate() {
    super.deactivate();

    if (_selectedView != null) {
      _selectedView.setHighlight(false);
      putValue("highlight", Boolean.FALSE);
    }

    _selectedView = null;
    _isActive = false;
  }

  /**
   * The source is the model this mode was registered on in propertyChange. While active, the
   * highlight moves from the old selected view to the new one; when inactive, the change is
   * ignored.
   */
  public void stateChanged(ChangeEvent e) {
    super.stateChanged(e);

    LayerView currentSelection =
        ((LayerViewList)e.getSource()).getSelectedView();

    if (_isActive) {
      if (_selectedView != null) {
        _selectedView.setHighlight(false);
        putValue("highlight", Boolean.FALSE);
      }

      if ((_selectedView = currentSelection) != null) {
        _selectedView.setHighlight(true);
        putValue("highlight", Boolean.TRUE);
      }
    }
  }

  /**
   * Only shows errors; the rectangle drawing still proceeds through the superclass.
   */
  public void mousePressed(MouseEvent evt) {
    super.mousePressed(evt);

    // Issue an error dialog if there is no layer selected
    if (_map.getModel().getSelectedView() == null) {
      WindowManager.getInstance().showMessageDialog(
          I18n.getString("mousemode.marquee.dialog.noselection.message"),
          I18n.getString("mousemode.marquee.dialog.noselection.title"),
          JOptionPane.ERROR_MESSAGE);
    } else if(!(_map.getModel().getSelectedView() instanceof 
        DatabaseLayerView)) {
      WindowManager.getInstance().showMessageDialog(
          I18n.getString("mousemode.marquee.dialog.badselection.message"),
          I18n.getString("mousemode.marquee.dialog.badselection.title"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  //
  // Implement the abstract methods of DrawRectOverlay
  //

  protected void setupGraphics(Graphics g) {
    // XOR lets a second draw of the same rectangle erase it.
    g.setXORMode(_map.getBackground());
    g.setColor(Color.gray);
  }

  protected void finishRect(InputEvent e, Rectangle rect) {
    // Make sure the map hasn't changed for self references
    final LayerView selected = _map.getModel().getSelectedView();
    final DatabaseLayerView view = (selected instanceof DatabaseLayerView)
        ? (DatabaseLayerView)selected : null;

    // Only mark the rectangle if it is valid and a layer is selected
    if (rect.width > 0 && rect.height > 0) {
      if (view != null) {
        // Create a polygon from the pixelRect
        final Polygon poly = new Polygon(new int[] {rect.x, rect.x,
            rect.x + rect.width, rect.x + rect.width}, new int[] {rect.y,
            rect.y + rect.height, rect.y + rect.height, rect.y}, 4);

        // Make sure the identify happens w/o the current rect being drawn
        final ModelToPixelTransform transform = _map.getTransform();
        // Transform and projection are captured at release, so the deferred selection uses the
        // view the rectangle was drawn in.
        final Projection proj = _map.getProjection();

        // The counter is read and incremented inside the deferred run, on the event thread.
        SwingUtilities.invokeLater(
            new Runnable() {
              public void run() {
                view.createInteractiveSelection(poly, transform, proj,
                    I18n.getString("mousemode.marquee.selectionname"
                    , new Integer(_selectionCounter++)),
                    I18n.getString("mousemode.marquee.selectiondescription"));
              }
            }
            );
      }
    }
  }
}
