/*
 * Samples a value grid at a point for a requested footprint and returns null where no sample
 * exists. The shared GridDimensions maps coordinates to rows and columns and supplies cell sizes
 * and bounds, while each subclass holds its own cell values. NearestNeighbor returns the stored
 * object of the cell that holds the point and ignores the span. Bilinear converts the cells to
 * floats once, then blends neighbouring cells, widening to a triangular average when a span
 * exceeds a cell and weighting rows by a cosine for angular units.
 */
package edu.sydario.myworld.util.math;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.Unit;

public abstract class GridSampler
{
  /**
   * Bilinear's position math counts rows upward from getBottomY and columns rightward from
   * getLeftX using this geometry.
   */
  protected final GridDimensions _dimensions;
  
  protected GridSampler(GridDimensions dimensions)
  {
    _dimensions = dimensions;
  }
  
  /**
   * Returns the sample at (y, x) for a footprint of spanY by spanX in the same units as the cell
   * sizes, or null when the point yields no sample.
   */
  public abstract Object getSample(float y, float x, float spanY, float spanX);
  
  public static final class NearestNeighbor extends GridSampler
  {
    /**
     * The caller's array itself, not a copy, so later edits to it show up in samples; indexed
     * [row][column].
     */
    private final Object[][] _values;
    
    public NearestNeighbor(GridDimensions dimensions, Object[][] values)
    {
      super(dimensions);
      _values = values;
    }
    
    /**
     * The span arguments are unused here. A negative row or column from the dimension lookups
     * means the point is off the grid and yields null; any cell object, null included, is returned
     * as stored.
     */
    public Object getSample(float y, float x, float spanY, float spanX)
    {
      int yValueRow = _dimensions.getYValueRow(y);
      int xValueColumn = _dimensions.getXValueColumn(x);
      return yValueRow < 0 || xValueColumn < 0 ? null : _values[yValueRow][xValueColumn];
    }
  }
  
  public static final class Bilinear extends GridSampler
  {
    private final Unit _units;
    /**
     * Cell values as floats, sized exactly rowCount by columnCount; NaN marks a cell with no
     * numeric value.
     */
    private final float[][] _values;
    
    /**
     * values must have at least rowCount rows of columnCount entries each, or the copy loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public Bilinear(GridDimensions dimensions, Unit units, Object[][] values)
    {
      super(dimensions);
      _units = units;
      _values = new float[dimensions.getRowCount()][dimensions.getColumnCount()];
      for (int row = 0; row < dimensions.getRowCount(); row++)
      {
        for (int column = 0; column < dimensions.getColumnCount(); column++)
        {
          Object value = values[row][column];
          // Non-Number entries, null included, become NaN, so getSample counts them as missing
          // weight instead of as zero.
          _values[row][column] = value instanceof Number ? ((Number) value).floatValue() : Float.NaN;
        }
      }
    }
    
    public Object getSample(float y, float x, float spanY, float spanX)
    {
      // The lower and left edges are inclusive and the upper and right edges exclusive, so a point
      // exactly on getTopY or getRightX gives null.
      if (y < _dimensions.getBottomY() || y >= _dimensions.getTopY()
          || x < _dimensions.getLeftX() || x >= _dimensions.getRightX())
      {
        return null;
      }
      
      // Spans wider than a cell are averaged with a triangular weighting over the covered cells;
      // angular units additionally weight each row by the cosine of its latitude.
      double halfWidth = _dimensions.getCellWidth() / 2;
      double halfHeight = _dimensions.getCellHeight() / 2;
      // Fractional row index measured from the centre of row 0: with bottomY 0 and cell height 10,
      // y 25 gives 2.0 (the centre of row 2) and y 20 gives 1.5 (halfway between rows 1 and 2).
      // Points in the lower half of row 0 give values down to -0.5.
      double rowPos = (y - (_dimensions.getBottomY() + halfHeight)) / _dimensions.getCellHeight();
      double colPos = (x - (_dimensions.getLeftX() + halfWidth)) / _dimensions.getCellWidth();
      // weightedSum and weightTotal collect only non-NaN cells, and nanWeight collects the weight
      // that fell on NaN cells. With 0.6 of the weight on values and 0.4 on NaN the result is
      // weightedSum / 0.6; with 0.4 on values and 0.6 on NaN it is null.
      double weightedSum = 0;
      double weightTotal = 0;
      double nanWeight = 0;
      
      if (spanY > _dimensions.getCellHeight())
      {
        // Half the span in row units. A span of 3 cells gives a radius of 1.5, so around rowPos
        // 2.0 rows 1, 2 and 3 are visited with weights 1/3, 1 and 1/3.
        double rowRadius = ((double) spanY / _dimensions.getCellHeight()) / 2;
        // The 1e-5 lets a row whose offset equals the radius up to rounding still enter the loop;
        // the clamp then keeps its weight at or near zero.
        double rowEnd = rowPos + rowRadius + 1e-5;
        
        if (spanX > _dimensions.getCellWidth())
        {
          // Same radius rule for columns: a span of 2 cells gives radius 1, so only columns within
          // one cell of colPos get nonzero weight.
          double colRadius = (spanX / _dimensions.getCellWidth()) / 2;
          double colEnd = colPos + colRadius + 1e-5;
          
          // r steps through whole numbers, so row equals r. Rows outside the grid are skipped,
          // which drops their weight from both totals instead of counting it as missing.
          for (double r = Math.ceil(rowPos - rowRadius); r < rowEnd; r++)
          {
            int row = (int) Math.floor(r);
            if (row >= 0 && row < _dimensions.getRowCount())
            {
              // Triangular weight: 1 at rowPos, falling linearly to 0 at rowRadius rows away,
              // clamped to [0, 1].
              double rowWeight = Math.max(0, Math.min(1, 1 - (Math.abs(row - rowPos) / rowRadius)));
              // For angular units each row is scaled by the cosine of its centre converted to
              // radians, so rows farther from zero angle count less.
              if (_units instanceof AngularUnit)
                rowWeight *= StrictMath.cos(((AngularUnit) _units).toRadians(_dimensions.getRowCenterY(row)));
              
              for (double c = Math.ceil(colPos - colRadius); c < colEnd; c++)
              {
                int col = (int) Math.floor(c);
                if (col >= 0 && col < _dimensions.getColumnCount())
                {
                  // The weight is the product of the row and column triangles, giving a pyramid
                  // centred on (rowPos, colPos).
                  double w = rowWeight * Math.max(0, Math.min(1, 1 - (Math.abs(col - colPos) / colRadius)));
                  if (!Float.isNaN(_values[row][col]))
                  {
                    weightedSum += _values[row][col] * w;
                    weightTotal += w;
                  }
                  else
                  {
                    nanWeight += w;
                  }
                }
              }
            }
          }
        }
        else
        {
          // The horizontal span fits in a cell, so the two columns around colPos get a plain
          // linear blend: with colPos 1.25, column 1 gets 0.75 and column 2 gets 0.25. When colPos
          // is a whole number both indices name the same column with weight 1, which scales sums
          // and totals alike and leaves the result unchanged.
          int leftCol = (int) Math.floor(colPos);
          double leftWeight = Math.max(0, Math.min(1, 1 - Math.abs((colPos - leftCol))));
          int rightCol = (int) Math.ceil(colPos);
          double rightWeight = Math.max(0, Math.min(1, 1 - Math.abs((colPos - rightCol))));
          
          for (double r = Math.ceil(rowPos - rowRadius); r < rowEnd; r++)
          {
            int row = (int) Math.floor(r);
            if (row >= 0 && row < _dimensions.getRowCount())
            {
              double rowWeight = Math.max(0, Math.min(1, 1 - (Math.abs(row - rowPos) / rowRadius)));
              if (_units instanceof AngularUnit)
                rowWeight *= StrictMath.cos(((AngularUnit) _units).toRadians(_dimensions.getRowCenterY(row)));
              
              if (leftCol >= 0 && leftCol < _dimensions.getColumnCount())
              {
                double w = leftWeight * rowWeight;
                if (!Float.isNaN(_values[row][leftCol]))
                {
                  weightedSum += _values[row][leftCol] * w;
                  weightTotal += w;
                }
                else
                {
                  nanWeight += w;
                }
              }
              
              if (rightCol >= 0 && rightCol < _dimensions.getColumnCount())
              {
                double w = rightWeight * rowWeight;
                if (!Float.isNaN(_values[row][rightCol]))
                {
                  weightedSum += _values[row][rightCol] * w;
                  weightTotal += w;
                }
                else
                {
                  nanWeight += w;
                }
              }
            }
          }
        }
      }
      else
      {
        if (spanX > _dimensions.getCellWidth())
        {
          // The vertical span fits in a cell, so the two rows around rowPos get linear weights,
          // and each covered column adds its triangular weight times each row's weight.
          int lowRow = (int) Math.floor(rowPos);
          double lowWeight = Math.max(0, Math.min(1, 1 - Math.abs((rowPos - lowRow))));
          int highRow = (int) Math.ceil(rowPos);
          double highWeight = Math.max(0, Math.min(1, 1 - Math.abs((rowPos - highRow))));
          
          if (_units instanceof AngularUnit)
          {
            lowWeight *= StrictMath.cos(((AngularUnit) _units).toRadians(_dimensions.getRowCenterY(lowRow)));
            highWeight *= StrictMath.cos(((AngularUnit) _units).toRadians(_dimensions.getRowCenterY(highRow)));
          }
          
          double colRadius = (spanX / _dimensions.getCellWidth()) / 2;
          double colEnd = colPos + colRadius + 1e-5;
          
          for (double c = Math.ceil(colPos - colRadius); c < colEnd; c++)
          {
            int col = (int) Math.floor(c);
            if (col >= 0 && col < _dimensions.getColumnCount())
            {
              double colWeight = Math.max(0, Math.min(1, 1 - (Math.abs(col - colPos) / colRadius)));
              
              if (lowRow >= 0 && lowRow < _dimensions.getRowCount())
              {
                double w = colWeight * lowWeight;
                if (!Float.isNaN(_values[lowRow][col]))
                {
                  weightedSum += _values[lowRow][col] * w;
                  weightTotal += w;
                }
                else
                {
                  nanWeight += w;
                }
              }
              
              if (highRow >= 0 && highRow < _dimensions.getRowCount())
              {
                double w = colWeight * highWeight;
                if (!Float.isNaN(_values[highRow][col]))
                {
                  weightedSum += _values[highRow][col] * w;
                  weightTotal += w;
                }
                else
                {
                  nanWeight += w;
                }
              }
            }
          }
        }
        else
        {
          // Both spans fit in one cell, giving standard bilinear interpolation over up to four
          // cell centres around the point. For example, rowPos 1.5 and colPos 0.25 give rows 1 and
          // 2 a weight of 0.5 each, times 0.75 for column 0 and 0.25 for column 1.
          int lowRow = (int) Math.floor(rowPos);
          double lowWeight = Math.max(0, Math.min(1, 1 - Math.abs((rowPos - lowRow))));
          int highRow = (int) Math.ceil(rowPos);
          double highWeight = Math.max(0, Math.min(1, 1 - Math.abs((rowPos - highRow))));
          
          if (_units instanceof AngularUnit)
          {
            lowWeight *= StrictMath.cos(((AngularUnit) _units).toRadians(_dimensions.getRowCenterY(lowRow)));
            highWeight *= StrictMath.cos(((AngularUnit) _units).toRadians(_dimensions.getRowCenterY(highRow)));
          }
          
          int leftCol = (int) Math.floor(colPos);
          double leftWeight = Math.max(0, Math.min(1, 1 - Math.abs((colPos - leftCol))));
          int rightCol = (int) Math.ceil(colPos);
          double rightWeight = Math.max(0, Math.min(1, 1 - Math.abs((colPos - rightCol))));
          
          // Near an edge, one of lowRow/highRow or leftCol/rightCol falls outside the grid (for
          // example -1 below the centre of row 0) and is skipped. The final division by
          // weightTotal renormalises over the cells that remain.
          if (lowRow >= 0 && lowRow < _dimensions.getRowCount())
          {
            if (leftCol >= 0 && leftCol < _dimensions.getColumnCount())
            {
              double w = lowWeight * leftWeight;
              if (!Float.isNaN(_values[lowRow][leftCol]))
              {
                weightedSum += _values[lowRow][leftCol] * w;
                weightTotal += w;
              }
              else
              {
                nanWeight += w;
              }
            }
            
            if (rightCol >= 0 && rightCol < _dimensions.getColumnCount())
            {
              double w = lowWeight * rightWeight;
              if (!Float.isNaN(_values[lowRow][rightCol]))
              {
                weightedSum += _values[lowRow][rightCol] * w;
                weightTotal += w;
              }
              else
              {
                nanWeight += w;
              }
            }
          }
          
          if (highRow >= 0 && highRow < _dimensions.getRowCount())
          {
            if (leftCol >= 0 && leftCol < _dimensions.getColumnCount())
            {
              double w = highWeight * leftWeight;
              if (!Float.isNaN(_values[highRow][leftCol]))
              {
                weightedSum += _values[highRow][leftCol] * w;
                weightTotal += w;
              }
              else
              {
                nanWeight += w;
              }
            }
            
            if (rightCol >= 0 && rightCol < _dimensions.getColumnCount())
            {
              double w = highWeight * rightWeight;
              if (!Float.isNaN(_values[highRow][rightCol]))
              {
                weightedSum += _values[highRow][rightCol] * w;
                weightTotal += w;
              }
              else
              {
                nanWeight += w;
              }
            }
          }
        }
      }
      
      // No sample when nothing was covered or missing values outweigh the present ones
      return weightTotal == 0 || nanWeight > weightTotal ? null : new Float((float) (weightedSum / weightTotal));
    }
  }
}
