package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.FloatList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.util.List;

/**
The MapPolyBuilder class assembles MapPolygon and MapPolyLine
features from a series of points. The result is obtained by calling
its finishPolygon() and finishPolyLine() methods, respectively.
<p>
To use the builder, you should call beginPoly() at the beginning of
your series of shape drawing commands, and end with a call to
finishPolygon() or finishPolyLine(), depending on what kind of shape
you are interested.
<p>
To start a new polygon or polyline ring, you should call
beginRing(). If you know, a priori, how many points you will plot in
this ring, you should use beginRing(int). Otherwise, the object will
dynamically allocate memory. Calls to beginRing() may follow each
other without a call to finishRing() in between.
<p>
@see MapFeature,
     MapFeatureVisitor */

public class MapPolyBuilder {
  /**
   * Default point capacity for beginRing(). The ring reserves twice this many floats: one
   * longitude and one latitude per point.
   */
  private static final int DEFAULT_INITIAL_GROUP_SIZE = 20;
  private List _rings;
  private FloatList _currentRing;
  
  private LatLonRect _extents;

  /**
   * Builds a one-ring polyline of two points. The ring stores longitude before latitude, and the
   * extents grow to cover both ends.
   */
  public static MapPolyLine buildLine(LatLonPoint start, LatLonPoint end) {
    LatLonRect extents = new LatLonRect.Float();
    extents.add(start);
    extents.add(end);
    return new MapPolyLine(extents, new float[][] { {(float) start.getLongitude(),
                                                   (float) start.getLatitude(),
                                                   (float) end.getLongitude(),
                                                   (float) end.getLatitude()}});
  }

  /** Builds a polygon approximating a circle of the given
      <code>radius</code> around <code>center</code>, using
      <code>nPoints</code> points. */
  public static MapPolygon buildCircle(LatLonPoint center, float radius, int nPoints) {
    LatLonRect extents = new LatLonRect.Float();
    float[] circle = GeometryUtils.earth_circle((float) center.getLongitude(),
                                                (float) center.getLatitude(),
                                                radius, nPoints);
    // The circle array alternates longitude and latitude, but extents.add takes latitude first, so
    // j + 1 is passed before j.
    for (int j = 0; j < circle.length; j += 2) {
      extents.add(circle[j + 1], circle[j], AngularUnit.RADIAN);
    }
    return new MapPolygon(extents, new float[][] { circle });
  }  

  public MapPolyBuilder() {
    // _extents stays null until beginPoly(). Adding a point before that throws
    // IllegalStateException.
    _rings = new MyArrayList();
    _currentRing = new FloatList();
    _extents = null;
  }

  /** Constructs a new {@link MapPolyBuilder} initialized with the
      given <code>shape</code>. */

  public MapPolyBuilder(MapFeature shape) {
    this();
    if (!(shape instanceof MapPoly)) return;
    MapPoly poly = (MapPoly) shape;

    // Twice the current ring count leaves room for rings added later without regrowing the list.
    _rings = new MyArrayList(poly.getRingCount() * 2);
    for (int j = 0; j < poly.getRingCount(); j ++) {
      // Rings are stored as getRing returns them; no copy is made here.
      _rings.add(poly.getRing(j));
    }
    // get a copy of the extents, since the new MapPolyBuilder might end up with more area
    _extents = (LatLonRect) poly.getExtents().clone();
  }

  /** Clears all of the points in the builder and gets ready to start
      a new polygon with rings. */

  public void beginPoly() {
    // Discards finished rings and any open ring. The new empty extents are grown by the points
    // that follow.
    _rings.clear();
    _currentRing.clear();
    _extents = new LatLonRect.Float();
  }

  /** Begins a new polygon or polyline ring. */

  public void beginRing() {
    beginRing(DEFAULT_INITIAL_GROUP_SIZE);
  }

  /** Begins a new polygon or polyline ring that you know has at
      least <code>nPoints</code> associated with it. */

  public void beginRing(int nPoints) {
    // finish off the existing ring, if any
    finishRing();
    // set the ring to have the approximate necessary capacity
    _currentRing.ensureCapacity(nPoints * 2);
  }

  /** Adds another point to the current ring. */

  public void add(LatLonPoint point) {
    assertRingOpen();
    _currentRing.add((float) point.getLongitude());
    _currentRing.add((float) point.getLatitude());
    _extents.add(point);
  }

  /** Adds another point to the current ring. */

  public void add(float x, float y, AngularUnit units) {
    assertRingOpen();
    x = (float) units.toRadians(x);
    y = (float) units.toRadians(y);
    _currentRing.add(x);
    _currentRing.add(y);
    
    _extents.add(y, x);
  }

  /** Adds another point to the current ring. */

  public void add(double x, double y, AngularUnit units) {
    assertRingOpen();
    float radX = (float) units.toRadians(x);
    float radY = (float) units.toRadians(y);
    _currentRing.add(radX);
    _currentRing.add(radY);
    
    _extents.add(radY, radX);
  }

  public void add(float [] array, Projection orig) {
    LatLonPoint point = new LatLonPoint.Float(0, 0);
    // beginRing finishes any ring already open, so that ring is kept apart from this array's
    // points.
    beginRing(array.length / 2);
    for (int j = 0; j < array.length; j += 2) {
      // The same point object is reused as the destination of every inverse projection.
      point = orig.inversePoint(array[j], array[j + 1], point);
      // Points whose inverse comes back as NaN are dropped, so the ring may hold fewer points than
      // the array.
      if (Double.isNaN(point.getLatitude()) ||
          Double.isNaN(point.getLongitude())) continue;
      add(point);
    }
    // Closing here makes each array its own ring. A ring left with fewer than two points is
    // discarded.
    finishRing();
  }

  /** Adds all of the points of the given <code>MapFeature</code> to
      this one. */

  public void add(MapFeature shape) {
    if (!(shape instanceof MapPoly)) return;
    MapPoly poly = (MapPoly) shape;

    for (int rc = 0; rc < poly.getRingCount(); rc ++) {
      // Each source ring becomes a separate ring in this builder.
      beginRing(poly.getPointCount(rc));
      for (int j = 0; j < poly.getPointCount(rc); j ++) {
        // Source coordinates are already radians, so RADIAN converts nothing.
        add(poly.getX(rc, j), poly.getY(rc, j), AngularUnit.RADIAN);
      }
      finishRing();
    }
  }

  /**
   * Moves the open ring into the finished list and leaves an empty ring open, so later add calls
   * start a new ring.
   */
  public void finishRing() {
    // we won't count it if it has only one point or less!
    if (_currentRing.size() > 2) _rings.add(_currentRing.toArray());
    _currentRing.clear();
  }

  public void setExtents(LatLonRect extents) {
    // The given rect is kept by reference, so later add calls grow that same object.
    _extents = extents;
  }

  public MapPolygon finishPolygon() {
    finishRing();
    // Six floats is three points, the fewest a polygon ring keeps; shorter rings are dropped.
    return new MapPolygon(_extents, getRings(6));
  }

  public MapPolyLine finishPolyLine() {
    finishRing();
    // Four floats is two points, the fewest a polyline ring keeps.
    return new MapPolyLine(_extents, getRings(4));
  }

  public MapFeature finishShape(ShapeType shapeType) {
    if (shapeType == ShapeType.POLYGON) {
      return finishPolygon();
    }
    else if (shapeType == ShapeType.POLYLINE) {
      return finishPolyLine();
    }
    throw new IllegalArgumentException("invalid shape type " + shapeType);
  }
  
  private void assertRingOpen() {
    if (_extents == null || _currentRing == null) {
      throw new IllegalStateException("you must call beginPoly before adding points");
    }
  }

  /**
   * Counts first so the result array has exactly the kept rings. Clearing _rings leaves the
   * builder empty, so a second finish call returns a shape with no rings.
   */
  private float[][] getRings(int minRingSize) {
    int n = 0;
    for (int j = 0; j < _rings.size(); j ++) {
      if (((float[]) _rings.get(j)).length >= minRingSize) n ++;
    }
    float[][] rings = new float[n][];
    n = 0;
    for (int j = 0; j < _rings.size(); j ++) {
      float[] currentRing = (float[]) _rings.get(j);
      // exclude rings shorter than minRingSize
      if (currentRing.length >= minRingSize) rings[n ++] = currentRing;
    }

    _rings.clear();
    return rings;
  }
}
