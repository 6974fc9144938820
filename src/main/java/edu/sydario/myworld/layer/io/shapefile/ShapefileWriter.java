/*
 * Streams map features into a shapefile's main and index files as numbered records, converting
 * radian coordinates to degrees and building each record's little-endian content in a buffer. The
 * constructor opens both streams and writes zeroed placeholder headers. writeFeature turns a
 * feature into arrays of x,y pairs and hands them to writeParts, which appends the record and its
 * index entry while putPoints widens the file-wide bounds. close must come last: it closes the
 * streams and then overwrites both placeholders with headers holding the final lengths and bounds.
 */
package edu.sydario.myworld.layer.io.shapefile;

import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes the shapes of a shapefile (.shp) and its index (.shx), one record after another. The
 * headers, which hold the file lengths and bounds, are written by close.
 *
 * @see ShapefileReader
 */
public class ShapefileWriter implements ShapefileConstants {

    private final File _shpFile;
    private final File _shxFile;
    private final int _fileShapeType;
    private DataOutputStream _shp;
    private DataOutputStream _shx;
    /**
     * Number of records written so far; each record is numbered with the incremented value, so
     * numbering starts at 1.
     */
    private int _recordCount;
    /**
     * Offset in 16-bit words, the unit the shapefile index uses, at which the next record starts
     * in the .shp; it begins just past the header.
     */
    private int _offset;
    /**
     * Bounds, in degrees, of every point written through putPoints across the whole file; they
     * start at opposite infinities so the first point sets all four.
     */
    private double _xMin, _yMin, _xMax, _yMax;

    /**
     * @param shpFile the .shp file; the .shx file goes beside it
     * @param shapeType the type of every shape written
     */
    public ShapefileWriter(File shpFile, ShapeType shapeType) throws IOException {
        _shpFile = shpFile;
        _shxFile = FileUtils.changeExtension(shpFile, SHX_EXTENSION);
        // An unsupported type throws here, before either file is opened.
        _fileShapeType = getFileShapeType(shapeType);
        _shp = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(_shpFile)));
        _shx = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(_shxFile)));
        // The headers are filled in by close.
        _shp.write(new byte[HEADER_SIZE]);
        _shx.write(new byte[HEADER_SIZE]);
        // HEADER_SIZE is in bytes while offsets count 16-bit words, hence the halving.
        _offset = HEADER_SIZE / 2;
        _xMin = _yMin = Double.POSITIVE_INFINITY;
        _xMax = _yMax = Double.NEGATIVE_INFINITY;
    }

    /**
     * The shapefile type code for a shape type.
     */
    public static int getFileShapeType(ShapeType shapeType) {
        if (shapeType == ShapeType.POINT) return POINT;
        else if (shapeType == ShapeType.MULTIPOINT) return MULTIPOINT;
        else if (shapeType == ShapeType.POLYLINE) return POLYLINE;
        else if (shapeType == ShapeType.POLYGON) return POLYGON;
        throw new IllegalArgumentException("invalid shape type " + shapeType);
    }

    /**
     * Writes a feature, with x and y in degrees of longitude and latitude.
     */
    public void writeFeature(MapFeature feature) throws IOException {
        double[][] parts;
        if (feature instanceof MapPoints) {
            MapPoints points = (MapPoints) feature;
            // All points go into one part, interleaved as x0,y0,x1,y1.
            parts = new double[][] {new double[2 * points.getPointCount()]};
            for (int i = 0; i < points.getPointCount(); i++) {
                parts[0][2 * i] = AngularUnit.DEGREE.fromRadians(points.getX(i));
                parts[0][2 * i + 1] = AngularUnit.DEGREE.fromRadians(points.getY(i));
            }
        } else if (feature instanceof MapPolygon || feature instanceof MapPolyLine) {
            int ringCount = (feature instanceof MapPolygon) ? ((MapPolygon) feature).getRingCount()
                                                            : ((MapPolyLine) feature).getRingCount();
            parts = new double[ringCount][];
            for (int i = 0; i < ringCount; i++) {
                float[] ring = (feature instanceof MapPolygon) ? ((MapPolygon) feature).getRing(i)
                                                               : ((MapPolyLine) feature).getRing(i);
                // Shapefile polygon rings are closed: the first point is repeated at the end.
                boolean close = (feature instanceof MapPolygon) && ring.length >= 2
                                && (ring[0] != ring[ring.length - 2] || ring[1] != ring[ring.length - 1]);
                // A ring whose last pair differs from its first gets two extra slots for a copy of
                // the first pair, so an open triangle of six floats becomes eight doubles;
                // polylines are never extended.
                parts[i] = new double[ring.length + (close ? 2 : 0)];
                for (int j = 0; j < ring.length; j++) {
                    parts[i][j] = AngularUnit.DEGREE.fromRadians(ring[j]);
                }
                if (close) {
                    // The copy is taken from the already converted degrees, so the closing point
                    // equals the first exactly.
                    parts[i][ring.length] = parts[i][0];
                    parts[i][ring.length + 1] = parts[i][1];
                }
            }
        } else {
            // Any other kind of feature becomes a record with no parts, which writeParts stores as
            // a null shape.
            parts = new double[0][];
        }
        writeParts(parts);
    }

    /**
     * Writes a record of coordinates as they are to be stored: one array of x,y pairs per part,
     * or a single array of all points for point types. No parts, or no points, give a null shape.
     */
    public void writeParts(double[][] parts) throws IOException {
        int numPoints = 0;
        for (int i = 0; i < parts.length; i++) {
            // Pairs are counted per part; an odd trailing value is dropped by the integer
            // division.
            numPoints += parts[i].length / 2;
        }
        ByteBuffer content;
        if (numPoints == 0) {
            // A null shape record holds only its four-byte type code.
            content = allocate(4);
            content.putInt(NULL_SHAPE);
        } else if (_fileShapeType == POINT) {
            // A point record is the type code plus one x,y pair, 4 + 16 bytes; only the first pair
            // of the first part is written.
            content = allocate(20);
            content.putInt(POINT);
            putPoints(content, parts[0], 1);
        } else {
            // Per-record box in the order xmin, ymin, xmax, ymax, which is the order putBox
            // writes.
            double[] box = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                            Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
            for (int i = 0; i < parts.length; i++) {
                for (int j = 0; j + 1 < parts[i].length; j += 2) {
                    box[0] = Math.min(box[0], parts[i][j]);
                    box[1] = Math.min(box[1], parts[i][j + 1]);
                    box[2] = Math.max(box[2], parts[i][j]);
                    box[3] = Math.max(box[3], parts[i][j + 1]);
                }
            }
            if (_fileShapeType == MULTIPOINT) {
                content = allocate(40 + 16 * numPoints);
                content.putInt(MULTIPOINT);
                putBox(content, box);
                content.putInt(numPoints);
            } else {
                // Type, box, part count and point count take 4 + 32 + 4 + 4 bytes, then one start
                // index per part and 16 bytes per point: two parts of 3 and 2 points give 44 + 8 +
                // 80 = 132 bytes.
                content = allocate(44 + 4 * parts.length + 16 * numPoints);
                content.putInt(_fileShapeType);
                putBox(content, box);
                content.putInt(parts.length);
                content.putInt(numPoints);
                int start = 0;
                for (int i = 0; i < parts.length; i++) {
                    // Each start is the index of the part's first point in the record's point
                    // array; parts of 3 and 2 points give starts 0 and 3.
                    content.putInt(start);
                    start += parts[i].length / 2;
                }
            }
            for (int i = 0; i < parts.length; i++) {
                putPoints(content, parts[i], parts[i].length / 2);
            }
        }

        // Every content size above is even, so the halving is exact; the 132-byte example gives 66
        // words.
        int contentWords = content.capacity() / 2;
        _recordCount++;
        // DataOutputStream writes big-endian, the order of record headers and index entries, while
        // the content buffer is little-endian.
        _shp.writeInt(_recordCount);
        _shp.writeInt(contentWords);
        _shp.write(content.array());
        _shx.writeInt(_offset);
        _shx.writeInt(contentWords);
        // A record takes its 4-word header plus its content, so the 66-word example advances the
        // offset by 70.
        _offset += 4 + contentWords;
    }

    /**
     * Writes the headers and closes both files.
     */
    public void close() throws IOException {
        // The streams are flushed and closed first because the headers overwrite the start of
        // files whose bytes must already be written.
        _shp.close();
        _shx.close();
        // With no records, or only null shapes, the bounds are still infinite, so zeros are stored
        // instead.
        if (_recordCount == 0 || Double.isInfinite(_xMin)) {
            _xMin = _yMin = _xMax = _yMax = 0.0;
        }
        writeHeader(_shpFile, _offset);
        // Each index entry is 8 bytes, four words, after the header.
        writeHeader(_shxFile, HEADER_SIZE / 2 + 4 * _recordCount);
    }

    private void writeHeader(File file, int lengthInWords) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE);
        // The file code and length go in before the order switches, so they are big-endian while
        // version, type and bounds are little-endian, as the shapefile header mixes both.
        header.putInt(0, FILE_CODE);
        header.putInt(24, lengthInWords);
        header.order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(28, VERSION);
        header.putInt(32, _fileShapeType);
        header.putDouble(36, _xMin);
        header.putDouble(44, _yMin);
        header.putDouble(52, _xMax);
        header.putDouble(60, _yMax);
        // Mode rw keeps the existing bytes, so writing at position zero replaces only the
        // placeholder header.
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.write(header.array());
        } finally {
            raf.close();
        }
    }

    private void putBox(ByteBuffer content, double[] box) {
        for (int i = 0; i < 4; i++) {
            content.putDouble(box[i]);
        }
    }

    private void putPoints(ByteBuffer content, double[] points, int count) {
        for (int i = 0; i < 2 * count; i += 2) {
            content.putDouble(points[i]);
            content.putDouble(points[i + 1]);
            _xMin = Math.min(_xMin, points[i]);
            _yMin = Math.min(_yMin, points[i + 1]);
            _xMax = Math.max(_xMax, points[i]);
            _yMax = Math.max(_yMax, points[i + 1]);
        }
    }

    private static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
