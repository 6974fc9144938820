package edu.sydario.myworld.layer.io.tiff.geotiff;

import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.geom.AffineTransform;
import java.util.List;

/**************************************************************************************************
 * A GeoTIFFWriter generates GeoTIFF data from a supplied transform and projection. Predefined
 * systems and EPSG codes are used if possible. Not all M-world projections have corresponding
 * GeoTIFF codes, and such projections cannot be properly serialized as GeoTIFF's.
 * <p>
 * Data written by GeoTIFFWriter can be read by <code>GeoTIFFReader</code>.
 */
public final class GeoTIFFWriter implements GeoTIFFKeys {

    private TIFFEncodeParam _param;

    /**
     * Checks if a projection can be encoded by GeoTIFFWriter.
     */
    public static boolean canEncode(Projection proj) {
        // A projection is encodable only when a non-negative coordinate transformation code exists
        // for it.
        return GeoTIFFProjection.getCoordTransCode(proj) >= 0;
    }

    /**
     * Constructs a GeoTIFF writer. The argument is the encoding parameters for the TIFF file.
     */
    public GeoTIFFWriter(TIFFEncodeParam param) {
        _param = param;
    }

    /**
     * Encodes a georeference transformation. The transform should map image coordinates to model
     * coordinates described by the projection.
     */
    public void encodeGeoreference(AffineTransform trans, Projection proj) {
        // All GeoTIFF fields are collected first and then handed to the encode parameters as one
        // array.
        List fields = new MyArrayList();
        encodeTransform(trans, fields);
        encodeProjection(proj, fields);
        TIFFField[] geoFields = new TIFFField[fields.size()];
        fields.toArray(geoFields);
        _param.setExtraFields(geoFields);
    }

    private void encodeTransform(AffineTransform trans, List fields) {
        // a rotated or sheared transform is written whole, as a row-major 4x4 model transformation
        if (trans.getShearX() != 0 || trans.getShearY() != 0) {
            double[] m = {trans.getScaleX(), trans.getShearX(), 0, trans.getTranslateX(),
                    trans.getShearY(), trans.getScaleY(), 0, trans.getTranslateY(), 0, 0, 0, 0, 0, 0, 0, 1};
            fields.add(new TIFFField(ModelTransformationTag, TIFFField.TIFF_DOUBLE, 16, m));
            return;
        }
        // add scale factor (ModelPixelScaleTag)
        double[] v = {trans.getScaleX(), -trans.getScaleY(), 0};
        fields
                .add(new TIFFField(ModelPixelScaleTag, TIFFField.TIFF_DOUBLE, 3, v));
        // add tie points (ModelTiepointTag)
        v = new double[] {0, 0, 0, trans.getTranslateX(), trans.getTranslateY(), 0};
        fields.add(new TIFFField(ModelTiepointTag, TIFFField.TIFF_DOUBLE, 6, v));
    }

    private void encodeProjection(Projection projection, List fields) {
        GeoTIFFKeyMap keyMap = new GeoTIFFKeyMap();

        // always write model type (1 = projected, 2 = geographic)
        if (projection instanceof Geographic) {
            keyMap.putValue(GTModelTypeGeoKey, ModelTypeGeographic);
            keyMap.putValue(GeogAngularUnitsGeoKey, projection.getUnits());
            encodeGeographicCS(projection, keyMap);
        } else {
            keyMap.putValue(GTModelTypeGeoKey, ModelTypeProjected);
            // A projected code property skips the geographic and projection keys altogether.
            // Otherwise 32767 marks a user-defined system and both are written, matching the
            // reader's branches.
            if (projection.getProperty("geoTIFFProjectedCoordinateSystemCode") != null) {
                keyMap.putValue(ProjectedCSTypeGeoKey, ((Integer) projection
                        .getProperty("geoTIFFProjectedCoordinateSystemCode")).intValue());
            } else {
                // 32767 = user-defined
                keyMap.putValue(ProjectedCSTypeGeoKey, UserDefined);
                encodeGeographicCS(projection, keyMap);
                // This calls the key-map overload, not the list one, so it does not recurse.
                encodeProjection(projection, keyMap);
            }
        }
        keyMap.encode(fields);
    }

    private void encodeGeographicCS(Projection projection, GeoTIFFKeyMap keyMap) {
        // The property name equals GEOTIFF_GCS_CODE, which predefined geographic systems set on
        // their projections, so those are written back by code.
        if (projection.getProperty("geoTIFFGeographicCoordinateSystem") != null) {
            keyMap.putValue(GeographicTypeGeoKey, ((Integer) projection
                    .getProperty("geoTIFFGeographicCoordinateSystem")).intValue());
        } else {
            keyMap.putValue(GeographicTypeGeoKey, UserDefined);
            int ellipsoid = GeoTIFFEllipsoid.getCode(projection.getEllipsoid());
            keyMap.putValue(GeogEllipsoidGeoKey, ellipsoid);
            // a user-defined ellipsoid is given by its semi-major axis (meters) and inverse
            // flattening, and its datum is user-defined too
            if (ellipsoid == UserDefined) {
                keyMap.putValue(GeogSemiMajorAxisGeoKey, projection.getEllipsoid().radius);
                keyMap.putValue(GeogInvFlatteningGeoKey, projection.getEllipsoid().inverseFlattening);
            }
            // the datum code is derived from the ellipsoid code
            keyMap.putValue(GeogGeodeticDatumGeoKey, ellipsoid == UserDefined ? UserDefined : ellipsoid
                    - 1000);
            // prime meridian of Greenwich
            keyMap.putValue(GeogPrimeMeridianGeoKey, GeoTIFFPrimeMeridian.PM_Greenwich);
        }
    }

    private void encodeProjection(Projection proj, GeoTIFFKeyMap keyMap) {
        if (proj.getProperty("geoTIFFProjectionCode") != null) {
            keyMap.putValue(ProjectionGeoKey, ((Integer) proj.getProperty("geoTIFFProjectionCode"))
                    .intValue());
        } else {
            keyMap.putValue(ProjectionGeoKey, UserDefined);
            // if the projection has no GeoTIFF code, encode its parameters directly.
            GeoTIFFProjection.encodeProjection(proj, keyMap);
        }
    }

}
