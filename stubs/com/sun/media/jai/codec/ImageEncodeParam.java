/*
 * Stand-in for com.sun.media.jai.codec.ImageEncodeParam of the Java Advanced Imaging codec
 * library, which no registry serves.
 */
package com.sun.media.jai.codec;

/** Marker type of the encoding parameters (TIFFEncodeParam, JPEGEncodeParam). */
public interface ImageEncodeParam {
}
