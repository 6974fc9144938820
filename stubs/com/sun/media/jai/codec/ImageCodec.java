/*
 * Stand-in for com.sun.media.jai.codec.ImageCodec of the Java Advanced Imaging codec library,
 * which no registry serves. Decoding and encoding are handed on to the JDK's javax.imageio,
 * including its TIFF plugin (javax.imageio.plugins.tiff).
 */
package com.sun.media.jai.codec;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFImageReadParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/** Creates decoders and encoders for the named formats ("TIFF", "JPEG", "PNG"). */
public abstract class ImageCodec {

    /** Makes a decoder reading the named format from the stream, which it leaves open. */
    public static ImageDecoder createImageDecoder(final String name, final InputStream src,
            ImageDecodeParam param) {
        // The param is ignored here. A format with no reader still gets a decoder, which throws
        // IOException only when decodeAsRenderedImage is called; JAI instead returns null from
        // createImageDecoder for a name with no registered codec.
        return new ImageDecoder() {
            public RenderedImage decodeAsRenderedImage() throws IOException {
                return decode(name, src);
            }
        };
    }

    /** Makes an encoder writing the named format to the stream, which it leaves open. */
    public static ImageEncoder createImageEncoder(final String name, final OutputStream dst,
            final ImageEncodeParam param) {
        return new ImageEncoder() {
            public void encode(RenderedImage im) throws IOException {
                ImageCodec.encode(name, dst, param, im);
            }

            public OutputStream getOutputStream() {
                return dst;
            }
        };
    }

    private static RenderedImage decode(String name, InputStream src) throws IOException {
        Iterator readers = ImageIO.getImageReadersByFormatName(name);
        if (!readers.hasNext()) {
            throw new IOException("no decoder for " + name);
        }
        ImageReader reader = (ImageReader) readers.next();
        ImageInputStream in = ImageIO.createImageInputStream(src);
        try {
            reader.setInput(in, true, false);
            if (!"TIFF".equalsIgnoreCase(name)) {
                return reader.read(0);
            }
            // keep every field, GeoTIFF and private tags included, as the "tiff_directory"
            TIFFImageReadParam readParam = new TIFFImageReadParam();
            readParam.setReadUnknownTags(true);
            IIOImage iio = reader.readAll(0, readParam);
            BufferedImage image = toBuffered(iio.getRenderedImage());
            Hashtable props = new Hashtable();
            props.put("tiff_directory", new TIFFDirectory(
                    javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(iio.getMetadata())));
            return new BufferedImage(image.getColorModel(), image.getRaster(),
                    image.isAlphaPremultiplied(), props);
        } finally {
            reader.dispose();
            in.close();
        }
    }

    private static void encode(String name, OutputStream dst, ImageEncodeParam param,
            RenderedImage im) throws IOException {
        Iterator writers = ImageIO.getImageWritersByFormatName(name);
        if (!writers.hasNext()) {
            throw new IOException("no encoder for " + name);
        }
        ImageWriter writer = (ImageWriter) writers.next();
        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        IIOMetadata metadata = null;
        if (param instanceof JPEGEncodeParam) {
            // the JDK's JPEG writer takes no alpha channel
            if (im.getColorModel().hasAlpha()) {
                BufferedImage rgb = new BufferedImage(im.getWidth(), im.getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g = rgb.createGraphics();
                g.drawRenderedImage(im, new AffineTransform());
                g.dispose();
                im = rgb;
            }
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionQuality(((JPEGEncodeParam) param).getQuality());
        } else if (param instanceof TIFFEncodeParam) {
            TIFFEncodeParam tiffParam = (TIFFEncodeParam) param;
            if (tiffParam.getCompression() != BaselineTIFFTagSet.COMPRESSION_NONE) {
                writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // Every TIFF compression other than none and deflate is written as PackBits in
                // this stub; JAI does not swap one compression for another like this.
                writeParam.setCompressionType(
                        tiffParam.getCompression() == TIFFEncodeParam.COMPRESSION_DEFLATE
                                ? "Deflate" : "PackBits");
            }
            TIFFField[] extra = tiffParam.getExtraFields();
            if (extra != null) {
                javax.imageio.plugins.tiff.TIFFDirectory dir =
                        javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(
                                writer.getDefaultImageMetadata(
                                        ImageTypeSpecifier.createFromRenderedImage(im), writeParam));
                for (int i = 0; i < extra.length; i++) {
                    dir.addTIFFField(extra[i].getField());
                }
                metadata = dir.getAsMetadata();
            }
        }
        ImageOutputStream out = ImageIO.createImageOutputStream(dst);
        try {
            writer.setOutput(out);
            writer.write(null, new IIOImage(im, null, metadata), writeParam);
        } finally {
            writer.dispose();
            out.close();
        }
    }

    private static BufferedImage toBuffered(RenderedImage im) {
        if (im instanceof BufferedImage) {
            return (BufferedImage) im;
        }
        BufferedImage image = new BufferedImage(im.getColorModel(),
                im.getColorModel().createCompatibleWritableRaster(im.getWidth(), im.getHeight()),
                im.getColorModel().isAlphaPremultiplied(), null);
        im.copyData(image.getRaster());
        return image;
    }
}
