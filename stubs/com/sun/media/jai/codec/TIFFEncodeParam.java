/*
 * Stand-in for com.sun.media.jai.codec.TIFFEncodeParam of the Java Advanced Imaging codec
 * library, which no registry serves.
 */
package com.sun.media.jai.codec;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;

/** TIFF encoding parameters: the compression scheme and extra fields written to the directory. */
public class TIFFEncodeParam implements ImageEncodeParam {

    /** PackBits run-length compression (TIFF compression code 32773). */
    public static final int COMPRESSION_PACKBITS = 32773;
    /** Zlib (Deflate) compression (TIFF compression code 32946). */
    public static final int COMPRESSION_DEFLATE = 32946;

    private int _compression = BaselineTIFFTagSet.COMPRESSION_NONE;
    private TIFFField[] _extraFields;

    public void setCompression(int compression) {
        _compression = compression;
    }

    int getCompression() {
        return _compression;
    }

    public void setExtraFields(TIFFField[] extraFields) {
        _extraFields = extraFields;
    }

    TIFFField[] getExtraFields() {
        return _extraFields;
    }
}
