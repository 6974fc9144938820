package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.Point2D;
import java.beans.PropertyVetoException;

import org.jdom.Element;

/**
* The TransverseMercator class performs the ellipsoidal transverse Mercator projection, the one
* of UTM and of the transverse Mercator state plane zones. It uses Krueger's series in the third
* flattening n, which hold to well under a millimeter across a UTM zone and stay usable out to
* 90 degrees from the central meridian. Near (90 degrees, equator), where x grows without
* bound, points are held at a large finite distance.
*
* @see SphericalTransverseMercator
* @see Projection
*/

public final class TransverseMercator extends AbstractProjectedProjection {

    public static final transient String CENTER_SCALE_FACTOR_PROPERTY = "centerScaleFactor";

    /** How far from the central meridian, in radians, a rectangle may reach and be entirely drawn. */
    private static final double PLOTABLE_HALF_WIDTH = Math.toRadians(80);

    private double _k0;

    /** The rectifying radius, the series coefficients and the xi of the origin latitude. */
    private double _A;
    private double[] _alpha;
    private double[] _beta;
    private double[] _delta;
    private double _xi0;

    /** Creates the projection; origin in radians, false easting and northing in units. */
    public TransverseMercator(Ellipsoid e, LatLonPoint origin, LinearUnit units,
        double falseEasting, double falseNorthing, double centerScaleFactor) {
        super(e, origin, units, falseEasting, falseNorthing);
        _name = I18n.getString("projection.transversemercator.name");
        _k0 = centerScaleFactor;
        computeParameters();
    }

    /** Constructor from XML; the scale factor defaults to 1. */
    public TransverseMercator(Element elem) {
        super(elem, I18n.getString("projection.transversemercator.name"));
        _k0 = JDOMUtils.getChildContentAsdouble(elem, CENTER_SCALE_FACTOR_PROPERTY, 1.0);
        computeParameters();
    }

    public Double getCenterScaleFactor() {
        return new Double(_k0);
    }

    public void setCenterScaleFactor(Double scaleFactor) throws PropertyVetoException {
        Double oldValue = new Double(_k0);
        checkScaleFactor(CENTER_SCALE_FACTOR_PROPERTY, oldValue, scaleFactor);
        if (!scaleFactor.equals(oldValue)) {
            _k0 = scaleFactor.doubleValue();
            firePropertyChange(CENTER_SCALE_FACTOR_PROPERTY, oldValue, scaleFactor);
        }
    }

    public boolean isEntirelyPlotable(LatLonRect r) {
        return r.getWidth() < 2 * PLOTABLE_HALF_WIDTH
            && Math.abs(wrapDelta(r.getLeft() - _lambda0)) < PLOTABLE_HALF_WIDTH
            && Math.abs(wrapDelta(r.getRight() - _lambda0)) < PLOTABLE_HALF_WIDTH;
    }

    protected void computeParameters() {
        double f = _ellipsoid.flattening;
        double n = f / (2 - f);
        double n2 = n * n, n3 = n2 * n;
        _A = _a / (1 + n) * (1 + n2 / 4 + n2 * n2 / 64);
        _alpha = new double[] {n / 2 - 2 * n2 / 3 + 5 * n3 / 16, 13 * n2 / 48 - 3 * n3 / 5, 61 * n3 / 240};
        _beta = new double[] {n / 2 - 2 * n2 / 3 + 37 * n3 / 96, n2 / 48 + n3 / 15, 17 * n3 / 480};
        _delta = new double[] {2 * n - 2 * n2 / 3 - 2 * n3, 7 * n2 / 3 - 8 * n3 / 5, 56 * n3 / 15};
        double chi0 = conformalLatitude(_phi0);
        double xi0 = chi0;
        for (int j = 0; j < 3; j++)
            xi0 += _alpha[j] * Math.sin(2 * (j + 1) * chi0);
        _xi0 = xi0;
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double dl = wrapDelta(lambda - _lambda0);
        double chi = conformalLatitude(phi);
        double xiP = Math.atan2(Math.sin(chi), Math.cos(chi) * Math.cos(dl));
        double b = Math.cos(chi) * Math.sin(dl);
        b = Math.max(-0.999999, Math.min(0.999999, b));
        double etaP = 0.5 * Math.log((1 + b) / (1 - b));
        double xi = xiP, eta = etaP;
        for (int j = 0; j < 3; j++) {
            int k = 2 * (j + 1);
            xi += _alpha[j] * Math.sin(k * xiP) * Math.cosh(k * etaP);
            eta += _alpha[j] * Math.cos(k * xiP) * Math.sinh(k * etaP);
        }
        pnt.setLocation(_k0 * _A * eta, _k0 * _A * (xi - _xi0));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double xi = y / (_k0 * _A) + _xi0;
        double eta = x / (_k0 * _A);
        double xiP = xi, etaP = eta;
        for (int j = 0; j < 3; j++) {
            int k = 2 * (j + 1);
            xiP -= _beta[j] * Math.sin(k * xi) * Math.cosh(k * eta);
            etaP -= _beta[j] * Math.cos(k * xi) * Math.sinh(k * eta);
        }
        double chi = Math.asin(Math.sin(xiP) / Math.cosh(etaP));
        double phi = chi;
        for (int j = 0; j < 3; j++)
            phi += _delta[j] * Math.sin(2 * (j + 1) * chi);
        if (Double.isNaN(phi))
            llpt.setLocation(Double.NaN, Double.NaN);
        else
            llpt.setLocation(phi, _lambda0 + Math.atan2(Math.sinh(etaP), Math.cos(xiP)));
        return llpt;
    }
}
