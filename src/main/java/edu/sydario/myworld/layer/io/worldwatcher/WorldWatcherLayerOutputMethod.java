package edu.sydario.myworld.layer.io.worldwatcher;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridLayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.util.I18n;

import java.io.IOException;

/**
 * A concrete implementation of the abstract <code>AbstractLayerOutputMethod</code>
 * class for writing WorldWatcher ( *.wwf) grid files.
 *
 */
public class WorldWatcherLayerOutputMethod extends AbstractLayerOutputMethod implements SDFConstants {

  /**
   * Creates a <code>WorldWatcherLayerOutputMethod</code>.
   */
  public WorldWatcherLayerOutputMethod() {
    super(I18n.getString("outputmethod.worldwatcher"));
  }

  /**
   * Returns true if this can save the given <code>LayerView</code>.
   *
   * @return true if this can save the given <code>LayerView</code>
   */
  public boolean canSave(LayerView layerView) {
    // Only grid layer views qualify; saveLayer casts to GridLayerView and would fail on anything
    // else.
    return layerView instanceof GridLayerView;
  }

  /**
   * Saves the given <code>Layer</code> to the outputFile.
   *
   * @param inUI true to marshal the layer view rather than only its layer
   */
  public void saveLayer(LayerView layerView, boolean inUI) throws IOException {
    super.saveLayer(layerView, inUI);

    GridLayer gridLayer = ((GridLayerView)layerView).getGridLayer();
    // The cast requires the output file to have been set to a WorldWatcherFile, as the input
    // method's getOutputMethod does.
    WorldWatcherFile file = (WorldWatcherFile)_outputFile;

    int fieldCount = gridLayer.getFieldCount();
    // Called once with the field count before any per-field file is requested.
    file.prepareToWrite(fieldCount);
    for (int i = 0; i < fieldCount; i++) {
      FieldInformation fieldInformation = gridLayer.getFieldInformation(i);
      GridDimensions nativeDimensions = gridLayer.getNativeDimensions(i);

      // Each field gets its own file, named from the field name plus the wwf extension.
      GridDataFileWriter gridDataFileWriter =
        new GridDataFileWriter(file.getGridFile(i, fieldInformation.getName() + "." + getFileExtension()),
                               I18n.getString("application.name"), BIG_ENDIAN);
      // The writer is closed even if writing throws, but the loop stops there and files already
      // written for earlier fields stay on disk.
      try {
        // Grid info goes first because a data block holds the grid info field before the grid
        // data.
        gridDataFileWriter.writeGridInfo(fieldInformation, nativeDimensions);
        gridDataFileWriter.writeGridData(gridLayer.getFieldData(i, nativeDimensions));
      } finally {
        gridDataFileWriter.close();
      }
    }
  }

  /**
   * Returns the file extension used by this <code>WorldWatcherLayerOutputMethod</code>.
   *
   * @return the file extension used by this <code>WorldWatcherLayerOutputMethod</code>
   */
  public String getFileExtension() {
    return GRID_FILE_EXTENSION;
  }
}
