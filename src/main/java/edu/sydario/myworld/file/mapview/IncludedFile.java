/*
 * Pairs a file URL with an editable description, which defaults to the file name taken from the
 * URL. Two entries are equal only when both URL and description match. Clone is shallow, so a copy
 * shares the URL but can get its own description.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.util.FileUtils;

import java.net.URL;

public final class IncludedFile implements Cloneable
{
	private URL _file;
	private String _description;

	public IncludedFile(URL file)
	{
		this(file, FileUtils.getFileName(file));
	}

	public IncludedFile(URL file, String description)
	{
		_file = file;
		_description = description;
	}

	public String getDescription()
	{
		return _description;
	}
	
	public void setDescription(String description)
	{
		_description = description;
	}

	public URL getURL()
	{
		return _file;
	}
	
	public String toString()
	{
		return getDescription();
	}
	
	public boolean equals(Object obj)
	{
		return (obj != null && 
			(obj instanceof IncludedFile) &&
			((IncludedFile)obj)._file.equals(_file) && 
			((IncludedFile)obj)._description.equals(_description));
	}

	public Object clone()
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw (InternalError) new InternalError("this should never happen").initCause(ex);
		}
	}
}
