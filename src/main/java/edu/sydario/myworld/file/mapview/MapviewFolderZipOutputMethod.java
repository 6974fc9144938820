/*
 * Saves a mapview as a zip by first writing it as a folder through the folder output method and
 * then compressing that folder into the zip file.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.util.UserCancelledException;

import java.io.IOException;

import org.jdom.Element;

public class MapviewFolderZipOutputMethod implements MapviewOutputMethod
{
	private MapviewFolderZip _file = null;
	private boolean _includesLocalFiles = false;
	private boolean _includesRemoteFiles = false;
	private boolean _isLocked = false;
	
	public MapviewFolderZipOutputMethod()
	{
	}

	
	public boolean includesLocalFiles()
	{
		return _includesLocalFiles;
	}
	
	
	public void setIncludesLocalFiles(boolean includesLocalFiles)
	{
		_includesLocalFiles = includesLocalFiles;
	}
	
	
	public boolean includesRemoteFiles()
	{
		return _includesRemoteFiles;
	}
	
	
	public void setIncludesRemoteFiles(boolean includesRemoteFiles)
	{
		_includesRemoteFiles = includesRemoteFiles;
	}
	
	
	public boolean isLocked()
	{
		return _isLocked;
	}
	
	
	public void setLocked(boolean isLocked)
	{
		_isLocked = isLocked;
	}
	
	
	public String getFileExtension()
	{
		return MapviewFolderZip.FILE_EXTENSION;
	}
	
	
	public MapviewDataFile getOutputFile()
	{
		return _file;
	}
	
	
	public void setOutputFile(MapviewDataFile file)
	{
		_file = (MapviewFolderZip)file;
	}
	
	
	public void write(MapComponent mapComponent, Element[] otherElements)
	throws UserCancelledException, IOException
	{
		// This is the already unpacked folder when there is one, otherwise a new folder over a
		// temporary directory.
		MapviewFolder tempFolder = _file.getTempFolder();
		
		// save the mapview to the folder
		MapviewFolderOutputMethod folderOutputMethod = new MapviewFolderOutputMethod();
		folderOutputMethod.setIncludesLocalFiles(_includesLocalFiles);
		folderOutputMethod.setIncludesRemoteFiles(_includesRemoteFiles);
		folderOutputMethod.setLocked(_isLocked);
		folderOutputMethod.setOutputFile(tempFolder);
		// The folder is fully written before the zip is opened, because opening the zip output
		// stream truncates the existing file.
		folderOutputMethod.write(mapComponent, otherElements);
		
		// zip the folder up
		tempFolder.zip(_file.getZipOutputStream());
		// Recording the folder makes later reads, tour checks and base URI lookups on the zip file
		// use the folder just written. If writing or zipping throws, the folder is not recorded.
		_file.setTempFolder(tempFolder);
	}
	

	public MapviewInputMethod getInputMethod()
	{
		return new MapviewFolderZipInputMethod(_file);
	}
}
