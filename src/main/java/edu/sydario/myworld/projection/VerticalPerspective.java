package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import org.jdom.Element;

/**
* The VerticalPerspective class performs the general vertical perspective projection on the
* sphere of the ellipsoid's equatorial radius (Snyder, chapter 23): the earth as seen from a
* point at the given height above the center. Only the part of the earth visible from there
* is drawn.
*
* @see Projection
*/

public class VerticalPerspective extends Azimuthal {

    public static final transient String HEIGHT_PROPERTY = "height";

    /** The height of the point of view above the surface, in meters. */
    protected double _height;

    /** The distance of the point of view from the earth's center, in earth radii. */
    protected double _P;

    /** Constructor from XML; the height defaults to that of a geostationary orbit. */
    public VerticalPerspective(Element elem) {
        this(elem, I18n.getString("projection.verticalperspective.name"), 35786000);
    }

    protected VerticalPerspective(Element elem, String defaultName, double defaultHeight) {
        super(elem, defaultName);
        _height = JDOMUtils.getChildContentAsdouble(elem, HEIGHT_PROPERTY, defaultHeight);
        computeParameters();
    }

    /** The height of the point of view above the surface, in meters. */
    public Double getHeight() {
        return new Double(_height);
    }

    public void setHeight(Double height) throws PropertyVetoException {
        Double old = getHeight();
        if (!(height.doubleValue() > 0))
            throw new PropertyVetoException("the height must be greater than zero",
                new PropertyChangeEvent(this, HEIGHT_PROPERTY, old, height));
        if (!height.equals(old)) {
            _height = height.doubleValue();
            computeParameters();
            firePropertyChange(HEIGHT_PROPERTY, old, height);
        }
    }

    protected double getHorizon() {
        return Math.acos(1 / _P);
    }

    protected void computeParameters() {
        _P = 1 + _height / _a;
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        double dl = lambda - _lambda0;
        double cosC = Math.sin(_phi0) * Math.sin(phi) + Math.cos(_phi0) * Math.cos(phi) * Math.cos(dl);
        double k = (_P - 1) / (_P - cosC);
        pnt.setLocation(_a * k * Math.cos(phi) * Math.sin(dl),
            _a * k * (Math.cos(_phi0) * Math.sin(phi) - Math.sin(_phi0) * Math.cos(phi) * Math.cos(dl)));
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        return inverseVertical(x, y, llpt);
    }

    /** Inverts vertical perspective coordinates, in meters. */
    protected LatLonPoint inverseVertical(double x, double y, LatLonPoint llpt) {
        double rho = Math.sqrt(x * x + y * y);
        if (rho == 0) {
            llpt.setLocation(_phi0, _lambda0);
            return llpt;
        }
        double h = _a * (_P - 1);
        double root = 1 - rho * rho * (_P + 1) / (_a * h);
        if (!(root >= 0)) {
            llpt.setLocation(Double.NaN, Double.NaN);
            return llpt;
        }
        double c = Math.asin((_P - Math.sqrt(root)) / (h / rho + rho / h));
        llpt.setLocation(Math.asin(Math.cos(c) * Math.sin(_phi0) + y * Math.sin(c) * Math.cos(_phi0) / rho),
            _lambda0 + Math.atan2(x * Math.sin(c),
                rho * Math.cos(_phi0) * Math.cos(c) - y * Math.sin(_phi0) * Math.sin(c)));
        return llpt;
    }
}
