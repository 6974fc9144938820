package edu.sydario.myworld.layer.io.jpeg;

/** Defines constants used in JPEG files
 */
public interface JPEGConstants {

    /** Defines the file extension used for JPEG files */
    public static final String JPEG_FILE_EXTENSION_1
        = "jpg";

    /** Defines the alternate file extension used for JPEG files */
    public static final String JPEG_FILE_EXTENSION_2
        = "jpeg";

    /** Defines the file extension used for the world file for
     *  JPEG files */
    public static final String JPEG_WORLD_FILE_EXTENSION
        = "jgw";

}
