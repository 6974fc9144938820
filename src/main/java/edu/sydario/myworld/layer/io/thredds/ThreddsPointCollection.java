/*
 * Summarises a point observation dataset for selection. The constructor reads the field list,
 * bounding box and time range once, caches them and closes the dataset. The getters then return
 * these cached values without reopening it. getLayerInputMethod opens a fresh point dataset from
 * the stored InvDataset and hands it, with the chosen fields, region and time window, to a new
 * point input method.
 */
package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.Envelope;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.io.AbstractDataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.TimeWindow;
import edu.sydario.myworld.util.unit.Unit;

import java.io.IOException;
import java.util.List;

import thredds.catalog.InvDataset;

import ucar.ma2.DataType;
import ucar.nc2.VariableSimpleIF;
import ucar.nc2.dt.PointObsDataset;

/**
 * DataCollection for a PointObsDataset object.
 */
public class ThreddsPointCollection extends AbstractDataCollection
{
  /**
   * @supplierRole dataset
   */
  private InvDataset _invDataset;

  /**
   * Cached copy of the field information.
   * @supplierCardinality 0..*
   */
  private FieldInformation _fields[];

  /**
   * Cached copy of the spatial extents.
   */
  private LatLonRect _extents;

  /**
   * Cached copy of the time range.
   */
  private TimeWindow _window;

  /**
   * Create a new ThreddsPointCollection.
   * @param invDataset THREDDS dataset
   * @param dataset SDM dataset
   * @throws IOException
   */
  public ThreddsPointCollection(InvDataset invDataset, PointObsDataset dataset)
    throws IOException
  {
    super(invDataset.getName());

    _invDataset = invDataset;
    
    try
    {
      // Each data variable becomes one field, in the dataset's order, so selected field indices
      // refer to positions in this list.
      List list = dataset.getDataVariables();
      _fields = new FieldInformation[list.size()];

      for (int i = 0; i < list.size(); i++)
      {
        VariableSimpleIF field = (VariableSimpleIF) list.get(i);
        DataType dataType = field.getDataType();
        // Any data type not listed below keeps FieldType.NULL.
        FieldType type = FieldType.NULL;
        // Integer, floating and CHAR types all map to NUMBER, and STRING and STRUCTURE map to
        // STRING, e.g. a FLOAT variable becomes a NUMBER field.
        if (dataType == DataType.BOOLEAN)
          type = FieldType.BOOLEAN;
        else if (dataType == DataType.BYTE ||
                 dataType == DataType.CHAR ||
                 dataType == DataType.SHORT ||
                 dataType == DataType.INT ||
                 dataType == DataType.LONG ||
                 dataType == DataType.FLOAT ||
                 dataType == DataType.DOUBLE)
          type = FieldType.NUMBER;
        else if (dataType == DataType.STRING ||
                 dataType == DataType.STRUCTURE)
          type = FieldType.STRING;
        
        // The unit is looked up, or created, from the variable's unit string, and the description
        // is left empty.
        _fields[i] = new FieldInformationImpl(field.getName(),
                                              type,
                                              Unit.findOrCreate(field.getUnitsString()),
                                              "");
      }

      // The extents are converted from the dataset's bounding box and cached, so getExtents needs
      // no open dataset.
      _extents = ThreddsUtils.getLatLonRect(dataset.getBoundingBox());

      // The time window runs from the dataset's start date to its end date, both as date-time
      // values.
      _window = new TimeWindow(new DateValue(dataset.getStartDate(), DateValue.DATE_TIME),
                               new DateValue(dataset.getEndDate(), DateValue.DATE_TIME));
    }
    finally
    {
      // The dataset is closed even if reading the metadata fails, and no later method uses this
      // instance again.
      dataset.close();
    }
  }

  /**
   * Returns true.
   */
  public boolean isFieldSelectionSupported()
  {
    return true;
  }

  public FieldInformation[] getFieldInformation()
  {
    // Each call returns the same cached array.
    return _fields;
  }

  /**
   * Returns true.
   */
  public boolean isEnvelopeSelectionSupported()
  {
    return true;
  }

  public LatLonRect getExtents()
  {
    return _extents;
  }

  /**
   * Returns true.
   */
  public boolean isTimeWindowSelectionSupported()
  {
    return true;
  }

  public TimeWindow getWindow()
  {
    return _window;
  }

  public LayerInputMethod getLayerInputMethod(IntegerCollection fields,
                                              Envelope region,
                                              TimeWindow window)
    throws IOException
  {
    // The freshly opened dataset belongs to the returned input method, and is closed if creating
    // the input method fails.
    PointObsDataset dataset = ThreddsUtils.openPointDataset(_invDataset);
    // Set only once the input method exists, so the finally block closes the dataset only when
    // construction failed.
    boolean created = false;
    try
    {
      LayerInputMethod method =
        new ThreddsPointLayerInputMethod(_invDataset, dataset, fields, region, window);
      created = true;
      return method;
    }
    finally
    {
      if (!created)
        dataset.close();
    }
  }
}
