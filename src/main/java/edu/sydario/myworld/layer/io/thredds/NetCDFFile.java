/*
 * Wraps a local netCDF file as a layer data file: it supplies the file filter for its extension,
 * opens the file as a NetcdfDataset for reading or creates it fresh for writing, picks an icon,
 * and hands input-method and data-collection creation to ThreddsFactory, which receives this
 * object.
 */
package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;

import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.dataset.NetcdfDataset;

/** Any netCDF file.
  */
public class NetCDFFile extends AbstractLayerDataFile
    implements ThreddsConstants
{
    public static final AbstractFileFilter FILE_FILTER =
        new ExtensionFileFilter(
            I18n.getString("filetype.netcdf"),
            AbstractFileFilter.FILES_ONLY, new String[] {NETCDF_FILE_EXTENSION});

    /** Only constructor. */
    public NetCDFFile(final File dataFile)
    {
        super(dataFile);
    }

    /** Get the data URL string. */
    public String getLocation()
    {
        return _dataFile.toURI().toString();
    }

    /** Open this file. */
    public NetcdfDataset getNcFile() throws IOException
    {
         // Opened by URL string; the null argument passes no cancel task.
         return NetcdfDataset.acquireDataset(_dataFile.toURL().toString(), null);
    }

    /** Create this file for writing, replacing any existing file. */
    public NetcdfFileWriteable getNcFileWritable() throws IOException
    {
        if (_dataFile.exists())
        {
            // An existing file is deleted first so createNew starts empty; false is the fill flag,
            // so variables are not prefilled with fill values.
            _dataFile.delete();
        }
        return NetcdfFileWriteable.createNew(_dataFile.toString(), false);
    }

    /** Get appropriate icon for a 'primary' file. */
    public Icon getIcon(final boolean isLeafNode)
    {
        if (isLeafNode) {
            return ImageFactory.getImageIcon("files/ThreddsLeaf18.gif") ;
        } else {
            return ImageFactory.getImageIcon("files/ThreddsFolder18.gif") ;
        }
    }

    /** Return a LayerInputMethod for the dataset contained in this file. */
    public LayerInputMethod getInputMethod() throws IOException
    {
        return ThreddsFactory.getInputMethod(this);
    }

    public boolean hasCollection()
    {
        // Always true, so every netCDF file is offered as a data collection through
        // getDataCollection.
        return true;
    }

    public DataCollection getDataCollection() throws IOException
    {
        return ThreddsFactory.getDataCollection(this);
    }
}
