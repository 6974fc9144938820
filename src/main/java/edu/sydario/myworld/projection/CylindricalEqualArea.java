package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import org.jdom.Element;

/**
* The CylindricalEqualArea class performs the normal cylindrical equal area projection on the
* ellipsoid, true to scale along the standard parallels (Snyder, chapter 10). Northings are
* measured from the center latitude.
*
* @see Projection
*/

public final class CylindricalEqualArea extends Cylindrical {

    public static final transient String STANDARD_PARALLEL_PROPERTY = "standardParallel";

    /** The standard parallel, in degrees. */
    private double _standardParallel;

    /** The scale along the standard parallel and the q of the center and of the pole. */
    private double _k0;
    private double _q0;
    private double _qp;

    /** Constructor from XML; the standard parallel defaults to 30 degrees. */
    public CylindricalEqualArea(Element elem) {
        super(elem, I18n.getString("projection.cylindricalequalarea.name"));
        _standardParallel = JDOMUtils.getChildContentAsdouble(elem, STANDARD_PARALLEL_PROPERTY, 30);
        computeParameters();
    }

    /** The standard parallel in degrees. */
    public Double getStandardParallel() {
        return new Double(_standardParallel);
    }

    public void setStandardParallel(Double degrees) throws PropertyVetoException {
        Double old = getStandardParallel();
        if (!(Math.abs(degrees.doubleValue()) < 90))
            throw new PropertyVetoException("the standard parallel must lie between -90 and 90",
                new PropertyChangeEvent(this, STANDARD_PARALLEL_PROPERTY, old, degrees));
        if (!degrees.equals(old)) {
            _standardParallel = degrees.doubleValue();
            computeParameters();
            firePropertyChange(STANDARD_PARALLEL_PROPERTY, old, degrees);
        }
    }

    protected void computeParameters() {
        _k0 = msfn(Math.toRadians(_standardParallel));
        _q0 = qsfn(_phi0);
        _qp = qsfn(Math.PI / 2);
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        pnt.setLocation(_a * _k0 * wrapDelta(lambda - _lambda0),
            _a * (qsfn(phi) - _q0) / (2 * _k0));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double dl = x / (_a * _k0);
        double q = 2 * _k0 * y / _a + _q0;
        if (Math.abs(dl) > Math.PI || !(Math.abs(q) <= _qp * (1 + 1e-9)))
            llpt.setLocation(Double.NaN, Double.NaN);
        else
            llpt.setLocation(phiFromQ(q), _lambda0 + dl);
        return llpt;
    }
}
