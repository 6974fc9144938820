/*
 * Saves a grid layer's numeric fields as ASCII grids. canSave admits only a GridLayerView whose
 * fields are all numbers. saveLayer relies on that, since it casts to those types, and it writes
 * each field through its own AsciiGridFileWriter into the output file set beforehand. The
 * AsciiGridFile is told the field count before any grid writer is asked for.
 */
package edu.sydario.myworld.layer.io.asciigrid;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridLayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.util.I18n;

import java.io.IOException;

/**
 * Writes a grid layer as ASCII grid files: one file for a single field, or a folder with one
 * file per field. The projection is kept in the layer file.
 */
public class AsciiGridLayerOutputMethod extends AbstractLayerOutputMethod {

  public AsciiGridLayerOutputMethod() {
    super(I18n.getString("outputmethod.asciigrid"));
  }

  /**
   * The format holds numbers only, so every field of the grid must be numeric.
   */
  public boolean canSave(LayerView layerView) {
    if (!(layerView instanceof GridLayerView)) {
      return false;
    }
    GridLayer gridLayer = ((GridLayerView) layerView).getGridLayer();
    for (int i = 0; i < gridLayer.getFieldCount(); i++) {
      if (gridLayer.getFieldInformation(i).getType() != FieldType.NUMBER) {
        return false;
      }
    }
    return true;
  }

  public void saveLayer(LayerView layerView, boolean inUI) throws IOException {
    super.saveLayer(layerView, inUI);

    GridLayer gridLayer = ((GridLayerView) layerView).getGridLayer();
    AsciiGridFile file = (AsciiGridFile) _outputFile;

    int fieldCount = gridLayer.getFieldCount();
    file.prepareToWrite(fieldCount);
    for (int i = 0; i < fieldCount; i++) {
      FieldInformation fieldInformation = gridLayer.getFieldInformation(i);
      // The data is fetched at the field's native dimensions, the same ones written into its
      // header.
      GridDimensions nativeDimensions = gridLayer.getNativeDimensions(i);
      // A field's own NaN value is written as NODATA when it is finite; with none, or with NaN or
      // infinity, -9999 is used.
      double noData = (fieldInformation.getNaNValue() != null
                       && Double.isFinite(fieldInformation.getNaNValue().doubleValue()))
                      ? fieldInformation.getNaNValue().doubleValue()
                      : AsciiGridFileWriter.DEFAULT_NODATA_VALUE;
      // Each grid is named after its field, so a field called height gives height.asc.
      AsciiGridFileWriter writer =
        new AsciiGridFileWriter(file.getGridWriter(i, fieldInformation.getName() + "." + getFileExtension()));
      try {
        writer.writeGrid(nativeDimensions, gridLayer.getFieldData(i, nativeDimensions), noData);
      } finally {
        // The writer is closed even when writing fails, so no file stays open while the exception
        // goes on.
        writer.close();
      }
    }
  }

  public String getFileExtension() {
    return AsciiGridFile.ASC_FILE_EXTENSION;
  }
}
