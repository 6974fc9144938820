package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The Gnomonic class performs the gnomonic projection on the sphere of the ellipsoid's
* equatorial radius (Snyder, chapter 22): great circles are straight lines. Points 90 degrees
* from the center lie at infinity, so only those within 80 degrees are drawn.
*
* @see Projection
*/

public final class Gnomonic extends Azimuthal {

    private static final double HORIZON = Math.toRadians(80);

    /** Constructor from XML. */
    public Gnomonic(Element elem) {
        super(elem, I18n.getString("projection.gnomonic.name"));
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
        if (cosC <= 0) {
            pnt.setLocation(Double.NaN, Double.NaN);
        } else {
            pnt.setLocation(_a * Math.cos(phi) * Math.sin(dl) / cosC,
                _a * (Math.cos(_phi0) * Math.sin(phi) - Math.sin(_phi0) * Math.cos(phi) * Math.cos(dl)) / cosC);
        }
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double rho = Math.sqrt((double) x * x + (double) y * y);
        if (rho == 0) {
            llpt.setLocation(_phi0, _lambda0);
        } else {
            double c = Math.atan(rho / _a);
            llpt.setLocation(Math.asin(Math.cos(c) * Math.sin(_phi0) + y * Math.sin(c) * Math.cos(_phi0) / rho),
                _lambda0 + Math.atan2(x * Math.sin(c),
                    rho * Math.cos(_phi0) * Math.cos(c) - y * Math.sin(_phi0) * Math.sin(c)));
        }
        return llpt;
    }
}
