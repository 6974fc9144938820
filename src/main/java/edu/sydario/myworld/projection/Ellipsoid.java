package edu.sydario.myworld.projection;

import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;

import org.jdom.Element;

/**
* The Ellipsoid class describes the figure of the earth used by a projection: its semi-major
* axis (in meters) and its flattening.
*
* @see Projection
*/

public final class Ellipsoid {

    public static final transient String NAME_PROPERTY = "name";
    public static final transient String RADIUS_PROPERTY = "radius";
    public static final transient String INVERSE_FLATTENING_PROPERTY = "inverseFlattening";

    /** The World Geodetic System 1984 ellipsoid. */
    public static final Ellipsoid WGS_84 = new Ellipsoid("WGS 84", 6378137.0, LinearUnit.METER, 298.257223563);

    /** The GRS 1980 ellipsoid, the figure of the North American Datum of 1983. */
    public static final Ellipsoid NAD_1983 = new Ellipsoid("GRS 1980 (NAD 1983)", 6378137.0, LinearUnit.METER, 298.257222101);

    /** The Clarke 1866 ellipsoid, the figure of the North American Datum of 1927. */
    public static final Ellipsoid NAD_1927 = new Ellipsoid("Clarke 1866 (NAD 1927)", 6378206.4, LinearUnit.METER, 294.9786982);

    /** The ellipsoids offered in menus, WGS 84 first. */
    private static final Ellipsoid[] ALL_ELLIPSOIDS = {
        WGS_84,
        NAD_1983,
        NAD_1927,
        new Ellipsoid("WGS 72", 6378135.0, LinearUnit.METER, 298.26),
        new Ellipsoid("Airy 1830", 6377563.396, LinearUnit.METER, 299.3249646),
        new Ellipsoid("Australian National", 6378160.0, LinearUnit.METER, 298.25),
        new Ellipsoid("Bessel 1841", 6377397.155, LinearUnit.METER, 299.1528128),
        new Ellipsoid("Clarke 1880", 6378249.145, LinearUnit.METER, 293.465),
        new Ellipsoid("Everest 1830", 6377276.345, LinearUnit.METER, 300.8017),
        new Ellipsoid("GRS 1967", 6378160.0, LinearUnit.METER, 298.247167427),
        new Ellipsoid("International 1924", 6378388.0, LinearUnit.METER, 297.0),
        new Ellipsoid("Krassovsky 1940", 6378245.0, LinearUnit.METER, 298.3),
        new Ellipsoid("Sphere (6371 km)", 6371000.0, LinearUnit.METER, 0.0)
    };

    static {
        try {
            PropertyEditorManager.registerEditor(Ellipsoid.class, Ellipsoid.PropertyEditor.class);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** The name shown in menus. */
    public final String name;

    /** The semi-major axis (equatorial radius) in meters. */
    public final double radius;

    /** The inverse flattening; zero or infinite for a sphere. */
    public final double inverseFlattening;

    /** The flattening f. */
    public final double flattening;

    /** The first eccentricity squared, e^2 = 2f - f^2. */
    public final double eccsq;

    /** The first eccentricity. */
    public final double ecc;

    /**
    * Creates an ellipsoid. An inverse flattening of zero or infinity gives a sphere.
    * @param semiMajorAxis the equatorial radius, in axisUnit
    */
    public Ellipsoid(String name, double semiMajorAxis, LinearUnit axisUnit, double inverseFlattening) {
        this.name = name;
        this.radius = axisUnit.toMeters(semiMajorAxis);
        this.inverseFlattening = inverseFlattening;
        this.flattening = (inverseFlattening == 0 || Double.isInfinite(inverseFlattening) ||
            Double.isNaN(inverseFlattening)) ? 0 : 1.0 / inverseFlattening;
        this.eccsq = 2 * flattening - flattening * flattening;
        this.ecc = Math.sqrt(eccsq);
    }

    /** Returns all the named ellipsoids. */
    public static Ellipsoid[] getAllEllipsoids() {
        return ALL_ELLIPSOIDS.clone();
    }

    public String toString() {
        return name;
    }

    /** Equal when the name and the figure are the same. */
    public boolean equals(Object o) {
        if (!(o instanceof Ellipsoid))
            return false;
        Ellipsoid e = (Ellipsoid) o;
        return name.equals(e.name) && radius == e.radius && eccsq == e.eccsq;
    }

    public int hashCode() {
        long bits = Double.doubleToLongBits(radius) ^ (Double.doubleToLongBits(eccsq) * 31);
        return name.hashCode() ^ (int) bits ^ (int) (bits >> 32);
    }

    /** Writes this ellipsoid into the element and returns it. */
    public Element marshal(Element e) {
        e.addContent(JDOMUtils.createElement(NAME_PROPERTY, name));
        e.addContent(JDOMUtils.createElement(RADIUS_PROPERTY, String.valueOf(radius)));
        e.addContent(JDOMUtils.createElement(INVERSE_FLATTENING_PROPERTY, String.valueOf(inverseFlattening)));
        return e;
    }

    /**
    * Reads an ellipsoid written by marshal. A null element gives dflt; a stored ellipsoid equal
    * to a named one gives that named instance.
    */
    public static Ellipsoid unmarshal(Element e, Ellipsoid dflt) {
        if (e == null)
            return dflt;
        String n = JDOMUtils.getChildContentAsString(e, NAME_PROPERTY, null);
        double a = JDOMUtils.getChildContentAsdouble(e, RADIUS_PROPERTY, Double.NaN);
        double rf = JDOMUtils.getChildContentAsdouble(e, INVERSE_FLATTENING_PROPERTY, Double.NaN);
        for (int i = 0; i < ALL_ELLIPSOIDS.length; i++) {
            Ellipsoid known = ALL_ELLIPSOIDS[i];
            if (known.name.equals(n) && (Double.isNaN(a) || known.radius == a))
                return known;
        }
        if (n == null || Double.isNaN(a) || Double.isNaN(rf))
            return dflt;
        return new Ellipsoid(n, a, LinearUnit.METER, rf);
    }

    /** Bean property editor offering the named ellipsoids as choices. */
    public static final class PropertyEditor extends PropertyEditorSupport {

        public String[] getTags() {
            String[] tags = new String[ALL_ELLIPSOIDS.length];
            for (int i = 0; i < tags.length; i++)
                tags[i] = ALL_ELLIPSOIDS[i].name;
            return tags;
        }

        public String getAsText() {
            return getValue() == null ? null : getValue().toString();
        }

        public void setAsText(String text) {
            for (int i = 0; i < ALL_ELLIPSOIDS.length; i++) {
                if (ALL_ELLIPSOIDS[i].name.equals(text)) {
                    setValue(ALL_ELLIPSOIDS[i]);
                    return;
                }
            }
            throw new IllegalArgumentException(text);
        }

        public String getJavaInitializationString() {
            return "";
        }
    }
}
