/*
 * Stand-in for com.sun.media.jai.codec.ImageDecoder of the Java Advanced Imaging codec library,
 * which no registry serves. Created by ImageCodec.createImageDecoder.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/** Decodes one image from the stream it was created on. */
public interface ImageDecoder {

    /** Decodes the first image of the stream. A TIFF image carries the "tiff_directory" property. */
    RenderedImage decodeAsRenderedImage() throws IOException;
}
