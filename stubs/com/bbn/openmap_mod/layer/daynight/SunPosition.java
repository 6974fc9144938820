/*
 * Stand-in for com.bbn.openmap_mod.layer.daynight.SunPosition, a modified OpenMap class that no
 * registry serves. It computes the sub-solar point from the public low-precision almanac formulas
 * for the Sun (good to about 0.01 degree between 1950 and 2050).
 */
package com.bbn.openmap_mod.layer.daynight;

import edu.sydario.myworld.geom.LatLonPoint;

/** The point on the Earth where the Sun stands at the zenith. */
public class SunPosition {

    // 2000-01-01 12:00 UTC (J2000.0) in milliseconds since 1970
    private static final long J2000_MILLIS = 946728000000L;

    /**
     * Returns the sub-solar point at the given time (UTC milliseconds since 1970), latitude and
     * longitude held in radians.
     */
    public static LatLonPoint sunPosition(long utcMillis) {
        double n = (utcMillis - J2000_MILLIS) / 86400000.0;
        // mean longitude and mean anomaly
        double meanLon = 280.460 + 0.9856474 * n;
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        // ecliptic longitude and obliquity of the ecliptic
        double lambda = Math.toRadians(meanLon + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double epsilon = Math.toRadians(23.439 - 4.0e-7 * n);
        // right ascension and declination
        double alpha = Math.atan2(Math.cos(epsilon) * Math.sin(lambda), Math.cos(lambda));
        double delta = Math.asin(Math.sin(epsilon) * Math.sin(lambda));
        // Greenwich mean sidereal time
        double gmst = Math.toRadians((280.46061837 + 360.98564736629 * n) % 360.0);
        double lon = alpha - gmst;
        lon = lon - 2 * Math.PI * Math.floor((lon + Math.PI) / (2 * Math.PI));
        return new LatLonPoint.Double(delta, lon);
    }
}
