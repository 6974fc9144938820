package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.projection.awt.geom.Ring;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.geom.Point2D;
import java.util.List;

import org.jdom.Element;

/**
* The Geographic class is the unprojected "projection": model coordinates are the longitude (x)
* and latitude (y) in its angular units. The center longitude only chooses where the map wraps.
*
* @see Projection
*/

public class Geographic extends AbstractProjection {

    /** How far beyond the seam, in radians, a float longitude is still taken as on its side. */
    private static final double SEAM_TOLERANCE = 1e-6;

    /** The linear units of a legacy Geographic stored with linear units, else null. */
    private LinearUnit _originalUnits;

    /** Creates the projection; center in radians. */
    public Geographic(Ellipsoid e, LatLonPoint center, AngularUnit units) {
        super(e, center, units);
        _name = I18n.getString("projection.geographic.name");
        computeParameters();
    }

    /** Constructor from XML. Linear units, stored by older versions, are kept as original units. */
    public Geographic(Element elem) {
        super(elem, I18n.getString("projection.geographic.name"), AngularUnit.DEGREE);
        if (!(_units instanceof AngularUnit)) {
            if (_units instanceof LinearUnit)
                _originalUnits = (LinearUnit) _units;
            _units = AngularUnit.DEGREE;
        }
        computeParameters();
    }

    /**
    * Returns the linear units this projection was stored with by older versions, or null. Their
    * map coordinates were meters along the earth radius and must be converted to angles.
    */
    public LinearUnit getOriginalUnits() {
        return _originalUnits;
    }

    /** Angular units are used as they are; linear units are only kept as the original units. */
    public void setUnits(Unit units) {
        if (units instanceof AngularUnit)
            super.setUnits(units);
        else if (units instanceof LinearUnit)
            _originalUnits = (LinearUnit) units;
    }

    public boolean isRhumbRectangular() {
        return true;
    }

    protected void computeParameters() {
    }

    protected Point2D _forwardPoint(float lambda, float phi, Point2D dst) {
        AngularUnit u = (AngularUnit) _units;
        // a longitude on the seam can lie just beyond it in float, as (float) -pi does: keep its side
        double d = lambda - _lambda0;
        dst.setLocation(u.fromRadians(_lambda0 + (Math.abs(d) <= Math.PI + SEAM_TOLERANCE ? d : wrapDelta(d))),
            u.fromRadians(phi));
        return dst;
    }

    protected LatLonPoint _inversePoint(float x, float y, LatLonPoint dst) {
        AngularUnit u = (AngularUnit) _units;
        double lat = u.toRadians(y);
        if (Math.abs(lat) > Math.PI / 2 + 1e-9 || Float.isNaN(x) || Float.isNaN(y))
            dst.setLocation(Double.NaN, Double.NaN);
        else
            dst.setLocation(Math.max(-Math.PI / 2, Math.min(Math.PI / 2, lat)), u.toRadians(x));
        return dst;
    }

    protected Poly _forwardPoly(float[] lonLat, boolean closed) {
        List pieces = closed ? DatelineWrapper.wrapPolygon(lonLat, (float) _lambda0)
            : DatelineWrapper.wrapPolyLine(lonLat, (float) _lambda0);
        Poly poly = new Poly(closed, pieces.size());
        Point2D.Double pnt = new Point2D.Double();
        for (int i = 0; i < pieces.size(); i++) {
            float[] piece = (float[]) pieces.get(i);
            if (piece.length == 0)
                continue;
            Ring ring = new Ring(piece.length / 2);
            for (int j = 0; j < piece.length; j += 2)
                ring.add(_forwardPoint(piece[j], piece[j + 1], pnt));
            poly.add(ring);
        }
        return poly;
    }
}
