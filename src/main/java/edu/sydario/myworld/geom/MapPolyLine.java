package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.math.GeometryUtils;

/** A multi-ring {@link MapPoly} that behaves as a polylines or
    polygon outlines. For polygons see {@link MapPolygon}. */

public class MapPolyLine extends MapPoly {
  public MapPolyLine() {
    this(new LatLonRect.Float(), new float[][] {});
  }

  /** Constructs a new {@link MapPolyLine} with the given
      <code>extents</code> and a series of <code>rings</code>, where
      each ring is represented as a series of <em>longitude,
      latitude</em> points in radians. */

  public MapPolyLine(LatLonRect extents, float[][] rings) {
    super(extents, rings, false);
  }

  /** Returns the midpoint of the line. This is used for getLocation,
      but you can use it for labeling purposes too if you want.
      @param ringIndex the polyline ring to find the center for. */
  
  public LatLonPoint getMidpoint(int ringIndex) {
    // Finds the point halfway along the ring by path length. Lengths are planar distances in the
    // ring's own coordinates, not great-circle distances. Example: segment lengths 1 and 3 give a
    // half length of 2. The first segment reaches only 1, so the point lies (2 - 1) / 3 = 1/3 of
    // the way along the second.
    float[] poly = getRing(ringIndex);

    double totalLength = 0;
    for (int j = 2; j < poly.length; j += 2) {
      double dx = poly[j - 2] - poly[j];
      double dy = poly[j - 1] - poly[j + 1];
      totalLength += StrictMath.sqrt(dx * dx + dy * dy);
    }
    totalLength /= 2.;

    // After the loop, j indexes the end point of the segment that holds the halfway mark.
    int j = 2;
    double summedLength = 0;
    double segmentLength = 0;
    for (j = 2; j < poly.length; j += 2) {
      double dx = poly[j - 2] - poly[j];
      double dy = poly[j - 1] - poly[j + 1];
      segmentLength = StrictMath.sqrt(dx * dx + dy * dy);
      if (summedLength + segmentLength >= totalLength) break;
      summedLength += segmentLength;
    }
    double portion = (totalLength - summedLength) / segmentLength;
    double lat = poly[j - 1] + portion * (poly[j + 1] - poly[j - 1]);
    double lon = poly[j - 2] + portion * (poly[j] - poly[j - 2]);
    return new LatLonPoint.Double(lat, lon);
  }

  /**
   * Ranks rings by point count, not by length, and ties keep the lower index. Returns -1 when
   * there are no rings.
   */
  private int getLongestRingIndex() {
    if (getRingCount() == 0) return -1;
    int longestIndex = 0;
    int longestRingLength = getPointCount(longestIndex);
    for (int j = 1; j < getRingCount(); j ++) {
      int nextRingLength = getPointCount(j);
      if (nextRingLength > longestRingLength) {
        longestRingLength = nextRingLength;
        longestIndex = j;
      }
    }
    return longestIndex;
  }
  
  /** Returns the immutable value of {@link edu.sydario.myworld.geom.ShapeType#POLYLINE}. */

  public ShapeType getShapeType() {
    return ShapeType.POLYLINE;
  }

  public LatLonPoint getLocation() {
    // find longest ring, then return its midpoint
    int center = getLongestRingIndex();
    // An empty polyline yields a NaN point instead of throwing.
    if (center < 0) return new LatLonPoint.Float(Float.NaN, Float.NaN);
    // get ring's midpoint
    return getMidpoint(center);
  }

  /** Returns 0. Polylines cannot be assigned an area. */

  public double getArea(CalculationMethod method) {
    return 0;
  }

  /** Returns the polyline. */

  public MapFeature inverseProject(Projection proj) {
    return getInverseBuilder(proj).finishPolyLine();
  }

  /* Returns true if this polygon contains that <code>shape</code>.
     This will always be false because polylines do not have
     areas. */

  public boolean contains(MapFeature shape) {
    return false;
  }

  /* Returns true if this polyline intersects with the given
     {@link MapFeature}. This will test if any section of this
     polyline intersects with any segment of <code>shape</code>. If
     <code>shape</code> is a {@link MapPolygon}, this call will
     defer to MapPolygon.intersects(MapFeature). */

  public boolean intersects(MapFeature shape) {
    // Polygon tests are handed to MapPolygon, so both call directions use one implementation.
    if (shape instanceof MapPolygon) return shape.intersects(this);
    // Disjoint extents rule out any hit before the per-segment loops run.
    if (!getExtents().intersects(shape.getExtents())) return false;

    if (shape instanceof MapPoints) {
      MapPoints mpts = (MapPoints) shape;
      for (int pc = 0; pc < mpts.getPointCount(); pc ++) {
        float x = mpts.getX(pc);
        float y = mpts.getY(pc);
        for (int rc = 0; rc < getRingCount(); rc ++) {
          float[] poly1 = getRing(rc);
          for (int j = 2; j < poly1.length; j += 2) {
            // Zero tolerance: a point counts only if it lies exactly on a segment.
            if (GeometryUtils.isPointOnLine(x, y,
                                            poly1[j - 2], poly1[j - 1],
                                            poly1[j], poly1[j + 1], 0)) {
              return true;
            }
          }
        }
      }
    }
    else if (shape instanceof MapPolyLine) {
      MapPolyLine o = (MapPolyLine) shape;
      // Compares every segment of this line with every segment of the other. The cost is the
      // product of the two segment counts.
      for (int rc = 0; rc < getRingCount(); rc ++) {
        float[] poly1 = getRing(rc);
        for (int j = 2; j < poly1.length; j += 2) {
          for (int orc = 0; orc < o.getRingCount(); orc ++) {
            float[] poly2 = o.getRing(orc);
            for (int k = 2; k < poly2.length; k += 2) {
              if (GeometryUtils.intersects(poly2[k - 2], poly2[k - 1],
                                           poly2[k], poly2[k + 1],
                                           poly1[j - 2], poly1[j - 1],
                                           poly1[j], poly1[j + 1])) {
                return true;
              }
            }
          }
        }
      }
    }
    // Shapes of any other type never intersect a polyline.
    return false;
  }

  public boolean isHitBy(LatLonPoint p, float pixelRadius) {
    for (int rc = 0; rc < getRingCount(); rc ++) {
      float[] poly = getRing(rc);
      for (int j = 2; j < poly.length; j += 2) {
        // The point is passed as longitude, latitude to match the ring layout; pixelRadius is the
        // tolerance.
        if (GeometryUtils.isPointOnLine((float) p.getLongitude(), (float) p.getLatitude(),
                                        poly[j - 2], poly[j - 1],
                                        poly[j], poly[j + 1],
                                        pixelRadius)) {
          return true;
        }
      }
    }
    return false;
  }

  public Object accept(MapFeatureVisitor visitor) {
    return visitor.visit(this);
  }
}
