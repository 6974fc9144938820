package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.window.WindowManager;

import java.io.IOException;

import org.jdom.Element;

import thredds.catalog.InvDataset;
import thredds.catalog.InvDatasetImpl;
import thredds.catalog.ServiceType;

import ucar.nc2.constants.FeatureType;
import ucar.nc2.dt.PointObsDataset;
import ucar.nc2.dt.grid.GridDataset;

/**
 * Factory for thredds objects
 */
public final class ThreddsFactory
  implements ThreddsConstants
{
  /**
   * Get the Input Method for the InvDataset object.
   * @param invDataset THREDDS dataset object
   * @return LayerInputMethod for the dataset object, null if the user cancelled
   * the action or the dataset does not support point or grid data.
   * @throws IOException If there was a problem opening the dataset.
   */
  public static LayerInputMethod getInputMethod(InvDataset invDataset)
    throws IOException
  {
    // The opened dataset goes to the input method built from it. On the cancel path nothing takes
    // it, so it is closed here.
    ThreddsUtils.Result result = ThreddsUtils.openDataset(invDataset);

    // A grid dataset with no grids falls through to the "no grids" message. The grid input method
    // reads its projection from the first grid, so at least one grid is needed.
    if (result.dataType == FeatureType.GRID &&
        ((GridDataset) result.tds).getGrids().size() > 0)
    {
      GridsetChooserPanel panel = new GridsetChooserPanel((GridDataset)result.tds);
      // OK_OPTION means the selection was confirmed
      int answer = WindowManager.OK_OPTION;

      // Only bother the user with the dialog if there are multiple grids.
      if( panel.hasChoice() )
        answer = WindowManager.getInstance()
          .showConfirmDialog(panel, I18n.getString("layer.thredds.selectgrid.frametitle"), WindowManager.OK_CANCEL_OPTION, WindowManager.PLAIN_MESSAGE);

      // When the panel offers no choice the dialog is skipped and answer stays OK_OPTION, so
      // the panel's grids are used without asking.
      if( answer == WindowManager.OK_OPTION )
        return new ThreddsGridLayerInputMethod(invDataset,
                                               (GridDataset) result.tds,
                                               panel.getGrids(),
                                               null);
      else
      {
        // The dataset is closed when the user cancels; on success the input method keeps it
        // open.
        result.tds.close();
        return null;
      }
    }
    else if (result.dataType == FeatureType.POINT ||
             result.dataType == FeatureType.STATION)
    {
      // POINT and STATION both give a PointObsDataset. The nulls sit where ThreddsPointCollection
      // passes its fields, region and time window.
      return new ThreddsPointLayerInputMethod(invDataset, (PointObsDataset) result.tds, null, null, null);
    }
    else
    {
      if (result.tds != null)
        result.tds.close();
      WindowManager.getInstance()
        .showMessageDialog(I18n.getString("layer.thredds.dialog.nogrids.message"),
                           I18n.getString("layer.thredds.dialog.nogrids.title"),
                           WindowManager.WARNING_MESSAGE);
      return null;
    }
  }

  /**
   * Get the input method for a ThreddsLinkFile.
   * @param file ThreddsLinkFile
   * @return LayerInputMethod for the link file.
   * @throws IOException If the an error occurs opening the link file or the
   * dataset it references.
   */
  public static LayerInputMethod getInputMethod(ThreddsLinkFile file)
    throws IOException
  {
    // The link file holds a "dataset" element and a "typeSpecificData" element, the names
    // ThreddsLayerOutputMethod writes.
    Element linkDoc = JDOMUtils.read(file.getLinkReader());
    InvDataset invDataset = ThreddsUtils.unmarshalDataset(linkDoc.getChild("dataset"));
    ThreddsUtils.Result result = ThreddsUtils.openDataset(invDataset);
    Element tsd = linkDoc.getChild("typeSpecificData");

    // No chooser is shown on this path; the grid selection comes from the saved typeSpecificData.
    if (result.dataType == FeatureType.GRID)
    {
      return new ThreddsGridLayerInputMethod(file,
                                             invDataset,
                                             (GridDataset) result.tds,
                                             tsd);
    }
    else if (result.dataType == FeatureType.POINT ||
             result.dataType == FeatureType.STATION)
    {
      return new ThreddsPointLayerInputMethod(file,
                                              invDataset,
                                              (PointObsDataset) result.tds);
    }
    else
    {
      WindowManager.getInstance()
        .showMessageDialog(I18n.getString("layer.thredds.dialog.nogrids.message"),
                           I18n.getString("layer.thredds.dialog.nogrids.title"),
                           WindowManager.WARNING_MESSAGE);
      return null;
    }
  }

  /**
   * Get the input method for a NetCDFFile.
   * @param file NetCDFFile
   * @return LayerInputmethod object for the file.
   * @throws IOException If the an error occurs opening the file.
   */
  public static LayerInputMethod getInputMethod(NetCDFFile file)
    throws IOException
  {
    // A local NetCDF file has no InvDataset, so both input methods are built from the file itself.
    ThreddsUtils.Result result = ThreddsUtils.openDataset(file.getNcFile());

    if (result.dataType == FeatureType.GRID)
    {
      return new ThreddsGridLayerInputMethod(file, (GridDataset) result.tds);
    }
    else if (result.dataType == FeatureType.POINT ||
             result.dataType == FeatureType.STATION)
    {
      return new ThreddsPointLayerInputMethod(file, null, (PointObsDataset) result.tds);
    }
    else
    {
      // Here an unsupported type throws instead of showing a dialog and returning null.
      throw new IOException(I18n.getString("layer.thredds.dialog.nogrids.message"));
    }
  }

  /**
   * Get the DataCollection for the InvDataset object.
   * @param invDataset THREDDS dataset object
   * @return DataCollection for the dataset object, null if the dataset does
   * not support point or grid data.
   * @throws IOException If there was a problem opening the dataset.
   */
  public static DataCollection getDataCollection(InvDataset invDataset)
    throws IOException
  {
    // Each collection closes this dataset once it has read what it needs and reopens it from the
    // InvDataset on demand.
    ThreddsUtils.Result result = ThreddsUtils.openDataset(invDataset);

    if (result.dataType == FeatureType.GRID)
    {
      return new ThreddsGridCollection(invDataset, (GridDataset) result.tds);
    }
    else if (result.dataType == FeatureType.POINT ||
             result.dataType == FeatureType.STATION)
    {
      return new ThreddsPointCollection(invDataset, (PointObsDataset) result.tds);
    }
    else
    {
      WindowManager.getInstance()
        .showMessageDialog(I18n.getString("layer.thredds.dialog.nogrids.message"),
                           I18n.getString("layer.thredds.dialog.nogrids.title"),
                           WindowManager.WARNING_MESSAGE);
      return null;
    }
  }


  /**
   * Get the DataCollection for a ThreddsLinkFile.
   * @param file ThreddsLinkFile
   * @return DataCollection for the link file.
   * @throws IOException If the an error occurs opening the link file or the
   * dataset it references.
   */
  public static DataCollection getDataCollection(ThreddsLinkFile file)
    throws IOException
  {
    Element linkDoc = JDOMUtils.read(file.getLinkReader());
    InvDataset invDataset = ThreddsUtils.unmarshalDataset(linkDoc.getChild("dataset"));
    ThreddsUtils.Result result = ThreddsUtils.openDataset(invDataset);

    if (result.dataType == FeatureType.GRID)
    {
      return new ThreddsGridCollection(invDataset, (GridDataset) result.tds);
    }
    else if (result.dataType == FeatureType.POINT ||
             result.dataType == FeatureType.STATION)
    {
      return new ThreddsPointCollection(invDataset, (PointObsDataset) result.tds);
    }
    else
    {
      WindowManager.getInstance()
        .showMessageDialog(I18n.getString("layer.thredds.dialog.nogrids.message"),
                           I18n.getString("layer.thredds.dialog.nogrids.title"),
                           WindowManager.WARNING_MESSAGE);
      // Unlike the InvDataset overload, this path both shows the message and throws.
      throw new IOException(I18n.getString("layer.thredds.dialog.nogrids.message"));
    }
  }

  /**
   * Get the DataCollection for a NetCDFFile.
   * @param file NetCDFFile
   * @return DataCollection for the netcdf file.
   * @throws IOException If the an error occurs opening the netcdf file.
   */
  public static DataCollection getDataCollection(NetCDFFile file)
    throws IOException
  {
    ThreddsUtils.Result result = ThreddsUtils.openDataset(file.getNcFile());

    // A plain file has no catalog entry. A file-service InvDataset is built from its location and
    // name so the collection can reopen it later.
    InvDatasetImpl invDataset =
      new InvDatasetImpl(file.getLocation(), result.dataType, ServiceType.FILE);
    invDataset.setName(file.getName());

    if (result.dataType == FeatureType.GRID)
    {
      return new ThreddsGridCollection(invDataset, (GridDataset) result.tds);
    }
    else if (result.dataType == FeatureType.POINT ||
             result.dataType == FeatureType.STATION)
    {
      return new ThreddsPointCollection(invDataset, (PointObsDataset) result.tds);
    }
    else
    {
      WindowManager.getInstance()
        .showMessageDialog(I18n.getString("layer.thredds.dialog.nogrids.message"),
                           I18n.getString("layer.thredds.dialog.nogrids.title"),
                           WindowManager.WARNING_MESSAGE);
      throw new IOException(I18n.getString("layer.thredds.dialog.nogrids.message"));
    }
  }
}
