package edu.sydario.myworld.util.math;

import edu.sydario.myworld.geom.LatLonPoint;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Planar and spherical geometry on the coordinates of map features.
 * <p>
 * Rings and lines are flat float arrays of x,y pairs; for map features x is the longitude and y
 * the latitude, both in radians, and the point functions take longitude before latitude as well.
 * Spherical distances are angles on the unit sphere (radians), and spherical areas are solid
 * angles (steradians); multiply by the radius, or its square, for lengths and areas. A polygon
 * ring may repeat its first point at the end or not: areas, winding numbers and ring intersection
 * tests close it either way, while the distance functions use the listed edges only, so that they
 * also serve polylines.
 */
public final class GeometryUtils {

    private static final double TWO_PI = 2 * Math.PI;
    private static final double HALF_PI = Math.PI / 2;

    /** Below this, in radians, a vector or an angle is treated as zero. */
    private static final double EPSILON = 1e-12;

    /**
     * The bounds of nothing. addToBounds and intersectIncludingEdges skip it. It is shared, so it
     * ignores attempts to move or grow it.
     */
    public static final Rectangle2D EMPTY_RECT = new Rectangle2D.Double() {
        public void setRect(double x, double y, double width, double height) {
        }

        public void setRect(Rectangle2D rect) {
        }
    };

    /** A rectangle that covers every finite point, for painting without a clip. */
    public static final Rectangle2D INFINITE_RECT =
        new Rectangle2D.Double(-Double.MAX_VALUE / 2, -Double.MAX_VALUE / 2,
                               Double.MAX_VALUE, Double.MAX_VALUE);

    private GeometryUtils() {
    }

    // - RECTANGLES -----------------------------------------------------------

    /**
     * Returns the union of the bounds so far and another rectangle. The bounds so far may be null
     * before the first rectangle, in which case a copy of the rectangle is returned; later calls
     * grow that copy in place. EMPTY_RECT and rectangles of negative size add nothing.
     */
    public static Rectangle2D addToBounds(Rectangle2D bounds, Rectangle2D rect) {
        if (isEmpty(rect))
            return bounds;
        if (bounds == null || bounds == EMPTY_RECT)
            return new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        bounds.add(rect);
        return bounds;
    }

    /**
     * Tests whether the two rectangles share any point. Unlike Rectangle2D.intersects, touching
     * edges and rectangles of zero width or height (a point, a horizontal line) count.
     */
    public static boolean intersectIncludingEdges(Rectangle2D r1, Rectangle2D r2) {
        if (isEmpty(r1) || isEmpty(r2))
            return false;
        return r1.getMinX() <= r2.getMaxX() && r2.getMinX() <= r1.getMaxX() &&
            r1.getMinY() <= r2.getMaxY() && r2.getMinY() <= r1.getMaxY();
    }

    /**
     * Returns the smallest rectangle holding all the points, or EMPTY_RECT if there are none.
     */
    public static Rectangle2D getPointBounds(Point2D[] points) {
        Rectangle2D bounds = null;
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null)
                continue;
            if (bounds == null)
                bounds = new Rectangle2D.Double(points[i].getX(), points[i].getY(), 0, 0);
            else
                bounds.add(points[i]);
        }
        return (bounds == null) ? EMPTY_RECT : bounds;
    }

    private static boolean isEmpty(Rectangle2D rect) {
        return rect == null || rect == EMPTY_RECT || rect.getWidth() < 0 || rect.getHeight() < 0;
    }

    // - ANGLES ---------------------------------------------------------------

    /**
     * Wraps a longitude into [-PI, PI], PI taken at float precision. Values already in range are
     * returned unchanged, so the east edge of a whole-world rectangle stays at PI.
     */
    public static double wrap_longitude(double lon) {
        if (lon < -(float) Math.PI || lon > (float) Math.PI)
            lon -= TWO_PI * Math.floor((lon + Math.PI) / TWO_PI);
        return lon;
    }

    /**
     * Wraps a longitude into [0, 2 PI). Values already in range are returned unchanged.
     */
    public static double wrap_longitude_positive(double lon) {
        if (lon < 0 || lon >= TWO_PI)
            lon -= TWO_PI * Math.floor(lon / TWO_PI);
        // A tiny negative value can round up to exactly 2 PI.
        return (lon >= TWO_PI) ? 0 : lon;
    }

    /**
     * Clamps a latitude to [-PI/2, PI/2].
     */
    public static double normalize_latitude(double lat) {
        if (lat > HALF_PI)
            return HALF_PI;
        if (lat < -HALF_PI)
            return -HALF_PI;
        return lat;
    }

    /** Returns -1, 0 or 1 as the value is negative, zero (or NaN) or positive. */
    public static int sign(double value) {
        return (value > 0) ? 1 : (value < 0) ? -1 : 0;
    }

    public static double sinh(double x) {
        return StrictMath.sinh(x);
    }

    public static double cosh(double x) {
        return StrictMath.cosh(x);
    }

    /** Inverse hyperbolic tangent; infinite at -1 and 1. */
    public static double atanh(double x) {
        return 0.5 * StrictMath.log((1 + x) / (1 - x));
    }

    // - PLANAR ---------------------------------------------------------------

    public static double straight_length(float x0, float y0, float x1, float y1) {
        return point_point_straight_distance(x0, y0, x1, y1);
    }

    public static double point_point_straight_distance(float x0, float y0, float x1, float y1) {
        return Math.sqrt(point_point_straight_distance_sq(x0, y0, x1, y1));
    }

    public static double point_point_straight_distance_sq(float x0, float y0, float x1, float y1) {
        double dx = (double) x1 - x0;
        double dy = (double) y1 - y0;
        return dx * dx + dy * dy;
    }

    /**
     * Squared distance from a point to the segment (x1,y1)-(x2,y2).
     */
    private static double point_segment_distance_sq(double px, double py, double x1, double y1,
                                                    double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double lengthSq = dx * dx + dy * dy;
        double t = (lengthSq == 0) ? 0 : ((px - x1) * dx + (py - y1) * dy) / lengthSq;
        if (t < 0)
            t = 0;
        else if (t > 1)
            t = 1;
        double ex = x1 + t * dx - px;
        double ey = y1 + t * dy - py;
        return ex * ex + ey * ey;
    }

    /**
     * Squared distance from a point to the nearest edge of a ring or line, or to its only point.
     */
    public static double point_poly_straight_distance_sq(float px, float py, float[] poly) {
        if (poly.length == 2)
            return point_point_straight_distance_sq(px, py, poly[0], poly[1]);
        double min = Double.MAX_VALUE;
        for (int i = 2; i < poly.length; i += 2) {
            double d = point_segment_distance_sq(px, py, poly[i - 2], poly[i - 1], poly[i], poly[i + 1]);
            if (d < min)
                min = d;
        }
        return min;
    }

    /**
     * Squared distance between the nearest edges of two rings or lines; 0 where they cross or
     * touch.
     */
    public static double poly_poly_straight_distance_sq(float[] poly0, float[] poly1) {
        if (poly0.length == 2)
            return point_poly_straight_distance_sq(poly0[0], poly0[1], poly1);
        if (poly1.length == 2)
            return point_poly_straight_distance_sq(poly1[0], poly1[1], poly0);
        double min = Double.MAX_VALUE;
        for (int i = 2; i < poly0.length; i += 2) {
            for (int j = 2; j < poly1.length; j += 2) {
                if (intersects(poly0[i - 2], poly0[i - 1], poly0[i], poly0[i + 1],
                               poly1[j - 2], poly1[j - 1], poly1[j], poly1[j + 1]))
                    return 0;
                double d = Math.min(
                    Math.min(point_segment_distance_sq(poly0[i - 2], poly0[i - 1],
                                                       poly1[j - 2], poly1[j - 1], poly1[j], poly1[j + 1]),
                             point_segment_distance_sq(poly0[i], poly0[i + 1],
                                                       poly1[j - 2], poly1[j - 1], poly1[j], poly1[j + 1])),
                    Math.min(point_segment_distance_sq(poly1[j - 2], poly1[j - 1],
                                                       poly0[i - 2], poly0[i - 1], poly0[i], poly0[i + 1]),
                             point_segment_distance_sq(poly1[j], poly1[j + 1],
                                                       poly0[i - 2], poly0[i - 1], poly0[i], poly0[i + 1])));
                if (d < min)
                    min = d;
            }
        }
        return min;
    }

    /**
     * Tests whether the point lies within the tolerance of the segment (x1,y1)-(x2,y2). A tolerance
     * of 0 asks for the point to lie exactly on the segment.
     */
    public static boolean isPointOnLine(float px, float py, float x1, float y1, float x2, float y2,
                                        float tolerance) {
        if (tolerance > 0)
            return point_segment_distance_sq(px, py, x1, y1, x2, y2) <= (double) tolerance * tolerance;
        return orientation(x1, y1, x2, y2, px, py) == 0 && onSegmentIfCollinear(x1, y1, x2, y2, px, py);
    }

    /**
     * Tests whether the closed segments (ax1,ay1)-(ax2,ay2) and (bx1,by1)-(bx2,by2) share a point.
     * Touching ends and overlapping collinear segments count.
     */
    public static boolean intersects(float ax1, float ay1, float ax2, float ay2,
                                     float bx1, float by1, float bx2, float by2) {
        int o1 = orientation(ax1, ay1, ax2, ay2, bx1, by1);
        int o2 = orientation(ax1, ay1, ax2, ay2, bx2, by2);
        int o3 = orientation(bx1, by1, bx2, by2, ax1, ay1);
        int o4 = orientation(bx1, by1, bx2, by2, ax2, ay2);
        if (o1 != o2 && o3 != o4)
            return (o1 != 0 || o2 != 0);
        return (o1 == 0 && onSegmentIfCollinear(ax1, ay1, ax2, ay2, bx1, by1)) ||
            (o2 == 0 && onSegmentIfCollinear(ax1, ay1, ax2, ay2, bx2, by2)) ||
            (o3 == 0 && onSegmentIfCollinear(bx1, by1, bx2, by2, ax1, ay1)) ||
            (o4 == 0 && onSegmentIfCollinear(bx1, by1, bx2, by2, ax2, ay2));
    }

    /**
     * Tests whether any edge of one ring crosses or touches an edge of the other.
     */
    public static boolean intersects(float[] ring0, float[] ring1) {
        if (ring0.length < 4 || ring1.length < 4)
            return false;
        return new PlaneSweepIntersectionTest(closeRing(ring0), true, closeRing(ring1), true).compute();
    }

    /**
     * Which side of the line through 1 and 2 the point p lies on: 1 left, -1 right, 0 on it.
     * The float inputs make the double products exact enough for the sign to be right.
     */
    private static int orientation(double x1, double y1, double x2, double y2, double px, double py) {
        return sign((x2 - x1) * (py - y1) - (y2 - y1) * (px - x1));
    }

    private static boolean onSegmentIfCollinear(double x1, double y1, double x2, double y2,
                                                double px, double py) {
        return px >= Math.min(x1, x2) && px <= Math.max(x1, x2) &&
            py >= Math.min(y1, y2) && py <= Math.max(y1, y2);
    }

    /** Returns the ring itself if its last point repeats the first, else a copy that does. */
    private static float[] closeRing(float[] ring) {
        int n = ring.length;
        if (ring[0] == ring[n - 2] && ring[1] == ring[n - 1])
            return ring;
        float[] closed = new float[n + 2];
        System.arraycopy(ring, 0, closed, 0, n);
        closed[n] = ring[0];
        closed[n + 1] = ring[1];
        return closed;
    }

    /**
     * Signed planar area of a ring by the shoelace formula: positive when the ring runs
     * counter-clockwise (x east, y north), negative when clockwise. The ring is read as the map
     * draws it (projection.DatelineWrapper): a step longer than 180 degrees crosses 180 degrees,
     * and a ring that goes round a pole encloses the pole on its right, the south pole when it
     * runs east, so that it is clockwise.
     */
    public static double polygon_flat_area(float[] ring) {
        return flatArea(ring, true);
    }

    /**
     * Tests whether the ring runs counter-clockwise, that is, has a positive flat area, taking its
     * steps as listed, as the winding numbers do.
     */
    public static boolean isCCW(float[] ring) {
        return flatArea(ring, false) > 0;
    }

    /** The flat area of the ring read as polygon_flat_area reads it if shortWay, else as listed. */
    private static double flatArea(float[] ring, boolean shortWay) {
        int n = ring.length;
        if (n < 6)
            return 0;
        double sum = 0;
        double x0 = ring[n - 2];
        double y0 = ring[n - 1];
        for (int i = 0; i < n; i += 2) {
            double x1 = shortWay ? x0 + wrap_longitude(ring[i] - x0) : ring[i];
            double y1 = ring[i + 1];
            sum += x0 * y1 - x1 * y0;
            x0 = x1;
            y0 = y1;
        }
        double total = x0 - ring[n - 2];
        if (Math.abs(total) > Math.PI) {
            // round a pole: close the ring down its meridian, along the pole and back up
            double pole = total > 0 ? -HALF_PI : HALF_PI;
            sum += total * (2 * pole - y0);
        }
        return sum / 2;
    }

    /**
     * Returns the winding number of the ring around the point: +1 for each counter-clockwise
     * turn, -1 for each clockwise one, 0 outside. Summed over the rings of a polygon whose holes
     * run opposite to their outer ring, it is non-zero exactly inside.
     */
    public static int getWindingNumber(float x, float y, float[] ring) {
        int n = ring.length;
        if (n < 6)
            return 0;
        int windingNumber = 0;
        float x1 = ring[n - 2];
        float y1 = ring[n - 1];
        for (int i = 0; i < n; i += 2) {
            windingNumber += getWindingNumber(x, y, x1, y1, ring[i], ring[i + 1], false);
            x1 = ring[i];
            y1 = ring[i + 1];
        }
        return windingNumber;
    }

    /**
     * Returns what the edge (x1,y1)-(x2,y2) adds to the winding number of its ring around the
     * point: +1 if it crosses the point's horizontal going up with the point on its left, -1 if it
     * crosses going down with the point on its right, else 0. An edge going up includes its
     * lower end and one going down its upper end, so a vertex on the horizontal is counted once.
     * A point lying on the edge is counted as being on the side of a ring wound the given way,
     * so that it is inside such a ring: on the left for a counter-clockwise ring, on the right for
     * a clockwise one.
     */
    public static int getWindingNumber(float px, float py, float x1, float y1, float x2, float y2,
                                       boolean ringIsCCW) {
        if (y1 <= py) {
            if (y2 > py) {
                int side = orientation(x1, y1, x2, y2, px, py);
                if (side > 0 || (side == 0 && ringIsCCW))
                    return 1;
            }
        } else if (y2 <= py) {
            int side = orientation(x1, y1, x2, y2, px, py);
            if (side < 0 || (side == 0 && !ringIsCCW))
                return -1;
        }
        return 0;
    }

    // - SPHERICAL ------------------------------------------------------------

    /**
     * Area of a ring on the unit sphere, in steradians, signed like its flat area (positive when
     * counter-clockwise). The edges run straight in longitude and latitude, as the rings are drawn
     * and tested here, so that the area is the exact integral of cos(lat) dlat dlon over the flat
     * ring: -(sum over the edges of the integral of sin(lat) dlon). It is exact for the cells of a
     * latitude-longitude grid and for rings that run along the poles. The ring is read as by
     * polygon_flat_area, across 180 degrees and round a pole.
     *
     * @param flatArea the ring's flat area (polygon_flat_area): a ring without one, such as a
     * ring of fewer than three points, has no spherical area either.
     */
    public static double polygon_spherical_area(float[] ring, double flatArea) {
        int n = ring.length;
        if (n < 6 || flatArea == 0)
            return 0;
        double sum = 0;
        double total = 0;
        double lon0 = ring[n - 2];
        double lat0 = ring[n - 1];
        for (int i = 0; i < n; i += 2) {
            double lon1 = ring[i];
            double lat1 = ring[i + 1];
            double halfDLat = (lat1 - lat0) / 2;
            // The mean of sin(lat) along an edge whose latitude changes linearly with longitude,
            // (cos(lat0) - cos(lat1)) / (lat1 - lat0), written so that it holds for flat edges.
            double meanSin = Math.sin((lat0 + lat1) / 2)
                * ((halfDLat == 0) ? 1 : Math.sin(halfDLat) / halfDLat);
            double dLon = wrap_longitude(lon1 - lon0);
            sum += dLon * meanSin;
            total += dLon;
            lon0 = lon1;
            lat0 = lat1;
        }
        // round a pole: the leg back along the pole, -total at sin(lat) -1 (south, running east)
        // or 1 (north, running west), adds abs(total)
        if (Math.abs(total) > Math.PI)
            sum += Math.abs(total);
        return -sum;
    }

    /**
     * Great-circle distance between two points, in radians (haversine formula).
     */
    public static double point_point_greatcircle_distance(float lon0, float lat0, float lon1, float lat1) {
        double sinDLat = Math.sin(((double) lat1 - lat0) / 2);
        double sinDLon = Math.sin(((double) lon1 - lon0) / 2);
        double a = sinDLat * sinDLat + Math.cos(lat0) * Math.cos(lat1) * sinDLon * sinDLon;
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(Math.max(0, 1 - a)));
    }

    public static double greatcircle_length(float lon0, float lat0, float lon1, float lat1) {
        return point_point_greatcircle_distance(lon0, lat0, lon1, lat1);
    }

    /**
     * Length in radians of the rhumb line (loxodrome, constant bearing) between two points, the
     * short way round in longitude.
     */
    public static double point_point_rhumbline_distance(float lon0, float lat0, float lon1, float lat1) {
        double dLat = (double) lat1 - lat0;
        double dLon = wrap_longitude((double) lon1 - lon0);
        double dPsi = Math.log(Math.tan(Math.PI / 4 + lat1 / 2.0) / Math.tan(Math.PI / 4 + lat0 / 2.0));
        // Along a parallel the stretched latitude difference vanishes; use cos(lat) there.
        double q = (Math.abs(dPsi) > EPSILON && !Double.isInfinite(dPsi) && !Double.isNaN(dPsi))
            ? dLat / dPsi : Math.cos(lat0);
        return Math.sqrt(dLat * dLat + q * q * dLon * dLon);
    }

    public static double rhumbline_length(float lon0, float lat0, float lon1, float lat1) {
        return point_point_rhumbline_distance(lon0, lat0, lon1, lat1);
    }

    /**
     * Great-circle distance from a point to the shorter great-circle arc between two points.
     */
    public static double point_line_greatcircle_distance(float px, float py, float x1, float y1,
                                                         float x2, float y2) {
        return pointArcDistance(toVector(px, py), toVector(x1, y1), toVector(x2, y2));
    }

    /**
     * Great-circle distance between two great-circle arcs: 0 where they cross or touch.
     */
    public static double line_line_greatcircle_distance(float ax1, float ay1, float ax2, float ay2,
                                                        float bx1, float by1, float bx2, float by2) {
        return arcArcDistance(toVector(ax1, ay1), toVector(ax2, ay2), toVector(bx1, by1), toVector(bx2, by2));
    }

    /**
     * Great-circle distance from a point to the nearest edge of a ring or line, or to its only
     * point.
     */
    public static double point_poly_greatcircle_distance(float px, float py, float[] poly) {
        double[] p = toVector(px, py);
        if (poly.length == 2)
            return angle(p, toVector(poly[0], poly[1]));
        double min = Double.MAX_VALUE;
        double[] a = toVector(poly[0], poly[1]);
        for (int i = 2; i < poly.length; i += 2) {
            double[] b = toVector(poly[i], poly[i + 1]);
            double d = pointArcDistance(p, a, b);
            if (d < min)
                min = d;
            a = b;
        }
        return min;
    }

    /**
     * Great-circle distance between the nearest edges of two rings or lines; 0 where they cross
     * or touch.
     */
    public static double poly_poly_greatcircle_distance(float[] poly0, float[] poly1) {
        if (poly0.length == 2)
            return point_poly_greatcircle_distance(poly0[0], poly0[1], poly1);
        if (poly1.length == 2)
            return point_poly_greatcircle_distance(poly1[0], poly1[1], poly0);
        double[][] v1 = new double[poly1.length / 2][];
        for (int j = 0; j < v1.length; j++)
            v1[j] = toVector(poly1[2 * j], poly1[2 * j + 1]);
        double min = Double.MAX_VALUE;
        double[] a = toVector(poly0[0], poly0[1]);
        for (int i = 2; i < poly0.length; i += 2) {
            double[] b = toVector(poly0[i], poly0[i + 1]);
            for (int j = 1; j < v1.length; j++) {
                double d = arcArcDistance(a, b, v1[j - 1], v1[j]);
                if (d == 0)
                    return 0;
                if (d < min)
                    min = d;
            }
            a = b;
        }
        return min;
    }

    /**
     * Returns the point reached from (lon, lat) by going the angular distance c along the
     * great circle that leaves it at azimuth az (clockwise from north), all in radians.
     */
    public static LatLonPoint spherical_between(float lon, float lat, float c, float az) {
        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);
        double lat2 = Math.asin(clamp(sinLat * Math.cos(c) + cosLat * Math.sin(c) * Math.cos(az)));
        double lon2 = lon + Math.atan2(Math.sin(az) * Math.sin(c) * cosLat,
                                       Math.cos(c) - sinLat * Math.sin(lat2));
        return new LatLonPoint.Double(lat2, lon2);
    }

    /**
     * Returns a closed ring of longitude, latitude pairs approximating the circle of the given
     * angular radius around (lon, lat): nPoints points at equal azimuth steps from north, going
     * clockwise as outer rings do, and the first point again at the end.
     */
    public static float[] earth_circle(float lon, float lat, float radius, int nPoints) {
        float[] ring = new float[2 * (nPoints + 1)];
        for (int i = 0; i < nPoints; i++) {
            LatLonPoint p = spherical_between(lon, lat, radius, (float) (i * TWO_PI / nPoints));
            ring[2 * i] = (float) p.getLongitude();
            ring[2 * i + 1] = (float) p.getLatitude();
        }
        ring[2 * nPoints] = ring[0];
        ring[2 * nPoints + 1] = ring[1];
        return ring;
    }

    /**
     * Rotates the sphere so that the point (poleLat, poleLon) becomes the north pole, and returns
     * the coordinates of (lat, lon) in the rotated system, whose longitudes are then turned east
     * by lonOffset. With poleLat 0 the old north pole lands on the rotated longitude
     * PI + lonOffset. inverse_north_pole undoes it.
     *
     * @param result set and returned; a new point if null.
     */
    public static LatLonPoint north_pole_transform(float lat, float lon, float poleLat, float lonOffset,
                                                   float poleLon, LatLonPoint result) {
        double[] v = toVector((double) lon - poleLon, lat);
        // Turn about the y axis by PI/2 - poleLat, which carries (poleLat, 0) to the pole.
        double t = HALF_PI - poleLat;
        double x = v[0] * Math.cos(t) - v[2] * Math.sin(t);
        double z = v[0] * Math.sin(t) + v[2] * Math.cos(t);
        return setLocation(result, Math.asin(clamp(z)), Math.atan2(v[1], x) + lonOffset);
    }

    /**
     * Undoes north_pole_transform with the same pole and offset.
     */
    public static LatLonPoint inverse_north_pole(float lat, float lon, float poleLat, float lonOffset,
                                                 float poleLon, LatLonPoint result) {
        double[] v = toVector((double) lon - lonOffset, lat);
        double t = HALF_PI - poleLat;
        double x = v[0] * Math.cos(t) + v[2] * Math.sin(t);
        double z = -v[0] * Math.sin(t) + v[2] * Math.cos(t);
        return setLocation(result, Math.asin(clamp(z)), Math.atan2(v[1], x) + poleLon);
    }

    private static LatLonPoint setLocation(LatLonPoint point, double lat, double lon) {
        if (point == null)
            return new LatLonPoint.Double(lat, lon);
        point.setLocation(lat, lon);
        return point;
    }

    private static double clamp(double value) {
        return Math.max(-1, Math.min(1, value));
    }

    /** Unit vector of a point on the sphere: x towards (0,0), y towards (0,PI/2 east), z north. */
    private static double[] toVector(double lon, double lat) {
        double cosLat = Math.cos(lat);
        return new double[] {cosLat * Math.cos(lon), cosLat * Math.sin(lon), Math.sin(lat)};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {
            a[1] * b[2] - a[2] * b[1],
            a[2] * b[0] - a[0] * b[2],
            a[0] * b[1] - a[1] * b[0]
        };
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double norm(double[] a) {
        return Math.sqrt(dot(a, a));
    }

    /** Angle between two unit vectors, accurate for small and large angles alike. */
    private static double angle(double[] a, double[] b) {
        return Math.atan2(norm(cross(a, b)), dot(a, b));
    }

    private static double[] unit(double[] a) {
        double length = norm(a);
        return new double[] {a[0] / length, a[1] / length, a[2] / length};
    }

    /**
     * Tests whether a point (unit vector) of the great circle through a and b, whose unit normal
     * is n, parallel to a x b, lies on the shorter arc from a to b. The tolerance is an angle.
     */
    private static boolean onArc(double[] p, double[] a, double[] b, double[] n) {
        return dot(cross(a, p), n) >= -EPSILON && dot(cross(p, b), n) >= -EPSILON;
    }

    private static double pointArcDistance(double[] p, double[] a, double[] b) {
        double[] n = cross(a, b);
        double endDistance = Math.min(angle(p, a), angle(p, b));
        if (norm(n) < EPSILON)
            return endDistance;
        n = unit(n);
        // The foot of the perpendicular from p on the great circle.
        double pn = dot(p, n);
        double[] foot = {p[0] - pn * n[0], p[1] - pn * n[1], p[2] - pn * n[2]};
        if (norm(foot) < EPSILON)
            return endDistance;
        foot = unit(foot);
        if (!onArc(foot, a, b, n))
            return endDistance;
        return angle(p, foot);
    }

    private static double arcArcDistance(double[] a1, double[] a2, double[] b1, double[] b2) {
        double[] na = cross(a1, a2);
        double[] nb = cross(b1, b2);
        if (norm(na) > EPSILON && norm(nb) > EPSILON && norm(cross(unit(na), unit(nb))) > EPSILON) {
            na = unit(na);
            nb = unit(nb);
            // The great circles meet at x and -x; the arcs cross if one of these is on both.
            double[] x = unit(cross(na, nb));
            double[] minusX = {-x[0], -x[1], -x[2]};
            if ((onArc(x, a1, a2, na) && onArc(x, b1, b2, nb)) ||
                (onArc(minusX, a1, a2, na) && onArc(minusX, b1, b2, nb)))
                return 0;
        }
        return Math.min(Math.min(pointArcDistance(a1, b1, b2), pointArcDistance(a2, b1, b2)),
                        Math.min(pointArcDistance(b1, a1, a2), pointArcDistance(b2, a1, a2)));
    }
}
