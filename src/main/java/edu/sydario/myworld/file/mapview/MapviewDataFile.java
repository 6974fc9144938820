package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.file.DataFile;

/**
 * Represents a MapView data file.
 * This is the core map file that describes the entire MapView.
 */
public interface MapviewDataFile extends DataFile, MapviewConstants
{
	/**
	 * Returns an input method object encapsulating this object in a generic way.
	 *
	 * @return the input method for this mapview.
	 */
	public MapviewInputMethod getInputMethod();
}
