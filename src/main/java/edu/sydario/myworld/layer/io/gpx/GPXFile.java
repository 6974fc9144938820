/*
 * Wraps a GPX file on disk as a layer data file. It supplies a file filter keyed on the "gpx"
 * extension, opens the file as UTF-8 text and picks a tree icon. It also hands out
 * GPXLayerInputMethod objects that parse the file. getInputMethod and getDataCollection each build
 * a fresh input method, so each caller parses the file on its own.
 */
package edu.sydario.myworld.layer.io.gpx;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeDataCollection;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

import javax.swing.Icon;

public class GPXFile extends AbstractLayerDataFile {
    /** The file extension for GPX files */
    public static final String GPX_FILE_EXTENSION = "gpx";

    /** The {@link javax.swing.filechooser.FileFilter FileFilter} for
     *  GPX files */
    public static final AbstractFileFilter FILE_FILTER
        = new ExtensionFileFilter(I18n.getString("filetype.gpx"),
                                  AbstractFileFilter.FILES_ONLY,
                                  new String[] {GPX_FILE_EXTENSION});

    /** Creates a new <code>GPXFile</code> object for the specified
     *  file on disk.
     *
     *  @param file the physical file on disk
     */
    public GPXFile(File file) {
        super(file);
    }

    public Reader getGpxReader() throws IOException {
        // The parser receives a Reader rather than bytes, so the file's text is decoded with the
        // UTF-8 charset fixed here.
        return FileUtils.createReader(_dataFile, Charset.forName("UTF-8"));
    }


    public Icon getIcon(boolean leaf) {
        // The leaf flag selects the leaf icon; otherwise the folder icon is shown.
        return leaf ?
            ImageFactory.getImageIcon("files/GPXLeaf18.gif") :
            ImageFactory.getImageIcon("files/GPXFolder18.gif");
    }

    public LayerInputMethod getInputMethod() throws IOException {
        return new GPXLayerInputMethod(this);
    }


    @Override
    public boolean hasCollection() {
        // Returns true because getDataCollection below builds a collection on every call.
        return true;
    }

    @Override
    public DataCollection getDataCollection() throws IOException {
        // The records come from a new input method, so the file is parsed again for this
        // collection.
        return new ShapeDataCollection(new GPXLayerInputMethod(this));
    }

}
