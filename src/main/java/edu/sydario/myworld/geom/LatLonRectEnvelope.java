/*
 * Adapts a LatLonRect, in radians, to the Envelope role and, as a visitor, tests whether a feature
 * has a vertex inside that rectangle. getBounds projects sample points of the rectangle into
 * screen space. contains sends the feature through its accept method to the visit overload for
 * points, polylines or polygons, and each of those returns Boolean.TRUE on the first vertex it
 * finds inside.
 */
package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LatLonRectEnvelope implements Envelope, MapFeatureVisitor {

  /**
   * Held by reference, so later changes to this rectangle show up in every result.
   */
  private LatLonRect _rect;

  public LatLonRectEnvelope( LatLonRect rect ) {
    _rect = rect;
  }

  public LatLonRect getExtents() {
    return _rect;
  }

  public Rectangle2D getBounds( Projection projection ) {
    // Samples the four corners and the four edge midpoints, because corners alone may not bound a
    // projected edge that curves. Each projected point grows the box, which starts as a zero-size
    // box at the bottom-left corner.
    LatLonRect rect = _rect;
    LatLonPoint center = rect.getCenter();

    Point2D pt = projection.forwardPoint(
      (float)rect.getLeft(), (float)rect.getBottom(), AngularUnit.RADIAN
    );

    Rectangle2D bounds =
      new Rectangle2D.Float( (float)pt.getX(), (float)pt.getY(), 0, 0);

    pt = projection.forwardPoint(
      (float)rect.getLeft(), (float)center.getLatitude(), AngularUnit.RADIAN);
    bounds.add(pt);
    pt = projection.forwardPoint(
      (float)rect.getLeft(), (float)rect.getTop(), AngularUnit.RADIAN);
    bounds.add(pt);
    pt = projection.forwardPoint(
      (float)center.getLongitude(), (float)rect.getTop(), AngularUnit.RADIAN);
    bounds.add(pt);
    pt = projection.forwardPoint(
      (float)rect.getRight(), (float)rect.getTop(), AngularUnit.RADIAN);
    bounds.add(pt);
    pt = projection.forwardPoint(
      (float)rect.getRight(), (float)center.getLatitude(), AngularUnit.RADIAN);
    bounds.add(pt);
    pt = projection.forwardPoint(
      (float)rect.getRight(), (float)rect.getBottom(), AngularUnit.RADIAN );
    bounds.add(pt);
    pt = projection.forwardPoint(
      (float)center.getLongitude(), (float)rect.getBottom(), AngularUnit.RADIAN);
    bounds.add(pt);

    return bounds;
  }

  public boolean contains(MapFeature feature) {
    // The cast requires accept to hand back a Boolean; any other result throws ClassCastException.
    return ((Boolean)feature.accept(this)).booleanValue();
  }

  public Object visit(MapPoints points) {
    // Cheap rejection: if the point set's extents miss this rectangle, no single point is tested.
    if (_rect.intersects(points.getExtents())) {
      for (int i = 0; i < points.getPointCount(); i++) {
        if (_rect.contains( points.getY(i), points.getX(i) )) {
          return Boolean.TRUE;
        }
      }
    }

    return Boolean.FALSE;
  }

  public Object visit(MapPolyLine line) {
    for (int i = 0; i <line.getRingCount(); i++) {
      float[] ring = line.getRing(i);
      // Rings hold (x, y) pairs read as (longitude, latitude). The loop begins at the first pair,
      // index 0.
      for (int j = 0; j < ring.length; j+=2) {
        if (_rect.contains(ring[j+1], ring[j])) {
          return Boolean.TRUE;
        }
      }
    }

    return Boolean.FALSE;
  }

  public Object visit(MapPolygon polygon) {
    for (int i = 0; i <polygon.getRingCount(); i++) {
      float[] ring = polygon.getRing(i);
      for (int j = 2; j < ring.length; j+=2) {
        if (_rect.contains(ring[j+1], ring[j])) {
          return Boolean.TRUE;
        }
      }
    }

    return Boolean.FALSE;
  }
}
