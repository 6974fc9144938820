package edu.sydario.myworld.layer.io.tiff;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.TIFFDirectory;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.image.ImageGenerator;
import edu.sydario.myworld.layer.image.ImageLayerInputMethod;
import edu.sydario.myworld.layer.image.StaticImageGenerator;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.io.tiff.geotiff.GeoTIFFReader;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.WorldFile;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.jdom.Element;

/**
A TIFFLayerInputMethod loads a raster image layer from a TIFF file,
using its GeoTIFF tags or its associated world file for georeferencing. <p>
@see	TIFFLayerOutputMethod
@see	TIFFFile 
@see	WorldFile
 */
public class TIFFLayerInputMethod extends AbstractLayerInputMethod
    implements ImageLayerInputMethod, 
               TIFFConstants {

/** 
The default projection if a projection can't be found in the TIFF and no
projection is specified in the layer's marshalled data.<p>
The default projection is lat/lon with angles measured in degrees.
@see 	edu.sydario.myworld.projection.Geographic
 */
    private static final Projection DEFAULT_PROJECTION = 
        new Geographic(Projection.DEFAULT_ELLIPSOID,
                       Projection.DEFAULT_CENTER,
                       AngularUnit.DEGREE);

// the TIFF file being loaded
    private final TIFFFile _file;

// TIFF image input stream
    private InputStream _imageIn;

// GeoTIFF flag, used when determining the output method
    private boolean _isGeoTIFF;

/**
Construct a TIFF layer input method for the given TIFF file.
 */
    public TIFFLayerInputMethod(TIFFFile file)
        throws IOException
    {
        super(file);

        // open the TIFF image file
        _file = file;
        // The file is opened at construction and stays open until close() is called. The TIFFFile
        // stream is already buffered, so this adds a second buffer.
        _imageIn = new BufferedInputStream(_file.getTIFFInputStream());
        // Set only by getGenerator, so calling getOutputMethod before getGenerator always picks
        // the plain TIFF method.
        _isGeoTIFF = false;

        // set default layer extents
        setExtents(LatLonRect.WORLD_EXTENTS);
    }

/**
Return a suitable layer output method for this file.<p>
If the image has a GeoTIFF georeference, return a GeoTIFF output
method.  A regular TIFF output method is returned otherwise.
@see 	GeoTIFFLayerOutputMethod
 */
    public LayerOutputMethod getOutputMethod()
    {
        // A file is saved in the form it was read: GeoTIFF tags are rewritten as tags, otherwise a
        // world file is written.
        LayerOutputMethod output;
        if (_isGeoTIFF)
            output = new GeoTIFFLayerOutputMethod();
        else
            output = new TIFFLayerOutputMethod();
        // The output method points back at the same TIFFFile, so saving overwrites the file that
        // was loaded.
        output.setOutputFile(_file);
        return output;
    }

/**
Create a new ImageGenerator to generate the TIFF image.<p>
The loaded image's georeference is read from the GeoTIFF TIFF tags or,
if not there, from its associated world file using <code>WorldFile.readTransform</code>,
with the projection taken from the layer's marshalled data if present.
The image is wrapped in a StaticImageGenerator with the transform and projection.
If no projection is found, the default lat/lon projection in degrees is used.
 */
    public ImageGenerator getGenerator()
        throws IOException
    {
        // load the image with JAI
        RenderedImage image = 
            ImageCodec.createImageDecoder("TIFF", _imageIn, null)
                .decodeAsRenderedImage();

        // identity transform unless a georeference is found
        AffineTransform transform = new AffineTransform();
        // With neither GeoTIFF tags nor a world file, the identity transform maps pixel
        // coordinates directly to lat/lon degrees. Each image gets a copy of its own, since its
        // layer names the projection after itself.
        Projection projection = (Projection) DEFAULT_PROJECTION.clone();

// check TIFF field for GeoTIFF key
        TIFFDirectory td = (TIFFDirectory)image.getProperty("tiff_directory");
        // GeoTIFF tags take precedence. When they are present, the world file and any marshalled
        // projection are both ignored.
        if (GeoTIFFReader.isGeoTIFFDirectory(td)) {
            // have a GeoTIFF file with georeference tags
            _isGeoTIFF = true;
            GeoTIFFReader geoTIFF = new GeoTIFFReader(td);
            transform = geoTIFF.getTransform();
            projection = geoTIFF.getProjection();
        }
        else {
            // no GeoTIFF tags - look for a separate world file
            if (_file.hasWorldFile()) {
                Reader reader = _file.getWorldReader();
                // A world file supplies only the transform. The projection comes from marshalled
                // data or falls back to the default.
                transform = WorldFile.readTransform(reader);
            }
            // see if there's a projection definition in the marshalled data
            Element projE = getMarshalledData().getChild("projection");
            // With no projection element, DEFAULT_PROJECTION is kept.
            if (projE != null)
                projection = ProjectionList.unmarshal(projE);
        }

        // wrap the image in a StaticImageGenerator -
        //      with a transform and a projection
        return new StaticImageGenerator(image, transform, projection);
    }

/**
Close the input method, releasing any OS-level input streams
that may be held open.
 */
    public void close()
    {
        // close the image input stream
        if (_imageIn != null) {
            // A failure to close is reported as minor and not rethrown, so close can be called
            // during cleanup without a handler.
            try {
                _imageIn.close();
            }
            catch (IOException ex) {
                ErrorReporter
                    .getInstance()
                    .reportMinorException("closing a file", ex);
            }
            // Clearing the field makes repeated close calls do nothing.
            _imageIn = null;
        }
    }

}
