/*
 * Resamples every field of a grid layer onto one shared set of grid dimensions and collects the
 * results into a new in-memory grid layer. construct reads each field at its own native dimensions
 * and passes the cells to GridUtils.resample with the content projection's units. It then adds the
 * resampled grid under the same field information. Progress advances one step per field.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridUtils;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.worker.ThreadedWorker;

import java.io.IOException;

public final class ResampleGridWorker extends ThreadedWorker
{

  private final GridLayer _layer;
  private final String _name;
  private final String _description;
  /**
   * Target dimensions shared by every output field.
   */
  private final GridDimensions _newDimensions;

  // ========================================================================
  // CONSTRUCTOR

  public ResampleGridWorker (GridLayer layer, String name, String description,
          GridDimensions newDimensions)
  {
    _layer = layer;
    _name = name;
    _description = description;
    _newDimensions = newDimensions;
  }

  // ========================================================================
  // IMPLEMENTATION

  public Object construct() throws InterruptedException
  {
    try {
      // The new layer keeps the source's content projection, so the new dimensions are taken in
      // that projection's units.
      Projection contentProjection = _layer.getContentProjection();

      MemoryGridLayerInputMethod inputMethod = new MemoryGridLayerInputMethod(
              _name, contentProjection, _newDimensions);
      inputMethod.setMetadataText(_description);

      // The total is the field count and each finished field adds one, so a three-field layer
      // reports 1/3, 2/3, then 3/3.
      getStatus().setTotalTaskLength(_layer.getFieldCount());

      for (int sourceFieldIndex = 0; sourceFieldIndex < _layer
              .getFieldCount(); sourceFieldIndex++) {
        FieldInformation field = _layer.getFieldInformation(sourceFieldIndex);
        // Each field is read at its own native dimensions, which may differ from field to field,
        // before being resampled to the common target.
        GridDimensions oldDimensions = _layer.getNativeDimensions(
                sourceFieldIndex);
        Object[][] oldData = _layer.getFieldData(sourceFieldIndex,
                oldDimensions);
        Object[][] newData = GridUtils.resample(oldData, field.getType(),
                oldDimensions, _newDimensions, contentProjection.getUnits());
        inputMethod.addGrid(field, _newDimensions, newData);

        getStatus().incrementCompletedLength();
      }

      // A layer with no fields still yields a result, wrapping an in-memory layer with no grids.
      return new LayerResult(inputMethod, _layer);
    } catch (IOException e) {
      // An I/O failure is returned as the result object rather than thrown, so the caller must
      // check the result's type; InterruptedException still propagates.
      return e;
    }
  }
}
