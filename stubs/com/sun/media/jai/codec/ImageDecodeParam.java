/*
 * Stand-in for com.sun.media.jai.codec.ImageDecodeParam of the Java Advanced Imaging codec
 * library, which no registry serves. SciViz only passes null for it.
 */
package com.sun.media.jai.codec;

/** Marker type of the decoding parameters handed to ImageCodec.createImageDecoder. */
public interface ImageDecodeParam {
}
