/*
 * Contract for saving a map: the output file is set first, write stores the map and the extra
 * elements it is given, and getInputMethod returns a reader for that file.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.util.UserCancelledException;

import java.io.IOException;

import org.jdom.Element;

public interface MapviewOutputMethod extends MapviewConstants
{
	public String getFileExtension();
	
	public MapviewDataFile getOutputFile();
	
	public void setOutputFile(MapviewDataFile file);
	
	
	public void write(MapComponent mapComponent, Element[] otherElements)
	throws UserCancelledException, IOException;
	
	
	public MapviewInputMethod getInputMethod();
}
