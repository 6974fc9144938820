package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

/** A multi-ring {@link MapPoly} that conforms to the subclasses
    specifications in interpreting the arrangement of <em>lon,
    lat</em> points as polygons. For polylines or polygon outlines see
    {@link MapPolyLine}.
    @see MapPoly */

public class MapPolygon extends MapPoly {
  public MapPolygon() {
    this(new LatLonRect.Float(), new float [][] {});
  }

  public MapPolygon(LatLonRect extents, float [][] rings) {
    super(extents, rings, true);
  }

  /** returns true if the ring started at index is counter-clock wise
      polygon. */

  public boolean isCCW(int index) {
    // A positive signed flat area means counter-clockwise. A zero-area ring counts as clockwise.
    return GeometryUtils.polygon_flat_area(getRing(index)) > 0;
  }

  /**
     <p>Returns the result of the planar polygon centroid algorithm,
     applied directly to the longitude/latitude coordinates.
     Incorrectly reports the centroid of polygons which contain holes. */

  public LatLonPoint getCentroid(int ringIndex) {
    // Shoelace formula. area ends up as twice the signed area A, so the centroid is sum / (3 *
    // area) = sum / (6 * A). Only the listed edges count, so the ring must repeat its first point
    // at the end. Example: the closed unit square gives area 2, xtmp 3 and ytmp 3, so the centroid
    // is (0.5, 0.5).
    float [] poly = getRing(ringIndex);
    double area = 0;             // Unscaled area factor 
    double centx = 0; 
    double centy = 0; 

    double ai, atmp = 0, xtmp = 0, ytmp = 0; 
    double lastx = poly[0]; 
    double lasty = poly[1]; 
    double curx, cury; 
      
    // Calculate area components of selected polygon 
    for (int j = 2; j < poly.length; j += 2) { 
      curx = poly[j]; 
      cury = poly[j + 1]; 
      atmp = lastx * cury - curx * lasty; 
      area += atmp; 
      xtmp += (lastx + curx) * atmp; 
      ytmp += (lasty + cury) * atmp; 
      lastx = curx; 
      lasty = cury; 
    } 
    // A degenerate ring has no centroid, so its first vertex is returned.
    if (area == 0) { 
      return new LatLonPoint.Float(poly[1], poly[0], AngularUnit.RADIAN); 
    } 
    ai = area * 3; 
    centx = (xtmp / ai); 
    centy = (ytmp / ai);

    return new LatLonPoint.Float((float) centy, (float) centx, AngularUnit.RADIAN);
  }

  protected double getArea(int ringIndex, Ellipsoid ellipsoid) {
    float [] ring = getRing(ringIndex);
    // get flat area
    double flatArea = GeometryUtils.polygon_flat_area(ring);
    // get spherical area as a fraction of the whole area
    double sphereArea = GeometryUtils.polygon_spherical_area(ring, flatArea);

    // if we don't have a usable spherical answer, fall back to the flat area
    if (Double.isNaN(sphereArea) || (GeometryUtils.sign(flatArea) != GeometryUtils.sign(sphereArea))) {
      // Radians squared times radius squared gives the area in the ellipsoid's squared length
      // unit.
      return flatArea * ellipsoid.radius * ellipsoid.radius;
    }

    // if we have a usable answer, scale it by the radius of the earth
    // this should take into account ellipsoid compression at some point
    return sphereArea * ellipsoid.radius * ellipsoid.radius;
  }

  /* Uses the non-zero winding rule: the point is inside if the
     winding numbers of all rings around it sum to a non-zero value.
     This is the same rule Graphics2D uses for filling complex paths. */

  public boolean contains(float x, float y) {
    int windingNumber = 0;
    for (int rc = 0, n = getRingCount(); rc < n; rc ++) {
      // Holes wound opposite to their outer ring cancel its count, so a point inside a hole sums
      // to zero.
      windingNumber += GeometryUtils.getWindingNumber(x, y, getRing(rc));
    }
    return windingNumber != 0;
  }

  /**
   * Picks the ring with the smallest signed flat area, which by isCCW's convention is the largest
   * clockwise ring. Ties keep the lower index, and -1 means there are no rings.
   */
  private int getLargestRingIndex() {
    if (getRingCount() == 0) return -1;
    // smallest area ring is the exterior ring
    int largestAreaIndex = 0;
    double largestArea = GeometryUtils.polygon_flat_area(getRing(largestAreaIndex));
    for (int j = 1; j < getRingCount(); j ++) {
      double nextArea = GeometryUtils.polygon_flat_area(getRing(j));
      if (nextArea < largestArea) {
        largestArea = nextArea;
        largestAreaIndex = j;
      }
    }
    return largestAreaIndex;
  }

  /** Returns the immutable value of {@link edu.sydario.myworld.geom.ShapeType#POLYGON}. */

  public ShapeType getShapeType() {
    return ShapeType.POLYGON;
  }

  /** Returns the centroid of the polygon with the largest area. */

  public LatLonPoint getLocation() {
    // find largest area ring, then return its centroid
    int center = getLargestRingIndex();
    // An empty polygon yields a NaN point instead of throwing.
    if (center < 0) return new LatLonPoint.Float(Float.NaN, Float.NaN);
    return getCentroid(center);
  }

  /** Returns the area of this polygon.
      @param method the method used to estimate the area.
      @see CalculationMethod */

  public double getArea(CalculationMethod method) {
    // we subtract this ring from the polygon, so interior rings reduce the area
    double area = 0;
    for (int rc = 0, n = getRingCount(); rc < n; rc ++) {
      // Each ring's area is negated before summing, so a ring the method reports as negative adds
      // to the total.
      area -= method.getArea(getRing(rc));
    }
    return area;
  }

  /** Returns the polygon. */

  public MapFeature inverseProject(Projection orig) {
    return getInverseBuilder(orig).finishPolygon();
  }

  public boolean contains(MapFeature shape) {
    // Extents that do not fit return false before the type check, so an unrecognized type gets
    // false rather than an exception in that case.
    if (!getExtents().contains(shape.getExtents())) return false;

    if (shape instanceof MapPoints) {
      MapPoints mpts = (MapPoints) shape;
      for (int pc = 0; pc < mpts.getPointCount(); pc ++) {
        if (!contains(mpts.getX(pc), mpts.getY(pc))) return false;
      }
      return true;
    }
    else if (shape instanceof MapPoly) {
      MapPoly mply = (MapPoly) shape;
      for (int rc = 0; rc < mply.getRingCount(); rc ++) {
        // get the winding order for the next ring
        float [] nextPoly = mply.getRing(rc);
        // The other ring's winding direction is passed with each edge test so the winding count
        // follows its orientation.
        boolean nextPolyIsCCW = GeometryUtils.isCCW(nextPoly);

        float prevX = nextPoly[0];
        float prevY = nextPoly[1];
        // Tests each vertex after the first; the first is covered when the ring repeats it at the
        // end.
        for (int k = 2; k < nextPoly.length; k += 2) {
          float nextX = nextPoly[k];
          float nextY = nextPoly[k + 1];

          int windingNumber = 0;
          for (int orc = 0; orc < getRingCount(); orc ++) {
            float [] ring2 = getRing(orc);
            float prevX2 = ring2[0];
            float prevY2 = ring2[1];
            for (int l = 2; l < ring2.length; l += 2) {
              float nextX2 = ring2[l];
              float nextY2 = ring2[l + 1];

              // Any edge crossing one of this polygon's edges means the shape leaves the polygon.
              if (GeometryUtils.intersects(prevX, prevY, nextX, nextY,
                                           prevX2, prevY2, nextX2, nextY2)) return false;

              windingNumber += GeometryUtils.getWindingNumber(prevX, prevY,
                                                              prevX2, prevY2,
                                                              nextX2, nextY2,
                                                              nextPolyIsCCW);
              prevX2 = nextX2;
              prevY2 = nextY2;
            }
          }
          
          // A vertex with zero total winding lies outside every ring, so the shape is not
          // contained.
          if (windingNumber == 0) return false;
          
          prevX = nextX;
          prevY = nextY;
        }
      }
      return true;
    }
    // Reached only for types other than MapPoints and MapPoly whose extents fit inside.
    throw new IllegalArgumentException("unrecognized shape type " + shape.getClass().getName());
  }

  public boolean intersects(MapFeature shape) {
    if (!getExtents().intersects(shape.getExtents())) return false;

    // One point inside is enough.
    if (shape instanceof MapPoints) {
      MapPoints mpts = (MapPoints) shape;
      for (int pc = 0; pc < mpts.getPointCount(); pc ++) {
        if (contains(mpts.getX(pc), mpts.getY(pc))) return true;
      }
      return false;
    }
    else if (shape instanceof MapPolyLine) {
      // look for polylines that cross into, or out of this shape
      MapPolyLine mply = (MapPolyLine) shape;
      for (int rc = 0; rc < mply.getRingCount(); rc ++) {
        // get the winding order for the next ring
        float [] nextPoly = mply.getRing(rc);
        boolean nextPolyIsCCW = GeometryUtils.isCCW(nextPoly);

        float prevX = nextPoly[0];
        float prevY = nextPoly[1];
        for (int k = 2; k < nextPoly.length; k += 2) {
          float nextX = nextPoly[k];
          float nextY = nextPoly[k + 1];

          int windingNumber = 0;
          for (int orc = 0; orc < getRingCount(); orc ++) {
            float [] ring2 = getRing(orc);
            float prevX2 = ring2[0];
            float prevY2 = ring2[1];
            for (int l = 2; l < ring2.length; l += 2) {
              float nextX2 = ring2[l];
              float nextY2 = ring2[l + 1];

              // A crossing edge means the line enters or leaves the polygon.
              if (GeometryUtils.intersects(prevX, prevY, nextX, nextY,
                                           prevX2, prevY2, nextX2, nextY2)) return true;

              windingNumber += GeometryUtils.getWindingNumber(prevX, prevY,
                                                              prevX2, prevY2,
                                                              nextX2, nextY2,
                                                              nextPolyIsCCW);
              prevX2 = nextX2;
              prevY2 = nextY2;
            }
          }
          
          // if we are entirely inside this ring, then we intersect
          if (windingNumber != 0) return true;
          
          prevX = nextX;
          prevY = nextY;
        }
      }
      return false;
    }
    else if (shape instanceof MapPolygon) {
      MapPolygon p = (MapPolygon) shape;
      // check if any points of o are in this
      // check if any points of this are in o
      // check for intersections between any rings

      // this is likely to be sloooow!
      
      if (this.getExtents().contains(p.getExtents())) {
        // Runs only when this polygon's extents contain the other's. A vertex of the other inside
        // this polygon, with its holes cut out, means overlap.
        for (int orc = 0; orc < p.getRingCount(); orc ++) {
          float [] oring = p.getRing(orc);
          for (int i = 2; i < oring.length; i += 2) {
            if (contains(oring[i], oring[i + 1])) return true;
          }
        }
      }
      if (p.getExtents().contains(this.getExtents())) {
        for (int orc = 0; orc < this.getRingCount(); orc ++) {
          float [] ring = this.getRing(orc);
          for (int i = 2; i < ring.length; i += 2) {
            if (p.contains(ring[i], ring[i + 1])) return true;
          }
        }
      }

      // now look for polylines' intersects
      for (int rc = 0; rc < getRingCount(); rc ++) {
        float [] ring = getRing(rc);
        for (int orc = 0; orc < p.getRingCount(); orc ++) {
          // Crossing ring edges catch the partial overlaps that the extent-gated vertex tests
          // above skip.
          if (GeometryUtils.intersects(ring, p.getRing(orc))) return true;
        }
      }
      return false;
    }
    // Reached only for types other than MapPoints, MapPolyLine and MapPolygon whose extents
    // overlap.
    throw new IllegalArgumentException("unrecognized shape type " + shape.getClass().getName());
  }

  /** Returns true if the given <code>pixel</code> falls within the
      polygon's extents and within its area. This does not capture
      isolated polygon points. */

  public boolean isHitBy(LatLonPoint pixel, float pixelRadius) {
    // this is fast
    if (!getExtents().contains(pixel)) return false;

    // this is slow
    return contains((float) pixel.getLongitude(), (float) pixel.getLatitude());
  }

  public Object accept(MapFeatureVisitor visitor) {
    return visitor.visit(this);
  }
}
