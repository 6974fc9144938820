/*
 * Defines the tag numbers and geokey numbers that GeoTIFFKeyMap reads and writes. Plain int
 * constants name TIFF fields and the value codes stored under geokeys, while each geokey number is
 * an Integer so it can go straight into the key map's Integer-keyed lookups and put methods.
 * Lookups go through a HashMap, so a key read back from a file as a fresh Integer still matches
 * these constants by value.
 */
package edu.sydario.myworld.layer.io.tiff.geotiff;

/**  
 * Provide the definitions and tag numbers needed to write GeoKeys for
 * georeferencing raster images using the GeoTIFF standard. This interface
 * defines constants only.
 */
interface GeoTIFFKeys {

    //
    // Codes for GeoTIFF TIFF Tags
    //

    public final static int ModelPixelScaleTag = 33550;     

    public final static int ModelTransformationTag = 34264;      

    public final static int ModelTiepointTag = 33922;      

    /**
     * Serves twice in GeoTIFFKeyMap: as the tag of the SHORT field holding the key directory, and
     * as a location code meaning an entry's values lie inside that same directory at the given
     * offset.
     */
    public final static int GeoKeyDirectoryTag = 34735;      

    /**
     * As a location code, the entry's last slot indexes the double parameter array; encode writes
     * this field only when at least one Double value was put.
     */
    public final static int GeoDoubleParamsTag = 34736;      

    /**
     * As a location code, offset and count select a substring of the joined ASCII parameters;
     * encode appends a '|' after each string it stores here.
     */
    public final static int GeoAsciiParamsTag = 34737;      


/** Intergraph Matrix Tag. */
    public final static int IntergraphMatrixTag = 33920;    

    //
    // GeoTIFF SHORT tag value codes
    //

    public final static int Undefined = 0;

    public final static int UserDefined = 32767;

    //
    // GeoTIFF configuration codes
    //

// Configuration Keys

    public final static Integer GTModelTypeGeoKey = new Integer(1024);
    /**
     * Values for GTModelTypeGeoKey; like every Integer value, encode writes them with location 0
     * and count 1 directly in the directory.
     */
    public final static int ModelTypeProjected = 1;
    public final static int ModelTypeGeographic = 2;
    public final static int ModelTypeGeocentric = 3;

    public final static Integer GTRasterTypeGeoKey = new Integer(1025);
    public final static int RasterPixelIsArea = 1;
    public final static int RasterPixelIsPoint = 2;

    /**
     * String-valued, so it is read with getStringValue, which gives null when the key is absent.
     */
    public final static Integer GTCitationGeoKey = new Integer(1026);

    // Geographic CS Parameter Keys

    public final static Integer GeographicTypeGeoKey = new Integer(2048);
    public final static Integer GeogCitationGeoKey = new Integer(2049);
    public final static Integer GeogGeodeticDatumGeoKey = new Integer(2050);
    public final static Integer GeogPrimeMeridianGeoKey = new Integer(2051);
    /**
     * Units keys hold integer codes: getUnitsValue turns one into a Unit through GeoTIFFUnits, and
     * putValue with a Unit stores the code back.
     */
    public final static Integer GeogLinearUnitsGeoKey = new Integer(2052);
    public final static Integer GeogLinearUnitSizeGeoKey = new Integer(2053);
    public final static Integer GeogAngularUnitsGeoKey = new Integer(2054);
    public final static Integer GeogAngularUnitSizeGeoKey = new Integer(2055);
    public final static Integer GeogEllipsoidGeoKey = new Integer(2056);
    public final static Integer GeogSemiMajorAxisGeoKey = new Integer(2057);
    public final static Integer GeogSemiMinorAxisGeoKey = new Integer(2058);
    public final static Integer GeogInvFlatteningGeoKey = new Integer(2059);
    public final static Integer GeogAzimuthUnitsGeoKey = new Integer(2060);
    public final static Integer GeogPrimeMeridianLongGeoKey = new Integer(2061);

    // Projected CS Parameter Keys

    public final static Integer ProjectedCSTypeGeoKey = new Integer(3072);
    public final static Integer PCSCitationGeoKey = new Integer(3073);
    public final static Integer ProjectionGeoKey = new Integer(3074);
    public final static Integer ProjCoordTransGeoKey = new Integer(3075);
    public final static Integer ProjLinearUnitsGeoKey= new Integer(3076);
    public final static Integer ProjLinearUnitSizeGeoKey = new Integer(3077);
    public final static Integer ProjStdParallel1GeoKey = new Integer(3078);
    public final static Integer ProjStdParallel2GeoKey = new Integer(3079);
    public final static Integer ProjNatOriginLongGeoKey = new Integer(3080);
    public final static Integer ProjNatOriginLatGeoKey = new Integer(3081);
    public final static Integer ProjFalseEastingGeoKey = new Integer(3082);
    public final static Integer ProjFalseNorthingGeoKey = new Integer(3083);
    public final static Integer ProjFalseOriginLongGeoKey = new Integer(3084);
    public final static Integer ProjFalseOriginLatGeoKey = new Integer(3085);
    public final static Integer ProjFalseOriginEastingGeoKey = new Integer(3086);
    public final static Integer ProjFalseOriginNorthingGeoKey = new Integer(3087);
    public final static Integer ProjCenterLongGeoKey = new Integer(3088);
    public final static Integer ProjCenterLatGeoKey = new Integer(3089);
    public final static Integer ProjCenterEastingGeoKey = new Integer(3090);
    public final static Integer ProjCenterNorthingGeoKey = new Integer(3091);
    public final static Integer ProjScaleAtNatOriginGeoKey = new Integer(3092);
    public final static Integer ProjScaleAtCenterGeoKey = new Integer(3093);
    public final static Integer ProjAzimuthAngleGeoKey = new Integer(3094);
    public final static Integer ProjStraightVertPoleLongGeoKey = new Integer(3095);
 /**
  * These aliases share the same Integer objects as the keys they name, so a value put under
  * ProjStdParallelGeoKey is found under ProjStdParallel1GeoKey and encode writes it only once.
  */
 public final static Integer ProjStdParallelGeoKey = ProjStdParallel1GeoKey;
    public final static Integer ProjOriginLongGeoKey = ProjNatOriginLongGeoKey;
    public final static Integer ProjOriginLatGeoKey = ProjNatOriginLatGeoKey;
    public final static Integer ProjScaleAtOriginGeoKey = ProjScaleAtNatOriginGeoKey;
}
