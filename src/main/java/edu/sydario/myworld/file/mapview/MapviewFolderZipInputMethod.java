/*
 * Reads a zipped mapview by unpacking it into a temporary folder and handing the real loading to
 * the folder input method. The constructor reads only the settings and the tour, straight from the
 * zip if it has not been unpacked yet.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.Tour;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.io.IOException;

import org.jdom.Element;

public class MapviewFolderZipInputMethod extends AbstractMapviewInputMethod
{
	private MapviewFolderZip _zipFile;

	public MapviewFolderZipInputMethod(MapviewFolderZip zipFile)
	{
		super(zipFile);
		_zipFile = zipFile;
		
		try
		{
			// Before unpacking, the settings come from the zip entry, hasTour answers true and the
			// base URI is null. The tour is therefore built from the tour entry or from an empty
			// reader. A read failure prints the path and the stack trace and keeps the defaults.
			Element contents = JDOMUtils.read(_zipFile.getMpvReader());
			
			// get the map name
			setName(JDOMUtils.getChildContentAsString(contents, "mapName", getName()));
			
			// get some stats about the view
			setIncludesLocalFiles(JDOMUtils.getChildContentAsboolean(contents, "includeLinkedLocalFiles", includesLocalFiles()));
			setIncludesRemoteFiles(JDOMUtils.getChildContentAsboolean(contents, "includeLinkedRemoteFiles", includesRemoteFiles()));
			setLocked(JDOMUtils.getChildContentAsboolean(contents, "isLocked", isLocked()));
			
			// set the tour if there is one
			if (_zipFile.hasTour())
			{
				setTour(new Tour(_zipFile.getTourReader(), _zipFile.getBaseURI()));
			}
		}
		catch (IOException e)
		{
			System.err.println("error reading " + _zipFile.getPath());
			e.printStackTrace();
		}
	}
	
	
	public MapviewContents read(WorkerStatus progress)
	throws InterruptedException, IOException
	{		
		MapviewContents mapviewContents = new MapviewContents(this);
			
		// unzip the file
		MapviewFolder folder = _zipFile.unzip(
			progress.createSubtask(30));
		
		// have the folder input method read the layers, which are now stored in the folder
		MapviewFolderInputMethod contents = new MapviewFolderInputMethod(folder);
		mapviewContents.setContents(contents.read(progress));
		// The settings that the folder input method re-read replace the values this object read in
		// its constructor.
		setName(contents.getName());
		setIncludesLocalFiles(contents.includesLocalFiles());
		setIncludesRemoteFiles(contents.includesRemoteFiles());
		setLocked(contents.isLocked());

		return mapviewContents;
	}
	
	public boolean hasOutputMethod()
	{
		return _zipFile.canWrite() && !isLocked();
	}

	
	public MapviewOutputMethod getOutputMethod()
	{
		MapviewFolderZipOutputMethod outputMethod = new MapviewFolderZipOutputMethod();
		outputMethod.setOutputFile(_zipFile);
		outputMethod.setIncludesLocalFiles(includesLocalFiles());
		outputMethod.setIncludesRemoteFiles(includesRemoteFiles());
		outputMethod.setLocked(isLocked());
		return outputMethod;
	}
}
