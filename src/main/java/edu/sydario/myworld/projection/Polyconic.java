package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The Polyconic class performs the ellipsoidal American polyconic projection (Snyder, chapter
* 18). Each parallel is the arc of its own tangent cone, true to scale, and so is the central
* meridian. The inverse iterates on the latitude.
*
* @see Projection
*/

public final class Polyconic extends AbstractProjectedProjection {

    /** The meridian distance of the center latitude. */
    private double _M0;

    /** Constructor from XML. */
    public Polyconic(Element elem) {
        super(elem, I18n.getString("projection.polyconic.name"));
        computeParameters();
    }

    protected void computeParameters() {
        _M0 = meridianDistance(_phi0);
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double dl = wrapDelta(lambda - _lambda0);
        if (Math.abs(phi) < 1e-10) {
            pnt.setLocation(_a * dl, -_M0);
        } else {
            double s = Math.sin(phi);
            double E = dl * s;
            double nCot = _a / Math.sqrt(1 - _e2 * s * s) / Math.tan(phi);
            pnt.setLocation(nCot * Math.sin(E), meridianDistance(phi) - _M0 + nCot * (1 - Math.cos(E)));
        }
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double A = (_M0 + y) / _a;
        if (Math.abs(A) < 1e-12) {
            double dl = x / _a;
            if (Math.abs(dl) <= Math.PI)
                llpt.setLocation(0, _lambda0 + dl);
            else
                llpt.setLocation(Double.NaN, Double.NaN);
            return llpt;
        }
        double B = (double) x * x / (_a * _a) + A * A;
        double phi = A;
        boolean converged = false;
        for (int i = 0; i < 30 && !converged; i++) {
            double s = Math.sin(phi);
            double w = 1 - _e2 * s * s;
            double C = Math.sqrt(w) * Math.tan(phi);
            double Mn = meridianDistance(phi) / _a;
            double Mp = (1 - _e2) / (w * Math.sqrt(w));
            double sin2 = Math.sin(2 * phi);
            double d = (A * (C * Mn + 1) - Mn - 0.5 * (Mn * Mn + B) * C)
                / (_e2 * sin2 * (Mn * Mn + B - 2 * A * Mn) / (4 * C) + (A - Mn) * (C * Mp - 2 / sin2) - Mp);
            phi -= d;
            converged = Math.abs(d) < 1e-12;
        }
        if (!converged || !(Math.abs(phi) <= Math.PI / 2)) {
            llpt.setLocation(Double.NaN, Double.NaN);
            return llpt;
        }
        // the angle E along the parallel's arc, from its chord components
        double s = Math.sin(phi);
        double tanOverN = Math.tan(phi) * Math.sqrt(1 - _e2 * s * s) / _a;
        double E = Math.atan2(x * tanOverN, 1 - (y + _M0 - meridianDistance(phi)) * tanOverN);
        double dl = E / s;
        if (Math.abs(dl) <= Math.PI + 1e-9)
            llpt.setLocation(phi, _lambda0 + dl);
        else
            llpt.setLocation(Double.NaN, Double.NaN);
        return llpt;
    }
}
