package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.DataCollection;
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
 * A layer data file holding link information to a THREDDS dataset or data in
 * a THREDDS data object.
 */
public class ThreddsLinkFile extends AbstractLayerDataFile
  implements ThreddsConstants
{
  /**
   * Filter for THREDDS link files.
   */
  public final static AbstractFileFilter FILE_FILTER;

  static
  {
    FILE_FILTER =
      new ExtensionFileFilter(I18n.getString("filetype.threddslink"),
                              AbstractFileFilter.FILES_ONLY,
                              new String[]{"thl"});
  }

  public ThreddsLinkFile(File file)
  {
    super(file);
  }

  /**
   * Returns a Reader for the file.
   * @return Reader
   * @throws IOException
   */
  public Reader getLinkReader() throws IOException
  {
    // UTF-8 here pairs with createUTFWriter in getLinkWriter, so a file written by
    // ThreddsLayerOutputMethod reads back with the same encoding.
    return FileUtils.createReader(_dataFile, Charset.forName("UTF-8"));
  }

  /**
   * Returns a Writer for the file.
   * @return Writer
   * @throws IOException
   */
  public Writer getLinkWriter() throws IOException
  {
    return FileUtils.createUTFWriter(_dataFile);
  }

  public Icon getIcon(boolean leaf)
  {
    // leaf picks the file icon; otherwise the folder icon is used.
    if (leaf)
      return ImageFactory.getImageIcon("files/ThreddsLeaf18.gif");
    else
      return ImageFactory.getImageIcon("files/ThreddsFolder18.gif");
  }

  public LayerInputMethod getInputMethod()
    throws IOException
  {
    // The link file is parsed again and its dataset reopened on every call.
    return ThreddsFactory.getInputMethod(this);
  }

  public boolean hasCollection()
  {
    // Always true, although building the collection can still throw if the link or dataset fails
    // to open.
    return true;
  }

  public DataCollection getDataCollection()
    throws IOException
  {
    return ThreddsFactory.getDataCollection(this);
  }
}
