/*
 * Stand-in for com.sun.media.jai.codec.TIFFDirectory of the Java Advanced Imaging codec library,
 * which no registry serves. It wraps the JDK's javax.imageio.plugins.tiff.TIFFDirectory; a decoded
 * TIFF image holds one as its "tiff_directory" property.
 */
package com.sun.media.jai.codec;

/** The fields of a TIFF image file directory. */
public class TIFFDirectory {

    private final javax.imageio.plugins.tiff.TIFFDirectory _dir;

    TIFFDirectory(javax.imageio.plugins.tiff.TIFFDirectory dir) {
        _dir = dir;
    }

    public boolean isTagPresent(int tag) {
        return _dir.containsTIFFField(tag);
    }

    /** Returns the field of the tag, or null if the directory has none. */
    public TIFFField getField(int tag) {
        javax.imageio.plugins.tiff.TIFFField field = _dir.getTIFFField(tag);
        return field == null ? null : new TIFFField(field);
    }
}
