/*
 * Stand-in for thredds.ui.BAMutil of the netcdf-java UI module, which no registry serves. SciViz
 * only tells it where the library's icons live; the stand-in chooser draws no library icons.
 */
package thredds.ui;

/** Holds the resource path of the THREDDS user interface icons. */
public class BAMutil {

    private static String _resourcePath;

    /** Sets the class-path folder that icons are looked up in. */
    public static void setResourcePath(String path) {
        _resourcePath = path;
    }
}
