package edu.sydario.myworld.layer.io.tiff;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.swing.Icon;

/**
A TIFFFile identifies a TIFF raster image file and an associated Worldfile 
used to georeference it.  <p>
@see	TIFFLayerInputMethod
@see	TIFFLayerOutputMethod
@see	GeoTIFFLayerOutputMethod
 */
public class TIFFFile extends AbstractLayerDataFile
    implements TIFFConstants {

/**
@see	edu.sydario.myworld.file.ExtensionFileFilter
@see	TIFF_FILE_EXTENSION_1
@see	TIFF_FILE_EXTENSION_2
@see	#_dataFile
 */
    public static final AbstractFileFilter FILE_FILTER =
        new ExtensionFileFilter(I18n.getString("filetype.tiff"), AbstractFileFilter.FILES_ONLY,
                                new String[] {TIFF_FILE_EXTENSION_1,
                                              TIFF_FILE_EXTENSION_2});

// the associated world file
    private File _worldFile;

/**
Construct a TIFFFile for the given TIFF file.<p>
@param	file the TIFF image file
@see #_dataFile
@see #_worldFile
 */
    public TIFFFile(File file)
    {
        super(file);
        // The world file path is derived from the image path with the tfw extension. That file
        // need not exist; hasWorldFile tells whether it does.
        _worldFile = FileUtils.changeExtension(file, TIFF_WORLD_FILE_EXTENSION);
    }

/**
Return the TIFF image file's input stream.
 */        
    public InputStream getTIFFInputStream() throws IOException
    {
        // The caller owns the returned stream and must close it.
        return new BufferedInputStream(new FileInputStream(_dataFile));
    }

/**
Return the TIFF image file's output stream.
 */
    public OutputStream getTIFFOutputStream() throws IOException
    {
        // FileOutputStream truncates an existing image file as soon as this is called. The caller
        // owns the stream and must close it.
        return new BufferedOutputStream(new FileOutputStream(_dataFile));
    }

/**
Return true if the associated world file exists.<p>
@see	#_worldFile
 */
    public boolean hasWorldFile()
    {
        return _worldFile.exists();
    }

/**
Return the associated world file reader.
 */
    public Reader getWorldReader() throws IOException
    {
        return FileUtils.createReader(_worldFile);
    }

/**
Return the associated world file writer.
 */
    public Writer getWorldWriter() throws IOException
    {
        // With no charset given, OutputStreamWriter uses the platform default encoding. The caller
        // must close the writer to flush the buffered text.
        return new OutputStreamWriter(
                   new BufferedOutputStream(
                       new FileOutputStream(_worldFile)));
    }

/**
Rename the associated TIFF file and its world file.<p>
@see	AbstractLayerDataFile#setName
@see	#_dataFile
@see	#_worldFile
 */        
    public boolean setName(String name)
    {
        // The world file is renamed only after the image rename succeeds. If the world file rename
        // fails, _worldFile keeps its old path and true is still returned.
        if (super.setName(name)) {
            // change the world file name
            if (_worldFile.exists()) {
                // Built from the already renamed _dataFile so both files keep the same base name.
                File newFile = FileUtils.changeExtension(_dataFile,
                                                         TIFF_WORLD_FILE_EXTENSION);
                if (_worldFile.renameTo(newFile))
                    _worldFile = newFile;
            }
            return true;
        }
        else
            return false;
    }


///////////////////////////////////////////////////////////////////////////
// AbstractLayerDataFile method implementations 
///////////////////////////////////////////////////////////////////////////

/**
Return true if the associated TIFF file and its world file can be
modified.<p>
@see	AbstractLayerDataFile#canWrite
 */
	public boolean canWrite()
    {
        // File.canWrite is false for a missing file, so a missing world file is not checked; a
        // TIFF without a world file is writable when the image is.
        return super.canWrite() && (!_worldFile.exists() || _worldFile.canWrite());
    }

/**
Return the default Icon for a TIFF file.<p>
@see	ImageFactory#getImageIcon
 */        
    public Icon getIcon(boolean put)
    {
        return ImageFactory.getImageIcon("files/Image18.gif");
    }
        
/**
Return a new TIFF layer input method for the TIFF file.<p>
@see	TIFFLayerInputMethod
 */
    public LayerInputMethod getInputMethod() 
        throws IOException
    {
        return new TIFFLayerInputMethod(this);
    }

/**
Delete the TIFF file and associated world file.<p>
@see	AbstractLayerDataFile#delete
 */
    public boolean delete()
    {
        // The result reflects only the image deletion. A world file that cannot be deleted is left
        // without any report.
        if (super.delete()) {
            if (_worldFile.exists())
                _worldFile.delete();
            return true;
        }
        else
            return false;
    }

}
