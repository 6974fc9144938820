/*
 * Turns a JPEG file into an image layer generator. The constructor opens the image stream and
 * defaults the extents to the whole world. getGenerator decodes the image with the JAI codec,
 * reads an affine transform from the world file when one exists, and chooses a projection.
 * getOutputMethod directs saving back to the same file. The stream opened at construction is read
 * by getGenerator and released by close, so getGenerator has to run before close.
 */
package edu.sydario.myworld.layer.io.jpeg;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.image.ImageGenerator;
import edu.sydario.myworld.layer.image.ImageLayerInputMethod;
import edu.sydario.myworld.layer.image.StaticImageGenerator;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.WorldFile;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;

public class JPEGLayerInputMethod extends AbstractLayerInputMethod
    implements ImageLayerInputMethod, JPEGConstants {

    /**
     * Geographic projection in degrees; it is cloned before use so each generator gets its own
     * copy.
     */
    private static final Projection DEFAULT_PROJECTION = new Geographic(
        Projection.DEFAULT_ELLIPSOID, Projection.DEFAULT_CENTER,
        AngularUnit.DEGREE);

    private final JPEGFile _file;
    /**
     * Open from construction until close, which sets it to null.
     */
    private InputStream _imageIn;

    public JPEGLayerInputMethod(JPEGFile file) throws IOException {
        super(file);

        _file = file;
        // The stream is opened immediately, so a failure to open the file surfaces as an
        // IOException from the constructor.
        _imageIn = _file.getJPEGInputStream();

        // default the extents to the world
        setExtents(LatLonRect.WORLD_EXTENTS);
    }

    public LayerOutputMethod getOutputMethod() {
        // output goes back to the same jpeg file
        JPEGLayerOutputMethod out = new JPEGLayerOutputMethod();
        out.setOutputFile(_file);
        return out;
    }

    public ImageGenerator getGenerator() throws IOException {
        // read the image
        ImageDecoder dec = ImageCodec.createImageDecoder("JPEG", _imageIn, null);
        RenderedImage image = dec.decodeAsRenderedImage();

        // find affine transform for this image
        AffineTransform at = new AffineTransform();
        if(_file.hasWorldFile()) {
            at = WorldFile.readTransform(_file.getWorldReader());
        }

        // load the projection, a copy of its own since the image layer names it after itself
        Projection projection = (Projection) DEFAULT_PROJECTION.clone();
        // A "projection" child in the marshalled data replaces the default projection.
        Element projectionElement = getMarshalledData().getChild("projection");
        if(projectionElement != null) {
            projection = ProjectionList.unmarshal(projectionElement);
        }

        // construct the generator
        return new StaticImageGenerator(image, at, projection);
    }

    public void close() {
        if(_imageIn != null) {
            try {
                _imageIn.close();
            } catch(IOException ex) {
                ErrorReporter.getInstance().reportMinorException(
                    "closing an jpeg image file", ex);
            }
            // Setting the stream to null makes a repeated close do nothing.
            _imageIn = null;
        }
    }

}
