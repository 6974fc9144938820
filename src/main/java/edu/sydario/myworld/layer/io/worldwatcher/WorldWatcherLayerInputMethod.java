package edu.sydario.myworld.layer.io.worldwatcher;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.grid.AbstractGridLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.IOException;

/**
 * A <code>LayerInputMethod</code> used to load WorldWatcher ( *.wwf) files
 * containing grid data.
 *
 */
public class WorldWatcherLayerInputMethod extends AbstractGridLayerInputMethod {

  // a default MapProjection for loading purposes
  private static final Projection DEFAULT_PROJECTION =
    new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE);

  /**
   * Creates a <code>LayerInputMethod</code> for the given file.
   *
   * @param file the file to read the layers from
   *
   * @throws IOException if an I/O error occurs
   */
  public WorldWatcherLayerInputMethod(WorldWatcherFile file) throws IOException {
    // Without a saved layer file, each WorldWatcher file is loaded with a copy of its own of
    // DEFAULT_PROJECTION, since the grid layer names it after itself.
    super(file, (Projection) DEFAULT_PROJECTION.clone());
    // One reader per grid, added in the file's grid index order.
    for (int i = 0; i < file.getGridCount(); i++) {
      addGrid(new GridDataFileReader(file.getGridName(i), file.getGridFile(i)));
    }
    // Runs only after every grid has been added, so the bounds it uses include all of them.
    setExtents(computeExtents(getDimensions().getBounds(), getProjection()));
  }

  /**
   * Returns an <code>LayerOutputMethod</code> that can write the layers generated
   * by this <code>LayerInputMethod</code> to disk.
   *
   * @return an <code>LayerOutputMethod</code> that can write the layers generated
   * by this <code>LayerInputMethod</code> to disk
   */
  public LayerOutputMethod getOutputMethod() {
    WorldWatcherLayerOutputMethod layerOutputMethod = new WorldWatcherLayerOutputMethod();
    // Saving writes back to the same file or folder this input was loaded from.
    layerOutputMethod.setOutputFile(getFile());
    return layerOutputMethod;
  }
}
