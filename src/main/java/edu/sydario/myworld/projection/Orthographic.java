package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The Orthographic class performs the orthographic projection on the sphere of the ellipsoid's
* equatorial radius (Snyder, chapter 20): the hemisphere around the center as seen from
* infinitely far away.
*
* @see Projection
*/

public final class Orthographic extends Azimuthal {

    /** Constructor from XML. */
    public Orthographic(Element elem) {
        super(elem, I18n.getString("projection.orthographic.name"));
        computeParameters();
    }

    protected double getHorizon() {
        return Math.PI / 2;
    }

    protected void computeParameters() {
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double dl = lambda - _lambda0;
        pnt.setLocation(_a * Math.cos(phi) * Math.sin(dl),
            _a * (Math.cos(_phi0) * Math.sin(phi) - Math.sin(_phi0) * Math.cos(phi) * Math.cos(dl)));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double rho = Math.sqrt((double) x * x + (double) y * y);
        if (rho > _a) {
            llpt.setLocation(Double.NaN, Double.NaN);
        } else if (rho == 0) {
            llpt.setLocation(_phi0, _lambda0);
        } else {
            double c = Math.asin(rho / _a);
            llpt.setLocation(Math.asin(Math.cos(c) * Math.sin(_phi0) + y * Math.sin(c) * Math.cos(_phi0) / rho),
                _lambda0 + Math.atan2(x * Math.sin(c),
                    rho * Math.cos(_phi0) * Math.cos(c) - y * Math.sin(_phi0) * Math.sin(c)));
        }
        return llpt;
    }
}
