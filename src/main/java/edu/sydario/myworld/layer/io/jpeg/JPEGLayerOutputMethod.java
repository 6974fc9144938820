/*
 * Saves an image layer back to JPEG. Only ImageLayerView layers qualify. The layer's last image is
 * encoded at quality 0.95 into the output JPEGFile, and its transform is written to the matching
 * world file. The output file must already be set to a JPEGFile, as
 * JPEGLayerInputMethod.getOutputMethod does.
 */
package edu.sydario.myworld.layer.io.jpeg;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.WorldFile;

import java.io.IOException;

/** Represents a jpeg based output method
 *
 *  @see edu.sydario.myworld.layer.io.jpeg.JPEGFile
 */
public class JPEGLayerOutputMethod extends AbstractLayerOutputMethod
    implements JPEGConstants {

    public JPEGLayerOutputMethod() {
        super(I18n.getString("outputmethod.jpeg"));
    }

    public boolean canSave(LayerView layer) {
        return layer instanceof ImageLayerView;
    }

    public void saveLayer(LayerView layer, boolean inUI) throws IOException {
        ImageLayerView view = (ImageLayerView)layer;
        ImageGraphic lastImage = view.getLastImage();
        // Checked before super.saveLayer, so the base class does no work when there is no image to
        // save.
        if (lastImage == null) {
            throw new IOException("no image has been loaded for the layer");
        }
        super.saveLayer(layer, inUI);
        // The cast requires the output file set earlier to be a JPEGFile.
        JPEGFile file = (JPEGFile)_outputFile;

        JPEGEncodeParam param = new JPEGEncodeParam();
        param.setQuality(0.95F);
        ImageEncoder enc = ImageCodec.createImageEncoder("JPEG",
            file.getJPEGOutputStream(), param);
        try {
            enc.encode(lastImage.getImage());
        } finally {
            // The JPEG stream is closed even if encoding throws; the world file is written only
            // after encoding succeeds.
            enc.getOutputStream().close();
        }
        WorldFile.writeTransform(lastImage.getTransform(),
                file.getWorldWriter());
    }

    public String getFileExtension() {
        // New files get the "jpg" extension rather than "jpeg".
        return JPEG_FILE_EXTENSION_1;
    }
}
