/*
 * Round-trips image layers through files: a generated JPEG with a world file is opened, saved
 * through the JPEG output method that LayerFactory offers for its view, and read back to compare
 * transform, size and colours. A static helper takes an image format and world-file extension,
 * opens two georeferenced images in turn, and checks that the first layer's content projection
 * keeps the name of its own file.
 */
package edu.sydario.myworld.layer.io.jpeg;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.layer.image.ImageLayer;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A JPEG layer with its world file, saved as a new JPEG and read back. */
public class JPEGLayerOutputMethodTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    }

    @Test
    public void savedLayerReadsBackWithImageAndWorldFile() throws Exception {
        // 16 x 8 pixels, red on the left half and blue on the right
        BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 8, 8);
        g.setColor(Color.BLUE);
        g.fillRect(8, 0, 8, 8);
        g.dispose();
        File source = _folder.newFile("source.jpg");
        ImageIO.write(image, "jpg", source);
        // The six world-file lines map in order to AffineTransform's m00, m10, m01, m11, m02 and
        // m12: 0.5 per column, -0.25 per row and origin (10, 20), as the assertion below expects.
        Files.write(new File(_folder.getRoot(), "source.jgw").toPath(), "0.5\n0\n0\n-0.25\n10\n20\n".getBytes("US-ASCII"));

        LayerDataFile sourceFile = (LayerDataFile) DataFileIndex.getDataFile(source);
        // The layer is wrapped in a view because output methods are both offered for and saved
        // from a view, not the bare layer.
        ImageLayerView view = new ImageLayerView((ImageLayer) LayerFactory.getLayer(sourceFile.getInputMethod()));
        LayerOutputMethod output = null;
        LayerOutputMethod[] methods = LayerFactory.getOutputMethods(view);
        // The loop keeps the last JPEG method offered; if none is offered, output stays null and
        // setOutputFile fails with a NullPointerException.
        for (int i = 0; i < methods.length; i++) {
            if (methods[i] instanceof JPEGLayerOutputMethod) {
                output = methods[i];
            }
        }
        // The output file is looked up in the data file index before it exists; getInputMethod
        // later reads back what saveLayer wrote there.
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(new File(_folder.getRoot(), "saved.jpg")));
        output.saveLayer(view, false);

        ImageGraphic saved = ((ImageLayer) LayerFactory.getLayer(output.getInputMethod())).getGenerator().getImage(null, null);
        assertEquals(new AffineTransform(0.5, 0, 0, -0.25, 10, 20), saved.getTransform());
        Raster cells = saved.getImage().getData();
        assertEquals(16, cells.getWidth());
        assertEquals(8, cells.getHeight());
        // JPEG is lossy, so the colours come back only near what was written
        int[] left = cells.getPixel(2, 4, (int[]) null);
        // The sample pixels lie several columns away from the colour boundary at column 8, where
        // lossy compression mixes the two colours most.
        int[] right = cells.getPixel(13, 4, (int[]) null);
        // A tolerance of 24 out of 255 allows for the loss while still telling red, with red 255
        // and blue 0, from blue, with red 0 and blue 255.
        assertEquals(255, left[0], 24);
        assertEquals(0, left[2], 24);
        assertEquals(0, right[0], 24);
        assertEquals(255, right[2], 24);
    }

    /** Each image opened has a projection of its own, still named after it once another image is opened. */
    @Test
    public void eachImageKeepsItsOwnProjection() throws Exception {
        assertFirstImageKeepsItsProjection(_folder, "jpg", "jgw");
    }

    /**
     * Writes west and east images of the format with world files, opens both as SciViz does, and checks
     * that the first layer's projection is still named after west.
     */
    public static void assertFirstImageKeepsItsProjection(TemporaryFolder folder, String format, String worldExtension)
            throws Exception {
        // Blank 4 by 4 images are enough because only the projection name is checked; the two
        // world files differ only in the x origin, -20 for west and 20 for east.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        File west = folder.newFile("west." + format);
        File east = folder.newFile("east." + format);
        ImageIO.write(image, format, west);
        ImageIO.write(image, format, east);
        Files.write(new File(folder.getRoot(), "west." + worldExtension).toPath(), "1\n0\n0\n-1\n-20\n10\n".getBytes("US-ASCII"));
        Files.write(new File(folder.getRoot(), "east." + worldExtension).toPath(), "1\n0\n0\n-1\n20\n10\n".getBytes("US-ASCII"));

        ImageLayer first = (ImageLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(west)).getInputMethod());
        // Opening east after west is the step that must leave the first layer's projection name
        // alone.
        LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(east)).getInputMethod());

        // The expected name is the localized message with west's file name, such as west.jpg,
        // filled in.
        assertEquals(I18n.getString("layer.contentprojection.name", west.getName()), first.getContentProjection().getName());
    }
}
