package edu.sydario.myworld.layer;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.geom.ModelToPixelTransformImpl;
import edu.sydario.myworld.projection.Conic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * LayerContainer is the abstract superclass for all components that contain LayerComponents.
 *
 */
public abstract class LayerContainer extends JComponent{

  /** The property name for projection changes. */
  public static final String PROJECTION_PROPERTY = "projectionType";
  /** The property name for transform changes. */
  public static final String TRANSFORM_PROPERTY = "modelToPixelTransform";
  /** The property name for layerview list model changes. */
  public static final String MODEL_PROPERTY = "mapComponentModel";

  /** The layer view list in this container.*/
  protected LayerViewList _model;
  /** The current projection for this container. */
  protected Projection _projection;
  /** The model-to-pixel transform for this container. */
  protected ModelToPixelTransformImpl _transform;

  /**
   * Sets whether the container is allowing panning, which will cause
   * the layers to be painted at a lower level of detail.
   */
  public abstract void setPanning(boolean isPanning);

  /**
   * Pans the contents of this container to the specified location. If the pan offset
   * is too large, only the new region will be repainted.
   */
  public abstract void pan(int dx, int dy);

  /** Gets the current pan offset for this container. */
  public abstract Point getPanOffset();

  /** Displays the specified measurement in this container. */
  public abstract void displayMeasurement(Double distance, Double area, Unit areaUnits);

  /** Sets the location of the crosshair. */
  public abstract void setCrosshairLocation(LatLonPoint location);

  // -- PROPERTY ACCESSORS ----------------------------------------------------

  /** Gets the collection of layers in this container. */
  public LayerViewList getModel() {
    return _model;
  }

  /** Sets the layer view list model for this component. */
  public void setModel(LayerViewList model) {
    // The outgoing model is disposed first, so MODEL_PROPERTY listeners receive an already
    // disposed list as the old value.
    if (_model != null) {
      _model.dispose();
    }
    LayerViewList oldModel = _model;
    _model = model;
    firePropertyChange(MODEL_PROPERTY, oldModel, _model);
    // Views are pointed back at this container only after listeners have been notified. The new
    // model must be non-null.
    for (int i = 0; i < _model.getSize(); i++) {
      _model.getView(i).setContainer(this);
    }
  }

  /** Gets the transform between model and pixel coordinates. */
  public ModelToPixelTransform getTransform() {
    return _transform;
  }

  /** Sets the transform between model and pixel coordinates. */
  public void setTransform(ModelToPixelTransform transform) {
    ModelToPixelTransformImpl oldTransform = _transform;
    // An equal transform fires nothing. The argument must be a ModelToPixelTransformImpl for the
    // cast to succeed, and a transform must already be set.
    if (!oldTransform.equals(transform)) {
      _transform = (ModelToPixelTransformImpl) transform;
      firePropertyChange(TRANSFORM_PROPERTY, oldTransform, transform);
    }
  }

  /** Gets the current projection for this container. */
  public Projection getProjection() {
    return _projection;
  }

  /** Sets the projection for this container. */
  public void setProjection(Projection projection) {
    Projection oldProjection = _projection;
    // The projection must be non-null. A projection equal to the current one fires no event.
    if (!projection.equals(oldProjection)) {
      _projection = projection;
      firePropertyChange(PROJECTION_PROPERTY, oldProjection, projection);
    }
  }

  /** Gets the geographic center of this container. */
  public LatLonPoint getGeographicCenter() {
    return _projection.getCenter();
  }

  /** Sets the geographic center of this container. */
  public void setGeographicCenter(LatLonPoint center) {
    if (!center.equals(_projection.getCenter())) {
      // A clone is changed instead of the current projection, so the old projection stays intact
      // as the event's old value and the equality check in setProjection sees a real difference.
      Projection newProjection = (Projection) _projection.clone();
      newProjection.setCenter(center);
      // The first parallel is always the one nearer the equator, and each is clamped at the pole
      // side. For example, a center at 40 degrees gives 10 and 70, and -40 gives -10 and -70. A
      // center at exactly 0 takes the else branch, giving +30 then -30.
      if (newProjection instanceof Conic) {
        // Standard parallels are placed 30 degrees either side of the center latitude.
        if (center.getLatitude() > 0) {
          ((Conic) newProjection).setStandardParallels(
              Math.max(center.getLatitude() - 0.5235987755982988, -1.5707961700093023),
              Math.min(center.getLatitude() + 0.5235987755982988, 1.5707961700093023));
        }
        else {
          ((Conic) newProjection).setStandardParallels(
              Math.min(center.getLatitude() + 0.5235987755982988, 1.5707961700093023),
              Math.max(center.getLatitude() - 0.5235987755982988, -1.5707961700093023));
        }
      }
      setProjection(newProjection);
    }
  }

  // -- MODEL INFO ------------------------------------------------------------

  /** Gets the bounding rectangle of this container in model coordinates. */
  public Rectangle2D getModelBounds() {
    // Insets are excluded so the bounds cover only the drawable area.
    Insets insets = getInsets();
    return _transform.inverseRect(new Rectangle2D.Double(
        insets.left,
        insets.top,
        getWidth() - (insets.left + insets.right),
        getHeight() - (insets.top + insets.bottom)
    ));
  }

  // -- COORDINATE TRANSFORMATIONS --------------------------------------------

  /** Converts a pixel point into a geographic point. */
  public LatLonPoint pixelToGeographic(Point2D pixelPoint) {
    // The pan offset is subtracted before the inverse transform. The geographicToPixel and
    // modelToPixel methods add it back, so these conversions mirror each other.
    Point2D offset = getPanOffset();
    Point2D.Float pixelPointFloat = new Point2D.Float(
        (float) (pixelPoint.getX() - offset.getX()),
        (float) (pixelPoint.getY() - offset.getY()));
    Point2D modelPoint = _transform.inversePoint(pixelPointFloat);
    return _projection.inversePoint(modelPoint);
  }

  /** Converts a geographic point into a pixel point. If the specified point
   * is not plotable, null is returned. */
  public Point2D geographicToPixel(LatLonPoint p) {
    // Callers must check for null, which is returned for points the projection cannot plot.
    if (_projection.isPlotable(p)) {
      Point2D modelPoint = _projection.forwardPoint(p);
      Point2D pixelPoint = _transform.forwardPoint(modelPoint);
      Point2D offset = getPanOffset();
      return new Point2D.Float((float) (pixelPoint.getX() + offset.getX()), (float) (pixelPoint.getY() + offset.getY()));
    }
    else {
      return null;
    }
  }

  /** Converts a geographic rectangle into a model-coordinate space rectangle. */
  public Rectangle2D geographicToModel(LatLonRect geographic) {
    // The values are passed as radians, and narrowing to float drops precision before projecting.
    float left = (float) geographic.getLeft();
    float right = (float) geographic.getRight();
    float bottom = (float) geographic.getBottom();
    float top = (float) geographic.getTop();
    Point2D[] points = new Point2D[] {
      _projection.forwardPoint(left, bottom, AngularUnit.RADIAN),
      _projection.forwardPoint(left, top, AngularUnit.RADIAN),
      _projection.forwardPoint(right, top, AngularUnit.RADIAN),
      _projection.forwardPoint(right, bottom, AngularUnit.RADIAN)
    };
    // Corners that project to null are skipped. The result bounds only the corners that projected,
    // and it is EMPTY_RECT when none did.
    Rectangle2D modelRect = null;
    for (int i = 0; i < points.length; i++) {
      if (points[i] != null) {
        if (modelRect == null) {
          modelRect = new Rectangle2D.Double(points[i].getX(), points[i].getY(), 0, 0);
        }
        else {
          modelRect.add(points[i]);
        }
      }
    }
    if (modelRect == null) {
      modelRect = GeometryUtils.EMPTY_RECT;
    }
    return modelRect;
  }

  /** Converts a model point into a pixel point. */
  public Point2D modelToPixel(Point2D modelPoint) {
    Point2D pixelPoint = _transform.forwardPoint(modelPoint);
    Point2D offset = getPanOffset();
    return new Point2D.Float((float) (pixelPoint.getX() + offset.getX()), (float) (pixelPoint.getY() + offset.getY()));
  }

  /** Converts a model rectangle into a pixel rectangle. */
  public Rectangle2D modelToPixel(Rectangle2D modelRect) {
    Rectangle2D pixelRect = _transform.forwardRect(modelRect);
    Point2D offset = getPanOffset();
    return new Rectangle2D.Float(
        (float) (pixelRect.getX() + offset.getX()),
        (float) (pixelRect.getY() + offset.getY()),
        (float) pixelRect.getWidth(),
        (float) pixelRect.getHeight());
  }

  /** Converts a pixel point into a model point. */
  public Point2D pixelToModel(Point2D pixelPoint) {
    Point2D offset = getPanOffset();
    Point2D.Float pixelPointFloat = new Point2D.Float((float) (pixelPoint.getX() - offset.getX()),
        (float) (pixelPoint.getY() - offset.getY()));
    return _transform.inversePoint(pixelPointFloat);
  }

  /** Converts a pixel rectangle into a model rectangle. */
  public Rectangle2D pixelToModel(Rectangle2D pixelRect) {
    Point2D offset = getPanOffset();
    Rectangle2D.Float pixelRectFloat = new Rectangle2D.Float(
        (float) (pixelRect.getX() - offset.getX()),
        (float) (pixelRect.getY() - offset.getY()),
        (float) pixelRect.getWidth(),
        (float) pixelRect.getHeight());
    return _transform.inverseRect(pixelRectFloat);
  }

  /** Converts a model rectangle into a geographic rectangle. */
  public LatLonRect modelToGeographic(Rectangle2D modelRect) {
    // Corners are converted to degrees. In rect, x holds longitude and y holds latitude.
    LatLonPoint p = _projection.inversePoint((float) modelRect.getMinX(), (float) modelRect.getMinY());
    Rectangle2D rect = new Rectangle2D.Double(p.getLongitude(AngularUnit.DEGREE), p.getLatitude(AngularUnit.DEGREE), 0, 0);
    LatLonPoint p2 = _projection.inversePoint((float) modelRect.getMaxX(), (float) modelRect.getMinY());
    rect.add(p2.getLongitude(AngularUnit.DEGREE), p2.getLatitude(AngularUnit.DEGREE));
    LatLonPoint p3 = _projection.inversePoint((float) modelRect.getMaxX(), (float) modelRect.getMaxY());
    rect.add(p3.getLongitude(AngularUnit.DEGREE), p3.getLatitude(AngularUnit.DEGREE));
    LatLonPoint p4 = _projection.inversePoint((float) modelRect.getMinX(), (float) modelRect.getMaxY());
    rect.add(p4.getLongitude(AngularUnit.DEGREE), p4.getLatitude(AngularUnit.DEGREE));

    // Math.min and Math.max propagate NaN, so a single corner outside the inverse projection's
    // domain makes the whole result null.
    if (Double.isNaN(rect.getMinX()) || Double.isNaN(rect.getMaxX()) || Double.isNaN(rect.getMinY()) || Double.isNaN(rect.getMaxY())) {
      return null;
    }
    // If the top or bottom edge wraps around in longitude, use the whole
    // horizontal extent.
    if ((p2.getLongitude() < p.getLongitude()) || (p3.getLongitude() < p4.getLongitude())) {
      // Latitude is clamped to start at -90 or above and span at most 180. Longitude covers the
      // full -180 plus 360 range.
      return new LatLonRect.Double(Math.max(rect.getMinY(), -90.0), -180.0, Math.min(rect.getHeight(), 180.0), 360.0, AngularUnit.DEGREE);
    }
    else {
      // The start and the size are clamped independently. A minX of -190 with a width of 40
      // becomes a left of -180 with a width of 40.
      return new LatLonRect.Double(Math.max(rect.getMinY(), -90.0), Math.max(rect.getMinX(), -180.0),
          Math.min(rect.getHeight(), 180.0), Math.min(rect.getWidth(), 360.0), AngularUnit.DEGREE);
    }
  }

  // -- ZOOMING ---------------------------------------------------------------

  /** Gets the union of the bounding box of all visible layers. */
  public Rectangle2D getVisibleContentBounds() {
    // Invisible layers add nothing. With no visible layer the result is EMPTY_RECT.
    Rectangle2D contentBounds = null;
    for (int i = 0; i < _model.getSize(); i++) {
      LayerView layer = _model.getView(i);
      if (layer.isVisible()) {
        contentBounds = GeometryUtils.addToBounds(contentBounds, layer.getProjectedBounds());
      }
    }
    if (contentBounds == null) {
      contentBounds = GeometryUtils.EMPTY_RECT;
    }
    return contentBounds;
  }

  /**
   * Zooms this component to the specified rectangle. Note that this method does not take into
   * account whether the aspect ratio of the bounding box matches the aspect ratio of the map
   * component, so maps that are zoomed using this method may not cover exactly the bounding rectangle
   * specified.
   */
  public void zoomToRect(Rectangle2D rect) {
      // With ||, a rect where only one dimension is non-negative still recenters the map. The
      // scale changes only when both dimensions are positive, so a zero-size rect pans without
      // zooming.
      if ((rect.getWidth() >= 0) || (rect.getHeight() >= 0)) {
        ModelToPixelTransformImpl newTransform = (ModelToPixelTransformImpl) _transform.clone();
        newTransform.setModelCenter(
            new Point2D.Double(rect.getX() + rect.getWidth()  / 2, rect.getY() + rect.getHeight() / 2));
        // For example, an 808x608 component and a 100x50 rect give min(800/100, 600/50), which is
        // a scale of 8. The tighter axis wins, so the other axis shows extra area.
        if ((rect.getWidth() > 0) && (rect.getHeight() > 0)) {
          // Allow eight pixels margin (that's four for each side).
          newTransform.setScale(
              Math.min((getWidth() - 8.0) / rect.getWidth(),
                    (getHeight() - 8.0) / rect.getHeight()));
        }
        setTransform(newTransform);
      }
    }

  // -- APPEARANCE RESTORATION ------------------------------------------------

  /** Returns a collection of the current appearance objects for the layers in this
   * LayerContainer. */
  public LayerAppearanceCollection getLayerAppearances() {
    // Each call builds a new snapshot of the appearances currently in use.
    return new LayerAppearanceCollection(this);
  }

  /** Sets the current appearance objects for the layers in this LayerContainer to
   * the specified collection. */
  public void setLayerAppearances(LayerAppearanceCollection layerAppearances) {
    // Layers with no stored appearance keep their current one. Views added after the collection
    // was taken have no entry.
    for (int i = 0; i < _model.getSize(); i++) {
      LayerView layer = _model.getView(i);
      LayerAppearance appearance = layerAppearances.getAppearance(layer);
      if (appearance != null) {
        layer.setAppearance(appearance);
      }
    }
  }
}
