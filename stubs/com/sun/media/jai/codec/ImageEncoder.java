/*
 * Stand-in for com.sun.media.jai.codec.ImageEncoder of the Java Advanced Imaging codec library,
 * which no registry serves. Created by ImageCodec.createImageEncoder.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/** Encodes an image to the stream it was created on; the caller closes the stream. */
public interface ImageEncoder {

    void encode(RenderedImage im) throws IOException;

    OutputStream getOutputStream();
}
