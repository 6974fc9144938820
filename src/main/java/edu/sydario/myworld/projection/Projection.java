package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;

import org.jdom.Element;

/**
* A Projection maps longitude/latitude (radians unless a unit is given) to model coordinates in
* its units, false easting and northing included, and back. Points outside the domain of an
* inverse come back with NaN latitude and longitude.
*
* @see AbstractProjection
*/

public interface Projection extends Cloneable {

    /** The ellipsoid used when none is given. */
    public static final Ellipsoid DEFAULT_ELLIPSOID = Ellipsoid.WGS_84;

    /** The projection center used when none is given: latitude 0, longitude 0. */
    public static final LatLonPoint DEFAULT_CENTER = new LatLonPoint.Double(0, 0);

    public Object clone();

    /** True when p is of the same class with the same parameters; the name and properties are ignored. */
    public boolean equalsIgnoreName(Projection p);

    /** Projects the point (lon, lat), given in units u. */
    public Point2D forwardPoint(float lon, float lat, AngularUnit u);

    /** Projects the point (lon, lat), given in units u, into dst and returns it. */
    public Point2D forwardPoint(float lon, float lat, AngularUnit u, Point2D dst);

    public Point2D forwardPoint(LatLonPoint ll);

    public Point2D forwardPoint(LatLonPoint ll, Point2D dst);

    /**
    * Projects a polyline or polygon given as [lon, lat, lon, lat, ...] in radians. Lines of type
    * RHUMB or GREATCIRCLE are densified along that kind of line first.
    */
    public Poly forwardPoly(float[] lonLat, MapLineType lineType, boolean closed);

    public LatLonPoint inversePoint(float x, float y);

    /** Inverts (x, y) into dst and returns it. */
    public LatLonPoint inversePoint(float x, float y, LatLonPoint dst);

    public LatLonPoint inversePoint(Point2D p);

    public LatLonPoint inversePoint(Point2D p, LatLonPoint dst);

    public boolean isPlotable(LatLonPoint p);

    /** True when some part of the rectangle can be drawn. */
    public boolean isPlotable(LatLonRect r);

    /** True when all of the rectangle can be drawn. */
    public boolean isEntirelyPlotable(LatLonRect r);

    /** True when meridians and parallels are straight orthogonal lines. */
    public boolean isRhumbRectangular();

    /** The projection origin (radians). */
    public LatLonPoint getCenter();

    public void setCenter(LatLonPoint center);

    /** The false easting, in the projection's units. */
    public double getCenterEasting();

    /** The false northing, in the projection's units. */
    public double getCenterNorthing();

    public Ellipsoid getEllipsoid();

    public void setEllipsoid(Ellipsoid e);

    public String getName();

    public void setName(String name);

    public Object getProperty(String key);

    public void setProperty(String key, Object value);

    /** The units of the model coordinates: a LinearUnit, or an AngularUnit for Geographic. */
    public Unit getUnits();

    public void setUnits(Unit units);

    /** Writes this projection into e and returns e. */
    public Element marshal(Element e);

    public void addPropertyChangeListener(PropertyChangeListener l);

    public void removePropertyChangeListener(PropertyChangeListener l);
}
