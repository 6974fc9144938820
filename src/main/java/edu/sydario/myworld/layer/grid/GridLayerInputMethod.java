package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.io.DatabaseLayerInputMethod;
import edu.sydario.myworld.projection.Projection;

import java.io.IOException;

/**
 * An input method for a grid layer.
 */
public interface GridLayerInputMethod
  extends DatabaseLayerInputMethod
{

  /**
   * Returns the projection that this grid layer's output projects from.
   * 
   * @return The projection that this grid layer's output projects from.
   */
  public Projection getProjection();
  
  /**
   * Returns the dimensions of this grid layer's data field.
   * 
   * @return The dimensions of this grid layer's data field.
   */
  public GridDimensions getDimensions();

  /**
   * Returns the dimensions of a field, or null if the field does not have
   * dimensions of its own.
   * 
   * @param fieldIndex The index of the field whose dimensions are desired.
   * @return The corresponding field's dimensions; otherwise null.
   */
  public GridDimensions getFieldDimensions(int fieldIndex);
  
  /**
   * Returns a field's data.
   * 
   * @param fieldIndex The index of the field whose data is desired.
   * @return The corresponding field's data.
   */
  public Object[][] getFieldData(int fieldIndex) throws IOException;
  
}
