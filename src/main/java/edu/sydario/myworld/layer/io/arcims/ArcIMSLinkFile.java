/*
 * Stands for an aims_lnk link file on disk. It gives UTF-8 access to the link data in _dataFile,
 * supplies tree icons, and hands itself to ArcIMSFactory to build the layer's input method.
 */
package edu.sydario.myworld.layer.io.arcims;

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

public class ArcIMSLinkFile extends AbstractLayerDataFile
   implements ArcIMSConstants {

   /**
    * Accepts files only, and only with the aims_lnk extension, the same one
    * ArcIMSLayerOutputMethod reports for files it saves.
    */
   public static final AbstractFileFilter FILE_FILTER =
     new ExtensionFileFilter(I18n.getString("filetype.arcims"),
                             AbstractFileFilter.FILES_ONLY,
                             new String[] {"aims_lnk"});


   public ArcIMSLinkFile(File file) {
      super(file);
   }


    /**
     * The reader decodes as UTF-8 and the writer comes from createUTFWriter, so the link is read
     * with the same charset it is written with.
     */
    public Reader getLinkReader() throws IOException {
        return FileUtils.createReader(_dataFile, Charset.forName("UTF-8"));
    }

    public Writer getLinkWriter() throws IOException {
        return FileUtils.createUTFWriter(_dataFile);
    }


   /**
    * A leaf entry gets the leaf icon; any folder entry gets the folder icon.
    */
   public Icon getIcon(boolean leaf) {
      if (leaf) {
         return ImageFactory.getImageIcon("files/ArcIMSLeaf18.gif");
      } else {
         return ImageFactory.getImageIcon("files/ArcIMSFolder18.gif");
      }
   }

   public LayerInputMethod getInputMethod() throws IOException {
      return ArcIMSFactory.getInputMethod(this);
   }

}
