package edu.sydario.myworld.mouse;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.PolyGraphic;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * <code>MeasureMouseMode</code> is used to measure the length of a line drawn
 * on the map. To draw a line, the user clicks the mouse on the
 * start point, and then moves the cursor to the end point and click again.
 * The length of the line is displayed on the map.
 */
public class MeasureMouseMode extends MapMouseMode {
  /** The segment label */
  public static final transient String SEGMENT_KEY =
      I18n.getString("mousemode.measure.label.segment");

  /** The total label */
  public static final transient String TOTAL_KEY =
      I18n.getString("mousemode.measure.label.total");

  /** The Stroke used to draw lines */
  private static final Stroke STROKE = new BasicStroke();

  /**
   * The initial point of the current length measurement. If null,
   * a length measurement is not current.
   */
  private LatLonPoint _currentPoint;

  /** The Graphic of the current length measurement */
  private Graphic _currentGraphic = null;

  /** The current (rubberband) length */
  private double _currentLineLength = 0;

  /** The current (rubberband) length prior to being reset */
  private double _savedLineLength;

  /** The list of all inactive length measurements */
  private List _inactiveLineGraphics = new MyArrayList();

  /** The total length of all inactive measurements */
  private double _inactiveLinesLength = 0.0;

  /** The current units */
  private LinearUnit _currentUnits =
      SciViz.getInstance().getPreferences().getMeasurementUnits();

  /**
   * <code>true</code> while the mouse cursor is inside the map component
   * boundaries.
   */
  private boolean _isMouseInComponent = false;

  /**
   * Creates an instance of <code>MeasureMouseMode</code> on the specified
   * map.
   *
   * @param model the map to operate on
   */
  public MeasureMouseMode(LayerContainer model) {
    super(model,
        I18n.getString("mousemode.measure.tooltip"),
        ImageFactory.getImageIcon("tools/MeasureTool24.gif"),
        ImageFactory.getImageCursor(ImageFactory.CROSSHAIR_CURSOR, "crosshair"));
  }

  //
  // Implement MeasureOverlay methods
  //

  /**
   * Draws the measurement lines over the map
   *
   * @param g the graphics object
   */
  public void paint(Graphics2D g) {
    super.paint(g);

    g.setColor(Color.gray);

    ModelToPixelTransform trans = _map.getTransform();
    Rectangle2D visibleBounds = _map.getModelBounds();

    for (int i = 0; i < _inactiveLineGraphics.size(); i++)
      ((Graphic)_inactiveLineGraphics.get(i)).paint(g, trans, visibleBounds);

    // The rubberband is left out of full repaints while the pointer is outside the map.
    if (_currentGraphic != null && _isMouseInComponent)
      _currentGraphic.paint(g, trans, visibleBounds);
  }

  /**
   * clear() keeps the current segment as an inactive line; the readout is then blanked.
   */
  public void deactivate() {
    super.deactivate();

    clear();
    _map.displayMeasurement(null, null, null);
  }

  //
  // Local methods
  //

  /**
   * Draws the active line graphic
   *
   * @param g the graphics object to draw with
   */
  private void paintCurrentGraphic(Graphics2D g) {
    // XOR mode: painting the same graphic twice erases it, which callers use to toggle the
    // rubberband on and off.
    g.setColor(Color.gray);
    g.setXORMode(_map.getBackground());
    _currentGraphic.paint(g, _map.getTransform(), _map.getModelBounds());
  }

  /**
   * The mouse moved, so update the rubberband line.
   *
   * @param evt the mouse event
   */
  private void doMouseMoved(MouseEvent evt) {
    // The previous rubberband is XOR-erased before the new one is built.
    Graphics2D g = (Graphics2D)_map.getGraphics();

    if (_currentGraphic != null)
      paintCurrentGraphic(g);

    boolean didAutoScroll = maybeAutoScroll(evt.getPoint());

    // Create a new rubberband line
    LatLonPoint pt2 = _map.pixelToGeographic(evt.getPoint());
    MapPolyLine line = MapPolyBuilder.buildLine(_currentPoint, pt2);
    line.setLineType(MapLineType.GREATCIRCLE);

    _currentGraphic = new PolyGraphic(
        line.forwardProject(_map.getProjection()), STROKE, Color.black, null);

    // Great-circle length, converted from meters into the units in use.
    _currentLineLength = _currentUnits.fromMeters(
        line.getPerimeter(_map.getModel().getCalculationMethod()));

    // After an auto scroll the XOR draw is skipped; paint() draws _currentGraphic whenever the
    // pointer is in the map.
    if (!didAutoScroll)
      paintCurrentGraphic(g);
    g.dispose();

    displayLength();
  }

  /**
   * Displays the active length and the total active length on the map
   */
  private void displayLength() {
    // If the preferred units changed since the last display, both running lengths are converted
    // before _currentUnits is replaced.
    if (_currentUnits != SciViz.getInstance().getPreferences().
        getMeasurementUnits()) {

      LinearUnit newUnits = SciViz.getInstance().getPreferences().
          getMeasurementUnits();
      _currentLineLength =
          newUnits.convert(_currentLineLength, _currentUnits);
      _inactiveLinesLength =
          newUnits.convert(_inactiveLinesLength, _currentUnits);
      _currentUnits = newUnits;
    }

    // Shows the segment length and the total of segment plus finished segments.
    _map.displayMeasurement(new Double(_currentLineLength),
        new Double(_currentLineLength + _inactiveLinesLength), _currentUnits);
  }

  /**
   * Clears active length and line
   */
  private void clear() {
    // Lengths reset to zero, yet the current segment's graphic stays on screen as an inactive
    // line.
    if (_currentGraphic != null)
      _inactiveLineGraphics.add(_currentGraphic);

    _currentPoint = null;
    _currentGraphic = null;
    _currentLineLength = 0.0;
    _inactiveLinesLength = 0.0;
  }

  //
  // Implement KeyListener
  //

  public void keyPressed(KeyEvent e) {
    // Escape during a measurement only ends it; Escape with none in progress also removes every
    // line and the readout.
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      boolean inCurrent = (_currentPoint != null);

      clear();

      if (!inCurrent) {
        _inactiveLineGraphics.clear();
        _map.displayMeasurement(null, null, null);
      }

      _map.repaint();
    }
  }

  //
  // Implement MouseListener
  //

  public void mouseEntered(MouseEvent e) {
    super.mouseEntered(e);

    _isMouseInComponent = true;

    // Redraws the rubberband that mouseExited XOR-erased.
    if (_currentGraphic != null) {
      Graphics2D g = (Graphics2D)_map.getGraphics();
      paintCurrentGraphic(g);
      g.dispose();
    }

    // Restores the segment length parked on exit.
    if (_currentPoint != null) {
      _currentLineLength = _savedLineLength;
      _savedLineLength = 0.0;
      displayLength();
    }
  }

  public void mouseExited(MouseEvent e) {
    super.mouseExited(e);

    _isMouseInComponent = false;

    // XOR-erases the rubberband while the pointer is outside.
    if (_currentGraphic != null) {
      Graphics2D g = (Graphics2D)_map.getGraphics();
      paintCurrentGraphic(g);
      g.dispose();
    }

    // The segment reads 0 outside the map, with its value saved for mouseEntered.
    if (_currentPoint != null) {
      _savedLineLength = _currentLineLength;
      _currentLineLength = 0.0;
      displayLength();
    }

    // A null point stops any queued auto scroll.
    maybeAutoScroll(null);
  }

  public void mousePressed(MouseEvent evt) {
    super.mousePressed(evt);

    // A double click ends the measurement; its first press has already started a new segment that
    // has no graphic yet.
    if (evt.getClickCount() > 1) {
      clear();
      _map.repaint();
    } else {
      // A finished segment is kept and added to the total; with no segment in progress, old lines
      // are dropped so a fresh measurement starts.
      if (_currentGraphic != null) {
        _inactiveLineGraphics.add(_currentGraphic);
        _inactiveLinesLength += _currentLineLength;
      } else if (_inactiveLineGraphics.size() > 0){
        _inactiveLineGraphics.clear();
        _map.repaint();
      }

      // Create the new line on a button press
      _currentPoint = _map.pixelToGeographic(evt.getPoint());
      // The new segment has no graphic until the pointer moves.
      _currentGraphic = null;
      _currentLineLength = 0.0;
    }
  }

  //
  // Implement MouseMotionListener
  //

  public void mouseMoved(MouseEvent evt) {
    super.mouseMoved(evt);

    // Moves and drags both update the rubberband, but only during a measurement and inside the
    // map.
    if (_currentPoint != null && _isMouseInComponent)
      doMouseMoved(evt);
  }

  public void mouseDragged(MouseEvent evt) {
    super.mouseDragged(evt);

    if (_currentPoint != null && _isMouseInComponent)
      doMouseMoved(evt);
  }

  //
  // Implement PropertyChangeListener
  //

  public void propertyChange(PropertyChangeEvent evt) {
    super.propertyChange(evt);

    // Graphics were projected with the earlier projection, so the current segment is ended when
    // the projection type changes.
    if (evt.getPropertyName().equals("projectionType"))
      clear();
  }
}
