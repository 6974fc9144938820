package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The Miller class performs Miller's cylindrical projection on the sphere of the ellipsoid's
* equatorial radius (Snyder, chapter 11). Northings are measured from the center latitude.
*
* @see Projection
*/

public final class Miller extends Cylindrical {

    /** The y of the center latitude, on the unit sphere. */
    private double _y0;

    /** Creates the projection; origin in radians. */
    public Miller(Ellipsoid e, LatLonPoint origin, LinearUnit units, double falseEasting,
        double falseNorthing) {
        super(e, origin, units, falseEasting, falseNorthing);
        _name = I18n.getString("projection.miller.name");
        computeParameters();
    }

    /** Constructor from XML. */
    public Miller(Element elem) {
        super(elem, I18n.getString("projection.miller.name"));
        computeParameters();
    }

    protected void computeParameters() {
        _y0 = millerY(_phi0);
    }

    private static double millerY(double phi) {
        return 1.25 * Math.log(Math.tan(Math.PI / 4 + 0.4 * phi));
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        pnt.setLocation(_a * wrapDelta(lambda - _lambda0), _a * (millerY(phi) - _y0));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double dl = x / _a;
        double phi = 2.5 * Math.atan(Math.exp(0.8 * (y / _a + _y0))) - 0.625 * Math.PI;
        if (Math.abs(dl) > Math.PI || !(Math.abs(phi) <= Math.PI / 2))
            llpt.setLocation(Double.NaN, Double.NaN);
        else
            llpt.setLocation(phi, _lambda0 + dl);
        return llpt;
    }
}
