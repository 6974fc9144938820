/*
 * Wraps a java.io.File as a mapview data file and derives name, path, extension, writability and
 * existence from it. Every instance returns one shared icon. Equality and hash code follow the
 * wrapped File, so two wrappers of the same path are equal. Subclasses read _dataFile directly,
 * and setName replaces it after a rename succeeds.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.FileUtils;

import java.io.File;

import javax.swing.Icon;

/**
 * Abstract <code>MapviewDataFile</code> that handles basic things like name, icon etc.
 */
public abstract class AbstractMapviewDataFile implements MapviewDataFile
{
	private static final Icon MAPVIEW_ICON = ImageFactory.getImageIcon("files/MapView18.gif");

	protected File _dataFile;
	
	private boolean _isTemporary;
	
	public AbstractMapviewDataFile(File dataFile)
	{
		_dataFile = dataFile;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof AbstractMapviewDataFile) {
			AbstractMapviewDataFile f = (AbstractMapviewDataFile)obj;
			return _dataFile.equals(f._dataFile);
		} else {
			return false;
		}
	}

	public int hashCode()
	{
		return _dataFile.hashCode();
	}

	public String toString()
	{
		return getPath();
	}
	
	public String getName()
	{
		return _dataFile.getName();
	}
	
	public boolean canSetName()
	{
		return canWrite();
	}
	
	public boolean setName(String name)
	{
		// The new name is resolved in the same parent directory and keeps the current file's
		// extension through FileUtils.changeExtension. _dataFile changes only when renameTo
		// succeeds, so a failed rename leaves this object on the old path.
		File newFile = new File(_dataFile.getParent(), name);
		newFile = FileUtils.changeExtension(newFile, FileUtils.getFileExtension(_dataFile));
		if (_dataFile.renameTo(newFile)) {
			_dataFile = newFile;
			return true;
		} else {
			return false;
		}
	}
	
	public String getExtension()
	{
		return FileUtils.getFileExtension(_dataFile);
	}
	
	public String getPath()
	{
		return _dataFile.getPath();
	}
	
	public Icon getIcon(boolean large)
	{
		return MAPVIEW_ICON;
	}
	
	public boolean canWrite()
	{
		return _dataFile.canWrite();
	}
	
	public boolean isTemporary()
	{
		return _isTemporary;
	}
	
	public void setTemporary(boolean temporary)
	{
		_isTemporary = temporary;
	}
	
	public boolean exists()
	{
		return _dataFile.exists();
	}

	public boolean delete()
	{
		return FileUtils.recursiveDelete(_dataFile);
	}
}
