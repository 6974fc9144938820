package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.ServerInfo;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethodWrapper;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.projection.Projection;

import java.io.IOException;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * A grid layer input method that delegates all calls to another grid layer
 * input method.
 */
public class GridLayerInputMethodWrapper
  implements GridLayerInputMethod
           , LayerInputMethodWrapper
{

  // =========================================================================
  // CONSTRUCTORS
  // =========================================================================
  
  /**
   * Creates a new grid layer input method wrapping the given method.
   * 
   * @param method The method to wrap.
   */
  public GridLayerInputMethodWrapper(GridLayerInputMethod method)
  {
    // Stored without a null check; a null method makes every later call throw
    // NullPointerException. The field is protected, so a subclass can override single methods and
    // delegate the rest.
    _wrappedInput = method;
  }
  
  
  // =========================================================================
  // PUBLIC METHODS
  // =========================================================================

  /**
   * {@inheritDoc}
   */
  public LayerInputMethod getWrappedInputMethod()
  {
    // Returns the directly wrapped method; if that is itself a wrapper, callers must unwrap again
    // to reach the innermost input.
    return _wrappedInput;
  }

  /**
   * {@inheritDoc}
   */
  public String getLayerName()
  {
    return _wrappedInput.getLayerName();
  }
  
  /**
   * {@inheritDoc}
   */
  public LayerDataFile getFile()
  {
    return _wrappedInput.getFile();
  }

  /**
   * {@inheritDoc}
   */
  public LatLonRect getExtents()
  {
    return _wrappedInput.getExtents();
  }
  
  /**
   * {@inheritDoc}
   */
  public Element getMarshalledData()
  {
    return _wrappedInput.getMarshalledData();
  }

  /**
   * {@inheritDoc}
   */
  public Icon getIcon(boolean large)
  {
    return _wrappedInput.getIcon(large);
  }

  /**
   * {@inheritDoc}
   */
  public LayerMetadata getMetadata()
    throws IOException
  {
    return _wrappedInput.getMetadata();
  }
  
  /**
   * {@inheritDoc}
   */
  public ServerInfo getServerInfo()
  {
    return _wrappedInput.getServerInfo();
  }

  /**
   * {@inheritDoc}
   */
  public void close()
  {
    // Closing the wrapper closes the wrapped method, so the two must not be closed independently.
    _wrappedInput.close();
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean hasOutputMethod()
  {
    return _wrappedInput.hasOutputMethod();
  }
  
  /**
   * {@inheritDoc}
   */
  public LayerOutputMethod getOutputMethod()
  {
    return _wrappedInput.getOutputMethod();
  }

  /**
   * {@inheritDoc}
   */
  public int getFieldCount()
    throws IOException
  {
    return _wrappedInput.getFieldCount();
  }

  /**
   * {@inheritDoc}
   */
  public FieldInformation getFieldInformation(int fieldIndex)
    throws IOException
  {
    return _wrappedInput.getFieldInformation(fieldIndex);
  }

  /**
   * Returns the projection that this grid layer's output projects from.
   * 
   * @return The projection that this grid layer's output projects from.
   */
  public Projection getProjection()
  {
    return _wrappedInput.getProjection();
  }
  
  /**
   * Returns the dimensions of this grid layer's data field.
   * 
   * @return The dimensions of this grid layer's data field.
   */
  public GridDimensions getDimensions()
  {
    return _wrappedInput.getDimensions();
  }

  /**
   * Returns the dimensions of a field, or null if the field does not have
   * dimensions of its own.
   * 
   * @param fieldIndex The index of the field whose dimensions are desired.
   * @return The corresponding field's dimensions; otherwise null.
   */
  public GridDimensions getFieldDimensions(int fieldIndex)
  {
    // A null result, meaning the field has no dimensions of its own, is passed through unchanged.
    return _wrappedInput.getFieldDimensions(fieldIndex);
  }
  
  /**
   * Returns a field's data.
   * 
   * @param fieldIndex The index of the field whose data is desired.
   * @return The corresponding field's data.
   */
  public Object[][] getFieldData(int fieldIndex)
    throws IOException
  {
    // Any IOException from the wrapped method reaches the caller unchanged.
    return _wrappedInput.getFieldData(fieldIndex);
  }

  
  // =========================================================================
  // FIELDS
  // =========================================================================

  /**
   * The wrapped input method.
   */
  protected final GridLayerInputMethod _wrappedInput;
  
}
