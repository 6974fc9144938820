/*
 * Stand-in for com.sun.media.jai.codec.JPEGEncodeParam of the Java Advanced Imaging codec
 * library, which no registry serves.
 */
package com.sun.media.jai.codec;

/** JPEG encoding parameters: the quality on a 0 to 1 scale. */
public class JPEGEncodeParam implements ImageEncodeParam {

    private float _quality = 0.75F;

    public void setQuality(float quality) {
        _quality = quality;
    }

    float getQuality() {
        return _quality;
    }
}
