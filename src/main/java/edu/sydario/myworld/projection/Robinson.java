package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The Robinson class performs Robinson's pseudocylindrical projection on the sphere of the
* ellipsoid's equatorial radius. It interpolates Robinson's table of parallel lengths and
* distances from the equator at 5 degree steps (as published by the USGS), and inverts the
* latitude by bisection. Northings are measured from the center latitude.
*
* @see Projection
*/

public final class Robinson extends AbstractProjectedProjection {

    /** The length of each parallel relative to the equator, every 5 degrees from 0 to 90. */
    private static final double[] PLEN = {
        1.0000, 0.9986, 0.9954, 0.9900, 0.9822, 0.9730, 0.9600, 0.9427, 0.9216, 0.8962,
        0.8679, 0.8350, 0.7986, 0.7597, 0.7186, 0.6732, 0.6213, 0.5722, 0.5322};

    /** The distance of each parallel from the equator relative to that of the pole. */
    private static final double[] PDFE = {
        0.0000, 0.0620, 0.1240, 0.1860, 0.2480, 0.3100, 0.3720, 0.4340, 0.4958, 0.5571,
        0.6176, 0.6769, 0.7346, 0.7903, 0.8435, 0.8936, 0.9394, 0.9761, 1.0000};

    private static final double X_SCALE = 0.8487;
    private static final double Y_SCALE = 1.3523;
    private static final double STEP = Math.toRadians(5);

    private double _y0;

    /** Constructor from XML. */
    public Robinson(Element elem) {
        super(elem, I18n.getString("projection.robinson.name"));
        computeParameters();
    }

    protected void computeParameters() {
        _y0 = y(_phi0);
    }

    /** Interpolates a table at |phi| with a cubic through the four nearest entries. */
    private static double interpolate(double[] table, double phi) {
        double t = Math.min(Math.abs(phi), Math.PI / 2) / STEP;
        int i = Math.min((int) Math.floor(t), table.length - 2);
        int first = Math.max(0, Math.min(i - 1, table.length - 4));
        double result = 0;
        for (int j = first; j < first + 4; j++) {
            double l = 1;
            for (int k = first; k < first + 4; k++)
                if (k != j)
                    l *= (t - k) / (double) (j - k);
            result += l * table[j];
        }
        return result;
    }

    private double y(double phi) {
        return Y_SCALE * _a * interpolate(PDFE, phi) * (phi < 0 ? -1 : 1);
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        pnt.setLocation(X_SCALE * _a * interpolate(PLEN, phi) * wrapDelta(lambda - _lambda0),
            y(phi) - _y0);
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double yy = y + _y0;
        if (!(Math.abs(yy) <= Y_SCALE * _a)) {
            llpt.setLocation(Double.NaN, Double.NaN);
            return llpt;
        }
        double lo = 0, hi = Math.PI / 2, target = Math.abs(yy);
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (y(mid) < target)
                lo = mid;
            else
                hi = mid;
        }
        double phi = (lo + hi) / 2 * (yy < 0 ? -1 : 1);
        double dl = x / (X_SCALE * _a * interpolate(PLEN, phi));
        if (Math.abs(dl) <= Math.PI + 1e-9)
            llpt.setLocation(phi, _lambda0 + dl);
        else
            llpt.setLocation(Double.NaN, Double.NaN);
        return llpt;
    }
}
