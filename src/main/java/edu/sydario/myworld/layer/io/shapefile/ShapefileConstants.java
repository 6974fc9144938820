package edu.sydario.myworld.layer.io.shapefile;

/**
 * Codes and sizes of the shapefile format (.shp shapes, .shx index, .dbf attributes).
 */
public interface ShapefileConstants {

    public static final String SHP_EXTENSION = "shp";
    public static final String SHX_EXTENSION = "shx";
    public static final String DBF_EXTENSION = "dbf";

    /**
     * The .shp and .shx headers are 100 bytes; the file code opens both.
     */
    public static final int HEADER_SIZE = 100;
    public static final int FILE_CODE = 9994;
    public static final int VERSION = 1000;

    /**
     * Shape type codes; Z types add 10 and M types add 20.
     */
    public static final int NULL_SHAPE = 0;
    public static final int POINT = 1;
    public static final int POLYLINE = 3;
    public static final int POLYGON = 5;
    public static final int MULTIPOINT = 8;
}
