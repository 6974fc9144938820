/*
 * Maps a prime meridian code to that meridian's longitude in whatever angular unit the caller asks
 * for; GeoTIFFKeyMap.getPrimeMeridianLonValue is the shown caller, and an unknown code reaches it
 * as a FileFormatException.
 */
package edu.sydario.myworld.layer.io.tiff.geotiff;

import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.util.unit.AngularUnit;

/**
Helper for mapping GeoTIFF prime meridian codes to longitudes.
 */
class GeoTIFFPrimeMeridian {

    /**
     * Codes accepted by getLongitude; any other value, including Undefined or UserDefined from
     * GeoTIFFKeys, is rejected.
     */
    public static final int PM_Greenwich = 8901;
    public static final int PM_Lisbon = 8902;
    public static final int PM_Paris = 8903;
    public static final int PM_Bogota = 8904;
    public static final int PM_Madrid = 8905;
    public static final int PM_Rome = 8906;
    public static final int PM_Bern = 8907;
    public static final int PM_Jakarta = 8908;
    public static final int PM_Ferro = 8909;
    public static final int PM_Brussels = 8910;
    public static final int PM_Stockholm = 8911;

    /** 
     * Return the longitude of the prime meridian with the given GeoTIFF
     * code, expressed in the given unit.
     */
    public static double getLongitude(int pmCode, AngularUnit unit)
        throws FileFormatException 
    {
        // Each literal is written in the unit passed beside it, mostly D_MS but GRAD for Paris, so
        // the literals can't be compared with each other directly; convert then expresses it in
        // the requested unit.
        switch (pmCode) {
        case PM_Greenwich:
            return unit.convert(0.0, AngularUnit.DEGREE);
        case PM_Lisbon:
            return unit.convert(-9.0754862, AngularUnit.D_MS);
        case PM_Paris:
            return unit.convert(2.5969213, AngularUnit.GRAD);
        case PM_Bogota:
            return unit.convert(-74.0451300, AngularUnit.D_MS);
        case PM_Madrid:
            return unit.convert(-3.411658, AngularUnit.D_MS);
        case PM_Rome:
            return unit.convert(12.2708400, AngularUnit.D_MS);
        case PM_Bern:
            return unit.convert(7.2622500, AngularUnit.D_MS);
        case PM_Jakarta:
            return unit.convert(106.482779, AngularUnit.D_MS);
        case PM_Ferro:
            return unit.convert(-17.4, AngularUnit.D_MS);
        case PM_Brussels:
            return unit.convert(4.220471, AngularUnit.D_MS);
        case PM_Stockholm:
            return unit.convert(18.03298, AngularUnit.D_MS);
        default:
            throw new FileFormatException("invalid prime meridian code: " 
                                          + pmCode);
        }
    }

}
