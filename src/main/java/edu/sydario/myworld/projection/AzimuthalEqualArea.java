package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
* The AzimuthalEqualArea class performs the ellipsoidal Lambert azimuthal equal area
* projection in any aspect, polar included (Snyder, chapter 24), through the authalic
* latitude. The whole earth but the antipode is drawn.
*
* @see Projection
*/

public final class AzimuthalEqualArea extends Azimuthal {

    private static final double HORIZON = Math.PI - 1e-6;

    /** The q of the pole, the authalic radius, the authalic latitude of the center and D. */
    private double _qp;
    private double _Rq;
    private double _beta1;
    private double _D;

    /** Constructor from XML. */
    public AzimuthalEqualArea(Element elem) {
        super(elem, I18n.getString("projection.azimuthalequalarea.name"));
        computeParameters();
    }

    protected double getHorizon() {
        return HORIZON;
    }

    protected void computeParameters() {
        _qp = qsfn(Math.PI / 2);
        _Rq = _a * Math.sqrt(_qp / 2);
        _beta1 = Math.asin(Math.max(-1, Math.min(1, qsfn(_phi0) / _qp)));
        double cosBeta1 = Math.cos(_beta1);
        _D = Math.abs(cosBeta1) < 1e-10 ? 1 : _a * msfn(_phi0) / (_Rq * cosBeta1);
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double beta = Math.asin(Math.max(-1, Math.min(1, qsfn(phi) / _qp)));
        double dl = lambda - _lambda0;
        double sinB1 = Math.sin(_beta1), cosB1 = Math.cos(_beta1);
        double denominator = 1 + sinB1 * Math.sin(beta) + cosB1 * Math.cos(beta) * Math.cos(dl);
        double B = _Rq * Math.sqrt(2 / Math.max(denominator, 1e-12));
        pnt.setLocation(B * _D * Math.cos(beta) * Math.sin(dl),
            (B / _D) * (cosB1 * Math.sin(beta) - sinB1 * Math.cos(beta) * Math.cos(dl)));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double xd = x / _D, yd = _D * y;
        double rho = Math.sqrt(xd * xd + yd * yd);
        if (rho > 2 * _Rq) {
            llpt.setLocation(Double.NaN, Double.NaN);
            return llpt;
        }
        if (rho == 0) {
            llpt.setLocation(_phi0, _lambda0);
            return llpt;
        }
        double ce = 2 * Math.asin(rho / (2 * _Rq));
        double sinB1 = Math.sin(_beta1), cosB1 = Math.cos(_beta1);
        double q = _qp * (Math.cos(ce) * sinB1 + _D * y * Math.sin(ce) * cosB1 / rho);
        llpt.setLocation(phiFromQ(q), _lambda0 + Math.atan2(x * Math.sin(ce),
            _D * rho * cosB1 * Math.cos(ce) - _D * _D * y * sinB1 * Math.sin(ce)));
        return llpt;
    }
}
