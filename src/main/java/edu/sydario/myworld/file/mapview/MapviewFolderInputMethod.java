/*
 * Reads a mapview stored as a folder, made of a settings XML file, data files listed in a file
 * index, optional included files and an optional tour. The constructor reads only the settings and
 * the tour, so the name, link flags and lock state are known before anything is loaded. read then
 * parses the settings again and builds the full layer model. The flags kept here are copied into
 * the output method that writes the same folder back.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.Tour;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.io.IOException;
import java.net.URI;

import org.jdom.Element;

public class MapviewFolderInputMethod extends AbstractMapviewInputMethod
{
	private MapviewFolder _folder;

	public MapviewFolderInputMethod(MapviewFolder folder)
	{
		super(folder);
		_folder = folder;
		
		try
		{
			// A missing element keeps the current value, because that value is passed as the
			// default to each lookup. If reading fails, the stack trace is printed and the object
			// keeps those defaults.
			Element contents = JDOMUtils.read(_folder.getMpvReader());
			
			// get the map name
			setName(JDOMUtils.getChildContentAsString(contents, "mapName", getName()));
			
			// get some stats about the view
			setIncludesLocalFiles(JDOMUtils.getChildContentAsboolean(contents, "includeLinkedLocalFiles", includesLocalFiles()));
			setIncludesRemoteFiles(JDOMUtils.getChildContentAsboolean(contents, "includeLinkedRemoteFiles", includesRemoteFiles()));
			setLocked(JDOMUtils.getChildContentAsboolean(contents, "isLocked", isLocked()));
			
			// set the tour if there is one
			if (folder.hasTour())
			{
				setTour(new Tour(folder.getTourReader(), folder.getBaseURI()));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	public MapviewContents read(WorkerStatus progress)
	throws InterruptedException, IOException
	{
		// The base URI is global, so it is saved here and restored in the finally block even when
		// reading fails or is interrupted.
		URI previousBaseURI = I18n.getBaseURI();
		try
		{
			MapviewContents mapviewContents = new MapviewContents(this);
			
			// set the base URI to the current folder
			mapviewContents.setBaseURI(_folder.getBaseURI());
			I18n.setBaseURI(mapviewContents.getBaseURI());
			
			// read the main contents, map settings, column information, and included files
			progress.logMessage(I18n.getString("map.message.loadingappearance"));
							
			// read the main settings
			Element contents = JDOMUtils.read(_folder.getMpvReader());
			// A fresh reader is opened because the settings are parsed a second time here, and the
			// flags and name below are refreshed from this copy.
			mapviewContents.setMarshalledData(contents);

			// get some stats about the view
			setIncludesLocalFiles(JDOMUtils.getChildContentAsboolean(mapviewContents.getMarshalledData(), "includeLinkedLocalFiles", includesLocalFiles()));
			setIncludesRemoteFiles(JDOMUtils.getChildContentAsboolean(mapviewContents.getMarshalledData(), "includeLinkedRemoteFiles", includesRemoteFiles()));
			setLocked(JDOMUtils.getChildContentAsboolean(mapviewContents.getMarshalledData(), "isLocked", isLocked()));
			setName(JDOMUtils.getChildContentAsString(mapviewContents.getMarshalledData(), "mapName", getName()));
			
			// get the file index
			mapviewContents.setFileIndex(_folder.getDataFileIndex());
	
			// unmarshall the layers
			mapviewContents.setMapModel(new LayerViewList(mapviewContents.getMarshalledData().getChild("layerList"), mapviewContents.getFileIndex(), progress));	
			for(int i=0; i<mapviewContents.getMapModel().getSize(); i++)
			{
				mapviewContents.getMapModel().getView(i).getLayer().setInMapview(true);
			}
			
			if (_folder.hasIncludedFiles())
			{
				mapviewContents.getMapModel().setFiles(_folder.getIncludedFiles());
			}
			
			if (_folder.hasTour())
			{
				mapviewContents.getMapModel().setTour(new Tour(_folder.getTourReader(), _folder.getBaseURI()));
			}
			
			return mapviewContents;
		}
		finally
		{
			I18n.setBaseURI(previousBaseURI);
		}
	}
	
	
	public boolean hasOutputMethod()
	{
		// Saving back is offered only when the folder can be written and its settings do not mark
		// the map as locked.
		return _folder.canWrite() && !isLocked();
	}
	
	
	public MapviewOutputMethod getOutputMethod()
	{
		// The link and lock flags are handed on so that writing keeps the settings that were read.
		MapviewFolderOutputMethod outputMethod = new MapviewFolderOutputMethod();
		outputMethod.setOutputFile(_folder);
		outputMethod.setIncludesLocalFiles(includesLocalFiles());
		outputMethod.setIncludesRemoteFiles(includesRemoteFiles());
		outputMethod.setLocked(isLocked());
		return outputMethod;
	}
}
