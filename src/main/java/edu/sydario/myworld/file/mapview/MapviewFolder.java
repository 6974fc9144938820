/*
 * Lays out a mapview as a directory holding settings.mpv, a data directory of layer files, a links
 * directory of copied linked files, files.txt with a files directory, and tour/index.mwht. The
 * constructor fixes these paths, and writers create the directory they need on first use.
 * saveLinkedFile remembers each source URI it copied until forgetSavedURIs clears that memory. zip
 * packs the folder's contents into an archive.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.UserCancelledException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A folder on the disk which contains MapView data.
 */
public class MapviewFolder extends AbstractMapviewDataFile
{
    public static final transient String FILE_EXTENSION = "m3vf"; //$NON-NLS-1$
	public static final transient String DATA_DIR_NAME = "data"; //$NON-NLS-1$
	public static final transient String LINKED_FILES_DIR_NAME = "links"; //$NON-NLS-1$
	public static final transient String FILE_LIST_FILE_NAME = "files.txt"; //$NON-NLS-1$
	public static final transient String INCLUDED_FILES_DIR_NAME = "files"; //$NON-NLS-1$
	
    /**
     * Uses DIRECTORIES_ONLY, so FoldersOnlyFilter keeps this filter.
     */
    public static final AbstractFileFilter FOLDER_FILTER = new ExtensionFileFilter(
        I18n.getString("filetype.mapview.m3vf"), AbstractFileFilter.DIRECTORIES_ONLY, new String[]{ FILE_EXTENSION }); //$NON-NLS-1$

	private File _mpvFile;
	private File _dataDir;
	private File _linkedFilesDir;
	private File _includedFilesList;
	private File _includedFilesDir;

	private File _tourDir;
	private File _tourFile;
    
    /**
     * Maps each source URI copied by saveLinkedFile to the URI of its copy in the links directory.
     */
    private transient Map _savedURIs;

	public MapviewFolder(File mapviewFolder)
	{
		super(mapviewFolder);
		_mpvFile = new File(mapviewFolder, MPV_FILE_NAME);
		_dataDir = new File(mapviewFolder, DATA_DIR_NAME);
		_linkedFilesDir = new File(mapviewFolder, LINKED_FILES_DIR_NAME);
		_includedFilesList = new File(mapviewFolder, FILE_LIST_FILE_NAME);
		_includedFilesDir = new File(mapviewFolder, INCLUDED_FILES_DIR_NAME);
		_tourDir = new File(mapviewFolder, TOUR_DIR_NAME);
		_tourFile = new File(_tourDir, TOUR_FILE_NAME);
		_savedURIs = new HashMap();
	}
	
	public Reader getMpvReader() throws IOException
	{
		return FileUtils.createReader(_mpvFile, Charset.forName("UTF-8"));
	}
	
	public Writer getMpvWriter() throws IOException
	{
		return FileUtils.createUTFWriter(_mpvFile);
	}
	
	public URI getBaseURI()
	{
		return _dataFile.toURI();
	}
	
	public DataFileIndex getDataFileIndex()
	{
		// The index covers only the data directory and copies this folder's temporary flag.
		// UserCancelledException is rethrown as an unchecked IllegalStateException.
		DataFileIndex index = new DataFileIndex(this);
		index.setTemporary(isTemporary());
		
		try {
			index.index(_dataDir);
		} catch (UserCancelledException ex) {
			//Should never happen!
			throw (IllegalStateException) new IllegalStateException("this should never happen").initCause(ex);
		}
		return index;
	}
	
	public LayerDataFile getLayerOutputFile(String layerName, String extension) throws IOException
	{
		// Each layer gets its own directory under data, named from the layer name without its
		// extension. File.mkdirs returns false when the directory already exists, so an existing
		// directory also ends in IOException.
		File layerDir = new File(_dataDir, FileUtils.makeSafeUniqueFilename(FileUtils.stripFileExtension(layerName)));
		if (!layerDir.mkdirs()) {
			throw new IOException("unable to create layer directory " + layerDir);
		}
		LayerDataFile outFile = (LayerDataFile)DataFileIndex.getDataFile(FileUtils.changeExtension(
			new File(layerDir, FileUtils.makeSafeUniqueFilename(layerName)), extension));
		outFile.setMapview(this);
		outFile.setTemporary(isTemporary());
		return outFile;
	}
    
    public URI saveLinkedFile(URI linkedFile) throws IOException
    {
        // A URI already inside the links directory is returned unchanged. A URI copied before
        // returns its earlier copy without being copied again.
        if (!_linkedFilesDir.exists() && !_linkedFilesDir.mkdirs()) {
			throw new IOException("unable to create link directory");
		}
        if (linkedFile.toURL().toString().startsWith(_linkedFilesDir.toURL().toString())) {
			//Already in linked files directory!
			return linkedFile;
		}
        if (_savedURIs.containsKey(linkedFile)) {
            //We've seen this file before
            return (URI)_savedURIs.get(linkedFile);
        }
        //Copy file over to linked files directory with unique name
        InputStream in = new BufferedInputStream(linkedFile.toURL().openStream());
        OutputStream out = null;
        File outFile = null;
        // Names are drawn until one does not exist yet, so an earlier copy is never overwritten.
        // The source stream is already open here and is closed in the finally block below.
        do {
            outFile = new File(_linkedFilesDir, FileUtils.makeSafeUniqueFilename(FileUtils.getFileName(linkedFile)));
        } while (outFile.exists());
        try {
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            FileUtils.write(in, out);
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        URI newURI = outFile.toURI();
        _savedURIs.put(linkedFile, newURI);
        return newURI;
    }
    
    public void forgetSavedURIs()
    {
        // After clearing, each linked file is copied again the next time it is saved.
        _savedURIs.clear();
    }
	
	public boolean hasIncludedFiles()
	{
		// Both the list file and the directory must exist; either one alone counts as no included
		// files.
		return _includedFilesList.exists() && _includedFilesDir.exists();
	}

	/**
	 * Get included files from folder
	 * 
	 * @throws IOException If there is a problem retrieving files from Mapview folder
	 * @return IncludedFileList the included files
	 */
	public IncludedFileList getIncludedFiles() throws IOException
	{
		return new IncludedFileList(FileUtils.createReader(_includedFilesList), _includedFilesDir);
	}

	/**
	 * Save included files to folder
	 * 
	 * @param include the file list to save
	 * @throws IOException If there is a problem saving
	 */
	public void saveIncludedFiles(IncludedFileList include) throws IOException
	{
		if (!_includedFilesDir.exists() && !_includedFilesDir.mkdirs()) {
			System.err.println("can't mkdirs to " + _includedFilesDir);
			throw new IOException("unable to create files directory");
		}
		// save closes this writer and deletes files in the files directory that are not in the
		// list. FileWriter uses the platform default charset, not the UTF-8 used for settings.mpv.
		include.save(new BufferedWriter(new FileWriter(_includedFilesList)), _includedFilesDir);
	}

	public boolean hasTour()
	{
		return (_tourFile.exists()); 
	}
	
	public Reader getTourReader() throws IOException
	{
		return FileUtils.createReader(_tourFile);
	}
	
	public Writer getTourWriter() throws IOException
	{
		if (!_tourDir.exists() && !_tourDir.mkdirs()) {
			throw new IOException("unable to create tour directory");
		}
		return new BufferedWriter(new FileWriter(_tourFile));
	}
	
	public void zip(ZipOutputStream out) throws IOException
	{
		try {
			// The folder's children go at the archive root, so the folder's own name is not an
			// entry. For example, folder/data/a.shp becomes the entries "data/" and "data/a.shp".
			if (_dataFile.isDirectory()) {
				File[] kids = _dataFile.listFiles();
				for (int i = 0; i < kids.length; i++) {
					zipInternal("", kids[i], out);
				}
			} else {
				zipInternal("", _dataFile, out);
			}
		} finally {
			// The caller's ZipOutputStream is closed here, so nothing can be added after zip
			// returns.
			out.close();
		}	
	}
	
	private void zipInternal(String base, File file, ZipOutputStream out) throws IOException
	{
		// Entry names are joined with '/' whatever the platform separator is.
		String zipName = base.length() == 0 ? 
			file.getName() :
			base + '/' + file.getName();
		
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(zipName + '/')); //make sure directory shows up!!!
			File[] kids = file.listFiles();
			for (int i = 0; i < kids.length; i++) {
				zipInternal(zipName, kids[i], out);
			}
		} else {
			out.putNextEntry(new ZipEntry(zipName));
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				FileUtils.write(in, out);
			} finally {
				in.close();
			}
		}
	}
	
	public MapviewInputMethod getInputMethod()
	{
		return new MapviewFolderInputMethod(this);
	}
}
