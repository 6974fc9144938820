package edu.sydario.myworld.layer.io.tiff;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.WorldFile;

import java.io.IOException;

/**
A TIFFLayerOutputMethod can save a raster image layer as a TIFF file 
and a world file used to georeference it.  <p>
@see	TIFFLayerInputMethod
@see 	GeoTIFFLayerOutputMethod
@see 	TIFFFile
 */
public class TIFFLayerOutputMethod extends AbstractLayerOutputMethod
    implements TIFFConstants
{

/**
Construct a TIFFLayerOutputMethod.
 */
    public TIFFLayerOutputMethod()
    {
        super(I18n.getString("outputmethod.tiff"));
    }

/**
Return true because a TIFF image can be saved for any image layer.
 */        
    public boolean canSave(LayerView view)
    {
        // Any image layer qualifies, whatever its projection. Only the transform is saved, not the
        // projection.
        return view instanceof ImageLayerView;
    }

/**
Save the image layer's image in a TIFF file and a world file.<p>
@see WorldFile#writeTransform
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

        // _outputFile must be a TIFFFile; TIFFLayerInputMethod.getOutputMethod sets it that way.
        TIFFFile file = (TIFFFile)_outputFile;
        TIFFEncodeParam param = new TIFFEncodeParam();
        // This uses Deflate, while GeoTIFFLayerOutputMethod uses PackBits.
        param.setCompression(TIFFEncodeParam.COMPRESSION_DEFLATE);

        // encode the image
        ImageEncoder encoder = 
            ImageCodec.createImageEncoder("TIFF", 
                                          file.getTIFFOutputStream(),
                                          param);
        // The world file is written only after encoding returns. If encode throws, the finally
        // block still closes the image stream and no world file is written.
        try {
            encoder.encode(image.getImage());
        }
        finally {
            // close the TIFF output stream
            encoder.getOutputStream().close();
        }

        // write the TIFF world file
        WorldFile.writeTransform(image.getTransform(),
                                 file.getWorldWriter());
    }

/**
Return the default file extension: tif.
@see 	TIFFConstants#TIFF_FILE_EXTENSION_1
 */
    public String getFileExtension()
    {
        return TIFF_FILE_EXTENSION_1;
    }

}
