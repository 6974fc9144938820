/*
 * Checks that image layers keep their projection, placement and pixel values through a GeoTIFF
 * save and reload. ImageInput wraps an in-memory StaticImageGenerator as an input method.
 * saveAndLoad turns it into a layer and view, writes it with the GeoTIFF output method
 * LayerFactory offers, and opens the written file through that same method. Tests cover a UTM
 * image, a rotated transform, a projection given by its EPSG code and a geographic system on an
 * ellipsoid with no code. placement instead writes raw TIFFs carrying hand-made GeoTIFF fields
 * through the JAI codec, to check how tiepoints and pixel scale place an image when it is read.
 */
package edu.sydario.myworld.layer.io.tiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.layer.image.ImageGenerator;
import edu.sydario.myworld.layer.image.ImageLayer;
import edu.sydario.myworld.layer.image.ImageLayerInputMethod;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.layer.image.StaticImageGenerator;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.io.tiff.geotiff.GeoTIFFReader;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.UTM;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Image layers saved as GeoTIFFs through the output method LayerFactory offers, and read back. */
public class GeoTIFFLayerOutputMethodTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    }

    /** An image already in memory, as an import hands it over. */
    private static final class ImageInput extends AbstractLayerInputMethod implements ImageLayerInputMethod {
        /**
         * getGenerator returns this as it was given, and LayerFactory builds the image layer from
         * it.
         */
        private final ImageGenerator _generator;

        ImageInput(ImageGenerator generator) {
            super("image");
            _generator = generator;
        }

        public ImageGenerator getGenerator() {
            return _generator;
        }
    }

    /** Saves an image in the given projection as a GeoTIFF and loads the file written. */
    private ImageGenerator saveAndLoad(BufferedImage image, AffineTransform transform, Projection projection,
                                       String fileName) throws Exception {
        ImageInput input = new ImageInput(new StaticImageGenerator(image, transform, projection));
        ImageLayerView view = new ImageLayerView((ImageLayer) LayerFactory.getLayer(input));
        LayerOutputMethod output = null;
        LayerOutputMethod[] methods = LayerFactory.getOutputMethods(view);
        // The last offered method that is a GeoTIFFLayerOutputMethod, subclasses included, is
        // kept; if none is offered, output stays null and the test fails at setOutputFile.
        for (int i = 0; i < methods.length; i++) {
            if (methods[i] instanceof GeoTIFFLayerOutputMethod) {
                output = methods[i];
            }
        }
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(new File(_folder.getRoot(), fileName)));
        output.saveLayer(view, false);
        // The output method's getInputMethod opens the file just written, so the generator
        // returned reflects what was read from disk.
        return ((ImageLayer) LayerFactory.getLayer(output.getInputMethod())).getGenerator();
    }

    @Test
    public void utmImageReadsBackProjectionAndCells() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                // The samples are 40x + 100y, ranging from 0 up to 180 at (2, 1), so all fit in a
                // byte.
                image.getRaster().setSample(x, y, 0, 40 * x + 100 * y);
            }
        }
        // Pixels are 30 by -30 units, north-up, with the top-left corner at 500000, 4500000 in the
        // UTM system.
        AffineTransform transform = new AffineTransform(30, 0, 0, -30, 500000, 4500000);
        Projection utm = UTM.getProjection(Ellipsoid.WGS_84, 33, UTM.SOUTHERN);

        ImageGenerator generator = saveAndLoad(image, transform, utm, "utm.tif");

        // equalsIgnoreName compares the projection read back with the one written, leaving their
        // names out of the comparison.
        assertTrue(utm.equalsIgnoreName(generator.getProjection()));
        ImageGraphic graphic = generator.getImage(null, null);
        assertEquals(transform, graphic.getTransform());
        Raster cells = graphic.getImage().getData();
        assertEquals(3, cells.getWidth());
        assertEquals(2, cells.getHeight());
        // (2, 1) holds 40 * 2 + 100 = 180 and (1, 0) holds 40, which shows that columns and rows
        // are not swapped in the round trip.
        assertEquals(180, cells.getSample(2, 1, 0));
        assertEquals(40, cells.getSample(1, 0, 0));
    }

    /** A rotated image reads back with its rotation. */
    @Test
    public void rotatedImageReadsBackRotated() throws Exception {
        // The nonzero shear terms 2 and 5, in m10 and m01, make a placement that is not north-up.
        AffineTransform rotated = new AffineTransform(30, 2, 5, -30, 500000, 4500000);

        ImageGenerator generator = saveAndLoad(new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY), rotated,
                                               UTM.getProjection(Ellipsoid.WGS_84, 33, UTM.SOUTHERN), "rotated.tif");

        assertEquals(rotated, generator.getImage(null, null).getTransform());
    }

    /** A system from the EPSG tables is written by its code and read back from the tables. */
    @Test
    public void predefinedSystemIsWrittenByCode() throws Exception {
        Projection nad83 = GeoTIFFReader.getEPSGProjection(26915);
        assertEquals(new Integer(26915), nad83.getProperty("geoTIFFProjectedCoordinateSystemCode"));
        assertTrue(UTM.getProjection(Ellipsoid.NAD_1983, 15, UTM.NORTHERN).equalsIgnoreName(nad83));

        ImageGenerator generator = saveAndLoad(new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY),
                                               new AffineTransform(), nad83, "nad83.tif");

        assertEquals(new Integer(26915),
                     generator.getProjection().getProperty("geoTIFFProjectedCoordinateSystemCode"));
        assertTrue(nad83.equalsIgnoreName(generator.getProjection()));
    }

    /** A geographic image on an ellipsoid with no GeoTIFF code reads back on the same ellipsoid. */
    @Test
    public void userDefinedEllipsoidReadsBack() throws Exception {
        // The ellipsoid is built here, so no GeoTIFF code exists for it and the writer has to
        // describe it by its values.
        Ellipsoid ellipsoid = new Ellipsoid("User-Defined", 6378000, LinearUnit.METER, 300);
        Projection geographic = new Geographic(ellipsoid, new LatLonPoint.Double(0, 0), AngularUnit.DEGREE);

        ImageGenerator generator = saveAndLoad(new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY),
                                               new AffineTransform(), geographic, "ellipsoid.tif");

        assertTrue(geographic.equalsIgnoreName(generator.getProjection()));
    }

    /**
     * The transform of the layer read from a 24 x 16 pixel GeoTIFF, written here with a geographic
     * model (key 1024) in WGS 84 (key 2048) and the given placement fields.
     */
    private AffineTransform placement(String name, TIFFField... placement) throws Exception {
        // Twelve chars: a four-value header, then one four-value entry each for key 1024 and key
        // 2048.
        char[] keys = {1, 1, 0, 2, 1024, 0, 1, 2, 2048, 0, 1, 4326};
        TIFFField[] fields = new TIFFField[placement.length + 1];
        // Field 0 carries the key directory as TIFF_SHORT values, and the placement fields follow
        // it in the order given.
        fields[0] = new TIFFField(34735, TIFFField.TIFF_SHORT, keys.length, keys);
        System.arraycopy(placement, 0, fields, 1, placement.length);
        TIFFEncodeParam param = new TIFFEncodeParam();
        param.setExtraFields(fields);
        File file = _folder.newFile(name);
        OutputStream out = new FileOutputStream(file);
        // The image is blank; only its 24 x 16 size and the extra fields affect the transform read
        // back.
        ImageCodec.createImageEncoder("TIFF", out, param).encode(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB));
        // The stream is closed before the file is opened as a layer, so the reader sees every byte
        // written.
        out.close();

        ImageLayer layer = (ImageLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(file)).getInputMethod());
        return layer.getGenerator().getImage(null, null).getTransform();
    }

    /** A GeoTIFF tied at its centre's pixel, not its corner, is placed where a corner tiepoint places it. */
    @Test
    public void tiepointAwayFromCornerPlacesImage() throws Exception {
        // 24 x 16 pixels of 1.25 degrees over lon 130..160, lat -30..-10, tied at pixel (12, 8)
        assertEquals(new AffineTransform(1.25, 0, 0, -1.25, 130, -10), placement("centre.tif",
            new TIFFField(33550, TIFFField.TIFF_DOUBLE, 3, new double[] {1.25, 1.25, 0}),
            new TIFFField(33922, TIFFField.TIFF_DOUBLE, 6, new double[] {12, 8, 0, 145, -20, 0})));
    }

    /** Three tiepoints and no pixel scale, the first at the centre's pixel, place the image as its corner tiepoint does. */
    @Test
    public void threeTiepointsWithoutScalePlaceImage() throws Exception {
        // At 1.25 degrees per pixel, the centre tiepoint gives the same corner: 145 - 12 * 1.25 =
        // 130 and -20 + 8 * 1.25 = -10. The corner pair (0, 0)→(130, -10) and (24, 16)→(160, -30)
        // gives 30 / 24 = 1.25 across and -20 / 16 = -1.25 down.
        assertEquals(new AffineTransform(1.25, 0, 0, -1.25, 130, -10), placement("tiepoints.tif",
            new TIFFField(33922, TIFFField.TIFF_DOUBLE, 18,
                          new double[] {12, 8, 0, 145, -20, 0, 0, 0, 0, 130, -10, 0, 24, 16, 0, 160, -30, 0})));
    }
}
