package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The ObliqueMercator class performs the ellipsoidal Hotine oblique Mercator projection in its
* "azimuth at the center" form: the central line passes through the center at the given
* azimuth, the center scale factor applies along it, the false easting and northing are those
* of the center, and the grid is rotated by the azimuth so that north is up near the center
* (Snyder, chapter 9; the form of the Alaska zone 1 state plane zone).
* <p>
* The constructor takes the azimuth in radians, like every other angle; the bean property
* centralLineAzimuth is in degrees east of north.
*
* @see Projection
*/

public final class ObliqueMercator extends Mercator {

    public static final transient String CENTRAL_LINE_AZIMUTH_PROPERTY = "centralLineAzimuth";

    /** The azimuth of the central line at the center, radians east of north. */
    private double _alphaC;

    /** The constants of the projection (Snyder 9-11 to 9-16). */
    private double _B;
    private double _A;
    private double _H;
    private double _gamma0;
    private double _lambdaNatural;
    private double _uc;

    /** Creates the projection; center and azimuth in radians. */
    public ObliqueMercator(Ellipsoid e, LatLonPoint center, LinearUnit units, double falseEasting,
        double falseNorthing, double centerScaleFactor, double azimuth) {
        super(e, center, units, falseEasting, falseNorthing, centerScaleFactor);
        _name = I18n.getString("projection.obliquemercator.name");
        _alphaC = azimuth;
        computeParameters();
    }

    /** Constructor from XML; the azimuth defaults to 45 degrees. */
    public ObliqueMercator(Element elem) {
        super(elem, I18n.getString("projection.obliquemercator.name"));
        _alphaC = Math.toRadians(JDOMUtils.getChildContentAsdouble(elem, CENTRAL_LINE_AZIMUTH_PROPERTY, 45));
        computeParameters();
    }

    /** The azimuth of the central line at the center, in degrees. */
    public Double getCentralLineAzimuth() {
        return new Double(Math.toDegrees(_alphaC));
    }

    public void setCentralLineAzimuth(Double degrees) {
        Double old = getCentralLineAzimuth();
        if (!degrees.equals(old)) {
            _alphaC = Math.toRadians(degrees.doubleValue());
            computeParameters();
            firePropertyChange(CENTRAL_LINE_AZIMUTH_PROPERTY, old, degrees);
        }
    }

    public boolean isRhumbRectangular() {
        return false;
    }

    public boolean isPlotable(LatLonPoint p) {
        return true;
    }

    public boolean isPlotable(LatLonRect r) {
        return true;
    }

    public boolean isEntirelyPlotable(LatLonRect r) {
        return true;
    }

    protected void computeParameters() {
        super.computeParameters();
        double sinPhi = Math.sin(_phi0), cosPhi = Math.cos(_phi0);
        double cos2 = cosPhi * cosPhi;
        _B = Math.sqrt(1 + _e2 * cos2 * cos2 / (1 - _e2));
        double w = 1 - _e2 * sinPhi * sinPhi;
        _A = _a * _B * _k0 * Math.sqrt(1 - _e2) / w;
        double t0 = tsfn(_phi0);
        double D = _B * Math.sqrt(1 - _e2) / (cosPhi * Math.sqrt(w));
        double D2 = Math.max(1, D * D);
        double sign = _phi0 < 0 ? -1 : 1;
        double F = D + Math.sqrt(D2 - 1) * sign;
        _H = F * Math.pow(t0, _B);
        double G = (F - 1 / F) / 2;
        _gamma0 = Math.asin(Math.max(-1, Math.min(1, Math.sin(_alphaC) / D)));
        _lambdaNatural = _lambda0 - Math.asin(Math.max(-1, Math.min(1, G * Math.tan(_gamma0)))) / _B;
        if (Math.abs(Math.cos(_alphaC)) < 1e-12)
            _uc = _A * (_lambda0 - _lambdaNatural);
        else
            _uc = (_A / _B) * Math.atan(Math.sqrt(D2 - 1) / Math.cos(_alphaC)) * sign;
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double u, v;
        double dl = wrapDelta(lambda - _lambdaNatural);
        if (Math.abs(Math.abs(phi) - Math.PI / 2) < 1e-10) {
            // the poles
            v = (_A / _B) * Math.log(Math.tan(Math.PI / 4 + (phi > 0 ? -1 : 1) * _gamma0 / 2));
            u = (_A / _B) * phi;
        } else {
            double Q = _H / Math.pow(tsfn(phi), _B);
            double S = (Q - 1 / Q) / 2;
            double T = (Q + 1 / Q) / 2;
            double V = Math.sin(_B * dl);
            double U = (-V * Math.cos(_gamma0) + S * Math.sin(_gamma0)) / T;
            U = Math.max(-0.999999, Math.min(0.999999, U));
            v = _A * Math.log((1 - U) / (1 + U)) / (2 * _B);
            u = _A * Math.atan2(S * Math.cos(_gamma0) + V * Math.sin(_gamma0), Math.cos(_B * dl)) / _B;
        }
        u -= _uc;
        pnt.setLocation(v * Math.cos(_alphaC) + u * Math.sin(_alphaC),
            u * Math.cos(_alphaC) - v * Math.sin(_alphaC));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double v = x * Math.cos(_alphaC) - y * Math.sin(_alphaC);
        double u = y * Math.cos(_alphaC) + x * Math.sin(_alphaC) + _uc;
        double Q = Math.exp(-_B * v / _A);
        double S = (Q - 1 / Q) / 2;
        double T = (Q + 1 / Q) / 2;
        double V = Math.sin(_B * u / _A);
        double U = (V * Math.cos(_gamma0) + S * Math.sin(_gamma0)) / T;
        if (Math.abs(Math.abs(U) - 1) < 1e-12) {
            llpt.setLocation(U > 0 ? Math.PI / 2 : -Math.PI / 2, _lambdaNatural);
            return llpt;
        }
        double t = Math.pow(_H / Math.sqrt((1 + U) / (1 - U)), 1 / _B);
        double phi = phiFromT(t);
        double lambda = _lambdaNatural
            - Math.atan2(S * Math.cos(_gamma0) - V * Math.sin(_gamma0), Math.cos(_B * u / _A)) / _B;
        if (Double.isNaN(phi))
            llpt.setLocation(Double.NaN, Double.NaN);
        else
            llpt.setLocation(phi, lambda);
        return llpt;
    }
}
