package edu.sydario.myworld.layer.io.tiff.geotiff;

import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.AffineTransform;
import java.io.IOException;

/**************************************************************************************************
 * A GeoTIFFReader interprets GeoTIFF tags in a TIFF directory and constructs the corresponding
 * data structures. An IOException is thrown if a GeoTIFF file cannot be read.
 * <p>
 * Predefined (EPSG) coordinate systems are looked up by their codes; user-defined coordinate
 * systems are parsed using key values.
 */
public final class GeoTIFFReader implements GeoTIFFKeys {

    /**
     * The name of the property of created Projections that contains the name of the predefined
     * coordinate system.
     */
    public static final String GEOTIFF_PROJECTION_NAME = "geoTIFFProjectionName";

    /**
     * The directory is only read here, and each getter reads its tags again on every call.
     */
    private TIFFDirectory _dir;

    /**
     * Checks if a TIFF directory contains GeoTIFF information.
     * 
     * @param dir The TIFF directory object which represents the GeoTIFF information
     * @return True if dir is a GeoTIFF directory
     */
    public static boolean isGeoTIFFDirectory(TIFFDirectory dir) {
        return dir.isTagPresent(GeoKeyDirectoryTag);
    }

    /**
     * Derives a map projection based on EPSG codes. Returns a map projection for the supported EPSG
     * codes and throws an IOException for the rest.
     * 
     * @param code an EPSG coordinate system code
     */
    public static Projection getEPSGProjection(int code) throws IOException {
        // Codes 4001 to 4902 are looked up as geographic systems expressed in degrees, and 26729
        // to 28600 as projected systems. Any other code, including 32767, is rejected with a plain
        // IOException rather than a FileFormatException.
        if (code >= 4001 && code <= 4902) {
            return GeographicCoordinateSystem.getPredefined(code).getProjection(
                    AngularUnit.DEGREE);
        } else if (code >= 26729 && code <= 28600) {
            return ProjectedCoordinateSystem.getPredefined(code).getProjection();
        } else {
            throw new IOException("projection not found for EPSG code " + code);
        }
    }

    /**
     * Constructs a GeoTIFF reader from a TIFF directory. No processing is performed until explicit
     * invocations of methods of this class.
     */
    public GeoTIFFReader(TIFFDirectory dir) throws IOException {
        // No tags are checked here. A directory without GeoTIFF tags is accepted and only fails
        // once getTransform or getProjection is called, so isGeoTIFFDirectory should be checked
        // first.
        _dir = dir;
    }

    /**
     * Returns a transform from raster to model coordinates (GeoTIFF model coordinates correspond to
     * M-World pixel coordinates). If the file contains no information on the model coordinate
     * system, a FileFormatException is thrown.
     */
    public AffineTransform getTransform() throws IOException {
        // pixel scale, tiepoints, model transformation and Intergraph matrix tags
        return parseTransform(_dir.getField(ModelPixelScaleTag),
                _dir.getField(ModelTiepointTag),
                _dir.getField(ModelTransformationTag),
                _dir.getField(IntergraphMatrixTag));
    }

    /**
     * Returns the map projection corresponding to the GeoTIFF file.
     */
    public Projection getProjection() throws IOException {
        // key directory, double params and ascii params tags
        GeoTIFFKeyMap map = new GeoTIFFKeyMap(
                _dir.getField(GeoKeyDirectoryTag),
                _dir.getField(GeoDoubleParamsTag),
                _dir.getField(GeoAsciiParamsTag));
        return parseProjection(map);
    }

    /**
     * The first applicable source wins: pixel scale with tiepoints, then a model transformation,
     * then tiepoints alone, then an Intergraph matrix. Reordering the branches changes the result
     * for files that carry more than one of these tags.
     */
    private static AffineTransform parseTransform(TIFFField pixelScaleField, TIFFField tiepoints,
            TIFFField modelTransform, TIFFField intergraphMatrix) throws IOException {
        if (pixelScaleField != null && tiepoints != null) {
            // Only the first tiepoint is used here; any further tiepoints are ignored when a pixel
            // scale is present.
            return parsePixelScaleAndTiepoint(pixelScaleField.getAsDoubles(), tiepoints
                    .getAsDoubles());
        } else if (modelTransform != null) {
            double[] m = modelTransform.getAsDoubles();
            // The model transformation is a row-major 4x4 matrix. Indexes 0, 1 and 3 form the x
            // row and 4, 5 and 7 the y row, while the z column and the last two rows are dropped.
            // AffineTransform takes its arguments column by column, hence the interleaved order.
            return new AffineTransform(m[0], m[4], m[1], m[5], m[3], m[7]);
        } else if (tiepoints != null) {
            // Without a pixel scale, at least three tiepoints are needed to recover both scales.
            return parseTiepoints(tiepoints.getAsDoubles());
        } else if (intergraphMatrix != null) {
            // a 17-value Intergraph matrix is a proprietary format
            double[] m = intergraphMatrix.getAsDoubles();
            if (m.length == 17) {
                // Only a 17-value matrix is rejected. Any other length is read with the same
                // row-major 4x4 layout as the model transformation, so it must hold at least 8
                // values.
                throw new FileFormatException("unable to read proprietary Intergraph matrix format");
            }
            return new AffineTransform(m[0], m[4], m[1], m[5], m[3], m[7]);
        }
        throw new FileFormatException("no information on model coordinate system");
    }

    /**
     * Pixel scale is (x, y, z) and each tiepoint is (i, j, k, x, y, z), raster position first. The
     * y scale is negated because raster rows grow downward while model y grows upward. With a
     * tiepoint at raster (0, 0) the translation is just the tiepoint's model x and y, which is
     * what GeoTIFFWriter writes.
     */
    private static AffineTransform parsePixelScaleAndTiepoint(double[] pixelScale,
            double[] tiepoint) {
        double xScale = pixelScale[0];
        double yScale = pixelScale[1];
        double i = tiepoint[0];
        double j = tiepoint[1];
        double x = tiepoint[3];
        double y = tiepoint[4];
        return new AffineTransform(xScale, 0.0, 0.0, -yScale, x - i * xScale, y + j * yScale);
    }

    /**
     * Only the first three tiepoints are used and the result has no rotation or shear. Both slopes
     * are taken as absolute values, so x always grows with the column and y always falls with the
     * row.
     */
    private static AffineTransform parseTiepoints(double[] tiepoints) throws IOException {
        // estimate transform based on following method described in GeoTIFF standard:
        // "... if the set of tiepoints are underdetermined and
        // could be applied to define both the Projected and
        // ModelTransformation matrix, then the Model Tiepoint
        // tag _shall_prevail_ and be used."

        // first of all, number of tiepoints has to be more than 2 for fully defined system encoding
        if (tiepoints.length / 6 < 3) {
            // Integer division counts whole tiepoints only, so 17 values count as two and are
            // rejected.
            throw new FileFormatException("not enough tiepoints to define model coordinate system");
        }

        // a very simple case... tiepoint values are correctly forming arithmetic sequences of x and
        // y values.
        // 3 tiepoints define the transform.
        double xSlope;
        {
            double[] iValues = {tiepoints[0], tiepoints[6], tiepoints[12]};
            double[] xValues = {tiepoints[3], tiepoints[9], tiepoints[15]};
            // The slope comes from the first pair of tiepoints that differ in both raster and
            // model coordinate, which avoids dividing by zero. Example: (0,0)->(100,500),
            // (10,0)->(120,500) and (0,10)->(100,480) give an x slope of 20 / 10 = 2 from the
            // first pair.
            if (iValues[0] != iValues[1] && xValues[0] != xValues[1]) {
                xSlope = Math.abs((xValues[0] - xValues[1]) / (iValues[0] - iValues[1]));
            } else if (iValues[0] != iValues[2] && xValues[0] != xValues[2]) {
                xSlope = Math.abs((xValues[0] - xValues[2]) / (iValues[0] - iValues[2]));
            } else if (iValues[1] != iValues[2] && xValues[1] != xValues[2]) {
                xSlope = Math.abs((xValues[1] - xValues[2]) / (iValues[1] - iValues[2]));
            } else {
                throw new FileFormatException(
                        "tiepoints insufficient to define model coordinate system");
            }
        }

        double ySlope;
        {
            double[] jValues = {tiepoints[1], tiepoints[7], tiepoints[13]};
            double[] yValues = {tiepoints[4], tiepoints[10], tiepoints[16]};
            // In the same example the first two points share j, so the first and third are used:
            // |(500 - 480) / (0 - 10)| = 2.
            if (jValues[0] != jValues[1] && yValues[0] != yValues[1]) {
                ySlope = Math.abs((yValues[0] - yValues[1]) / (jValues[0] - jValues[1]));
            } else if (jValues[0] != jValues[2] && yValues[0] != yValues[2]) {
                ySlope = Math.abs((yValues[0] - yValues[2]) / (jValues[0] - jValues[2]));
            } else if (jValues[1] != jValues[2] && yValues[1] != yValues[2]) {
                ySlope = Math.abs((yValues[1] - yValues[2]) / (jValues[1] - jValues[2]));
            } else {
                throw new FileFormatException(
                        "tiepoints insufficient to define model coordinate system");
            }
        }

        // for 0, 0 position in raster
        double xOrigin = tiepoints[3] - tiepoints[0] * xSlope;
        double yOrigin = tiepoints[4] + tiepoints[1] * ySlope;
        return new AffineTransform(xSlope, 0.0, 0.0, -ySlope, xOrigin, yOrigin);
    }

    private static Projection parseProjection(GeoTIFFKeyMap map) throws IOException {
        Integer modelType = map.getIntegerValue(GTModelTypeGeoKey);
        // A null model type is rejected before any coordinate system is parsed.
        if (modelType == null) {throw new FileFormatException("model type not found");}

        // model types: 1 = projected, 2 = geographic, 3 = geocentric
        if (modelType.intValue() == ModelTypeGeographic) {
            return parseGeographic(map);
        } else if (modelType.intValue() == ModelTypeProjected) {
            return parseProjected(map);
        } else if (modelType.intValue() == ModelTypeGeocentric) {
            throw new FileFormatException("geocentric model type not supported");
        } else {
            throw new FileFormatException("invalid model type '" + modelType + "'");
        }
    }

    private static Projection parseGeographic(GeoTIFFKeyMap map) throws IOException {
        GeographicCoordinateSystem sys = parseGeographicCS(map);
        AngularUnit units = AngularUnit.DEGREE;
        // Without an angular units key the geographic projection is expressed in degrees.
        if (map.hasKey(GeogAngularUnitsGeoKey)) {
            units = (AngularUnit) map.getUnitsValue(GeogAngularUnitsGeoKey);
        }
        return sys.getProjection(units);
    }

    private static Projection parseProjected(GeoTIFFKeyMap map) throws IOException {
        ProjectedCoordinateSystem sys = parseProjectedCS(map);
        return sys.getProjection();
    }

    private static ProjectedCoordinateSystem parseProjectedCS(GeoTIFFKeyMap map) throws IOException {
        int coordSysID = map.getIntValue(ProjectedCSTypeGeoKey);
        // 0 = undefined, 32767 = user-defined
        if (coordSysID == Undefined) {
            throw new FileFormatException("undefined projected coordinate system");
        }
        // A user-defined projected system needs both the geographic keys and the projection keys;
        // the geographic part is parsed first.
        if (coordSysID == UserDefined) {
            GeographicCoordinateSystem geogrCS = parseGeographicCS(map);
            GeoTIFFProjection proj = parseGeoTIFFProjection(map);
            return new ProjectedCoordinateSystem.UserDefined(geogrCS, proj);
        }
        return ProjectedCoordinateSystem.getPredefined(coordSysID);
    }

    private static GeographicCoordinateSystem parseGeographicCS(GeoTIFFKeyMap map)
            throws IOException {
        Integer coordSysID = map.getIntegerValue(GeographicTypeGeoKey);
        if (coordSysID != null && coordSysID.intValue() == Undefined) {
            throw new FileFormatException("undefined geographic coordinate system");
        }
        // A null geographic type is handled like 32767, so ellipsoid keys alone still define a
        // system; an explicit 0 is rejected.
        if (coordSysID == null || coordSysID.intValue() == UserDefined) {
            return new GeographicCoordinateSystem.UserDefined(map);
        } else {
            return GeographicCoordinateSystem.getPredefined(coordSysID);
        }
    }

    private static GeoTIFFProjection parseGeoTIFFProjection(GeoTIFFKeyMap map) throws IOException {
        int proj = map.getIntValue(ProjectionGeoKey);
        if (proj == Undefined) {
            throw new FileFormatException("undefined projection");
        }
        // 0 is rejected, and 32767 means the projection parameters are read from the key map.
        if (proj == UserDefined) {
            return new GeoTIFFProjection.UserDefined(map);
        }
        return GeoTIFFProjection.getPredefined(proj);
    }

}
