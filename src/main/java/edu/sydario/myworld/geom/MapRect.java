package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

/** A convenience class for describing polygons of map rectangles. */

public class MapRect extends MapPolygon {
  public MapRect(float x, float y, float width, float height, AngularUnit units) {
    // LatLonRect.Float takes latitude first, so y and height come before x and width. The ring
    // walks (x, y), (x, y + height), (x + width, y + height), (x + width, y) and back to (x, y):
    // five points with the start repeated. The east edge is wrapped so a rectangle crossing the
    // antimeridian stays within longitude range.
    super(new LatLonRect.Float(y, x, height, width, units),
          new float [][] {{ (float) units.toRadians(x),
                            (float) units.toRadians(y),
                            (float) units.toRadians(x),
                            (float) units.toRadians(y + height),
                            (float) GeometryUtils.wrap_longitude(units.toRadians(x + width)),
                            (float) units.toRadians(y + height),
                            (float) GeometryUtils.wrap_longitude(units.toRadians(x + width)),
                            (float) units.toRadians(y),
                            (float) units.toRadians(x),
                            (float) units.toRadians(y)
          }});
  }
                          
  protected double getArea(int ringIndex, Ellipsoid ellipsoid) {
    // height is in latitudinal directions, width is in longitudinal
    // directions. The area of a lat-lon rectangle on a sphere is
    // r^2 * |sin(lat2) - sin(lat1)| * |lon2 - lon1|; the result is
    // returned negated.

    float [] ring = getRing(ringIndex);
    // Reads corners from the layout built in the constructor: ring[0] and ring[1] are the start
    // corner, ring[3] the top latitude and ring[4] the east longitude. Example: latitudes 0 to 30
    // degrees and a width of 0.1 rad give -0.5 * 0.1 * r^2 = -0.05 r^2.
    float x1 = ring[0];
    float y1 = ring[1];

    float y2 = ring[3];
    float x2 = ring[4];
    // The east edge may have been wrapped past the antimeridian, so measure eastward from x1.
    double dLon = x2 - x1;
    if (dLon < 0) dLon += 2 * Math.PI;

    return -1.0 * ellipsoid.radius * ellipsoid.radius *
      Math.abs(StrictMath.sin(y2) - StrictMath.sin(y1)) *
      dLon;
  }

  public Poly forwardProject(Projection projection) {
    // Returns null when the extents cannot be plotted, so callers must check.
    if (!projection.isPlotable(getExtents())) return null;
    // On rhumb-rectangular projections the ring is drawn with straight edges, whatever
    // getLineType() returns.
    if (projection.isRhumbRectangular()) return projection.forwardPoly(getRing(0), MapLineType.STRAIGHT, true);
    return projection.forwardPoly(getRing(0), getLineType(), true);
  }
}
