package edu.sydario.myworld.layer.io.tiff.geotiff;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**************************************************************************************************
 * A GeographicCoordinateSystem converts spherical coordinates to three-dimensional Cartesian
 * coordinates. A coordinate system can be used to create a specific projection, specifying an angle
 * unit. Predefined coordinate systems also have EPSG codes.
 * <p>
 * Predefined coordinate systems are cached for performance in parsing data.
 * <p>
 * <b>Technical Note:</b> A full geodetic model must specify the location of a three-dimensional
 * object. To do this, it requires (a) a <i>coordinate system</i>, to establish how coordinates are
 * interpreted, and (b) a <i>datum</i>, to specify the shape of the earth and how it was defined.
 * Generally, the center of the earth is the origin of a coordinate system. A geodetic datum
 * represents a reference beyond this that describes the planet and how it is defined. For example,
 * WGS 84 (World Geodetic System 1984) is a very popular and frequently used reference. GeoTIFF
 * defines both datum and coordinate system codes because different analysts may choose different
 * sub-definitions of the coordinate system for the same datum. M-World supports datums and
 * coordinate systems to the extent that projections can be described with raster data.
 */
abstract class GeographicCoordinateSystem implements GeoTIFFKeys {

    /**
     * The name of the property of created Projections that contains the GeoTIFF code of the
     * coordinate system.
     */
    public static final String GEOTIFF_GCS_CODE = "geoTIFFGeographicCoordinateSystem";
    private static final String SYSTEM_DATA_FILE = "GeographicCoordinateSystems.csv";
    /**
     * Maps a boxed code to its Predefined instance. Entries are never removed, so after the first
     * lookup the same instance is returned for that code.
     */
    private static final Map SYSTEM_CACHE = new HashMap();
    private final Integer _gcsCode;

    /**
     * Creates or gets a cached predefined geographic coordinate system.
     */
    static public GeographicCoordinateSystem getPredefined(int code) throws IOException {
        Integer key = new Integer(code);
        GeographicCoordinateSystem cachedSys = (GeographicCoordinateSystem) SYSTEM_CACHE.get(key);
        if (cachedSys != null) {return cachedSys;}

        // The instance is cached even when no CSV row matched, so later calls return the same
        // unmatched system.
        Predefined sys = new Predefined(code);
        SYSTEM_CACHE.put(key, sys);
        return sys;
    }

    /**
     * User-defined systems pass null, so getGCSCode returns null for them.
     */
    private GeographicCoordinateSystem(Integer gcsCode) throws IOException {
        _gcsCode = gcsCode;
    }

    /**
     * Gets the ellipsoid for this coordinate system.
     */
    public abstract Ellipsoid getEllipsoid() throws FileFormatException;

    /**
     * Gets the projection defined by this coordinate system.
     */
    public abstract Projection getProjection(AngularUnit units) throws FileFormatException;

    /**
     * Gets the GeoTIFF code for the coordinate system.
     */
    public Integer getGCSCode() {
        return _gcsCode;
    }

    /**
     * A predefined geographic coordinate system.
     */
    public static final class Predefined extends GeographicCoordinateSystem {

        private final int _systemCode;
        private int _ellipsoidCode;
        private int _primeMeridianCode;
        private String _name;

        /**
         * Creates a predefined system from the given code value.
         */
        public Predefined(int code) throws IOException {
            super(new Integer(code));
            _systemCode = code;
            LineNumberReader reader = null;
            try {
                // A relative resource name resolves against this class's package, so the CSV must
                // sit beside the class. The Class object is looked up once and kept in a static
                // field.
                reader = new LineNumberReader(new BufferedReader(new InputStreamReader(
                        (geoCoordinateSystemClass == null ? (geoCoordinateSystemClass = classForName("edu.sydario.myworld.layer.io.tiff.geotiff.GeographicCoordinateSystem"))
                                : geoCoordinateSystemClass).getResourceAsStream(SYSTEM_DATA_FILE))));
                // The first line is a header. Each later row holds the code, an unused integer,
                // the ellipsoid code, the prime meridian code and the name, separated by commas.
                String line = reader.readLine(); // skip first line
                while ((line = reader.readLine()) != null) {
                    StringTokenizer token = new StringTokenizer(line, ",");
                    // StringTokenizer skips empty fields, so an empty column shifts the ones after
                    // it. The name is read as the next token and must not contain a comma.
                    if (Integer.parseInt(token.nextToken()) == code) {
                        // This value is parsed only so that a non-numeric entry is reported as a
                        // format error.
                        Integer.parseInt(token.nextToken());
                        _ellipsoidCode = Integer.parseInt(token.nextToken());
                        _primeMeridianCode = Integer.parseInt(token.nextToken());
                        _name = token.nextToken().trim();
                        // If no row matches, the ellipsoid and prime meridian codes stay 0 and the
                        // name stays null. No error is raised until those codes are looked up.
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                // LineNumberReader counts the header as line 1, so this is the row's line number
                // within the file.
                throw new FileFormatException("bad format on line " + reader.getLineNumber()
                        + " of " + SYSTEM_DATA_FILE);
            } finally {
                try {
                    // The empty catch also absorbs the NullPointerException raised when reader was
                    // never assigned, such as when the resource cannot be opened.
                    reader.close();
                } catch (Exception e) {}
            }

        }

        public Ellipsoid getEllipsoid() throws FileFormatException {
            Ellipsoid e = GeoTIFFEllipsoid.getEllipsoid(_ellipsoidCode);
            if (e == null) {
                throw new FileFormatException("unknown ellipsoid code: " + _ellipsoidCode);
            }
            return e;
        }

        public Projection getProjection(AngularUnit units) throws FileFormatException {
            Geographic p = new Geographic(getEllipsoid(),
                    new LatLonPoint.Double(0.0,
                            GeoTIFFPrimeMeridian.getLongitude(_primeMeridianCode, AngularUnit.RADIAN)),
                    units);
            // The code property lets GeoTIFFWriter write this system by code instead of by its
            // parameters.
            p.setProperty(GeographicCoordinateSystem.GEOTIFF_GCS_CODE, new Integer(_systemCode));
            p.setProperty(GeoTIFFReader.GEOTIFF_PROJECTION_NAME, _name);
            return p;
        }

        public String toString() {
            return _name;
        }

    }

    /**
     * A user-defined geographic coordinate system.
     */
    public static final class UserDefined extends GeographicCoordinateSystem {

        private Ellipsoid _ellipsoid;
        private double _primeMeridianLongitude;

        /**
         * Creates a user-defined coordinate system based on GeoTIFF key values.
         */
        public UserDefined(GeoTIFFKeyMap keyMap) throws IOException {
            super(null);

            int ellipsoidCode = keyMap.getIntValue(GeogEllipsoidGeoKey);
            // 0 = undefined, 32767 = user-defined
            if (ellipsoidCode == GeoTIFFKeys.Undefined) {
                throw new FileFormatException("undefined ellipsoid");
            }
            if (ellipsoidCode == GeoTIFFKeys.UserDefined) {
                double axis = keyMap.getDblValue(GeogSemiMajorAxisGeoKey);
                double flat;
                if (keyMap.hasKey(GeogSemiMinorAxisGeoKey)) {
                    double axis2 = keyMap.getDblValue(GeogSemiMinorAxisGeoKey);
                    // Inverse flattening a / (a - b), written as 1 / (1 - b / a). Example: a =
                    // 6378137 and b = 6356752.314 give about 298.257. If b equals a the result is
                    // positive infinity. The semi-minor axis wins when both keys are present.
                    flat = 1.0 / (1.0 - axis2 / axis);
                } else if (keyMap.hasKey(GeogInvFlatteningGeoKey)) {
                    flat = keyMap.getDblValue(GeogInvFlatteningGeoKey);
                } else {
                    throw new FileFormatException(
                            "user-defined ellipsoid is insufficiently specified");
                }
                // The semi-major axis is always taken as meters.
                _ellipsoid = new Ellipsoid("User-Defined", axis, LinearUnit.METER, flat);
            } else {
                _ellipsoid = GeoTIFFEllipsoid.getEllipsoid(ellipsoidCode);
                if (_ellipsoid == null) {
                    throw new FileFormatException("unknown ellipsoid code: " + ellipsoidCode);
                }
            }

            if (keyMap.hasKey(GeogPrimeMeridianGeoKey)) {
                _primeMeridianLongitude = keyMap.getPrimeMeridianLonValue(GeogPrimeMeridianGeoKey,
                        AngularUnit.RADIAN);
            } else {
                // default is Greenwich
                _primeMeridianLongitude = 0.0;
            }
        }

        public Ellipsoid getEllipsoid() throws FileFormatException {
            return _ellipsoid;
        }

        public Projection getProjection(AngularUnit units) throws FileFormatException {
            // No GeoTIFF code properties are set here, so GeoTIFFWriter writes such a system back
            // as 32767 with ellipsoid keys.
            return new Geographic(_ellipsoid, new LatLonPoint.Double(0, _primeMeridianLongitude),
                    units);
        }

        public String toString() {
            return "User-Defined";
        }

    }

    static Class geoCoordinateSystemClass;

    /**
     * A missing class is wrapped in NoClassDefFoundError, and whatever was caught is then rethrown
     * unchanged.
     */
    static Class classForName(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t0) {
            throw rethrow(t0);
        }
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked or not, propagates as is
     * without being declared. The RuntimeException return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

}
