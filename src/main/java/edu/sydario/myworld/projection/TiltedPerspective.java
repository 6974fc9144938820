package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import org.jdom.Element;

/**
* The TiltedPerspective class performs the tilted perspective projection on the sphere of the
* ellipsoid's equatorial radius (Snyder, chapter 23): the vertical perspective view with the
* plane of projection tilted away from the vertical by the tilt, toward the azimuth (both in
* degrees). Points behind the plane of view are not drawn.
*
* @see Projection
*/

public final class TiltedPerspective extends VerticalPerspective {

    public static final transient String TILT_PROPERTY = "tilt";
    public static final transient String AZIMUTH_PROPERTY = "azimuth";

    /** The tilt and its azimuth, in degrees. */
    private double _tilt;
    private double _azimuth;

    /** Constructor from XML; the height defaults to 1000 km, the tilt to 30 degrees. */
    public TiltedPerspective(Element elem) {
        super(elem, I18n.getString("projection.tiltedperspective.name"), 1000000);
        _tilt = JDOMUtils.getChildContentAsdouble(elem, TILT_PROPERTY, 30);
        _azimuth = JDOMUtils.getChildContentAsdouble(elem, AZIMUTH_PROPERTY, 0);
        computeParameters();
    }

    /** The tilt of the plane of projection from the vertical, in degrees. */
    public Double getTilt() {
        return new Double(_tilt);
    }

    public void setTilt(Double tilt) throws PropertyVetoException {
        Double old = getTilt();
        if (!(Math.abs(tilt.doubleValue()) < 90))
            throw new PropertyVetoException("the tilt must lie between -90 and 90",
                new PropertyChangeEvent(this, TILT_PROPERTY, old, tilt));
        if (!tilt.equals(old)) {
            _tilt = tilt.doubleValue();
            firePropertyChange(TILT_PROPERTY, old, tilt);
        }
    }

    /** The azimuth of the tilt, in degrees east of north. */
    public Double getAzimuth() {
        return new Double(_azimuth);
    }

    public void setAzimuth(Double azimuth) {
        Double old = getAzimuth();
        if (!azimuth.equals(old)) {
            _azimuth = azimuth.doubleValue();
            firePropertyChange(AZIMUTH_PROPERTY, old, azimuth);
        }
    }

    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        super._forwardPointRaw(lambda, phi, pnt);
        double x = pnt.getX(), y = pnt.getY();
        double omega = Math.toRadians(_tilt), gamma = Math.toRadians(_azimuth);
        double h = _a * (_P - 1);
        double w = y * Math.cos(gamma) + x * Math.sin(gamma);
        double A = w * Math.sin(omega) / h + Math.cos(omega);
        if (!(A > 0))
            pnt.setLocation(Double.NaN, Double.NaN);
        else
            pnt.setLocation((x * Math.cos(gamma) - y * Math.sin(gamma)) * Math.cos(omega) / A, w / A);
        return pnt;
    }

    protected LatLonPoint _inversePointRaw(float xt, float yt, LatLonPoint llpt) {
        double omega = Math.toRadians(_tilt), gamma = Math.toRadians(_azimuth);
        double h = _a * (_P - 1);
        double w = yt * Math.cos(omega) / (1 - yt * Math.sin(omega) / h);
        double A = w * Math.sin(omega) / h + Math.cos(omega);
        if (!(A > 0)) {
            llpt.setLocation(Double.NaN, Double.NaN);
            return llpt;
        }
        double u = xt * A / Math.cos(omega);
        return inverseVertical(u * Math.cos(gamma) + w * Math.sin(gamma),
            -u * Math.sin(gamma) + w * Math.cos(gamma), llpt);
    }
}
