package edu.sydario.myworld.layer.io.asciigrid;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.grid.AbstractGridDataFile;
import edu.sydario.myworld.layer.grid.GridDataCollection;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;

/**
 * A file on the hard drive holding a grid in the ASCII grid format, or a folder of such files,
 * one grid per field.
 *
 * @see AsciiGridLayerInputMethod
 * @see AsciiGridLayerOutputMethod
 */
public class AsciiGridFile extends AbstractGridDataFile {

  public static final String ASC_FILE_EXTENSION = "asc";
  public static final String GRD_FILE_EXTENSION = "grd";

  /**
   * The AbstractFileFilter to use for ASCII grid files.
   */
  public static final AbstractFileFilter FILE_FILTER =
    new ExtensionFileFilter(I18n.getString("filetype.asciigrid"),
                            AbstractFileFilter.FILES_ONLY,
                            new String[] { ASC_FILE_EXTENSION, GRD_FILE_EXTENSION });

  /**
   * The AbstractFileFilter to use for folders of ASCII grid files. A folder named *.asc or *.grd
   * counts only when it holds grid files, so that a map view's layer folder named after a grid
   * layer ("12_001_grid.asc" for "001_grid.asc.asc") is looked into; a path that is no folder is
   * judged by its name.
   */
  public static final AbstractFileFilter FOLDER_FILTER =
    new ExtensionFileFilter(I18n.getString("filetype.asciigriddirectory"),
                            AbstractFileFilter.DIRECTORIES_ONLY,
                            new String[] { ASC_FILE_EXTENSION, GRD_FILE_EXTENSION }) {
      public boolean acceptStrict(File f) {
        if (!super.acceptStrict(f))
          return false;
        File[] grids = f.listFiles(FILE_FILTER.FILE);
        return grids == null || grids.length > 0;
      }
    };

  public AsciiGridFile(File file) {
    super(file);
  }

  /**
   * A folder holds one grid per matching file; a plain file is a single grid.
   */
  protected File[] listGrids() {
    if (_dataFile.isDirectory()) {
      return _dataFile.listFiles(FILE_FILTER.FILE);
    } else {
      return new File[] { _dataFile };
    }
  }

  public Icon getIcon(boolean isLeaf) {
    if (isLeaf) {
      return ImageFactory.getImageIcon("files/GenericLeaf18.gif");
    } else {
      return ImageFactory.getImageIcon("files/GenericFolder18.gif");
    }
  }

  public LayerInputMethod getInputMethod() throws IOException {
    return new AsciiGridLayerInputMethod(this);
  }

  public boolean hasCollection() {
    return true;
  }

  public DataCollection getDataCollection() throws IOException {
    return new GridDataCollection(new AsciiGridLayerInputMethod(this));
  }
}
