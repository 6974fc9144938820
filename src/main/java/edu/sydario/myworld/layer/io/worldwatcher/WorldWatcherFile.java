package edu.sydario.myworld.layer.io.worldwatcher;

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
 * A file on the hard drive containing data written in the WorldWatcher
 * SDF format.
 * <br>
 * <br>A WorldWatcher file may be a single grid file or a folder with
 * WorldWatcher files in it.
 *
 * @see WorldWatcherLayerOutputMethod
 * @see WorldWatcherLayerInputMethod
 */
public class WorldWatcherFile extends AbstractGridDataFile implements SDFConstants {

  /**
   * The AbstractFileFilter to use for WorldWatcher files.
   */
  public static final AbstractFileFilter FILE_FILTER =
    new ExtensionFileFilter(I18n.getString("filetype.worldwatcher"),
                            AbstractFileFilter.FILES_ONLY,
                            new String[] { GRID_FILE_EXTENSION });

  /**
   * The AbstractFileFilter to use for WorldWatcher directories. A folder named *.wwf counts only
   * when it holds WorldWatcher files, so that a map view's layer folder named after a grid layer
   * ("12_001_w1.wwf" for "001_w1.wwf.asc") is looked into; a path that is no folder is judged by
   * its name.
   */
  public static final AbstractFileFilter FOLDER_FILTER =
    new ExtensionFileFilter(I18n.getString("filetype.worldwatcherdirectory"),
                            AbstractFileFilter.DIRECTORIES_ONLY,
                            new String[] { GRID_FILE_EXTENSION }) {
      public boolean acceptStrict(File f) {
        if (!super.acceptStrict(f))
          return false;
        File[] grids = f.listFiles(FILE_FILTER.FILE);
        return grids == null || grids.length > 0;
      }
    };

  /**
   * Creates a <code>WorldWatcherFile</code> object for the given file object.
   *
   * @param file the file containing the grid data
   */
  public WorldWatcherFile(File file) {
    super(file);
  }

  /**
   * Lists all the files in this operating system file or folder containing grids.
   *
   * @return the <code>File</code> objects for each grid in this file or folder
   */
  protected File[] listGrids() {
    // A folder is treated as a set of grids, one per matching file inside it, while a plain file
    // is a single grid.
    if (_dataFile.isDirectory()) {
      // File.listFiles looks only at direct children and returns null rather than an empty array
      // if the folder cannot be read.
      return _dataFile.listFiles(FILE_FILTER.FILE);
    } else {
      // A plain file is taken as one grid without checking its extension against the filter.
      return new File[] { _dataFile };
    }
  }

  /**
   * Returns a representative icon for this <code>LayerFile</code>.
   *
   * @param isLeaf <code>true</code> if any non- <code>LayerCategory</code> child
   * nodes derived from this node should be displayed as leaf nodes, and
   * <code>false</code> otherwise.
   *
   * @return a representative icon for this <code>LayerFile</code>
   */
  public Icon getIcon(boolean isLeaf) {
    if (isLeaf) {
      return ImageFactory.getImageIcon("files/WorldWatcherLeaf18.gif");
    } else {
      return ImageFactory.getImageIcon("files/WorldWatcherFolder18.gif");
    }
  }

  /**
   * Returns a <code>LayerInputMethod</code> that can load the layers
   * contained in this file.
   *
   * @return a <code>LayerInputMethod</code> that can load the layers
   * contained in this file
   *
   * @throws IOException if an I/O error occurs
   */
  public LayerInputMethod getInputMethod() throws IOException {
    // Each call builds a new input method, which creates a reader for every grid in the file or
    // folder.
    return new WorldWatcherLayerInputMethod(this);
  }

  /**
   * Returns <code>true</code>, since this file always provides a
   * <code>DataCollection</code>.
   *
   * @return <code>true</code>
   */
  public boolean hasCollection() {
    return true;
  }

  /**
   * Returns a <code>DataCollection</code> describing the data contained in
   * this file.
   *
   * @return a <code>DataCollection</code> describing the data contained in
   * this file
   *
   * @throws IOException if an I/O error occurs
   */
  public DataCollection getDataCollection() throws IOException {
    // The collection gets its own new input method and shares no instance with getInputMethod.
    return new GridDataCollection(new WorldWatcherLayerInputMethod(this));
  }
}
