/*
 * Projects points through an equidistant cone. computeParameters turns the standard parallels and
 * the center latitude into _n, _G and _rho0, which both point methods read, so it must run before
 * either, as the constructor does after super. Forward takes the radius from the meridian distance
 * and the angle from the wrapped longitude offset; inverse undoes both.
 */
package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The EquidistantConic class performs the ellipsoidal equidistant conic projection, true to
* scale along the meridians and the two standard parallels (Snyder, chapter 16).
*
* @see Projection
*/

public final class EquidistantConic extends Conic {

    private double _n;
    private double _G;
    private double _rho0;

    /** Constructor from XML. */
    public EquidistantConic(Element elem) {
        super(elem, I18n.getString("projection.equidistantconic.name"));
        computeParameters();
    }

    protected void computeParameters() {
        double m1 = msfn(_phi1), m2 = msfn(_phi2);
        double M1 = meridianDistance(_phi1), M2 = meridianDistance(_phi2);
        // Equal parallels would make M2 - M1 zero, so when they are within 1e-10 the
        // single-parallel constant sin(phi1) is used instead.
        double n = Math.abs(_phi1 - _phi2) > 1e-10 ? _a * (m1 - m2) / (M2 - M1) : Math.sin(_phi1);
        _n = limitConeConstant(n);
        _G = m1 / _n + M1 / _a;
        _rho0 = _a * _G - meridianDistance(_phi0);
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double rho = _a * _G - meridianDistance(phi);
        double theta = _n * wrapDelta(lambda - _lambda0);
        pnt.setLocation(rho * Math.sin(theta), _rho0 - rho * Math.cos(theta));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        // For a negative cone constant, both the radius and the atan2 arguments are negated so
        // that the angle comes out with the sign that forward used.
        double s = _n < 0 ? -1 : 1;
        double dy = _rho0 - y;
        double rho = s * Math.sqrt(x * x + dy * dy);
        double theta = Math.atan2(s * x, s * dy);
        double dl = theta / _n;
        double phi = phiFromMeridianDistance(_a * _G - rho);
        // Points past the seam, or beyond a pole by more than 1e-9, give NaN; the rest have their
        // latitude clamped to plus or minus 90 degrees.
        if (!(Math.abs(dl) <= Math.PI) || !(Math.abs(phi) <= Math.PI / 2 + 1e-9))
            llpt.setLocation(Double.NaN, Double.NaN);
        else
            llpt.setLocation(Math.max(-Math.PI / 2, Math.min(Math.PI / 2, phi)), _lambda0 + dl);
        return llpt;
    }
}
