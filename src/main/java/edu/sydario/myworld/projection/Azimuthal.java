package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.util.List;

import org.jdom.Element;

/**
* The Azimuthal class is the base of the projections onto a plane touching (or viewing) the
* earth at the center. Each subclass gives its horizon, the greatest angular distance from the
* center that it draws. Lines are cut where they pass the horizon, and polygons follow the
* horizon there.
*
* @see Projection
*/

public abstract class Azimuthal extends AbstractProjectedProjection {

    /** Samples per side used to test a rectangle against the horizon. */
    private static final int RECT_SAMPLES = 8;

    protected Azimuthal(Ellipsoid e, LatLonPoint origin, LinearUnit units,
        double falseEasting, double falseNorthing) {
        super(e, origin, units, falseEasting, falseNorthing);
    }

    protected Azimuthal(Element elem, String defaultName) {
        super(elem, defaultName);
    }

    /** The greatest angular distance from the center, in radians, that is drawn. */
    protected abstract double getHorizon();

    /** The angular distance from the center to (lambda, phi), on the sphere. */
    protected double angularDistance(double lambda, double phi) {
        double cosC = Math.sin(_phi0) * Math.sin(phi)
            + Math.cos(_phi0) * Math.cos(phi) * Math.cos(lambda - _lambda0);
        return Math.acos(Math.max(-1, Math.min(1, cosC)));
    }

    public boolean isPlotable(LatLonPoint p) {
        return angularDistance(p.getLongitude(), p.getLatitude()) <= getHorizon();
    }

    public boolean isPlotable(LatLonRect r) {
        if (r.contains(_phi0, _lambda0))
            return true;
        return countVisibleSamples(r) > 0;
    }

    public boolean isEntirelyPlotable(LatLonRect r) {
        return countVisibleSamples(r) == (RECT_SAMPLES + 1) * (RECT_SAMPLES + 1);
    }

    private int countVisibleSamples(LatLonRect r) {
        int count = 0;
        for (int i = 0; i <= RECT_SAMPLES; i++) {
            double phi = r.getBottom() + r.getHeight() * i / RECT_SAMPLES;
            for (int j = 0; j <= RECT_SAMPLES; j++) {
                double lambda = r.getLeft() + r.getWidth() * j / RECT_SAMPLES;
                if (angularDistance(lambda, phi) <= getHorizon())
                    count++;
            }
        }
        return count;
    }

    /**
    * Moves points beyond the horizon onto it, along their azimuth from the center. A polygon
    * keeps all its points, so its edge follows the horizon; a line is cut into the pieces that
    * lie within the horizon.
    */
    protected Poly _forwardPoly(float[] lonLat, boolean closed) {
        List pieces = new MyArrayList();
        double horizon = getHorizon();
        int n = lonLat.length / 2;
        float[] piece = new float[lonLat.length + 4];
        int len = 0;
        boolean previousInside = true;
        for (int i = 0; i < n; i++) {
            double lambda = lonLat[2 * i], phi = lonLat[2 * i + 1];
            boolean inside = angularDistance(lambda, phi) <= horizon;
            if (closed) {
                double[] p = inside ? new double[] {lambda, phi} : toHorizon(lambda, phi, horizon);
                piece[len++] = (float) p[0];
                piece[len++] = (float) p[1];
            } else if (inside) {
                if (!previousInside) {
                    // the line comes back over the horizon: start on the horizon
                    double[] p = toHorizon(lonLat[2 * i - 2], lonLat[2 * i - 1], horizon);
                    piece[len++] = (float) p[0];
                    piece[len++] = (float) p[1];
                }
                piece[len++] = (float) lambda;
                piece[len++] = (float) phi;
            } else if (previousInside && len > 0) {
                // the line passes the horizon: end on it
                double[] p = toHorizon(lambda, phi, horizon);
                piece[len++] = (float) p[0];
                piece[len++] = (float) p[1];
                pieces.add(trim(piece, len));
                len = 0;
            }
            previousInside = inside;
        }
        if (len > 0)
            pieces.add(trim(piece, len));
        return projectPieces(pieces, closed);
    }

    private static float[] trim(float[] a, int len) {
        float[] result = new float[len];
        System.arraycopy(a, 0, result, 0, len);
        return result;
    }

    /** The point at angular distance c from the center along the azimuth of (lambda, phi). */
    private double[] toHorizon(double lambda, double phi, double c) {
        double dl = lambda - _lambda0;
        double az = Math.atan2(Math.cos(phi) * Math.sin(dl),
            Math.cos(_phi0) * Math.sin(phi) - Math.sin(_phi0) * Math.cos(phi) * Math.cos(dl));
        double sinPhi = Math.sin(_phi0) * Math.cos(c) + Math.cos(_phi0) * Math.sin(c) * Math.cos(az);
        double phiH = Math.asin(Math.max(-1, Math.min(1, sinPhi)));
        double lambdaH = _lambda0 + Math.atan2(Math.sin(az) * Math.sin(c) * Math.cos(_phi0),
            Math.cos(c) - Math.sin(_phi0) * sinPhi);
        return new double[] {lambdaH, phiH};
    }
}
