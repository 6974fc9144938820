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
* The Mercator class performs the ellipsoidal Mercator projection with a center scale factor
* (Snyder, Map Projections - A Working Manual, chapter 7). Northings are measured from the
* center latitude. Latitudes beyond 85 degrees, where y grows without bound, are drawn at 85
* degrees.
*
* @see Projection
*/

public class Mercator extends Cylindrical {

    public static final transient String CENTER_SCALE_FACTOR_PROPERTY = "centerScaleFactor";

    /** The greatest latitude drawn, in radians. */
    protected static final double MAX_LATITUDE = Math.toRadians(85);

    /** The scale factor along the equator (or the central line). */
    protected double _k0;

    /** The isometric latitude of the center. */
    private double _psi0;

    /** Creates the projection; origin in radians. */
    protected Mercator(Ellipsoid e, LatLonPoint origin, LinearUnit units, double falseEasting,
        double falseNorthing, double centerScaleFactor) {
        super(e, origin, units, falseEasting, falseNorthing);
        _name = I18n.getString("projection.mercator.name");
        _k0 = centerScaleFactor;
        computeParameters();
    }

    /** Constructor from XML; the scale factor defaults to 1. */
    public Mercator(Element elem) {
        this(elem, I18n.getString("projection.mercator.name"));
    }

    protected Mercator(Element elem, String defaultName) {
        super(elem, defaultName);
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

    public boolean isPlotable(LatLonPoint p) {
        return Math.abs(p.getLatitude()) <= MAX_LATITUDE;
    }

    public boolean isPlotable(LatLonRect r) {
        return r.getBottom() <= MAX_LATITUDE && r.getTop() >= -MAX_LATITUDE;
    }

    public boolean isEntirelyPlotable(LatLonRect r) {
        return r.getBottom() >= -MAX_LATITUDE && r.getTop() <= MAX_LATITUDE;
    }

    protected void computeParameters() {
        _psi0 = -Math.log(tsfn(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, _phi0))));
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double p = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, phi));
        pnt.setLocation(_a * _k0 * wrapDelta(lambda - _lambda0),
            _a * _k0 * (-Math.log(tsfn(p)) - _psi0));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        double dl = x / (_a * _k0);
        if (Math.abs(dl) > Math.PI || Float.isNaN(y))
            llpt.setLocation(Double.NaN, Double.NaN);
        else
            llpt.setLocation(phiFromT(Math.exp(-(y / (_a * _k0) + _psi0))), _lambda0 + dl);
        return llpt;
    }
}
