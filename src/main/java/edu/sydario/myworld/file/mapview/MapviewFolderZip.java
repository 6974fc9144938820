/*
 * Represents a mapview packed into one zip file, which holds a settings entry, an optional tour
 * and the folder's other files. Before the zip is unpacked, the settings and tour readers are
 * opened straight from the zip. Once unzip or a save has recorded a temporary folder, these
 * queries go to that folder instead. unzip extracts every entry into a temporary directory that is
 * created once per object. The zip output method writes into the folder from getTempFolder, zips
 * it through getZipOutputStream and then records the folder with setTempFolder.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MapviewFolderZip extends AbstractMapviewDataFile
{
	public static final transient String FILE_EXTENSION = "m3vz";
	public static final AbstractFileFilter FILE_FILTER = new ExtensionFileFilter(I18n.getString("filetype.mapview.m3vz"), AbstractFileFilter.FILES_ONLY, new String[]{FILE_EXTENSION});

	private File _tempFolderLocation = null;
	private MapviewFolder _tempFolder = null;

	
	public MapviewFolderZip(File file)
	{
		super(file);
	}
	
	public Reader getMpvReader()
	throws IOException
	{
		if (_tempFolder != null && _tempFolder.exists())
		{
			return _tempFolder.getMpvReader();
		}
		else
		{
			// The returned reader owns the ZipFile, because closing the reader also closes the
			// zip. Each path that returns no reader closes the zip itself before throwing.
			final ZipFile zip = new ZipFile(_dataFile, ZipFile.OPEN_READ);
			
			// look up the settings file in the zip
			ZipEntry entry = zip.getEntry("settings.mpv");	
			if (entry != null)
			{
				try
				{
					return FileUtils.createReader(new BufferedInputStream(zip.getInputStream(entry))
					{
						public void close()
						throws IOException
						{
							super.close();
							zip.close();
						}
					});
				}
				catch (IOException e)
				{
					zip.close();
					throw e;
				}
			}
			else
			{
				zip.close();
				throw new IOException("mapview entry not found in zip file");
			}
		}
	}
	

	public URI getBaseURI()
	{
		// The zip itself gives no base URI, so this stays null until a temporary folder is
		// recorded.
		return (_tempFolder != null) 
			? _tempFolder.getBaseURI() 
			: null;
	}
	
	
	public boolean hasTour()
	{
		if (_tempFolder != null)
		{
			return _tempFolder.hasTour();
		}
		else
		{
			// assume a tour until the zip has been unpacked
			return true;
		}
	}
	
	
	public Reader getTourReader()
	throws IOException
	{
		if (_tempFolder != null)
		{
			return _tempFolder.getTourReader();
		}
		else
		{
			final ZipFile zip = new ZipFile(_dataFile, ZipFile.OPEN_READ);
			
			// look up the tour file in the zip
			ZipEntry entry = zip.getEntry("tour/index.mwht");	
			if (entry != null)
			{
				return FileUtils.createReader(new BufferedInputStream(zip.getInputStream(entry))
				{
					public void close()
					throws IOException
					{
						super.close();
						zip.close();
					}
				});
			}
			else
			{
				zip.close();
				// A zip without a tour entry yields an empty reader rather than an error, which
				// covers hasTour answering true before the zip is unpacked.
				return new InputStreamReader(new ByteArrayInputStream(new byte[0]));
			}
		}
	}
	
	
	public MapviewFolder unzip(WorkerStatus progress)
	throws IOException, InterruptedException
	{
		// Unpacking happens once per object: later calls mark the progress as finished and return
		// the cached folder.
		if (_tempFolder != null)
		{
			progress.setCompleted();
			return _tempFolder;
		}
		else
		{
			progress.logMessage(I18n.getString("map.message.decompressingstart"));
			
			// create the temporary folder if needed
			if (_tempFolderLocation == null)
			{
				_tempFolderLocation = FileUtils.createTempDirectory(_dataFile.getName());
			}

			// read the zip
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(_dataFile)));
			
			// Progress is counted in whole kilobytes. A 5000-byte zip gives a total of 4, and each
			// entry adds its compressed size divided by 1024, so an entry under 1024 bytes adds 0.
			progress.setTotalTaskLength(((int)(_dataFile.length()/1024.0)));
			try
			{
				String basePath = _tempFolderLocation.getCanonicalPath();
				ZipEntry entry;
				while((entry = zin.getNextEntry()) != null)
				{
					File target = new File(_tempFolderLocation, entry.getName());
					
					// refuse entries that would land outside the temporary folder
					String targetPath = target.getCanonicalPath();
					// The separator is appended so that a sibling directory whose name only starts
					// with the folder's name, such as base2 next to base, fails the prefix test.
					// The folder itself is also accepted.
					if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
					{
						throw new IOException("invalid entry in zip file: " + entry.getName());
					}
					
					if (entry.isDirectory())
					{
						target.mkdirs();
					}
					else
					{
						progress.logMessage(I18n.getString("map.message.decompressing", entry.getName()));
						
						// save bytes to file
						OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
						try
						{
							FileUtils.write(zin, out);
						}
						finally
						{
							out.close();
						}
					}
					progress.incrementCompletedLength((int)(entry.getCompressedSize()/1024.0));
				}
			}
			finally
			{
				zin.close();
			}
			
			// The folder is recorded only after every entry has been written. A failed extraction
			// therefore leaves _tempFolder null, and a later call extracts again into the same
			// directory.
			_tempFolder = new MapviewFolder(_tempFolderLocation);
			_tempFolder.setTemporary(true);
			return _tempFolder;
		}
	}
	
	
	public MapviewFolder getTempFolder()
	throws IOException
	{
		if (_tempFolder != null)
		{
			return _tempFolder;
		}
		else
		{
			// create the temporary folder if needed
			if (_tempFolderLocation == null)
			{
				_tempFolderLocation = FileUtils.createTempDirectory(_dataFile.getName());
			}
							
			// Until a folder is recorded, each call returns a new MapviewFolder over the same
			// directory without storing it, and the caller records it with setTempFolder.
			MapviewFolder tempFolder = new MapviewFolder(_tempFolderLocation);
			tempFolder.setTemporary(true);
			return tempFolder;
		}
	}
	
	
	void setTempFolder(MapviewFolder tempFolder)
	{
		_tempFolder = tempFolder;
	}
	
	
	public ZipOutputStream getZipOutputStream()
	throws IOException
	{
		// Opening the stream truncates the existing zip at once, which is why the zip output
		// method calls this only after the folder is fully written.
		return new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(_dataFile)));
	}


	public MapviewInputMethod getInputMethod()
	{
		return new MapviewFolderZipInputMethod(this);
	}
}
