package edu.sydario.myworld.layer.io.tiff;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.image.ImageGenerator;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.layer.io.tiff.geotiff.GeoTIFFWriter;
import edu.sydario.myworld.util.I18n;

import java.io.IOException;

/**
A GeoTIFFLayerOutputMethod can save an image layer as a "GeoTIFF" file.
GeoTIFF files hold both the raster data (like a regular TIFF file) and
the data's georeference (like the world file used with regular 
TIFF files).<p>
@see	TIFFLayerOutputMethod
@see 	edu.sydario.myworld.layer.io.tiff.geotiff.GeoTIFFWriter
@see 	TIFFFile
 */
public class GeoTIFFLayerOutputMethod extends AbstractLayerOutputMethod 
    implements TIFFConstants
{

/**
Construct a GeoTIFFLayerOutputMethod.
 */
    public GeoTIFFLayerOutputMethod()
    {
        super(I18n.getString("outputmethod.geotiff"));
    }

/**
Return true if the image layer has a projection that supports
GeoTIFF export.
 */        
    public boolean canSave(LayerView view)
    {
        // Views other than image layers are rejected here; saveLayer casts without checking, so
        // callers must test canSave first.
        if (view instanceof ImageLayerView) {
            ImageLayerView imageView = (ImageLayerView)view;
            ImageGenerator generator = 
                imageView.getImageLayer().getGenerator();
            // Export is offered only for projections the GeoTIFF writer can express as keys. Any
            // other image layer can still use TIFFLayerOutputMethod with a world file.
            return GeoTIFFWriter.canEncode(generator.getProjection());
        }
        else
            return false;
    }

/**
Save the image layer's image and its georeference in a GeoTIFF file.
 */        
    public void saveLayer(LayerView view, boolean inUI) 
        throws IOException
    {
        ImageLayerView imageView = (ImageLayerView)view;

        // fail if no image has been loaded
        ImageGraphic image = imageView.getLastImage();
        if (image == null) {
            throw new IOException("no image has been loaded for the layer");
        }

        // The missing-image check comes before the superclass save runs, so an empty layer fails
        // first.
        super.saveLayer(view, inUI);
        TIFFFile file = (TIFFFile)_outputFile;
        TIFFEncodeParam param = new TIFFEncodeParam();

        // TIFF compression
        param.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);

        // write the georeferencing info
        ImageGenerator generator = imageView.getImageLayer().getGenerator();
        // The georeference reaches the file only through param, which is shared with the encoder
        // below. Keep this step ahead of the encoder's creation.
        GeoTIFFWriter writer = new GeoTIFFWriter(param);
        writer.encodeGeoreference(image.getTransform(),
                                  generator.getProjection());

        // encode the image
        ImageEncoder encoder = 
            ImageCodec.createImageEncoder("TIFF", 
                                          file.getTIFFOutputStream(),
                                          param);
        // No world file is written by this method, so a tfw left from an earlier plain TIFF save
        // stays on disk. The finally block closes the stream even when encoding throws.
        try {
            encoder.encode(image.getImage());
        }
        finally {
            // close the TIFF output stream
	    encoder.getOutputStream().close();
        }
    }

/**
Return the default file extension: tif.
@see 		TIFFConstants#TIFF_FILE_EXTENSION_1
 */
    public String getFileExtension()
    {
        // Saves always use "tif". TIFFFile.FILE_FILTER also accepts "tiff", but it is never chosen
        // here.
        return TIFF_FILE_EXTENSION_1;
    }

}
