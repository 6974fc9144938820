/*
 * Translates between GeoTIFF ellipsoid codes and Ellipsoid objects through one table of defining
 * constants. Both directions compare figures, radius and eccentricity squared, with isSameFigure
 * instead of names. So a code resolves to an existing named ellipsoid when one matches, and any
 * ellipsoid with matching axes maps back to a table code whatever it is called.
 */
package edu.sydario.myworld.layer.io.tiff.geotiff;

import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.util.unit.LinearUnit;

/**
Helper for mapping GeoTIFF (EPSG) ellipsoid codes to ellipsoids and back.
 */
final class GeoTIFFEllipsoid {

    /**
     * Rows of code, name, semi-major axis in meters and inverse flattening (0 for a sphere).
     */
    private static final Object[][] ELLIPSOIDS = {
        {new Integer(7001), "Airy 1830", new Double(6377563.396), new Double(299.3249646)},
        {new Integer(7002), "Airy Modified 1849", new Double(6377340.189), new Double(299.3249646)},
        {new Integer(7003), "Australian National Spheroid", new Double(6378160.0), new Double(298.25)},
        {new Integer(7004), "Bessel 1841", new Double(6377397.155), new Double(299.1528128)},
        {new Integer(7005), "Bessel Modified", new Double(6377492.018), new Double(299.1528128)},
        {new Integer(7006), "Bessel Namibia", new Double(6377483.865), new Double(299.1528128)},
        {new Integer(7008), "Clarke 1866", new Double(6378206.4), new Double(294.9786982)},
        {new Integer(7010), "Clarke 1880 (Benoit)", new Double(6378300.789), new Double(293.4663155)},
        {new Integer(7011), "Clarke 1880 (IGN)", new Double(6378249.2), new Double(293.4660213)},
        {new Integer(7012), "Clarke 1880 (RGS)", new Double(6378249.145), new Double(293.465)},
        {new Integer(7013), "Clarke 1880 (Arc)", new Double(6378249.145), new Double(293.4663077)},
        {new Integer(7014), "Clarke 1880 (SGA 1922)", new Double(6378249.2), new Double(293.46598)},
        {new Integer(7015), "Everest 1830 (1937 Adjustment)", new Double(6377276.345), new Double(300.8017)},
        {new Integer(7016), "Everest 1830 (1967 Definition)", new Double(6377298.556), new Double(300.8017)},
        {new Integer(7018), "Everest 1830 Modified", new Double(6377304.063), new Double(300.8017)},
        {new Integer(7019), "GRS 1980", new Double(6378137.0), new Double(298.257222101)},
        {new Integer(7020), "Helmert 1906", new Double(6378200.0), new Double(298.3)},
        {new Integer(7021), "Indonesian National Spheroid", new Double(6378160.0), new Double(298.247)},
        {new Integer(7022), "International 1924", new Double(6378388.0), new Double(297.0)},
        {new Integer(7024), "Krassowsky 1940", new Double(6378245.0), new Double(298.3)},
        {new Integer(7025), "NWL 9D", new Double(6378145.0), new Double(298.25)},
        {new Integer(7027), "Plessis 1817", new Double(6376523.0), new Double(308.64)},
        {new Integer(7028), "Struve 1860", new Double(6378298.3), new Double(294.73)},
        {new Integer(7029), "War Office", new Double(6378300.0), new Double(296.0)},
        {new Integer(7030), "WGS 84", new Double(6378137.0), new Double(298.257223563)},
        {new Integer(7035), "Sphere", new Double(6371000.0), new Double(0.0)},
        {new Integer(7036), "GRS 1967", new Double(6378160.0), new Double(298.247167427)},
        {new Integer(7043), "WGS 72", new Double(6378135.0), new Double(298.26)},
    };

    /**
     * Returns the ellipsoid with the given GeoTIFF code, or null for an unknown code. One of the
     * program's named ellipsoids is returned when it has the same figure.
     */
    public static Ellipsoid getEllipsoid(int code) {
        for (int i = 0; i < ELLIPSOIDS.length; i++) {
            // Rows are searched in order; each code appears once in the table.
            if (((Integer) ELLIPSOIDS[i][0]).intValue() == code) {
                // A candidate is built from the row so its radius and eccsq can be compared with
                // the named ellipsoids.
                Ellipsoid ellipsoid = new Ellipsoid((String) ELLIPSOIDS[i][1],
                                                    ((Double) ELLIPSOIDS[i][2]).doubleValue(),
                                                    LinearUnit.METER,
                                                    ((Double) ELLIPSOIDS[i][3]).doubleValue());
                // The first named ellipsoid in getAllEllipsoids order with the same figure
                // replaces the candidate, so its name may differ from the table's.
                Ellipsoid[] named = Ellipsoid.getAllEllipsoids();
                for (int j = 0; j < named.length; j++) {
                    if (isSameFigure(named[j], ellipsoid.radius, ellipsoid.eccsq)) {
                        return named[j];
                    }
                }
                // No named ellipsoid matched, so the newly built one carrying the table's name is
                // returned.
                return ellipsoid;
            }
        }
        // Any code not in the table ends here.
        return null;
    }

    /**
     * Returns the GeoTIFF code of the ellipsoid with the same figure, or 32767 (user-defined) if
     * there is none.
     */
    public static int getCode(Ellipsoid ellipsoid) {
        for (int i = 0; i < ELLIPSOIDS.length; i++) {
            double inverseFlattening = ((Double) ELLIPSOIDS[i][3]).doubleValue();
            // f is the reciprocal of the table value; the sphere row's 0 is kept as 0 so no
            // division by zero occurs.
            double f = (inverseFlattening == 0) ? 0 : 1.0 / inverseFlattening;
            // Eccentricity squared is derived as 2f − f²; for 1/f = 297, f ≈ 0.0033670 and e² ≈
            // 0.0067340 − 0.0000113 ≈ 0.0067227. The first matching row in table order wins.
            if (isSameFigure(ellipsoid, ((Double) ELLIPSOIDS[i][2]).doubleValue(), 2 * f - f * f)) {
                return ((Integer) ELLIPSOIDS[i][0]).intValue();
            }
        }
        // Ellipsoids matching no row fall back to the user-defined code.
        return GeoTIFFKeys.UserDefined;
    }

    /**
     * WGS 84 and GRS 1980 differ by about 3e-11 in eccentricity squared, so the tolerance is
     * well below that.
     */
    private static boolean isSameFigure(Ellipsoid ellipsoid, double radius, double eccsq) {
        // Radii must agree within 1e-3 in the units of the radius field.
        return Math.abs(ellipsoid.radius - radius) < 1e-3 && Math.abs(ellipsoid.eccsq - eccsq) < 1e-13;
    }
}
