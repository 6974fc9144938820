/*
 * Holds the shared state of a mapview input method: the data file, a display name that starts as
 * the file's name, flags for included local and remote files, a lock flag and a tour. The flags
 * start false and the tour starts null, and subclasses change them through the protected setters.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.Tour;

/**
 * Abstract <code>MapviewInputMethod</code> that handles most of the basic getters.
 */
public abstract class AbstractMapviewInputMethod implements MapviewInputMethod
{
	private MapviewDataFile _file;
	private String _name;
	private boolean _includesLocalFiles;
	private boolean _includesRemoteFiles;
	private boolean _isLocked;
	private Tour _tour;

	public AbstractMapviewInputMethod(MapviewDataFile file)
	{
		_file = file;
		_name = file.getName();
		_includesLocalFiles = false;
		_includesRemoteFiles = false;
		_isLocked = false;
		_tour = null;
	}
	
	protected void setName(String name)
	{
		_name = name;
	}

	protected void setIncludesLocalFiles(boolean val)
	{
		_includesLocalFiles = val;
	}
	
	protected void setIncludesRemoteFiles(boolean val)
	{
		_includesRemoteFiles = val;
	}
	
	protected void setTour(Tour tour)
	{
		_tour = tour;
	}

	protected boolean isLocked()
	{
		return _isLocked;
	}
	
	protected void setLocked(boolean locked)
	{
		_isLocked = locked;
	}

	public String getName()
	{
		return _name;
	}

	public MapviewDataFile getFile()
	{
		return _file;
	}

	public boolean includesLocalFiles()
	{
		return _includesLocalFiles;
	}

	public boolean includesRemoteFiles()
	{
		return _includesRemoteFiles;
	}
	
	public Tour getTour()
	{
		return _tour;
	}
	
	/**
	 * By default an input method has no output side, and getOutputMethod returns null to match.
	 */
	public boolean hasOutputMethod()
	{
		return false;
	}
	
	public MapviewOutputMethod getOutputMethod()
	{
		return null;
	}
}
