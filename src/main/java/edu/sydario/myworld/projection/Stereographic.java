package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.Point2D;
import java.beans.PropertyVetoException;

import org.jdom.Element;

/**
* The Stereographic class performs the ellipsoidal stereographic projection in any aspect, polar
* included (Snyder, chapter 21): the spherical formulas applied to the conformal latitude. The
* antipode of the center lies at infinity, so only points within 160 degrees of the center are
* drawn.
*
* @see Projection
*/

public final class Stereographic extends Azimuthal {

    public static final transient String CENTER_SCALE_FACTOR_PROPERTY = "centerScaleFactor";

    private static final double HORIZON = Math.toRadians(160);

    private double _k0;

    /** The conformal latitude of the center and the scale of the conformal sphere. */
    private double _chi1;
    private double _scale;

    /** Creates the projection; the tangent point in radians. */
    public Stereographic(Ellipsoid e, LatLonPoint tangentPoint, LinearUnit units,
        double falseEasting, double falseNorthing, double centerScaleFactor) {
        super(e, tangentPoint, units, falseEasting, falseNorthing);
        _name = I18n.getString("projection.stereographic.name");
        _k0 = centerScaleFactor;
        computeParameters();
    }

    /** Constructor from XML; the scale factor defaults to 1. */
    public Stereographic(Element elem) {
        super(elem, I18n.getString("projection.stereographic.name"));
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
            computeParameters();
            firePropertyChange(CENTER_SCALE_FACTOR_PROPERTY, oldValue, scaleFactor);
        }
    }

    protected double getHorizon() {
        return HORIZON;
    }

    protected void computeParameters() {
        _chi1 = conformalLatitude(_phi0);
        double cosChi1 = Math.cos(_chi1);
        if (Math.abs(cosChi1) < 1e-10)
            _scale = 2 * _a * _k0 / Math.sqrt(Math.pow(1 + _e, 1 + _e) * Math.pow(1 - _e, 1 - _e));
        else
            _scale = 2 * _a * _k0 * msfn(_phi0) / cosChi1;
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double chi = conformalLatitude(phi);
        double dl = lambda - _lambda0;
        double sinChi1 = Math.sin(_chi1), cosChi1 = Math.cos(_chi1);
        double A = _scale / (1 + sinChi1 * Math.sin(chi) + cosChi1 * Math.cos(chi) * Math.cos(dl));
        pnt.setLocation(A * Math.cos(chi) * Math.sin(dl),
            A * (cosChi1 * Math.sin(chi) - sinChi1 * Math.cos(chi) * Math.cos(dl)));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double rho = Math.sqrt((double) x * x + (double) y * y);
        if (rho == 0) {
            llpt.setLocation(_phi0, _lambda0);
            return llpt;
        }
        double c = 2 * Math.atan(rho / _scale);
        double sinChi1 = Math.sin(_chi1), cosChi1 = Math.cos(_chi1);
        double chi = Math.asin(Math.cos(c) * sinChi1 + y * Math.sin(c) * cosChi1 / rho);
        llpt.setLocation(phiFromConformal(chi), _lambda0 + Math.atan2(x * Math.sin(c),
            rho * cosChi1 * Math.cos(c) - y * sinChi1 * Math.sin(c)));
        return llpt;
    }
}
