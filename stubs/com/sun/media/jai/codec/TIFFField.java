/*
 * Stand-in for com.sun.media.jai.codec.TIFFField of the Java Advanced Imaging codec library,
 * which no registry serves. It wraps the JDK's javax.imageio.plugins.tiff.TIFFField.
 */
package com.sun.media.jai.codec;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.GeoTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFTag;

/** One TIFF directory entry: tag number, type, count and values. */
public class TIFFField {

    public static final int TIFF_ASCII = TIFFTag.TIFF_ASCII;
    public static final int TIFF_SHORT = TIFFTag.TIFF_SHORT;
    public static final int TIFF_DOUBLE = TIFFTag.TIFF_DOUBLE;

    private final javax.imageio.plugins.tiff.TIFFField _field;

    /**
     * Makes a field. The data is an array of the type: char[] for SHORT, double[] for DOUBLE,
     * String[] for ASCII.
     */
    public TIFFField(int tag, int type, int count, Object data) {
        _field = new javax.imageio.plugins.tiff.TIFFField(tagFor(tag, type), type, count, data);
    }

    TIFFField(javax.imageio.plugins.tiff.TIFFField field) {
        _field = field;
    }

    private static TIFFTag tagFor(int number, int type) {
        TIFFTag tag = GeoTIFFTagSet.getInstance().getTag(number);
        if (tag == null) {
            tag = BaselineTIFFTagSet.getInstance().getTag(number);
        }
        if (tag == null || !tag.isDataTypeOK(type)) {
            tag = new TIFFTag("Tag" + number, number, 1 << type);
        }
        return tag;
    }

    javax.imageio.plugins.tiff.TIFFField getField() {
        return _field;
    }

    public int getCount() {
        return _field.getCount();
    }

    public char[] getAsChars() {
        return _field.getAsChars();
    }

    public double[] getAsDoubles() {
        return _field.getAsDoubles();
    }

    public String getAsString(int index) {
        return _field.getAsString(index);
    }
}
