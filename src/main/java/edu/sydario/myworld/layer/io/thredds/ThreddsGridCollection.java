/*
 * Lists the grids of a THREDDS grid dataset once, then serves field information, lat/lon extents
 * and grid input methods for that dataset. The constructor reads every grid identifier and closes
 * the dataset it was given. Each later query reopens the dataset from the stored InvDataset, and a
 * query's dataset is closed before it returns. The one exception is getLayerInputMethod, whose
 * open dataset passes to the returned input method.
 */
package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.Envelope;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.grid.GridDataFilter;
import edu.sydario.myworld.layer.io.AbstractDataCollection;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.TimeWindow;

import java.awt.Rectangle;
import java.io.IOException;

import thredds.catalog.InvDataset;

import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.grid.GeoGrid;
import ucar.nc2.dt.grid.GridDataset;

/**
 * DataCollection for a GridDataset object.
 */
public class ThreddsGridCollection extends AbstractDataCollection
{
  /**
   * @supplierRole dataset
   * @supplierCardinality 1
   */
  private InvDataset _invDataset;

  /**
   * @supplierRole grids
   * @supplierCardinality 0..*
   */
  private GridIdentifier[] _grids;

  /**
   * Create a new ThreddsGridCollection.
   * @param invDataset THREDDS dataset
   * @param dataset SDM dataset
   * @throws IOException
   */
  public ThreddsGridCollection(InvDataset invDataset, GridDataset dataset)
    throws IOException
  {
    super(invDataset.getName());

    _invDataset = invDataset;

    try
    {
      // The grid list is read only here, and the finally block closes the dataset even if reading
      // fails, so every later method must reopen it.
      _grids = GridIdentifier.getAllGrids(dataset);
    }
    finally
    {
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
    throws IOException
  {
    // Fields are built in _grids order, so index i here is the same index that getLayerInputMethod
    // accepts in its field selection.
    GridDataset dataset = ThreddsUtils.openGridDataset(_invDataset);

    try
    {
      FieldInformation[] fields = new FieldInformation[_grids.length];

      for (int i = 0; i < _grids.length; i++)
      {
        GeoGrid geoGrid = _grids[i].getGeoGrid(dataset);
        fields[i] = _grids[i].getFieldInformation(geoGrid, true);
      }

      return fields;
    }
    finally
    {
      dataset.close();
    }
  }

  /**
   * Returns true.
   */
  public boolean isEnvelopeSelectionSupported()
  {
    return true;
  }

  public LatLonRect getExtents()
    throws IOException
  {
    GridDataset dataset = ThreddsUtils.openGridDataset(_invDataset);

    try
    {
      // Extents come from the single coordinate system that GridIdentifier.getCoordinateSystem
      // picks for the dataset, with its cell bounds projected to a lat/lon rectangle.
      GridCoordSystem system = GridIdentifier.getCoordinateSystem(dataset);
      GeoGridReader.CoordinateSystemDimensions dimensions =
        GeoGridReader.getDimensions(system);
      Projection projection =
        ThreddsUtils.getProjection(system.getProjection());

      return AbstractLayerInputMethod.computeExtents(dimensions.dimensions.getBounds(),
                                                     projection);
    }
    finally
    {
      dataset.close();
    }
  }

  public LayerInputMethod getLayerInputMethod(IntegerCollection fields,
                                              Envelope region,
                                              TimeWindow window)
    throws IOException
  {
    GridDataset dataset = ThreddsUtils.openGridDataset(_invDataset);
    // The dataset is closed in finally unless an input method was built, so a failure anywhere
    // before that point does not leave it open.
    boolean handed_off = false;

    try
    {
      GridIdentifier[] grids = _grids;
      // A null selection keeps all grids; otherwise each entry indexes _grids in the given order,
      // e.g. fields {2, 0} gives grids [_grids[2], _grids[0]].
      if (fields != null)
      {
        grids = new GridIdentifier[fields.size()];
        for (int i = 0; i < fields.size(); i++)
          grids[i] = _grids[fields.get(i)];
      }

      // With no region the subset stays null and the input method reads the whole grid.
      Rectangle cell_subset = null;
      if (region != null)
      {
        GridCoordSystem system = GridIdentifier.getCoordinateSystem(dataset);
        GeoGridReader.CoordinateSystemDimensions dimensions = GeoGridReader.getDimensions(system);
        Projection projection = ThreddsUtils.getProjection(system.getProjection());
        cell_subset = GridDataFilter.getCellSubset(dimensions.dimensions,
                                                   projection, region);
      }

      LayerInputMethod method = new ThreddsGridLayerInputMethod(_invDataset, dataset,
                                                                grids, cell_subset);
      // Set only after the constructor returns, so closing the dataset is left to the input
      // method.
      handed_off = true;
      return method;
    }
    finally
    {
      if (!handed_off)
        dataset.close();
    }
  }
}
