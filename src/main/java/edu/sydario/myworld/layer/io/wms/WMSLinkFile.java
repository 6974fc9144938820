/*
 * Layer data file for WMS link documents. It is recognised by the WMS extension, read as UTF-8
 * text and opened through WMSLayerInputMethod, which parses the XML.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.swing.Icon;

/**
 *  A file that "links out" to a WMS server.
 */
public class WMSLinkFile extends AbstractLayerDataFile
        implements WMSConstants {

    /**
     * File chooser filter that offers only files, matched by the WMS extension.
     */
    public static final AbstractFileFilter FILE_FILTER =
            new ExtensionFileFilter(I18n.getString("filetype.wms"),
                AbstractFileFilter.FILES_ONLY,
                new String[] { WMS_FILE_EXTENSION });


    // -- Public Methods -------------------------------------------------------

    public WMSLinkFile(File dataFile) {
        super(dataFile);
    }

    public Reader getLinkReader() throws IOException {
        // UTF-8 is named explicitly, so reading does not depend on the platform's default charset.
        return FileUtils.createReader(_dataFile, Charset.forName("UTF-8"));
    }

    public Writer getLinkWriter() throws IOException {
        return FileUtils.createUTFWriter(_dataFile);
    }


    // -- AbstractLayerDataFile Methods ----------------------------------------

    public Icon getIcon(boolean expanded) {
        return ImageFactory.getImageIcon("files/WMSLeaf18.gif");
    }

    public LayerInputMethod getInputMethod() throws IOException {
        // Each call builds a new input method, which reads and parses the file again.
        return new WMSLayerInputMethod(this);
    }
}
