package edu.sydario.myworld.layer.io.tiff;

/**
TIFFConstants holds constants common to TIFF-related classes.
@see	TIFFLayerInputMethod
@see	TIFFLayerOutputMethod
@see	TIFFFile
@see	TIFFFile#FILE_FILTER
 */
public interface TIFFConstants {

/**
The default TIFF file extension.
 */
    public static final String TIFF_FILE_EXTENSION_1 = "tif";

/**
An alternate TIFF file extension.
 */
    public static final String TIFF_FILE_EXTENSION_2 = "tiff";

/**
The file extension used to store a TIFF's world file.
 */
    public static final String TIFF_WORLD_FILE_EXTENSION = "tfw";

}
