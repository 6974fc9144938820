package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.file.DataFileIndex;

import java.net.URI;

import org.jdom.Element;

/**
 * Represents actual data stored in a MapView data file.
 * Should not be instantiated directly.  Instead use
 * <code>MapviewInputMethod</code> to request a data stream for the <code>MapviewDataFile</code>.
 *
 * @see edu.sydario.myworld.file.mapview.MapviewInputMethod
 * @see edu.sydario.myworld.file.mapview.MapviewDataFile
 */
public final class MapviewContents implements MapviewConstants
{
	/**
	 * Filled in by the loading code through package-private setters. Outside this package it is
	 * read-only.
	 */
	private final MapviewInputMethod _in;
	
	private LayerViewList _mapModel;
	private DataFileIndex _index;
	private Element _marshalledData;
	private boolean _includesData;
	private URI _baseURI;

	/**
	 * Creates an empty mapview container.
	 *
	 * @param in the mapview input method this mapview file was loaded from.
	 */
	MapviewContents(MapviewInputMethod in)
	{
		// Every field stays null or false until the input method sets it.
		_in = in;		
		_mapModel = null;
		_index = null;
		_marshalledData = null;
		_includesData = false;
		_baseURI = null;
	}
	
	/**
	 * Gets the mapview input method this file was loaded from.
	 *
	 * @return the input method.
	 */
	public MapviewInputMethod getInputMethod()
	{
		return _in;
	}
	
	/**
	 * Get the layer map model for this mapview data.
	 *
	 * @return the model, or <code>null</code> if none was set.
	 */
	public LayerViewList getMapModel()
	{
		return _mapModel;
	}
	
	/**
	 * Set the layer map model for this mapview data.
	 *
	 * @param model the model.
	 */
	void setMapModel(LayerViewList model)
	{
		_mapModel = model;
	}

	/**
	 * Get the file index for this mapview data.
	 *
	 * @return the file index, or <code>null</code> if none was set.
	 */
	public DataFileIndex getFileIndex()
	{
		return _index;
	}
	
	/**
	 * Set the file index for this mapview data.
	 *
	 * @param index the file index.
	 */
	void setFileIndex(DataFileIndex index)
	{
		_index = index;
	}
	
	/**
	 * Get the marshalled data for this mapview.
	 *
	 * @return the data, or <code>null</code> if none was set.
	 */
	public Element getMarshalledData()
	{
		return _marshalledData;
	}
	
	/**
	 * Set the marshalled data for this mapview.
	 *
	 * @param data the data.
	 */
	void setMarshalledData(Element data)
	{
		_marshalledData = data;
	}
	
	/**
	 * Return true if this mapview file contains all data required for rendering.
	 *
	 * @return the boolean.
	 * @see #setIncludesData(boolean)
	 */
	public boolean includesData()
	{
		// False until setIncludesData is called during loading.
		return _includesData;
	}

	/**
	 * Set whether this mapview files contains all data required for rendering.
	 *
	 * @param includesData the boolean.
	 * @see #includesData()
	 */
	void setIncludesData(boolean includesData)
	{
		_includesData = includesData;
	}
	
	/**
	 * Gets the base URI relative to which data files are registered.
	 *
	 * @return the base URI.
	 * @see #setBaseURI(URI)
	 */
	public URI getBaseURI()
	{
		return _baseURI;
	}

	/**
	 * Set the base URI relative to which data files are registered.
	 *
	 * @param baseURI the base URI.
	 * @see #getBaseURI()
	 */
	void setBaseURI(URI baseURI)
	{
		_baseURI = baseURI;
	}
	
	/**
	 * Copies the contents of another contents.
	 *
	 * @param other the other contents.
	 */
	void setContents(MapviewContents other)
	{
		// Copies references only. Afterwards both objects share the same model, index and element.
		// The input method is not copied and stays this object's own.
		_mapModel = other._mapModel;
		_index = other._index;
		_marshalledData = other._marshalledData;
		_includesData = other._includesData;
		_baseURI = other._baseURI;
	}
}
