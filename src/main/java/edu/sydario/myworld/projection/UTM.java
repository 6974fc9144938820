package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.LinearUnit;

/**
* The UTM class creates Universal Transverse Mercator projections: transverse Mercator
* projections with the central meridian of a 6 degree zone, a scale factor of 0.9996, a false
* easting of 500 000 m and, in the southern hemisphere, a false northing of 10 000 000 m.
* <p>
* A UTM projection carries two properties: ZONE_PROPERTY (an Integer) and
* HEMISPHERE_PROPERTY (the hemisphere's String). Use isUTM to recognise one.
*
* @see Projection
*/

public final class UTM {

    public static final String ZONE_PROPERTY = "utmZone";
    public static final String HEMISPHERE_PROPERTY = "utmHemisphere";

    public static final Hemisphere NORTHERN = new Hemisphere("North", 0);
    public static final Hemisphere SOUTHERN = new Hemisphere("South", 10000000);

    private static final double SCALE_FACTOR = 0.9996;
    private static final double FALSE_EASTING = 500000;

    private UTM() {
    }

    /** Creates the UTM projection of a zone (1 to 60) and hemisphere, in meters. */
    public static Projection getProjection(Ellipsoid e, int zone, Hemisphere h) {
        TransverseMercator tm = new TransverseMercator(e,
            new LatLonPoint.Double(0, Math.toRadians(6 * zone - 183)), LinearUnit.METER,
            FALSE_EASTING, h._falseNorthing, SCALE_FACTOR);
        tm.setName(I18n.getString("projection.utm.name", new Integer(zone), h.toString()));
        tm.setProperty(ZONE_PROPERTY, new Integer(zone));
        tm.setProperty(HEMISPHERE_PROPERTY, h.toString());
        return tm;
    }

    /** True when the projection carries the UTM zone and hemisphere properties. */
    public static boolean isUTM(Projection p) {
        return p.getProperty(ZONE_PROPERTY) != null && p.getProperty(HEMISPHERE_PROPERTY) != null;
    }

    /** A hemisphere; NORTHERN and SOUTHERN are the only instances. */
    public static final class Hemisphere {
        private final String _name;
        private final double _falseNorthing;

        private Hemisphere(String name, double falseNorthing) {
            _name = name;
            _falseNorthing = falseNorthing;
        }

        public String toString() {
            return _name;
        }
    }
}
