package edu.sydario.myworld.file.mapview;

/**
 * Contains constant strings relating to XML elements and attributes in a mapview package or
 * XML file.
 */
public interface MapviewConstants
{
    /** the doctype of mapview data. */
    public static final String MAPVIEW_DOCTYPE = "MapView"; //$NON-NLS-1$
    /** the JDOM property that contains the layer list. */
    public static final String LAYER_LIST_PROPERTY = "layerList"; //$NON-NLS-1$
    /** the JDOM property that contains the mapview settings (center, zoom, etc.). */
    public static final String MAP_SETTINGS_PROPERTY = "mapSettings"; //$NON-NLS-1$
    /** the JDOM property that tells us whether local linked files are stored in the file. */
    public static final String INCLUDE_LOCAL_FILES_PROPERTY = "includeLinkedLocalFiles"; //$NON-NLS-1$
    /** the JDOM property that tells us whether remote linked files are stored in the file. */
    public static final String INCLUDE_REMOTE_FILES_PROPERTY = "includeLinkedRemoteFiles"; //$NON-NLS-1$
    /** the JDOM property that tells us whether we lock the mapview by default (immutable). */
    public static final String IS_LOCKED_PROPERTY = "isLocked"; //$NON-NLS-1$
    
    /** the name of the MPV XML file that stores settings and state. */
    public static final String MPV_FILE_NAME = "settings.mpv";
    /** the tour directory name. */
    public static final String TOUR_DIR_NAME = "tour";
    /** the tour file name. */
    public static final String TOUR_FILE_NAME = "index.mwht";
}
