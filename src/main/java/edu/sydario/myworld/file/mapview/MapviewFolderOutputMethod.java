package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.file.DataFile;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.UserCancelledException;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.List;

import org.jdom.Element;

/**
 * Writes a mapview as a folder in this order: linked files, included files, tour, one file per
 * layer, and the settings file last.
 */
public class MapviewFolderOutputMethod implements MapviewOutputMethod
{
	private MapviewFolder _folder = null;
	private boolean _includesLocalFiles = false;
	private boolean _includesRemoteFiles = false;
	private boolean _isLocked = false;
	
	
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
	
	/**
	 * For each HTML field, copies link targets into the folder and rewrites each link whose copy
	 * has a new URI. Null cells and relative links, which have no scheme and nothing to copy, are
	 * skipped. Links with the "file" scheme follow the local flag and all other links follow the
	 * remote flag.
	 */
	private void saveLinkedFiles(Database database)
	throws IOException
	{
		// find all the linked files
		for(int fieldIndex=0; fieldIndex<database.getFieldCount(); fieldIndex++)
		{
			if (database.getFieldInformation(fieldIndex).getType() == FieldType.HTML)
			{
				for(int recordIndex=0; recordIndex<database.getRecordCount(); recordIndex++)
				{
					HTMLTagValue htmlValue = (HTMLTagValue)database.getValue(fieldIndex, recordIndex);
					if (htmlValue != null)
					{
						URI uri = htmlValue.getURI();
						if (uri != null && uri.isAbsolute() &&
							("file".equals(uri.getScheme()) 
									? _includesLocalFiles 
									: _includesRemoteFiles))
						{
							URI newURI = _folder.saveLinkedFile(uri);
							// The value is written back only when the URI changed.
							if (!newURI.equals(uri))
							{
								htmlValue.setURI(newURI);
								database.setValue(fieldIndex, recordIndex, htmlValue);
							}
						}
					}
				}
			}
		}
	}
	
	
	public String getFileExtension()
	{
		return "m3vf";
	}
	
	
	public MapviewDataFile getOutputFile()
	{
		return _folder;
	}
	
	
	public void setOutputFile(MapviewDataFile file)
	{
		_folder = (MapviewFolder)file;
	}
	
	
	public void write(MapComponent mapComponent, Element[] otherElements)
	throws UserCancelledException, IOException
	{
		LayerViewList mapModel = mapComponent.getModel();
		
		// create the data file index
		DataFileIndex dataFileIndex = new DataFileIndex(_folder);

		// save linked files
		if (_includesLocalFiles || _includesRemoteFiles)
		{
			try
			{
				for(int i=0; i<mapModel.getSize(); i++)
				{
					// save the files linked from the layer's database
					Layer layer = mapModel.getView(i).getLayer();
					if (layer instanceof Database)
					{
						saveLinkedFiles((Database)layer);
					}
				}
			}
			finally
			{
				// Runs even on failure, so the folder's memory of saved URIs starts empty on the
				// next save.
				_folder.forgetSavedURIs();
			}
		}
					
		// save included files
		_folder.saveIncludedFiles(mapModel.getFiles());
		
		// save the tour if it exists
		if (mapModel.getTour() != null)
		{
			Writer writer = _folder.getTourWriter();
			try
			{
				mapModel.getTour().write(writer);
			}
			finally
			{
				// Closed in finally, so a failed tour write does not leave the writer open.
				writer.close();
			}
		}
		
		// temporarily set the working directory to the folder so that linked local files
		// that are relative URLs get saved in this folder
		URI workingDirectory = I18n.getBaseURI();
		I18n.setBaseURI(_folder.getBaseURI());
		try
		{
			// get a list of all the files so that we can determine if any files should be removed
			DataFile [] allFiles = _folder.getDataFileIndex().getAllFiles();
			List outputFiles = new MyArrayList(mapModel.getSize());
					
			// save each layer
			for(int i=0; i<mapModel.getSize(); i++)
			{
				// save the layer
				LayerView layerView = mapModel.getView(i);
				try
				{
					// if the input method knows how to save back to the current file,
					// do it
					boolean inputMethodCanSave = 
						layerView.getLayer().getInputMethod() != null &&
						layerView.getLayer().getInputMethod().getFile() != null &&
						layerView.getLayer().getInputMethod().getFile().getMapview() != null &&
						layerView.getLayer().getInputMethod().getFile().getMapview().equals(_folder) &&
						layerView.getLayer().getInputMethod().hasOutputMethod();
					
					if (inputMethodCanSave)
					{
						// save the layer and create a new input method based on the file's output method
						layerView.getLayer().getInputMethod().close();
						LayerOutputMethod outputMethod = layerView.getLayer().getInputMethod().getOutputMethod();
						outputMethod.saveLayer(layerView, false);
						layerView.getLayer().setInputMethod(outputMethod.getInputMethod());
					}
					else
					{
						// find a method that is able to output the layer
						LayerOutputMethod [] outputMethods = LayerFactory.getOutputMethods(layerView);
						if (outputMethods.length == 0)
						{
							throw new IOException("unable to save the layer \"" + layerView.getLayer() + "\" in the Project because My World does not know how to save that kind of layer");
						}
						
						// The first output method offered is used.
						LayerOutputMethod outputMethod = outputMethods[0];
						// The file is named after the layer and uses that method's extension.
						outputMethod.setOutputFile(_folder.getLayerOutputFile(layerView.getLayer().getName(), outputMethod.getFileExtension()));
						outputMethod.saveLayer(layerView, false);
						// The old input method is closed only after the new file is written. The
						// layer then reads from the new file.
						if (layerView.getLayer().getInputMethod() != null)
						{
							layerView.getLayer().getInputMethod().close();
						}
						layerView.getLayer().setInputMethod(outputMethod.getInputMethod());
					}
				}
				catch (RuntimeException e)
				{
					// Turns runtime errors into an IOException that names the layer and keeps the
					// cause.
					IOException e2 = new IOException("error (" + e.toString() + ") while saving layer '" + layerView + "'\n" +
						"   Try removing '" + layerView + "' from the map");
					e2.initCause(e);
					throw e2;
				}

				// add it to the list of current files
				LayerDataFile file = layerView.getLayer().getInputMethod().getFile();
				outputFiles.add(file);
				
				// add it to the data file index
				dataFileIndex.add(file);
			}
			
			// remove any left over files
			for(int i=0; i<allFiles.length; i++)
			{
				// Deletes any file the folder held before the save that was not written this time.
				if (!outputFiles.contains(allFiles[i]))
				{
					allFiles[i].delete();
				}
			}
		}
		finally
		{
			I18n.setBaseURI(workingDirectory);
		}
			
		// create the mapview
		Element contents = new Element("MapView");
					
		// save the model
		contents.addContent(mapModel.marshal(new Element("layerList"), dataFileIndex));
		contents.addContent(mapComponent.marshal(new Element("mapSettings"), dataFileIndex));

		// add other elements
		contents.addContent(JDOMUtils.createElement("includeLinkedLocalFiles", _includesLocalFiles));
		contents.addContent(JDOMUtils.createElement("includeLinkedRemoteFiles", _includesRemoteFiles));
		contents.addContent(JDOMUtils.createElement("isLocked", _isLocked));
		contents.addContent(JDOMUtils.createElement("mapName", mapComponent.getName()));

		// add the elements we came with
		for(int i=0; i<otherElements.length; i++)
		{
			contents.addContent(otherElements[i]);
		}
		
		// save the appearance file
		JDOMUtils.write(contents, _folder.getMpvWriter());
	}


	public MapviewInputMethod getInputMethod()
	{
		return new MapviewFolderInputMethod(_folder);
	}
}
