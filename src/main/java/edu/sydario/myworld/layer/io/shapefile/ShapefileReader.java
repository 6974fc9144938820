package edu.sydario.myworld.layer.io.shapefile;

import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the shapes of a shapefile (.shp) one record after another. The record count comes from
 * the index file (.shx) beside it. Z and M variants are read as their plain two-dimensional
 * types. Coordinates are returned as stored by nextParts, or as a feature in degrees of longitude
 * and latitude by nextFeature.
 *
 * @see ShapefileWriter
 */
public class ShapefileReader implements ShapefileConstants {

    private DataInputStream _in;
    private final int _fileShapeType;
    private final ShapeType _shapeType;
    private final double[] _bounds;
    private final long _fileLength;
    private final int _recordCount;
    private long _position;

    public ShapefileReader(File shpFile) throws IOException {
        _in = new DataInputStream(new BufferedInputStream(new FileInputStream(shpFile)));
        byte[] header = new byte[HEADER_SIZE];
        try {
            _in.readFully(header);
        } catch (EOFException e) {
            close();
            throw new FileFormatException("shapefile header too short");
        }
        ByteBuffer buffer = ByteBuffer.wrap(header);
        if (buffer.getInt(0) != FILE_CODE) {
            close();
            throw new FileFormatException("not a shapefile");
        }
        _fileLength = 2L * buffer.getInt(24);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        _fileShapeType = buffer.getInt(32);
        _shapeType = getShapeType(_fileShapeType);
        if (_shapeType == null) {
            close();
            throw new FileFormatException("unsupported shape type " + _fileShapeType);
        }
        _bounds = new double[] {buffer.getDouble(36), buffer.getDouble(44),
                                buffer.getDouble(52), buffer.getDouble(60)};
        _position = HEADER_SIZE;

        File shxFile = FileUtils.changeExtension(shpFile, SHX_EXTENSION);
        _recordCount = shxFile.exists() ? (int) ((shxFile.length() - HEADER_SIZE) / 8) : -1;
    }

    /**
     * The program's shape type for a shapefile type code, or null if it has none.
     */
    public static ShapeType getShapeType(int fileShapeType) {
        switch (getBaseType(fileShapeType)) {
        case POINT:
            return ShapeType.POINT;
        case POLYLINE:
            return ShapeType.POLYLINE;
        case POLYGON:
            return ShapeType.POLYGON;
        case MULTIPOINT:
            return ShapeType.MULTIPOINT;
        default:
            return null;
        }
    }

    public ShapeType getShapeType() {
        return _shapeType;
    }

    /**
     * The number of records, or -1 if there is no index file.
     */
    public int getRecordCount() {
        return _recordCount;
    }

    /**
     * The bounds from the header: minimum x, minimum y, maximum x, maximum y.
     */
    public double[] getBounds() {
        return _bounds;
    }

    public boolean hasMoreRecords() {
        return _position + 8 <= _fileLength;
    }

    /**
     * Reads the next record's coordinates as stored: one array of x,y pairs per part, or a single
     * array holding every point for point types. A null shape gives no parts.
     */
    public double[][] nextParts() throws IOException {
        _in.readInt(); // record number
        int contentLength = 2 * _in.readInt();
        byte[] content = new byte[contentLength];
        _in.readFully(content);
        _position += 8 + contentLength;
        ByteBuffer buffer = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
        int type = (contentLength >= 4) ? buffer.getInt(0) : NULL_SHAPE;
        if (type == NULL_SHAPE) {
            return new double[0][];
        }
        switch (getBaseType(type)) {
        case POINT:
            return new double[][] {{buffer.getDouble(4), buffer.getDouble(12)}};
        case MULTIPOINT: {
            int numPoints = buffer.getInt(36);
            return new double[][] {readPoints(buffer, 40, numPoints)};
        }
        case POLYLINE:
        case POLYGON: {
            int numParts = buffer.getInt(36);
            int numPoints = buffer.getInt(40);
            int pointsOffset = 44 + 4 * numParts;
            double[][] parts = new double[numParts][];
            for (int i = 0; i < numParts; i++) {
                int start = buffer.getInt(44 + 4 * i);
                int end = (i + 1 < numParts) ? buffer.getInt(48 + 4 * i) : numPoints;
                if (start < 0 || end > numPoints || end < start) {
                    throw new FileFormatException("bad part index in shapefile record");
                }
                parts[i] = readPoints(buffer, pointsOffset + 16 * start, end - start);
            }
            return parts;
        }
        default:
            throw new FileFormatException("unsupported shape type " + type);
        }
    }

    /**
     * Reads the next record as a feature, taking x and y as degrees of longitude and latitude.
     */
    public MapFeature nextFeature() throws IOException {
        double[][] parts = nextParts();
        if (_shapeType.isPoint()) {
            MapPointsBuilder builder = new MapPointsBuilder();
            builder.beginPoints();
            for (int i = 0; i < parts.length; i++) {
                for (int j = 0; j + 1 < parts[i].length; j += 2) {
                    builder.add(parts[i][j], parts[i][j + 1], AngularUnit.DEGREE);
                }
            }
            return builder.finishPoints();
        } else {
            MapPolyBuilder builder = new MapPolyBuilder();
            builder.beginPoly();
            for (int i = 0; i < parts.length; i++) {
                builder.beginRing(parts[i].length / 2);
                for (int j = 0; j + 1 < parts[i].length; j += 2) {
                    builder.add(parts[i][j], parts[i][j + 1], AngularUnit.DEGREE);
                }
            }
            return builder.finishShape(_shapeType);
        }
    }

    public void close() {
        if (_in != null) {
            try { _in.close(); }
            catch (IOException e) { ErrorReporter.getInstance().reportMinorException("closing a shapefile", e); }
            _in = null;
        }
    }

    /**
     * The plain type of a Z (11 to 18) or M (21 to 28) type; -1 for multipatches and unknown codes.
     */
    private static int getBaseType(int fileShapeType) {
        return (fileShapeType > 0 && fileShapeType < 30) ? fileShapeType % 10 : -1;
    }

    private static double[] readPoints(ByteBuffer buffer, int offset, int count) {
        double[] points = new double[2 * count];
        for (int i = 0; i < points.length; i++) {
            points[i] = buffer.getDouble(offset + 8 * i);
        }
        return points;
    }
}
