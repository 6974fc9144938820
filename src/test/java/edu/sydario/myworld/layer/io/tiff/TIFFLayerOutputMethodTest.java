/*
 * Checks TIFF image layers. One test writes a 3 x 2 RGB TIFF with a .tfw world file, opens it
 * through DataFileIndex and saves it with the plain TIFF output method LayerFactory offers. It
 * then reads back the saved transform and the colour of every pixel. Another test writes a rotated
 * transform to an in-memory world file and reads it back, and the last reuses the JPEG test's
 * helper with the tif and tfw extensions to check per-image projections.
 */
package edu.sydario.myworld.layer.io.tiff;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.layer.image.ImageLayer;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.io.jpeg.JPEGLayerOutputMethodTest;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.WorldFile;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A TIFF layer with its world file, saved as a new TIFF and read back. */
public class TIFFLayerOutputMethodTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    }

    @Test
    public void savedLayerReadsBackWithCellsAndWorldFile() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                // Each step in x adds 0x10, 0x20 and 0x30 to red, green and blue, and the second
                // row adds 0x40 to red. The largest value, 0x706090 at (2, 1), keeps every channel
                // below 0x100, so no channel carries into its neighbour.
                image.setRGB(x, y, 0x102030 * (x + 1) + 0x400000 * y);
            }
        }
        File source = _folder.newFile("source.tif");
        ImageIO.write(image, "tif", source);
        // The world file shares the image's base name so it is found beside source.tif; its six
        // lines give a 30 by -30 pixel size, no rotation and the corner at 500000, 4500000.
        Files.write(new File(_folder.getRoot(), "source.tfw").toPath(), "30\n0\n0\n-30\n500000\n4500000\n".getBytes("US-ASCII"));

        LayerDataFile sourceFile = (LayerDataFile) DataFileIndex.getDataFile(source);
        ImageLayerView view = new ImageLayerView((ImageLayer) LayerFactory.getLayer(sourceFile.getInputMethod()));
        LayerOutputMethod output = null;
        LayerOutputMethod[] methods = LayerFactory.getOutputMethods(view);
        for (int i = 0; i < methods.length; i++) {
            // The classes are compared exactly, so a subclass offered alongside is not chosen; the
            // last match is kept, and if there is none, output stays null.
            if (methods[i].getClass() == TIFFLayerOutputMethod.class) {
                output = methods[i];
            }
        }
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(new File(_folder.getRoot(), "saved.tif")));
        output.saveLayer(view, false);

        ImageGraphic saved = ((ImageLayer) LayerFactory.getLayer(output.getInputMethod())).getGenerator().getImage(null, null);
        // The saved file must keep the placement that the world file gave the source.
        assertEquals(new AffineTransform(30, 0, 0, -30, 500000, 4500000), saved.getTransform());
        ColorModel colours = saved.getImage().getColorModel();
        Raster cells = saved.getImage().getData();
        assertEquals(3, cells.getWidth());
        assertEquals(2, cells.getHeight());
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                // Colours are compared through the colour model rather than as raw samples, so the
                // check holds whatever pixel layout the saved TIFF uses.
                assertEquals(image.getRGB(x, y), colours.getRGB(cells.getDataElements(x, y, null)));
            }
        }
    }

    /** A rotated transform written to a world file reads back the same: line 2 is m10 and line 3 is m01. */
    @Test
    public void rotatedWorldFileReadsBack() throws Exception {
        AffineTransform rotated = new AffineTransform(30, 2, 5, -30, 500000, 4500000);
        StringWriter out = new StringWriter();
        WorldFile.writeTransform(rotated, out);
        assertEquals(rotated, WorldFile.readTransform(new StringReader(out.toString())));
    }

    /** Each image opened has a projection of its own, still named after it once another image is opened. */
    @Test
    public void eachImageKeepsItsOwnProjection() throws Exception {
        JPEGLayerOutputMethodTest.assertFirstImageKeepsItsProjection(_folder, "tif", "tfw");
    }
}
