/*
 * Holds the shared state and plumbing of every projection: public calls take degrees or radians,
 * convert to radians and delegate to the subclass's _forwardPoint, _inversePoint and _forwardPoly.
 * The center and ellipsoid setters store the value, call computeParameters so the subclass
 * rebuilds its constants, and only then fire a change event, so listeners see a consistent
 * projection. Parameters are found by introspection as read-write Double properties, cached per
 * class, and drive marshal, equalsIgnoreName and the round trip through the Element constructor.
 * Helpers supply ellipsoid series for the subclasses and densify great circle and rhumb lines.
 */
package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.geom.Point2D;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

/**
* The AbstractProjection class holds what all projections share: the name, the property bag,
* the ellipsoid, the center, the units and the property change support. It turns the public
* forward and inverse calls into the radian based _forwardPoint, _inversePoint and
* _forwardPoly of the subclasses, and densifies rhumb and great circle lines.
* <p>
* Saving, cloning and comparing are generic: every bean property of type Double that can be
* read and written is a parameter. marshal writes each one as a child element named after the
* property, and each subclass reads its own back in its Element constructor.
*
* @see Projection
*/

public abstract class AbstractProjection implements Projection {

    public static final transient String CLASS_PROPERTY = "class";
    public static final transient String NAME_PROPERTY = "name";
    public static final transient String ELLIPSOID_PROPERTY = "ellipsoid";
    public static final transient String UNITS_PROPERTY = "units";
    public static final transient String PROPERTIES_PROPERTY = "properties";
    public static final transient String PROPERTY_PROPERTY = "property";
    /**
     * These names are also bean property names, so getParameters finds centerLatitude and
     * centerLongitude among the Double properties, and marshal writes them in degrees.
     */
    public static final transient String CENTER_LATITUDE_PROPERTY = "centerLatitude";
    public static final transient String CENTER_LONGITUDE_PROPERTY = "centerLongitude";

    /** The largest step, in radians, between the points of a densified line. */
    private static final double DENSIFY_STEP = Math.PI / 180;

    /** Relative tolerance for comparing parameters, which pass through degrees and text. */
    private static final double PARAMETER_TOLERANCE = 1e-9;

    /** The Double bean properties of each projection class, by class. */
    private static final Map PARAMETER_DESCRIPTORS = new HashMap();

    protected String _name;
    protected Ellipsoid _ellipsoid;
    /** The semi-major axis of the ellipsoid, in meters. */
    protected double _a;
    /** The eccentricity squared and the eccentricity of the ellipsoid. */
    protected double _e2;
    protected double _e;
    /** The origin longitude (central meridian) and latitude, in radians. */
    protected double _lambda0;
    protected double _phi0;
    protected Unit _units;
    /**
     * Free-form values by key; setProperty never stores null, and marshal tags each value's type
     * so the Element constructor can rebuild Integer, Boolean and Double values.
     */
    private HashMap _properties;
    /**
     * Created on the first listener and cleared by clone, so a copy starts without the original's
     * listeners; transient keeps listeners out of serialized state.
     */
    private transient PropertyChangeSupport _changeSupport;

    /** Creates a projection; center is in radians. */
    protected AbstractProjection(Ellipsoid e, LatLonPoint center, Unit units) {
        // The default name is the concrete class name, which toString also returns until setName
        // changes it.
        _name = getClass().getName();
        // Neither base constructor calls computeParameters.
        setEllipsoidInternal(e);
        // center is read as radians, latitude into _phi0 and longitude into _lambda0.
        _phi0 = center.getLatitude();
        _lambda0 = center.getLongitude();
        _units = units;
        _properties = new HashMap();
    }

    /**
    * Creates a projection from XML written by marshal. Missing children give defaultName, the
    * default ellipsoid, defaultUnits and the center (0, 0).
    */
    protected AbstractProjection(Element elem, String defaultName, Unit defaultUnits) {
        _name = JDOMUtils.getChildContentAsString(elem, NAME_PROPERTY, defaultName);
        setEllipsoidInternal(Ellipsoid.unmarshal(elem.getChild(ELLIPSOID_PROPERTY), DEFAULT_ELLIPSOID));
        // A missing units child gives defaultUnits directly, without calling Unit.unmarshal.
        _units = elem.getChild(UNITS_PROPERTY) == null ? defaultUnits
            : Unit.unmarshal(elem.getChild(UNITS_PROPERTY), defaultUnits);
        // marshal writes the center in degrees, so it is converted back here; 45 becomes π/4 ≈
        // 0.7854 radians.
        _phi0 = Math.toRadians(JDOMUtils.getChildContentAsdouble(elem, CENTER_LATITUDE_PROPERTY, 0));
        _lambda0 = Math.toRadians(JDOMUtils.getChildContentAsdouble(elem, CENTER_LONGITUDE_PROPERTY, 0));
        _properties = new HashMap();
        Element props = elem.getChild(PROPERTIES_PROPERTY);
        if (props != null) {
            List l = props.getChildren(PROPERTY_PROPERTY);
            for (int i = 0; i < l.size(); i++) {
                Element p = (Element) l.get(i);
                // The type attribute picks the parser, so a value returns as the wrapper type
                // marshal saw; an unknown or absent type keeps the raw text.
                _properties.put(p.getAttributeValue("key"),
                    parseValue(p.getAttributeValue("type"), p.getText()));
            }
        }
    }

    private void setEllipsoidInternal(Ellipsoid e) {
        _ellipsoid = e;
        // The derived fields are refreshed together so _a, _e2 and _e match _ellipsoid.
        _a = e.radius;
        _e2 = e.eccsq;
        _e = e.ecc;
    }

    /** Computes the constants of the projection from the current parameters. */
    protected abstract void computeParameters();

    /** Projects (lambda, phi), in radians, into model coordinates in dst. */
    protected abstract Point2D _forwardPoint(float lambda, float phi, Point2D dst);

    /** Inverts model coordinates into dst; points outside the domain give NaN. */
    protected abstract LatLonPoint _inversePoint(float x, float y, LatLonPoint dst);

    /** Projects [lon, lat, ...] radians into a Poly in model coordinates. */
    protected abstract Poly _forwardPoly(float[] lonLat, boolean closed);

    /*-------------------------------------------------------------*
     * Projection
     *-------------------------------------------------------------*/

    public Point2D forwardPoint(float lon, float lat, AngularUnit u) {
        return forwardPoint(lon, lat, u, new Point2D.Double());
    }

    public Point2D forwardPoint(float lon, float lat, AngularUnit u, Point2D dst) {
        // Both angles are converted to radians in double and narrowed to float, the precision the
        // subclass methods take.
        return _forwardPoint((float) u.toRadians(lon), (float) u.toRadians(lat), dst);
    }

    public Point2D forwardPoint(LatLonPoint ll) {
        return forwardPoint(ll, new Point2D.Double());
    }

    public Point2D forwardPoint(LatLonPoint ll, Point2D dst) {
        // A LatLonPoint already holds radians, so no conversion happens here.
        return _forwardPoint((float) ll.getLongitude(), (float) ll.getLatitude(), dst);
    }

    public Poly forwardPoly(float[] lonLat, MapLineType lineType, boolean closed) {
        // Great circle and rhumb lines are densified first so curved edges survive projection; any
        // other line type is projected with its vertices as given.
        if (lineType == MapLineType.GREATCIRCLE)
            lonLat = densify(lonLat, closed, true);
        else if (lineType == MapLineType.RHUMB)
            lonLat = densify(lonLat, closed, false);
        return _forwardPoly(lonLat, closed);
    }

    public LatLonPoint inversePoint(float x, float y) {
        // A fresh destination is allocated on each call; the overloads taking dst let callers
        // reuse one.
        return _inversePoint(x, y, new LatLonPoint.Double(0, 0));
    }

    public LatLonPoint inversePoint(float x, float y, LatLonPoint dst) {
        return _inversePoint(x, y, dst);
    }

    public LatLonPoint inversePoint(Point2D p) {
        return _inversePoint((float) p.getX(), (float) p.getY(), new LatLonPoint.Double(0, 0));
    }

    public LatLonPoint inversePoint(Point2D p, LatLonPoint dst) {
        return _inversePoint((float) p.getX(), (float) p.getY(), dst);
    }

    public boolean isPlotable(LatLonPoint p) {
        return true;
    }

    public boolean isPlotable(LatLonRect r) {
        return true;
    }

    public boolean isEntirelyPlotable(LatLonRect r) {
        return true;
    }

    public boolean isRhumbRectangular() {
        return false;
    }

    public LatLonPoint getCenter() {
        return new LatLonPoint.Double(_phi0, _lambda0);
    }

    public void setCenter(LatLonPoint center) {
        LatLonPoint old = getCenter();
        // Radians are taken as given, with no range check or wrapping, and the event is named
        // center, not after either coordinate property.
        _phi0 = center.getLatitude();
        _lambda0 = center.getLongitude();
        computeParameters();
        firePropertyChange("center", old, getCenter());
    }

    /** The origin latitude in degrees. */
    public Double getCenterLatitude() {
        return new Double(Math.toDegrees(_phi0));
    }

    public void setCenterLatitude(Double degrees) throws PropertyVetoException {
        Double old = getCenterLatitude();
        // Checked before any state changes, so a vetoed value leaves the projection as it was;
        // exactly 90 and −90 pass.
        if (Math.abs(degrees.doubleValue()) > 90)
            throw new PropertyVetoException("latitude must lie between -90 and 90",
                new java.beans.PropertyChangeEvent(this, CENTER_LATITUDE_PROPERTY, old, degrees));
        // Double.equals compares bit patterns, so 0.0 and −0.0 count as different.
        if (!degrees.equals(old)) {
            _phi0 = Math.toRadians(degrees.doubleValue());
            // computeParameters runs before the event so listeners read updated constants.
            computeParameters();
            firePropertyChange(CENTER_LATITUDE_PROPERTY, old, degrees);
        }
    }

    /** The origin longitude (central meridian) in degrees. */
    public Double getCenterLongitude() {
        return new Double(Math.toDegrees(_lambda0));
    }

    public void setCenterLongitude(Double degrees) {
        Double old = getCenterLongitude();
        // The longitude is wrapped into [−π, π] before comparing, so 190 degrees is stored as
        // about −170, and the event reports that wrapped value, not the argument.
        double lambda = wrapDelta(Math.toRadians(degrees.doubleValue()));
        if (Double.compare(lambda, _lambda0) != 0) {
            _lambda0 = lambda;
            computeParameters();
            firePropertyChange(CENTER_LONGITUDE_PROPERTY, old, getCenterLongitude());
        }
    }

    /**
     * Base projections have no false origin; AbstractProjectedProjection returns its false easting
     * and northing.
     */
    public double getCenterEasting() {
        return 0;
    }

    public double getCenterNorthing() {
        return 0;
    }

    public Ellipsoid getEllipsoid() {
        return _ellipsoid;
    }

    public void setEllipsoid(Ellipsoid e) {
        Ellipsoid old = _ellipsoid;
        // An equal ellipsoid changes nothing and fires no event; otherwise the derived constants
        // are refreshed before computeParameters reads them.
        if (!e.equals(old)) {
            setEllipsoidInternal(e);
            computeParameters();
            firePropertyChange(ELLIPSOID_PROPERTY, old, e);
        }
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        String old = _name;
        // There is no equality check here; PropertyChangeSupport itself skips the event when old
        // and new are equal and non-null.
        _name = name;
        firePropertyChange(NAME_PROPERTY, old, name);
    }

    public Object getProperty(String key) {
        return _properties.get(key);
    }

    public void setProperty(String key, Object value) {
        // Null removes the key, so the map never holds null values.
        if (value == null)
            _properties.remove(key);
        else
            _properties.put(key, value);
    }

    public Unit getUnits() {
        return _units;
    }

    public void setUnits(Unit units) {
        Unit old = _units;
        // Only the unit is stored; AbstractProjectedProjection overrides this to convert its false
        // easting and northing first.
        _units = units;
        firePropertyChange(UNITS_PROPERTY, old, units);
    }

    public String toString() {
        return _name;
    }

    /*-------------------------------------------------------------*
     * Saving, cloning, comparing
     *-------------------------------------------------------------*/

    public Element marshal(Element e) {
        e.addContent(JDOMUtils.createElement(CLASS_PROPERTY, getClass().getName()));
        e.addContent(JDOMUtils.createElement(NAME_PROPERTY, _name));
        e.addContent(_ellipsoid.marshal(new Element(ELLIPSOID_PROPERTY)));
        e.addContent(_units.marshal(new Element(UNITS_PROPERTY)));
        // Parameters come back in name order from the TreeMap, so the output is stable between
        // runs; each Double is written with String.valueOf.
        Map params = getParameters();
        for (Iterator i = params.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            e.addContent(JDOMUtils.createElement(key, String.valueOf(params.get(key))));
        }
        if (!_properties.isEmpty()) {
            Element props = new Element(PROPERTIES_PROPERTY);
            // Copying into a TreeMap sorts the properties by key, so the written order does not
            // depend on HashMap iteration.
            for (Iterator i = new TreeMap(_properties).entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                Element p = new Element(PROPERTY_PROPERTY);
                p.setAttribute("key", (String) entry.getKey());
                // typeName and parseValue must agree on these tags for a value to survive a save
                // and load.
                p.setAttribute("type", typeName(entry.getValue()));
                p.setText(String.valueOf(entry.getValue()));
                props.addContent(p);
            }
            e.addContent(props);
        }
        return e;
    }

    private static String typeName(Object value) {
        if (value instanceof Integer)
            return "Integer";
        else if (value instanceof Boolean)
            return "Boolean";
        else if (value instanceof Double)
            return "Double";
        else
            return "String";
    }

    /**
     * Any type other than the three tags, including null from a missing attribute, keeps the text
     * as a String; malformed numbers throw NumberFormatException out of the Element constructor.
     */
    private static Object parseValue(String type, String text) {
        if ("Integer".equals(type))
            return Integer.valueOf(text.trim());
        else if ("Boolean".equals(type))
            return Boolean.valueOf(text.trim());
        else if ("Double".equals(type))
            return Double.valueOf(text.trim());
        else
            return text;
    }

    /** Returns the values of the Double bean properties (the parameters), by name. */
    protected Map getParameters() {
        Map result = new TreeMap();
        PropertyDescriptor[] pds = getParameterDescriptors(getClass());
        for (int i = 0; i < pds.length; i++) {
            try {
                // The getter is invoked reflectively; a failing getter is reported and its
                // parameter left out of the map.
                result.put(pds[i].getName(), pds[i].getReadMethod().invoke(this, (Object[]) null));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    private static PropertyDescriptor[] getParameterDescriptors(Class c) {
        // The cache is shared by all instances and threads, so lookup and fill happen under one
        // lock and each class is introspected once.
        synchronized (PARAMETER_DESCRIPTORS) {
            PropertyDescriptor[] result = (PropertyDescriptor[]) PARAMETER_DESCRIPTORS.get(c);
            if (result == null) {
                List l = new java.util.ArrayList();
                try {
                    PropertyDescriptor[] pds = Introspector.getBeanInfo(c).getPropertyDescriptors();
                    // Only Double-typed properties with both a getter and a setter count, so a
                    // Double getter without a setter is not a parameter.
                    for (int i = 0; i < pds.length; i++)
                        if (pds[i].getPropertyType() == Double.class && pds[i].getReadMethod() != null
                            && pds[i].getWriteMethod() != null)
                            l.add(pds[i]);
                } catch (IntrospectionException ex) {
                    ex.printStackTrace();
                }
                // After an introspection failure, whatever was collected, possibly nothing, is
                // still cached and not retried.
                result = (PropertyDescriptor[]) l.toArray(new PropertyDescriptor[l.size()]);
                PARAMETER_DESCRIPTORS.put(c, result);
            }
            return result;
        }
    }

    public boolean equalsIgnoreName(Projection p) {
        // Exact class equality is required, so a subclass never equals its superclass.
        if (p == null || p.getClass() != getClass())
            return false;
        AbstractProjection other = (AbstractProjection) p;
        // Ellipsoid and units must match exactly; only the Double parameters get a tolerance.
        if (!_ellipsoid.equals(other._ellipsoid) || !_units.equals(other._units))
            return false;
        Map mine = getParameters();
        Map theirs = other.getParameters();
        // Only this object's keys are iterated; both objects are the same class and share one
        // cached descriptor list, so the key sets are the same.
        for (Iterator i = mine.keySet().iterator(); i.hasNext(); ) {
            Object key = i.next();
            Double a = (Double) mine.get(key);
            Double b = (Double) theirs.get(key);
            if (a == null || b == null) {
                // A null on one side only, from a getter that failed or returned null, makes them
                // unequal.
                if (a != b)
                    return false;
            } else if (!(Math.abs(a.doubleValue() - b.doubleValue())
                <= PARAMETER_TOLERANCE * Math.max(1, Math.abs(a.doubleValue()))))
                return false;
        }
        return true;
    }

    public boolean equals(Object o) {
        // Name equality is added on top of equalsIgnoreName; hashCode uses only class and name,
        // which any two equal projections share.
        return o instanceof Projection && equalsIgnoreName((Projection) o)
            && ((_name == null) ? ((Projection) o).getName() == null : _name.equals(((Projection) o).getName()));
    }

    public int hashCode() {
        return getClass().hashCode() ^ (_name == null ? 0 : _name.hashCode());
    }

    public Object clone() {
        try {
            AbstractProjection result = (AbstractProjection) super.clone();
            // The map is copied so setProperty on the clone leaves the original's keys alone; the
            // values themselves are shared, as HashMap.clone is shallow.
            result._properties = (HashMap) _properties.clone();
            // Listeners are not carried over; the clone creates its own support when one is added.
            result._changeSupport = null;
            return result;
        } catch (CloneNotSupportedException cnse) {
            InternalError e = new InternalError("this should never happen");
            e.initCause(cnse);
            throw e;
        }
    }

    /*-------------------------------------------------------------*
     * Property change support
     *-------------------------------------------------------------*/

    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        if (_changeSupport == null)
            _changeSupport = new PropertyChangeSupport(this);
        _changeSupport.addPropertyChangeListener(l);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        if (_changeSupport != null)
            _changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Does nothing until a listener has been added.
     */
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (_changeSupport != null)
            _changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    /*-------------------------------------------------------------*
     * Helpers for the subclasses
     *-------------------------------------------------------------*/

    /** Brings an angle difference into [-pi, pi]. */
    protected static double wrapDelta(double d) {
        // Values already in range, including exactly ±π, pass unchanged; otherwise whole turns are
        // removed: 3π/2 gives floor(1.25) = 1 and becomes −π/2, and −3π/2 gives floor(−0.25) = −1
        // and becomes π/2.
        if (d > Math.PI || d < -Math.PI)
            d -= 2 * Math.PI * Math.floor((d + Math.PI) / (2 * Math.PI));
        return d;
    }

    /** Snyder's t (15-9): tan(pi/4 - phi/2) / ((1 - e sin phi) / (1 + e sin phi))^(e/2). */
    protected double tsfn(double phi) {
        // For a sphere, _e = 0 makes the divisor 1, and t reduces to tan(π/4 − φ/2).
        double es = _e * Math.sin(phi);
        return Math.tan(Math.PI / 4 - phi / 2) / Math.pow((1 - es) / (1 + es), _e / 2);
    }

    /** The latitude whose tsfn is t, by iteration (Snyder 7-9). */
    protected double phiFromT(double t) {
        // Starts from the spherical solution and refines until two successive latitudes agree
        // within 1e-12 radians, returning the last estimate after 15 rounds.
        double phi = Math.PI / 2 - 2 * Math.atan(t);
        for (int i = 0; i < 15; i++) {
            double es = _e * Math.sin(phi);
            double next = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - es) / (1 + es), _e / 2));
            if (Math.abs(next - phi) < 1e-12)
                return next;
            phi = next;
        }
        return phi;
    }

    /** Snyder's m (14-15): cos phi / sqrt(1 - e^2 sin^2 phi). */
    protected double msfn(double phi) {
        double s = Math.sin(phi);
        // m is 1 at the equator and 0 at the poles.
        return Math.cos(phi) / Math.sqrt(1 - _e2 * s * s);
    }

    /** Snyder's q (3-12), for equal area projections. */
    protected double qsfn(double phi) {
        double s = Math.sin(phi);
        // For a sphere the 1/(2e) log term would divide by zero, so its limit 2 sin φ is used.
        if (_e < 1e-10)
            return 2 * s;
        double es = _e * s;
        return (1 - _e2) * (s / (1 - es * es) - (1 / (2 * _e)) * Math.log((1 - es) / (1 + es)));
    }

    /** The latitude whose qsfn is q, by iteration (Snyder 3-16). */
    protected double phiFromQ(double q) {
        // qp is q at the pole, the largest value q can take; inputs at or beyond it, within a
        // 1e-12 relative margin, snap to ±π/2, where the iteration's cos φ would vanish.
        double qp = qsfn(Math.PI / 2);
        if (Math.abs(q) >= qp * (1 - 1e-12))
            return q > 0 ? Math.PI / 2 : -Math.PI / 2;
        // The spherical inverse asin(q/2) is the start, and each step adds the Snyder 3-16
        // correction until it falls below 1e-12 or 25 steps pass.
        double phi = Math.asin(q / 2);
        for (int i = 0; i < 25; i++) {
            double s = Math.sin(phi);
            double es2 = _e2 * s * s;
            double dphi;
            if (_e < 1e-10)
                dphi = (q - 2 * s) / (2 * Math.cos(phi));
            else
                dphi = (1 - es2) * (1 - es2) / (2 * Math.cos(phi)) * (q / (1 - _e2) - s / (1 - es2)
                    + (1 / (2 * _e)) * Math.log((1 - _e * s) / (1 + _e * s)));
            phi += dphi;
            if (Math.abs(dphi) < 1e-12)
                break;
        }
        return phi;
    }

    /** The conformal latitude chi of phi (Snyder 3-1). */
    protected double conformalLatitude(double phi) {
        return Math.PI / 2 - 2 * Math.atan(tsfn(phi));
    }

    /** The latitude whose conformal latitude is chi. */
    protected double phiFromConformal(double chi) {
        // Inverts conformalLatitude by rebuilding t from chi, since chi = π/2 − 2 atan t.
        return phiFromT(Math.tan(Math.PI / 4 - chi / 2));
    }

    /** The distance along the meridian from the equator to phi, in meters (Snyder 3-21). */
    protected double meridianDistance(double phi) {
        double e4 = _e2 * _e2;
        double e6 = e4 * _e2;
        // The series in e² stops after e⁶ terms; at φ = 0 every term is zero.
        return _a * ((1 - _e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
            - (3 * _e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
            + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
            - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    /** The latitude at meridian distance m, in meters (Snyder 3-26, 7-19). */
    protected double phiFromMeridianDistance(double m) {
        double e4 = _e2 * _e2;
        double e6 = e4 * _e2;
        // mu is the rectifying latitude, m divided by the meridian's radius factor; e1 then drives
        // the footpoint series.
        double mu = m / (_a * (1 - _e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
        double s = Math.sqrt(1 - _e2);
        double e1 = (1 - s) / (1 + s);
        double e12 = e1 * e1;
        return mu + (3 * e1 / 2 - 27 * e12 * e1 / 32) * Math.sin(2 * mu)
            + (21 * e12 / 16 - 55 * e12 * e12 / 32) * Math.sin(4 * mu)
            + (151 * e12 * e1 / 96) * Math.sin(6 * mu)
            + (1097 * e12 * e12 / 512) * Math.sin(8 * mu);
    }

    /*-------------------------------------------------------------*
     * Line densification
     *-------------------------------------------------------------*/

    /**
    * Adds points along each edge so that no step exceeds DENSIFY_STEP, following great circles
    * or rhumb lines. A closed line also gets its closing edge densified.
    */
    private static float[] densify(float[] ll, boolean closed, boolean greatCircle) {
        int n = ll.length / 2;
        // With fewer than two points there is no edge, and the input array itself is returned.
        if (n < 2)
            return ll;
        // Starts with room for twice the input, grows on demand and is trimmed to the used length
        // at the end.
        float[] buf = new float[ll.length * 2];
        int len = 0;
        // A closed line gets one more edge, from the last point back to the first; an open line of
        // n points has n − 1 edges.
        int edges = closed ? n : n - 1;
        for (int i = 0; i < edges; i++) {
            double lon1 = ll[2 * i], lat1 = ll[2 * i + 1];
            // The modulo wraps the closing edge's end to point 0.
            int j = (i + 1) % n;
            double lon2 = ll[2 * j], lat2 = ll[2 * j + 1];
            if (len + 2 > buf.length)
                buf = grow(buf, len + 2);
            // Each edge adds its start point and inner points; its end is added as the next edge's
            // start, so shared vertices appear once.
            buf[len++] = (float) lon1;
            buf[len++] = (float) lat1;
            double[] pts = greatCircle ? greatCirclePoints(lon1, lat1, lon2, lat2)
                : rhumbPoints(lon1, lat1, lon2, lat2);
            if (len + pts.length > buf.length)
                buf = grow(buf, len + pts.length);
            for (int k = 0; k < pts.length; k++)
                buf[len++] = (float) pts[k];
        }
        // The last point of an open line starts no edge, so it is appended here; a closed line
        // does not repeat its first point.
        if (!closed) {
            if (len + 2 > buf.length)
                buf = grow(buf, len + 2);
            buf[len++] = ll[2 * (n - 1)];
            buf[len++] = ll[2 * (n - 1) + 1];
        }
        float[] result = new float[len];
        System.arraycopy(buf, 0, result, 0, len);
        return result;
    }

    private static float[] grow(float[] a, int min) {
        // Doubling keeps copies few, and min covers a single append larger than the doubled size.
        float[] b = new float[Math.max(min, a.length * 2)];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /** The inner points of the great circle arc between two points. */
    private static double[] greatCirclePoints(double lon1, double lat1, double lon2, double lat2) {
        // Both endpoints become unit vectors so the arc can be interpolated evenly in angle.
        double x1 = Math.cos(lat1) * Math.cos(lon1), y1 = Math.cos(lat1) * Math.sin(lon1), z1 = Math.sin(lat1);
        double x2 = Math.cos(lat2) * Math.cos(lon2), y2 = Math.cos(lat2) * Math.sin(lon2), z2 = Math.sin(lat2);
        double cx = y1 * z2 - z1 * y2, cy = z1 * x2 - x1 * z2, cz = x1 * y2 - y1 * x2;
        double sinD = Math.sqrt(cx * cx + cy * cy + cz * cz);
        // d is the central angle; atan2 of the cross product's length and the dot product stays
        // accurate for tiny and near-antipodal arcs.
        double d = Math.atan2(sinD, x1 * x2 + y1 * y2 + z1 * z2);
        // A 10 degree arc with a 1 degree step gives 10 steps and 9 inner points.
        int steps = (int) Math.ceil(d / DENSIFY_STEP);
        // Arcs of one step or less need no inner points; a near-zero cross product means
        // coincident or antipodal endpoints, for which no single great circle is defined.
        if (steps < 2 || sinD < 1e-12)
            return new double[0];
        double[] result = new double[2 * (steps - 1)];
        for (int k = 1; k < steps; k++) {
            double f = (double) k / steps;
            // Spherical linear interpolation: the weights sin((1−f)d)/sin d and sin(fd)/sin d keep
            // the point on the unit sphere at angle f·d from the first endpoint.
            double a = Math.sin((1 - f) * d) / sinD;
            double b = Math.sin(f * d) / sinD;
            double x = a * x1 + b * x2, y = a * y1 + b * y2, z = a * z1 + b * z2;
            result[2 * (k - 1)] = Math.atan2(y, x);
            result[2 * (k - 1) + 1] = Math.atan2(z, Math.sqrt(x * x + y * y));
        }
        return result;
    }

    /** The inner points of the rhumb line between two points, the short way in longitude. */
    private static double[] rhumbPoints(double lon1, double lat1, double lon2, double lat2) {
        // The difference is wrapped so the line goes the short way: from 170° to −170°, dLon is
        // +20°, and the inner longitudes run from 171° to 189°, beyond ±180°.
        double dLon = wrapDelta(lon2 - lon1);
        // The step count follows the larger of the longitude and latitude spans.
        int steps = (int) Math.ceil(Math.max(Math.abs(dLon), Math.abs(lat2 - lat1)) / DENSIFY_STEP);
        if (steps < 2)
            return new double[0];
        // Latitudes are clamped to ±89.9° because the isometric latitude ψ = ln tan(π/4 + φ/2) is
        // infinite at the poles.
        double limit = Math.toRadians(89.9);
        double psi1 = Math.log(Math.tan(Math.PI / 4 + Math.max(-limit, Math.min(limit, lat1)) / 2));
        double psi2 = Math.log(Math.tan(Math.PI / 4 + Math.max(-limit, Math.min(limit, lat2)) / 2));
        double[] result = new double[2 * (steps - 1)];
        for (int k = 1; k < steps; k++) {
            double f = (double) k / steps;
            result[2 * (k - 1)] = lon1 + f * dLon;
            // Longitude and ψ both move linearly, which keeps a constant bearing; 2 atan(e^ψ) −
            // π/2 turns ψ back into latitude.
            result[2 * (k - 1) + 1] = 2 * Math.atan(Math.exp(psi1 + f * (psi2 - psi1))) - Math.PI / 2;
        }
        return result;
    }
}
