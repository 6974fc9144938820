package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.grid.AbstractGridLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import thredds.catalog.InvDataset;

import ucar.nc2.dt.grid.GeoGrid;
import ucar.nc2.dt.grid.GridDataset;

/**
 * THREDDS implementation of AbstractGridLayerInputMethod. This encodes grid
 * information to/from XML and provides access to the InvDataset object from
 * which they came.
 */
public class ThreddsGridLayerInputMethod
  extends AbstractGridLayerInputMethod
  implements ThreddsLayerInputMethod
{
  /**
   * XML element name for the list of grids read from a THREDDS dataset.
   */
  public final static String GRIDS_PROPERTY = "grids";

  /**
   * Old XML element name for the coordinate system name.
   */
  public final static String OLD_COORD_SYS_NAME_PROPERTY = "coordSysName";
  /**
   * Old XML element name for the coordinate system time index.
   */
  public final static String OLD_TIME_INDEX_PROPERTY = "timeIndex";
  /**
   * Old XML element name for the coordinate system level index.
   */
  public final static String OLD_LEVEL_INDEX_PROPERTY = "levelIndex";


  /**
   * The projection to use when one could not be found.
   */
  private final static Projection DEFAULT_PROJECTION =
    new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0),
                   AngularUnit.DEGREE);

  /**
   * THREDDS InvDataset object from which this object was created.
   * @supplierRole invDataset
   * @supplierCardinality 1
   */
  private InvDataset _invDataset;

  /**
   * SDM GridDataset that is this object is pulling data from.
   */
  private GridDataset _dataset;

  /**
   * Supplier of Grids being read from the _dataset.
   * @supplierRole grids
   * @supplierCardinality 0..*
   */
  private GridIdentifier[] _grids;

  /**
   * Create a new ThreddsGridLayerInputMethod from a dataset.
   * @param invDataset THREDDS object
   * @param dataset SDM dataset
   * @param grids GridIdentifiers of the parameters to obtain
   * @param subset range of the grids to obtain or null for all of it
   * @throws IOException
   */
  public ThreddsGridLayerInputMethod(InvDataset invDataset,
                                     GridDataset dataset,
                                     GridIdentifier[] grids,
                                     Rectangle subset)
    throws IOException
  {
    // The projection comes from the first grid, so the dataset must contain at least one grid or
    // get(0) throws.
    super(invDataset.getName(),
          ThreddsUtils.getProjection(((GeoGrid) dataset.getGrids().get(0))
                                     .getCoordinateSystem().getProjection()));
    
    initialize(invDataset, dataset, grids, subset);
  }

  /**
   * Create a new ThreddsGridLayerInputMethod from a NetCDFFile object.
   * @param netCDFFile Object representing the file opened.
   * @param dataset SDM GridDataset object
   * @throws IOException
   */
  public ThreddsGridLayerInputMethod(NetCDFFile netCDFFile,
                                     GridDataset dataset)
    throws IOException
  {
    // Same first-grid rule as above; every grid in the file is loaded, unsubsetted.
    super(netCDFFile, ThreddsUtils.getProjection(((GeoGrid) dataset.getGrids().get(0))
                                                 .getCoordinateSystem().getProjection()));

    initialize(null, dataset, GridIdentifier.getAllGrids(dataset), null);
  }

  /**
   * Create a new ThreddsGridLayerInputMethod from the configuration element
   * of an XML file.
   * @param linkFile Link file for this layer
   * @param invDataset THREDDS object
   * @param dataset SDM dataset for invDataset
   * @param element XML information relevant to this object
   * @throws IOException
   */
  public ThreddsGridLayerInputMethod(ThreddsLinkFile linkFile,
                                     InvDataset invDataset,
                                     GridDataset dataset,
                                     Element element)
    throws IOException
  {
    // Without a saved layer file, this path starts from a copy of DEFAULT_PROJECTION, a geographic
    // WGS 84 projection in degrees with origin 0,0, since the grid layer names it after itself.
    super(linkFile, (Projection) DEFAULT_PROJECTION.clone());

    Element gridsElement = element.getChild(GRIDS_PROPERTY);
    GridIdentifier[] grids = new GridIdentifier[0];

    // Files without a "grids" element store one coordinate system name plus one time index and one
    // level index. Each index defaults to 0 and is applied to every grid of the matching gridset.
    if (gridsElement == null)
    {
      // Fall back to the old format.
      String coord_sys_name = JDOMUtils.getChildContentAsString(element, OLD_COORD_SYS_NAME_PROPERTY, "");
      GridDataset.Gridset gridset = null;
      // When several gridsets share the name, the first match wins.
      Iterator iter = dataset.getGridsets().iterator();
      while (iter.hasNext())
      {
        GridDataset.Gridset gset = (GridDataset.Gridset) iter.next();
        if (gset.getGeoCoordSystem().getName().equals(coord_sys_name))
        {
          gridset = gset;
          break;
        }
      }

      int time_index = JDOMUtils.getChildContentAsint(element, OLD_TIME_INDEX_PROPERTY, 0);
      int level_index = JDOMUtils.getChildContentAsint(element, OLD_LEVEL_INDEX_PROPERTY, 0);

      if (gridset == null)
        throw new IOException("No gridset named \"" + coord_sys_name + "\" in dataset");
      List list = gridset.getGrids();
      grids = new GridIdentifier[list.size()];
      for (int i = 0; i < list.size(); i++)
        grids[i] = new GridIdentifier(((GeoGrid) list.get(i)).getName(),
                                      time_index,
                                      level_index);
    }
    else
    {
      // Each child of "grids" is one GridIdentifier, in the order marshal wrote them.
      List grid_elements = gridsElement.getChildren();
      grids = new GridIdentifier[grid_elements.size()];
      for (int i = 0; i < grid_elements.size(); i++)
        grids[i] = new GridIdentifier((Element) grid_elements.get(i));
    }

    initialize(invDataset, dataset, grids, null);
  }

  /**
   * Do the work for the constructors.
   * @param invDataset THREDDS object
   * @param dataset SDM dataset
   * @param grids GridIdentifiers of the parameters to obtain
   * @param subset range of the grids to obtain or null for all of it
   * @throws IOException
   */
  private void initialize(InvDataset invDataset,
                          GridDataset dataset,
                          GridIdentifier[] grids,
                          Rectangle subset)
  throws IOException
  {
    _invDataset = invDataset;
    _dataset = dataset;
    _grids = grids;

    // One reader is added per identifier, in array order, and every grid gets the same subset.
    for (int i = 0; i < _grids.length; i++)
    {
      addGrid(new GeoGridReader(_dataset,
                                _grids[i],
                                subset));
    }
    setExtents(computeExtents(getDimensions().getBounds(), getProjection()));
  }

  /**
   * The shared dataset is closed after the superclass cleanup. An IOException is printed, not
   * rethrown.
   */
  public void close()
  {
    super.close();

    try
    {
      _dataset.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public InvDataset getDataset()
  {
    return _invDataset;
  }

  /**
   * Only the "grids" format is written, so a saved file is always read back through the non-legacy
   * branch.
   */
  public Element marshal(Element element)
  {
    Element grids = new Element(GRIDS_PROPERTY);
    for (int i = 0; i < _grids.length; i++)
    {
      grids.addContent(_grids[i].marshal(new Element("grid")));
    }

    element.addContent(grids);
    return element;
  }
}
