package edu.sydario.myworld.projection;

import edu.sydario.myworld.util.MyArrayList;

import java.util.List;

/**
* The DatelineWrapper class splits lines and polygons where they cross the seam of a projection,
* the meridian opposite a center longitude. Points are [lon, lat, lon, lat, ...] in radians, and
* each edge is taken the short way around in longitude. The pieces come back as float arrays of
* the same layout, with longitudes kept just inside the seam so that they project on the
* intended side.
*
* @see AbstractProjectedProjection
*/

public final class DatelineWrapper {

    /** How far inside the seam, in radians, the pieces are kept. */
    private static final double EPSILON = 1e-6;

    private static final double TWO_PI = 2 * Math.PI;

    /** How far apart, in radians, the points of the legs made along the seam and a pole are. */
    private static final double STEP = Math.toRadians(1);

    private DatelineWrapper() {
    }

    /** Splits an open line at the seam; returns a List of float[]. */
    public static List wrapPolyLine(float[] lonLat, float centerLon) {
        List result = new MyArrayList();
        int n = lonLat.length / 2;
        if (n == 0)
            return result;
        double[] r = unwrap(lonLat, centerLon, n);
        double[] piece = new double[lonLat.length + 8];
        int len = 0;
        long strip = strip(r[0]);
        piece[len++] = r[0];
        piece[len++] = lonLat[1];
        for (int i = 1; i < n; i++) {
            double r1 = r[i - 1], lat1 = lonLat[2 * i - 1];
            double r2 = r[i], lat2 = lonLat[2 * i + 1];
            long s2 = strip(r2);
            while (s2 != strip) {
                // cross the boundary between strip and the next strip towards s2
                double boundary = s2 > strip ? Math.PI + TWO_PI * strip : -Math.PI + TWO_PI * strip;
                double lat = lat1 + (lat2 - lat1) * (boundary - r1) / (r2 - r1);
                if (len + 2 > piece.length)
                    piece = grow(piece);
                piece[len++] = boundary;
                piece[len++] = lat;
                result.add(toFloats(piece, len, strip, centerLon));
                len = 0;
                strip += s2 > strip ? 1 : -1;
                piece[len++] = boundary;
                piece[len++] = lat;
            }
            if (len + 2 > piece.length)
                piece = grow(piece);
            piece[len++] = r2;
            piece[len++] = lat2;
        }
        result.add(toFloats(piece, len, strip, centerLon));
        return result;
    }

    /**
    * Splits a polygon at the seam; returns a List of float[], each a closed piece. A polygon
    * that goes once around a pole is closed along that pole (the one its clockwise ring encloses)
    * before it is split.
    */
    public static List wrapPolygon(float[] lonLat, float centerLon) {
        List result = new MyArrayList();
        int n = lonLat.length / 2;
        if (n == 0)
            return result;
        double[] r = unwrap(lonLat, centerLon, n);
        double total = r[n - 1] + AbstractProjection.wrapDelta(lonLat[0] - lonLat[2 * (n - 1)]) - r[0];
        int m = n;
        double[] ring = new double[2 * (n + 6) + 2 * (int) ((TWO_PI + Math.abs(total)) / STEP)];
        for (int i = 0; i < n; i++) {
            ring[2 * i] = r[i];
            ring[2 * i + 1] = lonLat[2 * i + 1];
        }
        if (Math.abs(total) > Math.PI) {
            // the polygon goes around a pole: close it along the pole on its inside, to the right
            // of a clockwise ring, which is the south pole when the ring runs east
            double pole = total > 0 ? -Math.PI / 2 : Math.PI / 2;
            ring[2 * m] = r[0] + total;
            ring[2 * m + 1] = lonLat[1];
            // down the meridian, along the pole and back up to the first point, which is dropped
            int o = leg(ring, 2 * m + 2, r[0] + total, pole);
            o = leg(ring, o, r[0], pole);
            m = leg(ring, o, r[0], lonLat[1]) / 2 - 1;
        }
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < m; i++) {
            min = Math.min(min, ring[2 * i]);
            max = Math.max(max, ring[2 * i]);
        }
        long first = strip(min), last = strip(max);
        if (first == last) {
            result.add(toFloats(ring, 2 * m, first, centerLon));
            return result;
        }
        for (long s = first; s <= last; s++) {
            double lo = -Math.PI + TWO_PI * s;
            double hi = Math.PI + TWO_PI * s;
            double[] clipped = clip(ring, 2 * m, lo, false);
            clipped = clip(clipped, clipped.length, hi, true);
            if (clipped.length >= 6)
                result.add(toFloats(clipped, clipped.length, s, centerLon));
        }
        return result;
    }

    /** Longitudes relative to centerLon, made continuous by taking each step the short way. */
    private static double[] unwrap(float[] lonLat, float centerLon, int n) {
        double[] r = new double[n];
        r[0] = AbstractProjection.wrapDelta(lonLat[0] - (double) centerLon);
        for (int i = 1; i < n; i++)
            r[i] = r[i - 1] + AbstractProjection.wrapDelta((double) lonLat[2 * i] - lonLat[2 * i - 2]);
        return r;
    }

    /** The index of the 2 pi wide strip around the center that holds relative longitude r. */
    private static long strip(double r) {
        return (long) Math.floor((r + Math.PI) / TWO_PI);
    }

    /** Clips a closed [r, lat] ring to r <= bound (below) or r >= bound (not below). */
    private static double[] clip(double[] pts, int len, double bound, boolean below) {
        double[] out = new double[len * 2 + 4];
        int o = 0;
        int n = len / 2;
        // start after a point inside, so that the ring has left before each leg along the bound
        int s = 0;
        while (s < n - 1 && (below ? pts[2 * s] > bound : pts[2 * s] < bound))
            s++;
        for (int k = s + 1; k <= s + n; k++) {
            int i = k % n, p = (k - 1) % n;
            double pr = pts[2 * p], plat = pts[2 * p + 1];
            double cr = pts[2 * i], clat = pts[2 * i + 1];
            boolean pIn = below ? pr <= bound : pr >= bound;
            boolean cIn = below ? cr <= bound : cr >= bound;
            if (cIn != pIn) {
                double lat = plat + (clat - plat) * (bound - pr) / (cr - pr);
                if (cIn) {
                    while (out.length < o + len * 2 + 2 * (int) (Math.abs(lat - out[o - 1]) / STEP) + 6)
                        out = grow(out);
                    o = leg(out, o, bound, lat);
                } else {
                    out[o++] = bound;
                    out[o++] = lat;
                }
            }
            if (cIn) {
                out[o++] = cr;
                out[o++] = clat;
            }
        }
        double[] result = new double[o];
        System.arraycopy(out, 0, result, 0, o);
        return result;
    }

    /** Shifts the points of a strip back around the center and keeps them inside the seam. */
    private static float[] toFloats(double[] pts, int len, long strip, float centerLon) {
        float[] result = new float[len];
        double limit = Math.PI - EPSILON;
        for (int i = 0; i < len; i += 2) {
            double r = pts[i] - TWO_PI * strip;
            r = Math.max(-limit, Math.min(limit, r));
            result[i] = (float) (centerLon + r);
            result[i + 1] = (float) pts[i + 1];
        }
        return result;
    }

    /**
    * Adds at o the points of a leg from the point before o to (r, lat), at most STEP apart, so
    * that it follows its meridian or parallel in any projection; returns the new length.
    */
    private static int leg(double[] pts, int o, double r, double lat) {
        double r1 = pts[o - 2], lat1 = pts[o - 1];
        int steps = (int) Math.ceil(Math.max(Math.abs(r - r1), Math.abs(lat - lat1)) / STEP);
        for (int k = 1; k <= steps; k++) {
            pts[o++] = r1 + (r - r1) * k / steps;
            pts[o++] = lat1 + (lat - lat1) * k / steps;
        }
        return o;
    }

    private static double[] grow(double[] a) {
        double[] b = new double[a.length * 2];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }
}
