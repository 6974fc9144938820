package edu.sydario.myworld.geom;

import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

/**
 * Rectangle on the sphere in radians, given by bottom latitude, left longitude, height and width.
 * Width runs eastward from the left edge, so a rect may cross the dateline. A rect that was never
 * initialized is empty, and the first add adopts the given point or rect.
 */
public abstract class LatLonRect implements Cloneable {

  private static final double TWO_PI = 2 * Math.PI;

  // tolerance in radians for comparing angles
  private static final double ANGLE_TOLERANCE = 1.567855942887398e-07;

  public static final class Float extends LatLonRect {

    private float _bottomLat;
    private float _leftLon;
    private float _height;
    private float _width;

    /**
     * Creates an empty, uninitialized LatLonRect
     */
    public Float() {
      super(false);
    }

    /**
     * Create a new LatLonRect
     *
     * @param bottomLat in radians
     * @param leftLon in radians
     * @param height in radians
     * @param width in radians
     */
    public Float( float bottomLat, float leftLon, float height, float width) {
      super(true);
      setRect(bottomLat, leftLon, height, width);
    }

    /**
     * Create a new LatLonRect
     *
     * @param bottomLat
     * @param leftLon
     * @param height
     * @param width
     * @param units angular measurement unit
     */
    public Float( float bottomLat, float leftLon, float height, float width,
                  AngularUnit units )
    {
      super(true);
      setRect(bottomLat, leftLon, height, width, units);
    }

    /**
     * Returns the bottom latitude
     *
     * @return bottom latitude
     */
    public double getBottom() {
      return _bottomLat;
    }

    /**
     * Returns the left longitude
     *
     * @return left longitude
     */
    public double getLeft() {
      return _leftLon;
    }

    /**
     * Returns the height of the rectangle
     *
     * @return height of the rectangle
     */
    public double getHeight() {
      return _height;
    }

    /**
     * Returns the width of the rectangle
     *
     * @return width of the rectangle
     */
    public double getWidth() {
      return _width;
    }

    /**
     * Sets the rectangle to the specified size
     *
     * @param bottomLat
     * @param leftLon
     * @param height
     * @param width
     */
    public void setRect(double bottomLat, double leftLon, double height,
                        double width)
    {
      // Values are stored as float, so what getBottom and the other getters return can differ from
      // the inputs by rounding.
      _bottomLat = (float) GeometryUtils.normalize_latitude(bottomLat);
      _leftLon = (float) GeometryUtils.wrap_longitude(leftLon);
      // Negative sizes become 0, height is capped at PI and width at TWO_PI.
      _height = (float) Math.min((float) Math.PI, Math.max(0, height));
      _width = (float) Math.min((float) TWO_PI, Math.max(0,width));

      // Even the no-arg instance counts as initialized after this, so later adds extend it rather
      // than replace it.
      _initialized = true;
    }
  }

  public static final class Double extends LatLonRect {

    private double _bottomLat;
    private double _leftLon;
    private double _height;
    private double _width;

    /**
     * Creates an empty, uninitialized LatLonRect
     */
    public Double() {
      super(false);
    }

    /**
     * Create a new LatLonRect
     */
    public Double( double bottomLat, double leftLon, double height, double width) {
      super(true);
      setRect(bottomLat, leftLon, height, width);
    }

    /**
     * Create a new LatLonRect
     */
    public Double( double bottomLat, double leftLon, double height, double width,
                   AngularUnit units )
    {
      super(true);
      setRect(bottomLat, leftLon, height, width, units);
    }

    /**
     * Returns the bottom latitude
     *
     * @return bottom latitude
     */
    public double getBottom() {
      return _bottomLat;
    }

    /**
     * Returns the left longitude
     *
     * @return left longitude
     */
    public double getLeft() {
      return _leftLon;
    }

    /**
     * Returns the height of the rectangle
     *
     * @return height of the rectangle
     */
    public double getHeight() {
      return _height;
    }

    /**
     * Returns the width of the rectangle
     *
     * @return width of the rectangle
     */
    public double getWidth() {
      return _width;
    }

    /**
     * Sets the rectangle to the specified size
     *
     * @param bottomLat
     * @param leftLon
     * @param height
     * @param width
     */
    public void setRect(double bottomLat, double leftLon, double height, double width) {
      _bottomLat = GeometryUtils.normalize_latitude(bottomLat);
      _leftLon = GeometryUtils.wrap_longitude(leftLon);
      _height = Math.min(Math.PI, Math.max(0, height));
      _width = Math.min(TWO_PI, Math.max(0, width));

      _initialized = true;
    }
  }

  /**
   * Whole globe: bottom -PI/2, left -PI, height PI, width TWO_PI. The instance is shared and
   * mutable, so callers must not setRect or add on it.
   */
  public static final LatLonRect WORLD_EXTENTS =
    new LatLonRect.Double(-0.5*Math.PI, -Math.PI, Math.PI, TWO_PI);

  protected boolean _initialized;

  /**
   * When false the rect is empty whatever its sizes are, and nothing is contained in it or
   * intersects it.
   */
  protected LatLonRect( boolean initialized ) {
    _initialized = initialized;
  }

  public abstract double getBottom();

  public double getBottom( AngularUnit units ) {
    return units.fromRadians(getBottom());
  }

  public abstract double getLeft();

  public double getLeft( AngularUnit units ) {
    return units.fromRadians(getLeft());
  }

  public abstract double getHeight();

  public double getHeight( AngularUnit units ) {
    return units.fromRadians(getHeight());
  }

  public abstract double getWidth();

  public double getWidth( AngularUnit units ) {
    return units.fromRadians(getWidth());
  }

  /**
   * Not wrapped or clamped: the result is bottom plus height.
   */
  public double getTop() {
    return getBottom() + getHeight();
  }

  public double getTop( AngularUnit units ) {
    return units.fromRadians( getTop());
  }

  /**
   * Wrapped, so with left 3.0 and width 0.5 the result is 3.5 - TWO_PI, about -2.78, which is less
   * than getLeft.
   */
  public double getRight() {
    return GeometryUtils.wrap_longitude( getLeft() + getWidth() );
  }

  public double getRight( AngularUnit units ) {
    return units.fromRadians( getRight());
  }

  public LatLonPoint getCenter() {
    return new LatLonPoint.Float(
      (float) (getBottom() + (getHeight() / 2.)),
      (float) GeometryUtils.wrap_longitude(getLeft() + (getWidth() / 2.))
    );
  }

  /**
   * A rect built from a single added point has zero size and still counts as empty.
   */
  public boolean isEmpty() {
    return !_initialized || getHeight() <= 0 || getWidth() <= 0;
  }

  public abstract void setRect(double bottomLat, double leftLon, double height, double width);

  public void setRect( double bottomLat, double leftLon, double height,
                       double width, AngularUnit units )
  {
    setRect( units.toRadians(bottomLat),
             units.toRadians(leftLon),
             units.toRadians(height),
             units.toRadians(width) );
  }

  public void setRect(LatLonRect other) {
    setRect( other.getBottom(), other.getLeft(), other.getHeight(),
             other.getWidth() );
  }

  /**
   * For example, left 3.0 plus width 0.5 gives 3.5, which exceeds PI.
   */
  public boolean crossesDateline() {
    return getLeft() + getWidth() > Math.PI;
  }

  /**
   * Extends this bounds to include the LatLonPoint.
   * If this bounds is empty, then the bounds will be set to the
   * provided LatLonPoint
   */
  public void add( LatLonPoint point ) {
    add(point.getLatitude(), point.getLongitude());
  }

  /**
   * Extends this bounds to include the location specified.
   * If this bounds is empty, then the bounds will be set to the
   * provided location
   */
  public void add( double latitude, double longitude ) {
    add(latitude, longitude, AngularUnit.RADIAN);
  }

  /**
   * Extends this bounds to include the location specified.
   * If this bounds is empty, then the bounds will be set to the provided
   * location
   */
  public void add( double latitude, double longitude, AngularUnit units ) {
    double lat = units.toRadians(latitude);
    double lon = units.toRadians(longitude);

    // The first point gives a zero-size rect at that point.
    if (!_initialized) {
      setRect(lat, lon, 0, 0);
      _initialized = true;
    } else {
      double nbottom = getBottom();
      double nheight = getHeight();
      double nleft = getLeft();
      double nwidth = getWidth();
      if (lat < getBottom()) {
        nheight = getHeight() + (getBottom() - lat);
        nbottom = lat;
      }
      else if (lat > getTop()) {
        nheight = lat - getBottom();
      }

      // tLon is the eastward offset of the point from the left edge, in [0, TWO_PI). If it lies
      // beyond the width, the rect grows on the side needing less: tAdd1 westward, tAdd2 eastward,
      // and ties go east. With left 0, width 1 and the point at -0.5, tLon is about 5.78, tAdd1 is
      // 0.5 and tAdd2 about 4.78, so left becomes -0.5 and width 1.5.
      double tLon = GeometryUtils.wrap_longitude_positive( lon - getLeft() );
      if (tLon > getWidth()) {
        double tAdd1 = TWO_PI - tLon;
        double tAdd2 = tLon - getWidth();
        if (tAdd1 < tAdd2) {
          nleft = GeometryUtils.wrap_longitude(nleft - tAdd1);
          nwidth += tAdd1;
        }
        else {
          nwidth += tAdd2;
        }
      }

      setRect(nbottom, nleft, nheight, nwidth);
    }
  }

  /**
   * Extends this bounds to include the other bounds.
   */
  public void add( LatLonRect other ) {
    // An uninitialized other leaves this rect unchanged.
    if (other._initialized) {
      add(other.getBottom(), other.getLeft(), other.getHeight(),
                other.getWidth());
    }
  }

  public void add( double bottomLat, double leftLon, double height,
                   double width )
  {
    if ( !_initialized ) {
      setRect(bottomLat, leftLon, height, width);
      _initialized = true;
    } else if ( height == 0 && width == 0 ) {
      add(bottomLat, leftLon);
    } else {
      double nbottom = getBottom();
      double nheight = getHeight();
      double nleft = getLeft();
      double nwidth = getWidth();
      if (bottomLat < getBottom()) {
        nheight = getHeight() + (getBottom() - bottomLat);
        nbottom = bottomLat;
      }
      // Height is measured from nbottom, so the height also spans a bottom that was lowered above.
      if (bottomLat + height > getTop()) {
        nheight = bottomLat + height - nbottom;
      }

      // Eastward offsets of the other rect's left edge and right edge from this left edge.
      double tLon1 =
        GeometryUtils.wrap_longitude_positive( leftLon - getLeft() );
      double tLon2 = GeometryUtils.wrap_longitude_positive( leftLon + width - getLeft() );
      // Both edges lie outside and the other span wraps around this one: take its span.
      if (tLon1 > getWidth() && tLon2 > getWidth() && tLon1 > tLon2) {
        nleft = GeometryUtils.wrap_longitude(getLeft() - (TWO_PI - tLon1));
        nwidth = (TWO_PI - tLon1) + tLon2;
      }
      // Both edges lie outside: extend toward the cheaper side, as is done for a point.
      else if (tLon1 > getWidth() && tLon2 > getWidth()) {
        double tAdd1 = TWO_PI - tLon1;
        double tAdd2 = tLon2 - getWidth();
        if (tAdd1 < tAdd2) {
          nleft = GeometryUtils.wrap_longitude(getLeft() - tAdd1);
          nwidth = getWidth() + tAdd1;
        }
        else {
          nwidth = getWidth() + tAdd2;
        }
      }
      else if(tLon1 > getWidth()) {
        nleft = GeometryUtils.wrap_longitude(getLeft() - (TWO_PI - tLon1));
        nwidth = getWidth() + (TWO_PI - tLon1);
      }
      else if(tLon2 > getWidth()) {
        nwidth = getWidth() + ( tLon2 - getWidth() );
      }
      else if (tLon1 > tLon2) {
        nwidth = TWO_PI;
      }

      setRect(nbottom, nleft, nheight, nwidth);
    }
  }

  public boolean contains( LatLonPoint p ) {
    return contains(p.getLatitude(), p.getLongitude());
  }

  /**
   * The arguments are a point's latitude and longitude. Edges count as inside.
   */
  public boolean contains( double bottomLat, double leftLon ) {
    boolean contains = false;
    if (_initialized) {
      if (!(bottomLat < getBottom()) && !(bottomLat > getTop()) &&
          !(GeometryUtils.wrap_longitude_positive( leftLon - getLeft() ) > getWidth()))
      {
        contains = true;
      }
    }

    return contains;
  }

  public boolean contains( LatLonRect other ) {
    boolean contains = false;
    if (other._initialized) {
      contains = contains( other.getBottom(), other.getLeft(),
                           other.getHeight(), other.getWidth());
    }
    return contains;
  }

  public boolean contains( double bottomLat, double leftLon, double height,
                           double width )
  {
    boolean contains = false;
    if (_initialized) {
      // Latitude edges may overshoot this rect by up to ANGLE_TOLERANCE.
      if (!(getBottom() - bottomLat > ANGLE_TOLERANCE) &&
        !(bottomLat + height - getTop() > ANGLE_TOLERANCE))
      {
        double tLon1 = 0.;
        // Snap nearly equal lefts to offset 0. Otherwise a tiny negative difference would wrap to
        // almost TWO_PI and fail the test.
        if (Math.abs(leftLon - getLeft()) < ANGLE_TOLERANCE) {
          tLon1 = 0.;
        }
        else {
          tLon1 = GeometryUtils.wrap_longitude_positive( leftLon - getLeft() );
        }
        double tLon2 = GeometryUtils.wrap_longitude_positive( leftLon + width - getLeft() );
        // The test tLon1 <= tLon2 rejects a rect whose span wraps through the gap outside this
        // one.
        if (tLon1 < getWidth() && tLon2 - getWidth() < ANGLE_TOLERANCE && tLon1 <= tLon2) {
          contains = true;
        }
      }
    }
    return contains;
  }

  public boolean intersects( LatLonRect other ) {
    boolean overlaps = false;
    if (other._initialized) {
      overlaps = intersects( other.getBottom(), other.getLeft(),
                             other.getHeight(), other.getWidth());
    }
    return overlaps;
  }

  public boolean intersects( double bottomLat, double leftLon, double height,
                             double width )
  {
    if ( !_initialized ) {
      return false;
    } else if ( bottomLat > getTop() ) {
      return false;
    } else if ( bottomLat + height < getBottom() ) {
      return false;
    } else {
      double tLon1 = GeometryUtils.wrap_longitude_positive( leftLon - getLeft() );
      double tLon2 = GeometryUtils.wrap_longitude_positive( leftLon + width - getLeft() );
      // Overlap holds if either edge of the other falls within this span (within tolerance). It
      // also holds if its right edge lands on this left edge (offset near TWO_PI), or if it wraps
      // around this left edge (tLon2 <= tLon1); a point (zero width) never wraps.
      if (getWidth() - tLon1 > -ANGLE_TOLERANCE ||
          getWidth() - tLon2 > -ANGLE_TOLERANCE ||
          Math.abs(tLon2-TWO_PI) < ANGLE_TOLERANCE ||
          (width > 0 && tLon2 <= tLon1))
      {
        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Returns the minimum great circle distance between this rectangle and
   * an unprojected rectangle. If the rectangle intersects this one,
   * 0 is returned.
   */
  public double minGreatcircleDistance( LatLonRect rect ) {
    if ( !rect._initialized ) {
      return java.lang.Double.POSITIVE_INFINITY;
    } else {
      return minGreatcircleDistance(rect.getBottom(), rect.getLeft(),
                                     rect.getHeight(), rect.getWidth());
    }
  }

  /**
   * Returns the minimum great circle distance between this rectangle and
   * an unprojected rectangle. If the rectangle intersects this one,
   * 0 is returned.
   */
  public double minGreatcircleDistance( double bottomLat, double leftLon,
                                        double height, double width )
  {
    if ( !_initialized ) {
      return java.lang.Double.POSITIVE_INFINITY;
    } else if ( intersects(bottomLat, leftLon, height, width) ) {
      return 0;
    } else {
      double top = bottomLat + height;
      double right = GeometryUtils.wrap_longitude( leftLon + width );

      // The other rect's longitude span lies inside this one, so the nearest points are due north
      // or south and the distance is the latitude gap.
      if (getWidth() > 0) {
        double tLon1 = GeometryUtils.wrap_longitude_positive( leftLon - getLeft() );
        double tLon2 = GeometryUtils.wrap_longitude_positive( leftLon + width - getLeft() );
        if (tLon1 < getWidth() && tLon2 < getWidth()) {
          if (top < getBottom()) {
            return getBottom() - top;
          } else if (getTop() < bottomLat) {
            return bottomLat - getTop();
          } else {
            throw new IllegalStateException("intersection ought to be caught above");
          }
        }
      }

      // Mirror case: this span lies inside the other rect's span.
      if (width > 0) {
        double tLon1 = GeometryUtils.wrap_longitude_positive( getLeft() - leftLon );
        double tLon2 = GeometryUtils.wrap_longitude_positive( getLeft() + getWidth() - leftLon );
        if (tLon1 < width && tLon2 < width) {
          if (getTop() < bottomLat) {
            return bottomLat - getTop();
          } else if (top < getBottom()) {
            return getBottom() - top;
          } else {
            throw new RuntimeException("intersection ought to be caught above");
          }
        }
      }

      // One latitude range lies strictly inside the other: compare this left edge with the other's
      // right edge, and this right edge with the other's left edge.
      if ( (
        (top > getBottom() && top < getTop() &&
         bottomLat < getTop() && bottomLat > getBottom()) ||
        (getTop() > bottomLat && getTop() < top &&
         getBottom() < top && getBottom() > bottomLat)
           ) ) {
        // one latitude range lies within the other: edge to edge distances
        double d1 = GeometryUtils.line_line_greatcircle_distance(
          (float)getLeft(), (float)getTop(), (float)getLeft(), (float)getBottom(),
            (float)right, (float)top, (float)right, (float)bottomLat
        );

        double d2 = GeometryUtils.line_line_greatcircle_distance(
          (float)getRight(), (float)getTop(), (float)getRight(), (float)getBottom(),
            (float)leftLon, (float)top, (float)leftLon, (float)bottomLat
        );

        return Math.min(d1, d2);
      } else if ( (top > getBottom() && top < getTop()) ||
        (bottomLat < getTop() && bottomLat > getBottom())
        ) {
        // corner to edge distances
        double d1 = GeometryUtils.point_line_greatcircle_distance(
          (float)getLeft(), (float)getTop(),
          (float)right, (float)top, (float)right, (float)bottomLat
        );

        double d2 = GeometryUtils.point_line_greatcircle_distance(
          (float)getLeft(), (float)getBottom(), (float)right, (float)top,
            (float)right, (float)bottomLat
        );

        double d3 = GeometryUtils.point_line_greatcircle_distance(
          (float)getRight(), (float)getTop(), (float)leftLon, (float)top,
          (float)leftLon, (float)bottomLat
        );

        double d4 = GeometryUtils.point_line_greatcircle_distance(
          (float)getRight(), (float)getBottom(),
          (float)leftLon, (float)top, (float)leftLon, (float)bottomLat
        );

        return Math.min(Math.min(d1, d2),Math.min(d3, d4));
      } else {
        // corner to corner distances
        double d1 = GeometryUtils.point_point_greatcircle_distance(
          (float)getLeft(), (float)getTop(), (float)right, (float)bottomLat
        );

        double d2 = GeometryUtils.point_point_greatcircle_distance(
          (float)getLeft(), (float)getBottom(), (float)right, (float)top
        );

        double d3 = GeometryUtils.point_point_greatcircle_distance(
          (float)getRight(), (float)getTop(), (float)leftLon, (float)bottomLat
        );

        double d4 = GeometryUtils.point_point_greatcircle_distance(
          (float)getRight(), (float)getBottom(), (float)leftLon, (float)top
        );

        return Math.min(Math.min(d1, d2),Math.min(d3, d4));
      }
    }
  }

  /**
   * A shallow copy is enough because the subclasses hold only primitive fields.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      // should never happen
      InternalError ierr = new InternalError("this should never happen");
      ierr.initCause(e);
      throw ierr;
    }
  }

  public boolean equals( Object o ) {
    if (!(o instanceof LatLonRect)) {
      return false;
    }
    return equals( ((LatLonRect)o).getBottom(), ((LatLonRect)o).getLeft(),
                   ((LatLonRect)o).getHeight(), ((LatLonRect)o).getWidth());
  }

  /**
   * Compares the four values within ANGLE_TOLERANCE; _initialized is not compared.
   */
  public boolean equals( double bottomLat, double leftLon, double height,
                         double width )
  {
    return
      Math.abs(bottomLat- getBottom()) < ANGLE_TOLERANCE &&
      Math.abs(leftLon - getLeft()) < ANGLE_TOLERANCE &&
      Math.abs(height - getHeight()) < ANGLE_TOLERANCE &&
      Math.abs(width - getWidth()) < ANGLE_TOLERANCE;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    // Stored in radians but printed in degrees.
    buf.append("llr[bottom=").append(getBottom(AngularUnit.DEGREE)).
      append(",left=").append(getLeft(AngularUnit.DEGREE)).
      append(",height=").append(getHeight(AngularUnit.DEGREE)).
      append(",width=").append(getWidth(AngularUnit.DEGREE)).
      append("]");

    return buf.toString();
  }
}
