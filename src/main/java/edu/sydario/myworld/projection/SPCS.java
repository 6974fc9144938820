package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.StringUtils;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;
import java.util.StringTokenizer;

/**
* The SPCS class is responsible for storing information about the State Plane Coordinate
* System, and creating Projections whose parameters duplicate the SPCS zone parameters.
* One subclass of Zone exists for each family of SPCS zones. (A family is defined
* by having the same set of projection parameters.)
* <p>
* When a Projection duplicates an SPCS parameter set, it sets a number of Projection
* properties to identify itself.  Use the isStatePlane(Projection projection) method to
* determine whether a projection is an SPCS projection, and use getProjection(Datum,
* Units) within a given state's Zone to build the appropriate projection.
*
* @see Projection
*/
public abstract class SPCS {
    /**
    * The String identifying the property in a Projection whose value is the SPCS state
    * name.  If the return value of getProperty(STATE_PROPERTY) is null, then the
    * projection is not a SPCS projection.
    */
    public static final String STATE_PROPERTY = "spcsState";

    /**
    * The String identifying the property in a Projection whose value is the SPCS zone
    * name.
    */
    public static final String ZONE_NAME_PROPERTY = "spcsZoneName";

    /** The String identifying the property in a Projection whose value is the SPCS datum. */
    public static final String DATUM_PROPERTY = "spcsDatum";

    /** The String identifying the property in a Projection whose value is the SPCS units. */
    public static final String UNITS_PROPERTY = "spcsUnits";

    /** The NAD_1927 datum. */
    public static final Datum NAD_1927 = new Datum("NAD 1927");

    /** The NAD_1983 datum. */
    public static final Datum NAD_1983 = new Datum("NAD 1983");

    /** The units of measurement required for some spcs projections.*/
    public static final Units FEET = new Units("feet");
    public static final Units METERS = new Units("meters");


    /**
    * The name of the resource containing Zone data in comma-delimited format.
    * The file must contain lines of the following format: [state],[spcszone],[T|L|H],[param]*
    */
    private static final String ZONE_DATA_FILE = "SPCSZones.csv";

    /**
     * Filled lazily by getAllZones. It stays null until the first call. After that it holds either
     * every parsed zone or an empty array, so a failed read is never retried.
     */
    private static Zone[] ALL_ZONES = null;

    /**
     * These are shared arrays handed out by getSupportedData, with NAD 1983 first in DATUM_ALL.
     * Every zone returns the same instances, so writing into a returned array changes the answer
     * for all zones.
     */
    private static Datum[] DATUM_ALL = {NAD_1983, NAD_1927};
    private static Datum[] DATUM_1927_ONLY = {NAD_1927};
    private static Datum[] DATUM_1983_ONLY = {NAD_1983};
    private static Datum[] DATUM_NONE = new Datum[0];

    /**
    * Returns an array of all possible Zones.  First checks a static cache; loads the
    * data only once per JVM.  Returns a zero-length array if unable to read
    * the zone project parameter data file.
    */
    public static Zone[] getAllZones() {
        if (ALL_ZONES == null) {
            try {
                List zones = new MyArrayList();
                // The resource name is relative, so it is resolved against the SPCS class's
                // package. The CSV must sit beside this class.
                LineNumberReader lr =
                    new LineNumberReader(new BufferedReader(
                        new InputStreamReader(
                            (spcsClass == null
                            ? (spcsClass = loadClass("edu.sydario.myworld.projection.SPCS"))
                            : spcsClass).getResourceAsStream(
                                ZONE_DATA_FILE))));
                String zone;
                // Every line must be a zone record, and zones keep file order. makeZone throws on
                // a blank or malformed line. When two lines share a state and zone name, getZone
                // finds the earlier one.
                while((zone = lr.readLine()) != null)
                    zones.add(makeZone(zone));
                lr.close();
                // The array is sized to the number of parsed lines so toArray fills it in place.
                ALL_ZONES = new Zone[zones.size()];
                zones.toArray(ALL_ZONES);
            } catch (IOException ex) {
                ErrorReporter.getInstance().reportFileReadException(
                    I18n.getString("error.action.reading.spcs"),
                    (spcsClass == null
                        ? (spcsClass = loadClass("edu.sydario.myworld.projection.SPCS"))
                        : spcsClass).getResource(ZONE_DATA_FILE)
                    .toString(), ex);
                // The empty array is cached as well, so later calls return it without touching the
                // resource again.
                ALL_ZONES = new Zone[0];
            }
        }
        return ALL_ZONES;
    }

    /**
    * Returns true if the specified projection is a State Plane projection, i.e. if
    * its state, zone name, datum and units properties are all set.
    */
    public static boolean isStatePlane(Projection projection) {
        // All four properties must be present. A projection carrying only some of them is not
        // treated as State Plane.
        return projection.getProperty(STATE_PROPERTY) != null &&
            projection.getProperty(ZONE_NAME_PROPERTY) != null &&
            projection.getProperty(DATUM_PROPERTY) != null &&
            projection.getProperty(UNITS_PROPERTY) != null;
    }


    /**
    * Returns an SPCSZone object defined by the specified state and zone name,
    * or null if no such zone could be found.
    */
    public static Zone getZone(String state, String name) {
        // The first call here triggers the one-time load. State and name must match exactly and
        // case-sensitively, and a zone with an empty name matches only "".
        Zone[] zones = getAllZones();
        for (int i = 0; i < zones.length; i++)
            if (zones[i]._state.equals(state) && zones[i]._name.equals(name))
                return zones[i];
        return null;
    }

    /**
    * Parses a line of state zone data and returns the appropriate Zone.  See
    * ZONE_DATA_FILE for the data format.  If parse fails, an exception is generated.
    */
    private static Zone makeZone(String zoneData) {
        // StringTokenizer never returns an empty token, because consecutive commas collapse into
        // one delimiter. An empty field therefore survives only as whitespace between commas,
        // which trim then reduces to "".
        StringTokenizer t = new StringTokenizer(zoneData, ",", false);
        String state = t.nextToken().trim();
        String name = t.nextToken().trim();
        // Only the first character of the third field counts, so "TM" is read as 'T'; upper or
        // lower case is accepted.
        char code = t.nextToken().trim().charAt(0);
        // Every remaining field is a parameter. Their meaning and order depend on the projection
        // code, and each subclass constructor decodes them.
        String[] params = new String[t.countTokens()];
        for (int i = 0; i < params.length; i++)
            params[i] = t.nextToken().trim();

        if (code == 'T' || code == 't')
            return new TransverseMercatorZone(state, name, params);
        else if (code == 'L' || code == 'l')
            return new LambertConformalConicZone(state, name, params);
        else if (code == 'H' || code == 'h')
            return new ObliqueMercatorZone(state, name, params);
        else
            throw new IllegalArgumentException(
                "invalid projection type '" + code + "' (must be 'T', 'L', or 'H')");
    }

    /**
    * Represents the projection parameters for a single SPCS zone.  Contains
    * data nessisary to create a list of Projections which conform to the
    * SPCS specifications.
    * <p>
    * <b>IMPLEMENTATION NOTE:</b> The list of projection parameters is passed
    * to the Zone subclass as a String array.  It is the responsibility of each
    * Zone subclass to read its parameters in the correct order (the order will
    * be different depending on projection type).
    *
    * @see #getProjectionInternal(Datum, Units)
    */
    public static abstract class Zone {
        private final String _state;
        private final String _name;
        /**
         * These flags are set only by a subclass constructor after a whole parameter set for that
         * datum has parsed. getSupportedData derives its answer from them alone.
         */
        protected boolean _has1927Data;
        protected boolean _has1983Data;

        private Zone(String state, String name) {
            _state = state;
            _name = name;
            _has1927Data = false;
            _has1983Data = false;
        }

        /**
        * For a given Datum, returns a projection that conforms to the specifications
        * of this Zone.  Unlike {@link #getProjection(Datum, Units)}, this
        * does not set any Properties of the Projection, and is used internally
        * to create the Property-rich Projection returned by getProjection.
        * <p>
        * @see #getProjection(Datum, Units)
        */
        protected abstract AbstractProjection getProjectionInternal(Datum datum,
            Units units);


        /**
        * For a given Datum and Units, returns a projection that conforms to the
        * specifications of this Zone.  If the returned Projection is not null,
        * it has the following properties set:
        * <ul>
        * <li>STATE_PROPERTY -- the state to which the Zone belongs</li>
        * <li>ZONE_NAME_PROPERTY -- the name of the Zone</li>
        * <li>DATUM_PROPERTY --  the String representation of the Datum 
        * <li>UNITS_PROPERTY --  the String representation Units
        * </ul>
        * For this reason, you should always call getProjection and set any 
        * remaining properties on the Projection instead of 
        * invoking the protected getProjectionInternal.
        *
        * @see #getProjectionInternal(Datum, Units) getProjectionInternal(Datum, Units)
        */
        public Projection getProjection(Datum datum, Units units) {
            // A datum other than NAD_1927 or NAD_1983 makes the subclasses throw
            // IllegalArgumentException. A null result is returned without any properties.
            AbstractProjection p = getProjectionInternal(datum, units);
            if (p == null)
                return p;
            
            p.setName("State Plane: " + this.toString());
            p.setProperty(STATE_PROPERTY, _state);
            p.setProperty(ZONE_NAME_PROPERTY, _name);
            // The properties hold strings rather than the Datum and Units objects, for example
            // "NAD 1983" and "feet".
            p.setProperty(DATUM_PROPERTY, datum.toString());
            p.setProperty(UNITS_PROPERTY, units.toString());

            return p;
        }

        public String toString() {
            // An empty zone name prints the state alone. For example, state "Ohio" with name
            // "North" gives "Ohio (North)", and with name "" gives "Ohio".
            return _state + (_name.length() > 0 ? " (" + _name + ")" : "");
        }
        
        /**
         * This returns one of the shared static arrays, never a new one.
         */
        public Datum[] getSupportedData() {
            if (_has1927Data && _has1983Data)
                return DATUM_ALL;
            else if (_has1927Data)
                return DATUM_1927_ONLY;
            else if (_has1983Data)
                return DATUM_1983_ONLY;
            else
                return DATUM_NONE;
        }
    }

    /**
     * The private constructor means FEET and METERS are the only instances, which is why the zones
     * compare units with ==.
     */
    public static final class Units {
        private final String _name;
        private Units(String name) {
            _name = name;
        }
        public String toString() {
            return _name;
        }
    }

    /**
     * The private constructor means NAD_1927 and NAD_1983 are the only instances, which is why the
     * zones compare datums with ==.
     */
    public static final class Datum {
        private final String _name;
        private Datum(String name) {
            _name = name;
        }
        public String toString() {
            return _name;
        }
    }

    /** Models a Transverse Mercator SPCS zone. */
    protected static final class TransverseMercatorZone extends SPCS.Zone {
        double _falseEasting1927;
        double _falseEasting1983;
        double _falseNorthing1927;
        double _falseNorthing1983;
        double _centralMeridian1927;
        double _centralMeridian1983;
        double _scaleReduction1927;
        double _scaleReduction1983;
        double _originLat1927;
        double _originLat1983;

        /**
         * Params 0-4 are the NAD 1927 set: false easting, false northing, central meridian, scale
         * reduction and origin latitude. Params 5-9 are the NAD 1983 set in the same order. A
         * blank params[0] skips the 1927 set, and the 1983 set is read only when at least ten
         * parameters exist. Angles go through parseDMSH into radians, and distances are used as
         * written.
         */
        private TransverseMercatorZone(String state, String name, String[] params) {
            super(state, name);
            if (!params[0].equals("")) {
                _falseEasting1927 = Double.parseDouble(params[0]);
                _falseNorthing1927 = Double.parseDouble(params[1]);
                _centralMeridian1927 = StringUtils.parseDMSH(
                    params[2], AngularUnit.RADIAN);
                _scaleReduction1927 = Double.parseDouble(params[3]);
                _originLat1927 = StringUtils.parseDMSH(
                    params[4], AngularUnit.RADIAN);
                _has1927Data = true;
            }
            if (params.length >= 10) {
                _falseEasting1983 = Double.parseDouble(params[5]);
                _falseNorthing1983 = Double.parseDouble(params[6]);
                _centralMeridian1983 = StringUtils.parseDMSH(
                    params[7], AngularUnit.RADIAN);
                _scaleReduction1983 = Double.parseDouble(params[8]);
                _originLat1983 = StringUtils.parseDMSH(
                    params[9], AngularUnit.RADIAN);
                _has1983Data = true;
            }
        }

        protected AbstractProjection getProjectionInternal(Datum datum, Units units) {
            // The 1927 projection is built with Clarke feet as its native unit, and only METERS
            // switches it to meters. The 1983 projection is native meters, and only FEET switches
            // it to LinearUnit.FOOT.
            if (datum == NAD_1927) {
                TransverseMercator projection = new TransverseMercator(Ellipsoid.NAD_1927,
                    new LatLonPoint.Double(_originLat1927, _centralMeridian1927),
                    LinearUnit.FOOT_CLARKE, _falseEasting1927,
                    _falseNorthing1927, _scaleReduction1927);
                if (units == METERS)
                    projection.setUnits(LinearUnit.METER);
                return projection;
            } else if (datum == NAD_1983) {
                TransverseMercator projection = new TransverseMercator(Ellipsoid.NAD_1983,
                    new LatLonPoint.Double(_originLat1983, _centralMeridian1983),
                    LinearUnit.METER, _falseEasting1983,
                    _falseNorthing1983, _scaleReduction1983);
                if (units == FEET)
                    projection.setUnits(LinearUnit.FOOT);
                return projection;
            } else
                throw new IllegalArgumentException("invalid datum " + datum);
        }
    }


    /** Models a Lambert Conformal Conic SPCS zone. */
    protected static final class LambertConformalConicZone extends Zone {
        double _falseEasting1927;
        double _falseEasting1983;
        double _falseNorthing1927;
        double _falseNorthing1983;
        double _standardParallel11927;
        double _standardParallel11983;
        double _standardParallel21927;
        double _standardParallel21983;
        double _originLon1927;
        double _originLon1983;
        double _originLat1927;
        double _originLat1983;

        /**
         * Params 0-5 are the NAD 1927 set: false easting, false northing, standard parallels 1 and
         * 2, origin longitude and origin latitude. Params 6-11 are the NAD 1983 set in the same
         * order, and they are read only when at least twelve parameters exist.
         */
        private LambertConformalConicZone(String state, String name, String[] params) {
            super(state, name);
            if (!params[0].equals("")) {
                _falseEasting1927 = Double.parseDouble(params[0]);
                _falseNorthing1927 = Double.parseDouble(params[1]);
                _standardParallel11927 = StringUtils.parseDMSH(
                    params[2], AngularUnit.RADIAN);
                _standardParallel21927 = StringUtils.parseDMSH(
                    params[3], AngularUnit.RADIAN);
                _originLon1927 = StringUtils.parseDMSH(
                    params[4], AngularUnit.RADIAN);
                _originLat1927 = StringUtils.parseDMSH(
                    params[5], AngularUnit.RADIAN);
                _has1927Data = true;
            }
            if (params.length >= 12) {
                _falseEasting1983 = Double.parseDouble(params[6]);
                _falseNorthing1983 = Double.parseDouble(params[7]);
                _standardParallel11983 = StringUtils.parseDMSH(
                    params[8], AngularUnit.RADIAN);
                _standardParallel21983 = StringUtils.parseDMSH(
                    params[9], AngularUnit.RADIAN);
                _originLon1983 = StringUtils.parseDMSH(
                    params[10], AngularUnit.RADIAN);
                _originLat1983 = StringUtils.parseDMSH(
                    params[11], AngularUnit.RADIAN);
                _has1983Data = true;
            }
        }

        protected AbstractProjection getProjectionInternal(Datum datum, Units units) {
            if (datum == NAD_1927) {
                // The origin point takes latitude first, while the file lists longitude before
                // latitude.
                LambertConformalConic projection = new LambertConformalConic(Ellipsoid.NAD_1927,
                    new LatLonPoint.Double(_originLat1927, _originLon1927),
                    LinearUnit.FOOT_CLARKE, _falseEasting1927, _falseNorthing1927,
                    _standardParallel11927, _standardParallel21927);
                if (units == METERS)
                    projection.setUnits(LinearUnit.METER);
                return projection;
            } else if (datum == NAD_1983) {
                LambertConformalConic projection =  new LambertConformalConic(Ellipsoid.NAD_1983,
                    new LatLonPoint.Double(_originLat1983, _originLon1983),
                    LinearUnit.METER, _falseEasting1983, _falseNorthing1983,
                    _standardParallel11983, _standardParallel21983);
                if (units == FEET)
                    projection.setUnits(LinearUnit.FOOT);
                return projection;
            } else
                throw new IllegalArgumentException("invalid datum " + datum);
        }
    }


    /** Models an Oblique Mercator SPCS zone. */
    protected static final class ObliqueMercatorZone extends Zone {
        double _falseEasting1927;
        double _falseEasting1983;
        double _falseNorthing1927;
        double _falseNorthing1983;
        double _centerLon1927;
        double _centerLon1983;
        double _centerLat1927;
        double _centerLat1983;
        double _centralAzimuth1927;
        double _centralAzimuth1983;
        double _scaleReduction1927;
        double _scaleReduction1983;

        /**
         * Params 0-5 are the NAD 1927 set: false easting, false northing, center longitude, center
         * latitude, central azimuth and scale reduction. Params 6-11 repeat this for NAD 1983. The
         * azimuth is read with parseDouble, so unlike the other angles it is not converted by
         * parseDMSH.
         */
        private ObliqueMercatorZone(String state, String name, String[] params) {
            super(state, name);
            if (!params[0].equals("")) {
                _falseEasting1927 = Double.parseDouble(params[0]);
                _falseNorthing1927 = Double.parseDouble(params[1]);
                _centerLon1927 = StringUtils.parseDMSH(
                    params[2], AngularUnit.RADIAN);
                _centerLat1927 = StringUtils.parseDMSH(
                    params[3], AngularUnit.RADIAN);
                _centralAzimuth1927 = Double.parseDouble(params[4]);
                _scaleReduction1927 = Double.parseDouble(params[5]);
                _has1927Data = true;
            }
            if (params.length >= 12) {
                _falseEasting1983 = Double.parseDouble(params[6]);
                _falseNorthing1983 = Double.parseDouble(params[7]);
                _centerLon1983 = StringUtils.parseDMSH(
                    params[8], AngularUnit.RADIAN);
                _centerLat1983 = StringUtils.parseDMSH(
                    params[9], AngularUnit.RADIAN);
                _centralAzimuth1983 = Double.parseDouble(params[10]);
                _scaleReduction1983 = Double.parseDouble(params[11]);
                _has1983Data = true;
            }
        }

        protected AbstractProjection getProjectionInternal(Datum datum, Units units) {
            if (datum == NAD_1927) {
                // The constructor takes scale reduction before azimuth, the reverse of their order
                // in the file.
                ObliqueMercator projection = new ObliqueMercator(Ellipsoid.NAD_1927,
                    new LatLonPoint.Double(_centerLat1927, _centerLon1927),
                    LinearUnit.FOOT_CLARKE, _falseEasting1927, _falseNorthing1927,
                    _scaleReduction1927, _centralAzimuth1927);
                if (units == METERS)
                    projection.setUnits(LinearUnit.METER);
                return projection;
            } else if (datum == NAD_1983) {
                ObliqueMercator projection = new ObliqueMercator(Ellipsoid.NAD_1983,
                    new LatLonPoint.Double(_centerLat1983, _centerLon1983),
                    LinearUnit.METER, _falseEasting1983, _falseNorthing1983, 
                    _scaleReduction1983, _centralAzimuth1983);
                if (units == FEET)
                    projection.setUnits(LinearUnit.FOOT);
                return projection;
            } else
                throw new IllegalArgumentException("invalid datum " + datum);
        }
    }


    /**
     * This is cached by getAllZones. loadClass rethrows ClassNotFoundException as
     * NoClassDefFoundError with the original cause, so callers need not handle a checked
     * exception.
     */
    static Class spcsClass;
    static Class loadClass(String s) {
        Class c = null;
        try {
            c = Class.forName(s);
        } catch (ClassNotFoundException ex) {
            NoClassDefFoundError err = new NoClassDefFoundError();
            err.initCause(ex);
            throw err;
        }
        return c;
    }
}
