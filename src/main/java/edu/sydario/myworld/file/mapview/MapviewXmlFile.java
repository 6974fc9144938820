/*
 * Represents a mapview stored as a single XML file, whose reader is opened as UTF-8 and whose
 * input method is a MapviewXmlInputMethod.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

public class MapviewXmlFile extends AbstractMapviewDataFile
{
	public static final transient String FILE_EXTENSION = "mpv";
	public static final AbstractFileFilter FILE_FILTER = new ExtensionFileFilter(I18n.getString("filetype.mapview.mpv"), AbstractFileFilter.FILES_ONLY, new String[]{FILE_EXTENSION});

	public MapviewXmlFile(File file)
	{
		super(file);
	}

	
	public Reader getXmlReader()
	throws IOException
	{
		// The charset is fixed to UTF-8 rather than taken from the platform default.
		return FileUtils.createReader(_dataFile, Charset.forName("UTF-8"));
	}
	
	
	public MapviewInputMethod getInputMethod()
	{
		return new MapviewXmlInputMethod(this);
	}
}
