package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.projection.awt.geom.Ring;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.List;

import org.jdom.Element;

/**
* The AbstractProjectedProjection class is the base of the projections onto a plane. Subclasses
* compute meters from the origin in _forwardPointRaw and invert them in _inversePointRaw; this
* class converts meters to the linear units and adds the false easting and northing.
*
* @see Projection
*/

public abstract class AbstractProjectedProjection extends AbstractProjection {

    public static final transient String FALSE_EASTING_PROPERTY = "falseEasting";
    public static final transient String FALSE_NORTHING_PROPERTY = "falseNorthing";

    /** The false easting and northing, in the projection's units. */
    protected double _falseEasting;
    protected double _falseNorthing;

    /** Creates the projection; origin in radians, false easting and northing in units. */
    protected AbstractProjectedProjection(Ellipsoid e, LatLonPoint origin, LinearUnit units,
        double falseEasting, double falseNorthing) {
        super(e, origin, units);
        _falseEasting = falseEasting;
        _falseNorthing = falseNorthing;
    }

    /** Constructor from XML; missing values give meters and no false easting or northing. */
    protected AbstractProjectedProjection(Element elem, String defaultName) {
        super(elem, defaultName, LinearUnit.METER);
        if (!(_units instanceof LinearUnit))
            _units = LinearUnit.METER;
        _falseEasting = JDOMUtils.getChildContentAsdouble(elem, FALSE_EASTING_PROPERTY, 0);
        _falseNorthing = JDOMUtils.getChildContentAsdouble(elem, FALSE_NORTHING_PROPERTY, 0);
    }

    /** Projects (lambda, phi) in radians to meters from the origin, into pnt. */
    protected abstract Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt);

    /** Inverts meters from the origin into llpt (radians); NaN outside the domain. */
    protected abstract LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt);

    protected Point2D _forwardPoint(float lambda, float phi, Point2D dst) {
        _forwardPointRaw(lambda, phi, dst);
        LinearUnit u = (LinearUnit) _units;
        dst.setLocation(u.fromMeters(dst.getX()) + _falseEasting,
            u.fromMeters(dst.getY()) + _falseNorthing);
        return dst;
    }

    protected LatLonPoint _inversePoint(float x, float y, LatLonPoint dst) {
        LinearUnit u = (LinearUnit) _units;
        return _inversePointRaw((float) u.toMeters(x - _falseEasting),
            (float) u.toMeters(y - _falseNorthing), dst);
    }

    /**
    * Splits the line where it crosses the meridian opposite the central meridian, then projects
    * each piece.
    */
    protected Poly _forwardPoly(float[] lonLat, boolean closed) {
        List pieces = closed ? DatelineWrapper.wrapPolygon(lonLat, (float) _lambda0)
            : DatelineWrapper.wrapPolyLine(lonLat, (float) _lambda0);
        return projectPieces(pieces, closed);
    }

    /** Projects each [lon, lat, ...] array of the list into one ring. */
    protected Poly projectPieces(List pieces, boolean closed) {
        Poly poly = new Poly(closed, pieces.size());
        Point2D.Double pnt = new Point2D.Double();
        for (int i = 0; i < pieces.size(); i++) {
            float[] piece = (float[]) pieces.get(i);
            Ring ring = new Ring(piece.length / 2);
            for (int j = 0; j < piece.length; j += 2) {
                _forwardPoint(piece[j], piece[j + 1], pnt);
                if (!Double.isNaN(pnt.x) && !Double.isNaN(pnt.y)
                    && !Double.isInfinite(pnt.x) && !Double.isInfinite(pnt.y))
                    ring.add(pnt);
            }
            if (ring.getPointCount() > 0)
                poly.add(ring);
        }
        return poly;
    }

    public double getCenterEasting() {
        return _falseEasting;
    }

    public double getCenterNorthing() {
        return _falseNorthing;
    }

    /** The false easting in the projection's units. */
    public Double getFalseEasting() {
        return new Double(_falseEasting);
    }

    public void setFalseEasting(Double falseEasting) {
        Double old = getFalseEasting();
        if (!falseEasting.equals(old)) {
            _falseEasting = falseEasting.doubleValue();
            firePropertyChange(FALSE_EASTING_PROPERTY, old, falseEasting);
        }
    }

    /** The false northing in the projection's units. */
    public Double getFalseNorthing() {
        return new Double(_falseNorthing);
    }

    public void setFalseNorthing(Double falseNorthing) {
        Double old = getFalseNorthing();
        if (!falseNorthing.equals(old)) {
            _falseNorthing = falseNorthing.doubleValue();
            firePropertyChange(FALSE_NORTHING_PROPERTY, old, falseNorthing);
        }
    }

    /**
    * Sets the linear units. The false easting and northing are converted, so they keep their
    * place on the ground.
    */
    public void setUnits(Unit units) {
        if (!(units instanceof LinearUnit))
            throw new IllegalArgumentException("a projected projection needs linear units: " + units);
        LinearUnit old = (LinearUnit) _units;
        LinearUnit u = (LinearUnit) units;
        _falseEasting = u.fromMeters(old.toMeters(_falseEasting));
        _falseNorthing = u.fromMeters(old.toMeters(_falseNorthing));
        super.setUnits(units);
    }

    /** Checks that a scale factor is above zero; used by the scale factor setters. */
    protected void checkScaleFactor(String property, Double oldValue, Double value)
        throws PropertyVetoException {
        if (!(value.doubleValue() > 0))
            throw new PropertyVetoException("scale factor must be greater than zero",
                new PropertyChangeEvent(this, property, oldValue, value));
    }
}
