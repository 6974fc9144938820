package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.math.GridSampler;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.Unit;

/**
 * A set of utilities for operating on grids.
 */
public final class GridUtils
{
  
  /**
   * Resamples the data to a new dimension using bilinear interpolation
   * (or nearest neighbor for non-numeric types).
   *
   * @param data The raw data, in row major order.
   * @param type The type of data to resample.
   * @param sourceDimensions The dimensions of the given data array.
   * @param targetDimensions The dimensions of the desired data array.
   * @param unit The coordinate unit that is being used.  It is assumed that
   *   this unit is used for both the grid and the samples.
   * @return The new sampled data.
   */
  public static Object[][] resample(Object[][] data, FieldType type,
                                    GridDimensions sourceDimensions, GridDimensions targetDimensions,
                                    Unit unit)
  {
    // The result is indexed [row][column] in target dimensions.
    Object[][] newData =
      new Object[targetDimensions.getRowCount()][targetDimensions.getColumnCount()];
    
    Object value = null;
    GridSampler sampler;
    // Only numeric values can be interpolated; other types take the nearest source cell's value.
    if (type.isNumeric()) {
      sampler = new GridSampler.Bilinear(sourceDimensions, unit, data);
    }
    else {
      sampler = new GridSampler.NearestNeighbor(sourceDimensions, data);
    }
    for (int c = 0 ; c < targetDimensions.getColumnCount(); c++) {
      float cx = targetDimensions.getColumnCenterX(c);
      // For angular units, each target longitude is moved into the source grid's longitude range
      // before sampling.
      if (unit instanceof AngularUnit) {
        AngularUnit angularUnit = (AngularUnit)unit;
        double offset;
        float lon;
        // Example: with source data spanning 0 to 360 degrees, a center at -90 degrees wraps to
        // 270. The wrapped value is used only if it falls inside the source range.
        if (angularUnit.toRadians(sourceDimensions.getRightX()) > Math.PI) {
          // The data extends past +180 degrees, so wrap into the positive range.
          offset = GeometryUtils.wrap_longitude_positive(angularUnit.toRadians(cx));
          lon = (float)angularUnit.fromRadians(offset);
          if (lon < sourceDimensions.getRightX()) {
            cx = lon;
          }
        }
        else {
          offset = GeometryUtils.wrap_longitude(angularUnit.toRadians(cx));
          lon = (float)angularUnit.fromRadians(offset);
          if (lon > sourceDimensions.getLeftX()) {
            cx = lon;
          }
        }
      }
      for (int r = 0 ; r < targetDimensions.getRowCount(); r++) {
        float cy = targetDimensions.getRowCenterY(r);
        // The sampler takes y before x, and cell height before width.
        value = sampler.getSample(cy, cx,
                                  targetDimensions.getCellHeight(),
                                  targetDimensions.getCellWidth());
        // The sample is coerced back to the field's type, since interpolation may produce another
        // type.
        newData[r][c] = type.coerce(value);
      }
    }
    return newData;
  }

}
