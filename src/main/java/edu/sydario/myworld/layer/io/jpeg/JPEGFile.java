package edu.sydario.myworld.layer.io.jpeg;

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

/** Represents a jpeg file on disk
 *
 *  An image may have a corresponding world file, which is a text file
 *  that contains the image's geographic registration parameters.
 *  By example, if the image map file on disk was hyp.jpg, the world file
 *  would be named hyp.jgw.
 */
public class JPEGFile extends AbstractLayerDataFile
    implements JPEGConstants {

    /** Defines the {@link javax.swing.filechooser.FileFilter FileFilter} for
     *  jpeg files */
    public static final AbstractFileFilter FILE_FILTER = new ExtensionFileFilter(
        I18n.getString("filetype.jpeg"), AbstractFileFilter.FILES_ONLY,
        new String[] {JPEG_FILE_EXTENSION_1, JPEG_FILE_EXTENSION_2});

    /**
     * The world file sits beside the image with the same base name and a .jgw extension. It is
     * kept in step with the image on rename and delete.
     */
    private File _worldFile;

    /** Creates a new <code>JPEGFile</code> for the given file parameter.
     *
     *  @param file the physical file on disk
     */
    public JPEGFile(File file) {
        super(file);
        _worldFile = FileUtils.changeExtension(file, JPEG_WORLD_FILE_EXTENSION);
    }

    public InputStream getJPEGInputStream() throws IOException {
        // Each call opens a new stream, which the caller must close.
        return new BufferedInputStream(new FileInputStream(_dataFile));
    }

    /**
     * Overwrites the JPEG file!
     */
    public OutputStream getJPEGOutputStream() throws IOException {
        // Opening this stream truncates the existing image at once.
        return new BufferedOutputStream(new FileOutputStream(_dataFile));
    }

    public boolean hasWorldFile() {
        return _worldFile.exists();
    }

    public Reader getWorldReader() throws IOException {
        return FileUtils.createReader(_worldFile);
    }

    /**
     * Overwrites the world file!
     */
    public Writer getWorldWriter() throws IOException {
        // No charset is given, so the world file is written in the platform default charset.
        return new OutputStreamWriter(new BufferedOutputStream(
            new FileOutputStream(_worldFile)));
    }

    public boolean setName(String name) {
        // The world file is moved only after the image rename succeeds. If the world-file rename
        // then fails, _worldFile keeps its old path, but true is still returned.
        if(super.setName(name)) {
            // also move the world file, if any
            if(_worldFile.exists()) {
                // The new path comes from _dataFile as it stands after the inherited rename.
                File newWorldFile =
                    FileUtils.changeExtension(_dataFile, JPEG_WORLD_FILE_EXTENSION);
                if(_worldFile.renameTo(newWorldFile)) {
                    _worldFile = newWorldFile;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean canWrite() {
        // File.canWrite is false for a file that does not exist. An image without a world file
        // therefore has its world file checked only when that file is present.
        return super.canWrite() && (!_worldFile.exists() || _worldFile.canWrite());
    }

    public Icon getIcon(boolean leaf) {
        return ImageFactory.getImageIcon("files/Image18.gif");
    }

    public LayerInputMethod getInputMethod() throws IOException {
        return new JPEGLayerInputMethod(this);
    }

    public boolean delete() {
        if(super.delete()) {
            // also delete the world file, if any
            if(_worldFile.exists()) {
                // The result of this delete is ignored, so true is returned even if the world file
                // remains.
                _worldFile.delete();
            }

            return true;
        } else {
            return false;
        }
    }

}
