/*
 * Performs the ellipsoidal Albers projection: computeParameters derives the cone constant, C, the
 * origin radius and the pole's q from the standard parallels and origin, and must run before any
 * point is projected. Forward maps latitude to a radius and scaled longitude difference to an
 * angle; inverse recovers q from the radius and converts it back through phiFromQ.
 */
package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The AlbersEqualAreaConic class performs the ellipsoidal Albers equal area conic projection
* (Snyder, chapter 14).
*
* @see Projection
*/

public final class AlbersEqualAreaConic extends Conic {

    private double _n;
    private double _C;
    private double _rho0;
    private double _qp;

    /** Constructor from XML. */
    public AlbersEqualAreaConic(Element elem) {
        super(elem, I18n.getString("projection.albersequalareaconic.name"));
        computeParameters();
    }

    protected void computeParameters() {
        double m1 = msfn(_phi1), m2 = msfn(_phi2);
        double q1 = qsfn(_phi1), q2 = qsfn(_phi2);
        // Equal parallels would make q2 - q1 zero, so the one parallel form uses sin(phi1)
        // instead.
        double n = Math.abs(_phi1 - _phi2) > 1e-10
            ? (m1 * m1 - m2 * m2) / (q2 - q1) : Math.sin(_phi1);
        _n = limitConeConstant(n);
        _C = m1 * m1 + _n * q1;
        _rho0 = rho(_phi0);
        _qp = qsfn(Math.PI / 2);
    }

    private double rho(double phi) {
        // The clamp keeps the root real when rounding pushes C - n q slightly below zero.
        return _a * Math.sqrt(Math.max(0, _C - _n * qsfn(phi))) / _n;
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double rho = rho(phi);
        double theta = _n * wrapDelta(lambda - _lambda0);
        pnt.setLocation(rho * Math.sin(theta), _rho0 - rho * Math.cos(theta));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        // With a negative cone constant, both atan2 arguments flip sign so theta keeps the sign of
        // the longitude difference.
        double s = _n < 0 ? -1 : 1;
        double dy = _rho0 - y;
        double rho = Math.sqrt(x * x + dy * dy);
        double theta = Math.atan2(s * x, s * dy);
        double dl = theta / _n;
        double q = (_C - rho * rho * _n * _n / (_a * _a)) / _n;
        // Negated tests also reject NaN, and points outside the cone's wedge or past the pole's q
        // become NaN.
        if (!(Math.abs(dl) <= Math.PI) || !(Math.abs(q) <= _qp * (1 + 1e-9)))
            llpt.setLocation(Double.NaN, Double.NaN);
        else
            llpt.setLocation(phiFromQ(q), _lambda0 + dl);
        return llpt;
    }
}
