package edu.sydario.myworld.geom;

import edu.sydario.myworld.util.I18n;

/**
 * Typesafe enum for shape types.  Base class for the concrete shape
 * type instances, each of which creates the matching kind of
 * MapFeature.
 */
public abstract class ShapeType
{
    /**
     * Point shape type, concrete version creates a MapPoints.
     */
    public static final ShapeType POINT =
        new ShapeType(I18n.getString("shapetype.point"), true) {
        // Each constant is an anonymous subclass whose createFeature returns a new, separate
        // feature on every call.
        public MapFeature createFeature() {return new MapPoints();}
    };

    /**
     * Polyline shape type, concrete version creates a MapPolyLine.
     */
    public static final ShapeType POLYLINE =
        new ShapeType(I18n.getString("shapetype.polyline"), false) {
        public MapFeature createFeature() {return new MapPolyLine();}
    };

    /**
     * Polygon shape type, concrete version creates a MapPolygon.
     */
    public static final ShapeType POLYGON =
        new ShapeType(I18n.getString("shapetype.polygon"), false) {
        public MapFeature createFeature() {return new MapPolygon();}
    };

    /**
     * Multipoint shape type, concrete version creates a MapPoints.
     */
    public static final ShapeType MULTIPOINT =
        new ShapeType(I18n.getString("shapetype.multipoint"), true) {
        // Builds the same class as POINT and is also a point type. The two constants differ only
        // by name and identity.
        public MapFeature createFeature() {return new MapPoints();}
    };

    /**
     * Name of the ShapeType.
     */
    private final String _name;

    /**
     * Flag true if this ShapeType is a point shape type.
     */
    private final boolean _isPoint;

    /**
     * Create a new shape type.
     *
     * @param name name of the shape type.
     * @param isPoint flag true if this is a point ShapeType, false if not.
     */
    public ShapeType(String name, boolean isPoint)
    {
        // The name is a localized string read once, when the constants are built at class load.
        // toString therefore depends on the locale and should not be used to identify a type;
        // compare the constants by identity.
        _name = name;
        _isPoint = isPoint;
    }

    /**
     * Creates a new, empty instance of the correct MapFeature Class.
     * 
     * @return a new MapFeature with the correct class, but empty data.
     */
    public abstract MapFeature createFeature();

    /**
     * Test to see if this ShapeType is a point type.
     * 
     * @return true if this ShapeType is a point shape, false if not.
     */
    public boolean isPoint()
    {
        return _isPoint;
    }

    /**
     * Basic string version of the class.
     *
     * @return the name of the shape type.
     */
    public String toString()
    {
        return _name;
    }
}
