/*
 * Saves a grid layer view through the superclass, then adds the global attribute Conventions =
 * "_Coordinates" to the NetCDF file it writes.
 */
package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.grid.GridLayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;

import java.io.IOException;

/**
 * Output adapter for grid data in NetCDF format with appropriate THREDDS
 * attributes.
 */
public class ThreddsGridLayerOutputMethod
  extends AbstractLayerOutputMethod
  implements ThreddsConstants
{
  public ThreddsGridLayerOutputMethod()
  {
    super("NetCDF File");
  }

  public boolean canSave(LayerView view)
  {
    return view instanceof GridLayerView;
  }

  public void saveLayer(LayerView view, boolean inUI)
    throws IOException
  {
    super.saveLayer(view, inUI);

    // The cast relies on canSave having accepted the view, which holds only for GridLayerView.
    GridLayerView gridView = (GridLayerView) view;
    gridView.getGridLayer();

    // This assumes the superclass output file is a NetCDFFile.
    NetCDFFile netcdf_file = (NetCDFFile) _outputFile;

    // Add global attributes for THREDDS
    netcdf_file.getNcFileWritable().addGlobalAttribute("Conventions", "_Coordinates");
  }

  public String getFileExtension()
  {
    return "nc";
  }
}
