/*
 * Projects points and polygons with the spherical transverse Mercator formulas, scaled by the
 * sphere radius _a and a center scale factor _k0. _k0 is set by a constructor or from XML, and
 * changed through a vetoable bean property. The inherited _lambda0 and _phi0 give the origin.
 * Polygons and polylines go through a rotate, dateline-split, rotate-back pass before each vertex
 * is forward projected.
 */
package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.projection.awt.geom.Ring;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.List;

import org.jdom.Element;

/**
* The SphericalTransverseMercator class performs the spherical form of the
* transverse mercator projection.
*
* @see Projection
*/

public final class SphericalTransverseMercator extends AbstractProjectedProjection {

    /**
     * Used as the XML child element name, the bean property name and the property change event
     * name.
     */
    public static final transient String CENTER_SCALE_FACTOR_PROPERTY = "centerScaleFactor";

    private double _k0;

    /** Creates the projection with a center scale factor of 1.0. */
    public SphericalTransverseMercator(Ellipsoid e, LatLonPoint origin, 
        LinearUnit units, double falseEasting, double falseNorthing) {
        // Delegates with a scale factor of 1.0, so distances along the central meridian keep true
        // scale.
        this(e, origin, units, falseEasting, falseNorthing, 1.0);
    }
    
    /** Creates the projection with the given center scale factor. */
    public SphericalTransverseMercator(Ellipsoid e, LatLonPoint origin, 
        LinearUnit units, double falseEasting, double falseNorthing, double centerScaleFactor) {
        super(e, origin, units, falseEasting, falseNorthing);
        _name = I18n.getString("projection.sphericaltransversemercator.name");
        _k0 = centerScaleFactor;
        computeParameters();
    }
    
    /** Constructor from XML. */
    public SphericalTransverseMercator(Element elem) {
        super(elem, I18n.getString("projection.sphericaltransversemercator.name"));
        // Falls back to 1.0 when the element gives no scale factor.
        _k0 = JDOMUtils.getChildContentAsdouble(elem, CENTER_SCALE_FACTOR_PROPERTY, 1.0);
        computeParameters();
    }  
    
    public Double getCenterScaleFactor() {
        return new Double(_k0);
    }
    
    public void setCenterScaleFactor(Double scaleFactor) throws PropertyVetoException {
        Double oldValue = new Double(_k0);
        // Rejects zero and negative factors, because the inverse projection divides by _a * _k0.
        if (scaleFactor <= 0)
            throw new PropertyVetoException("scale factor must be greater than zero",
                new PropertyChangeEvent(this, CENTER_SCALE_FACTOR_PROPERTY,
                    oldValue, scaleFactor));
        // Fires an event only when the value actually changes.
        if(!scaleFactor.equals(oldValue)) {
            _k0 = scaleFactor.doubleValue();
            firePropertyChange(CENTER_SCALE_FACTOR_PROPERTY, oldValue, scaleFactor);
        }
    }

    public boolean isPlotable(LatLonPoint llpt) {
        // Every point and bound is accepted; no clipping is done here.
        return true;
    }

    public boolean isPlotable(LatLonRect bound) {
        return true;
    }

    public boolean isEntirelyPlotable(LatLonRect bound) {
        return true;
    }

    protected void computeParameters() {
    }

    /** Forward projection for one point. */
    protected Point2D _forwardPointRaw(float lambda, float phi, Point2D pnt) {
        // Worked example: on the central meridian (lambda == _lambda0), B is 0, so x is 0. y
        // reduces to _a * _k0 * (phi - _phi0) for |phi| < pi/2.
        double B = StrictMath.cos(phi) * StrictMath.sin(lambda - _lambda0);
        pnt.setLocation(
            _a * _k0 * GeometryUtils.atanh(B),
            _a * _k0 * (StrictMath.atan2(StrictMath.tan(phi), StrictMath.cos(lambda - _lambda0)) - _phi0));
        return pnt;
    }

    /** Inverse projection for one point. */
    protected LatLonPoint _inversePointRaw(float x, float y, LatLonPoint llpt) {
        // D is the rotated latitude recovered from y; it undoes the _phi0 offset and the _a * _k0
        // scaling of the forward step.
        double D = y / (_a * _k0) + _phi0;
        llpt.setLocation(
            StrictMath.asin(StrictMath.sin(D) / GeometryUtils.cosh(x / (_a * _k0))),
            GeometryUtils.wrap_longitude(_lambda0 + StrictMath.atan2(GeometryUtils.sinh(x / (_a * _k0)), StrictMath.cos(D))));
        return llpt;
    }

    /** Forward projection for a polygon or polyline. The points are rotated by a
    * north pole transform, split at the dateline, rotated back and projected.
    * @see Poly */
    protected Poly _forwardPoly(float[] ll, boolean closed) {
    	
        // The input holds lon/lat pairs, with the longitude at even indexes. llRot keeps the same
        // layout.
        float[] llRot = new float[ll.length];
        // With _lambda0 = 0, westLon is pi/2.
        float westLon = (float) GeometryUtils.wrap_longitude(Math.PI / 2.0 + _lambda0);
        LatLonPoint tempLLR = new LatLonPoint.Double(0f, 0f);
        boolean hasEast = false;
        for (int i = 0; i < ll.length; i += 2) {
            // tempLLR is passed as the output object and reassigned from the return value, so one
            // LatLonPoint serves the whole loop.
            tempLLR = GeometryUtils.north_pole_transform(ll[i + 1], ll[i],
                0, (float) (Math.PI / 2.0), westLon, tempLLR);
            llRot[i] = (float) tempLLR.getLongitude();
            llRot[i + 1] = (float) tempLLR.getLatitude();

            // Records whether any rotated longitude is negative.
            if (llRot[i] < 0)
                hasEast = true;
        }
        // with no negative longitudes, move points lying exactly on +pi slightly inwards
        if (!hasEast)
            for (int i = 0; i < ll.length; i += 2)
                if (llRot[i] == (float) Math.PI) {
                    llRot[i] -= 0.000001f;
                }

        // The rotated coordinates are split at the dateline into separate coordinate arrays, one
        // per piece.
        List polys = (closed ? DatelineWrapper.wrapPolygon(llRot, 0f)
            : DatelineWrapper.wrapPolyLine(llRot, 0f));
        Poly inverse = new Poly(closed);
        Point2D.Double pnt = new Point2D.Double();

        for (int i = 0; i < polys.size(); i++) {
            float[] wrappedRings = (float[]) polys.get(i);
            // Sized for one point per lon/lat pair of the piece.
            Ring ring = new Ring(wrappedRings.length / 2);
            for (int j = 0; j < wrappedRings.length; j += 2) {

                // Undoes the rotation with the same pole and westLon, so each vertex returns to
                // geographic coordinates before projection.
                tempLLR = GeometryUtils.inverse_north_pole(
                    wrappedRings[j + 1], wrappedRings[j],
                    0, (float) (Math.PI / 2.0), westLon, tempLLR);

                ring.add(_forwardPoint((float) tempLLR.getLongitude(),
                    (float) tempLLR.getLatitude(), pnt));
            }
            inverse.add(ring);
        }

        // The result holds one ring for each wrapped piece.
        return inverse;
    }
}
