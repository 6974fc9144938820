package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The LambertConformalConic class performs the ellipsoidal Lambert conformal conic projection
* with two standard parallels, or one when both are equal (Snyder, chapter 15). The pole
* opposite the apex of the cone lies at infinity, so latitudes beyond 80 degrees on that side
* are drawn at 80 degrees.
*
* @see Projection
*/

public final class LambertConformalConic extends Conic {

    /** The greatest latitude drawn on the side away from the apex, in radians. */
    private static final double MAX_LATITUDE = Math.toRadians(80);

    private double _n;
    private double _F;
    private double _rho0;

    /** Creates the projection; origin and standard parallels in radians. */
    public LambertConformalConic(Ellipsoid e, LatLonPoint origin, LinearUnit units,
        double falseEasting, double falseNorthing, double standardParallel1,
        double standardParallel2) {
        super(e, origin, units, falseEasting, falseNorthing, standardParallel1, standardParallel2);
        _name = I18n.getString("projection.lambertconformalconic.name");
        computeParameters();
    }

    /** Constructor from XML. */
    public LambertConformalConic(Element elem) {
        super(elem, I18n.getString("projection.lambertconformalconic.name"));
        computeParameters();
    }

    public boolean isPlotable(LatLonPoint p) {
        return _n > 0 ? p.getLatitude() >= -MAX_LATITUDE : p.getLatitude() <= MAX_LATITUDE;
    }

    public boolean isPlotable(LatLonRect r) {
        return _n > 0 ? r.getTop() >= -MAX_LATITUDE : r.getBottom() <= MAX_LATITUDE;
    }

    public boolean isEntirelyPlotable(LatLonRect r) {
        return _n > 0 ? r.getBottom() >= -MAX_LATITUDE : r.getTop() <= MAX_LATITUDE;
    }

    protected void computeParameters() {
        double m1 = msfn(_phi1), m2 = msfn(_phi2);
        double t1 = tsfn(_phi1), t2 = tsfn(_phi2);
        double n = Math.abs(_phi1 - _phi2) > 1e-10
            ? Math.log(m1 / m2) / Math.log(t1 / t2) : Math.sin(_phi1);
        _n = limitConeConstant(n);
        _F = m1 / (_n * Math.pow(t1, _n));
        _rho0 = rho(_phi0);
    }

    private double rho(double phi) {
        if (_n > 0 ? phi < -MAX_LATITUDE : phi > MAX_LATITUDE)
            phi = _n > 0 ? -MAX_LATITUDE : MAX_LATITUDE;
        return _a * _F * Math.pow(tsfn(phi), _n);
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double rho = rho(phi);
        double theta = _n * wrapDelta(lambda - _lambda0);
        pnt.setLocation(rho * Math.sin(theta), _rho0 - rho * Math.cos(theta));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double s = _n < 0 ? -1 : 1;
        double dy = _rho0 - y;
        double rho = s * Math.sqrt(x * x + dy * dy);
        double theta = Math.atan2(s * x, s * dy);
        double dl = theta / _n;
        if (!(Math.abs(dl) <= Math.PI))
            llpt.setLocation(Double.NaN, Double.NaN);
        else if (rho == 0)
            llpt.setLocation(s * Math.PI / 2, _lambda0);
        else
            llpt.setLocation(phiFromT(Math.pow(rho / (_a * _F), 1 / _n)), _lambda0 + dl);
        return llpt;
    }
}
