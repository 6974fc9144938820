package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The AzimuthalEquidistant class performs the azimuthal equidistant projection on the sphere of
* the ellipsoid's equatorial radius (Snyder, chapter 25): distances and directions from the
* center are true. The whole earth but the antipode is drawn.
*
* @see Projection
*/

public final class AzimuthalEquidistant extends Azimuthal {

    private static final double HORIZON = Math.PI - 1e-6;

    /** Constructor from XML. */
    public AzimuthalEquidistant(Element elem) {
        super(elem, I18n.getString("projection.azimuthalequidistant.name"));
        computeParameters();
    }

    protected double getHorizon() {
        return HORIZON;
    }

    protected void computeParameters() {
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double dl = lambda - _lambda0;
        double cosC = Math.sin(_phi0) * Math.sin(phi) + Math.cos(_phi0) * Math.cos(phi) * Math.cos(dl);
        double c = Math.acos(Math.max(-1, Math.min(1, cosC)));
        double k = c < 1e-10 ? 1 : c / Math.sin(c);
        pnt.setLocation(_a * k * Math.cos(phi) * Math.sin(dl),
            _a * k * (Math.cos(_phi0) * Math.sin(phi) - Math.sin(_phi0) * Math.cos(phi) * Math.cos(dl)));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double rho = Math.sqrt((double) x * x + (double) y * y);
        double c = rho / _a;
        if (c > Math.PI) {
            llpt.setLocation(Double.NaN, Double.NaN);
        } else if (rho == 0) {
            llpt.setLocation(_phi0, _lambda0);
        } else {
            llpt.setLocation(Math.asin(Math.cos(c) * Math.sin(_phi0) + y * Math.sin(c) * Math.cos(_phi0) / rho),
                _lambda0 + Math.atan2(x * Math.sin(c),
                    rho * Math.cos(_phi0) * Math.cos(c) - y * Math.sin(_phi0) * Math.sin(c)));
        }
        return llpt;
    }
}
