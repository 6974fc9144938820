package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.Unit;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

import ucar.ma2.Array;
import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.grid.GeoGrid;
import ucar.nc2.dt.grid.GridCoordSys;
import ucar.nc2.dt.grid.GridDataset;

/** Subvariable identifier.  Holds identifying information needed to pick out
  * a variable within an open coordinate system.
  */
public class GridIdentifier
{
    /**
     * These are the child element names written by marshal and read back by the Element
     * constructor. Renaming them stops stored elements from loading.
     */
    public static final String GRID_NAME_PROPERTY = "geoGridName";
    public static final String TIME_INDEX_PROPERTY = "timeIndex";
    public static final String LEVEL_INDEX_PROPERTY = "levelIndex";

    private final String _geoGridName;
    private final int _timeIndex;
    private final int _levelIndex;

    /** Get array of all grid variables in a grid dataset that are compatible
      * with the coordinate system of the first grid.
      */
    public static GridIdentifier[] getAllGrids(final GridDataset dataset)
    {
        // The first grid's coordinate system is the reference. Later grids are kept only if they
        // are compatible with it, and an empty dataset gives an empty array.
        final List grids = dataset.getGrids();
        final List matchedGrids = new MyArrayList(grids.size());

        GridCoordSystem selectedCoords = null;
        for (int i = 0; i < grids.size(); i++) {
            final GeoGrid grid = (GeoGrid)grids.get(i);
            if (selectedCoords == null) {
                selectedCoords = grid.getCoordinateSystem();
                matchedGrids.add(grid);
            } else if (ThreddsUtils.systemsGeoCompatable(
                selectedCoords, grid.getCoordinateSystem()))
            {
                matchedGrids.add(grid);
            }
        }

        final List gridIdentifiers = new MyArrayList(matchedGrids.size());
        for (int i = 0; i < matchedGrids.size(); i++) {
            // One grid may expand into several identifiers.
            gridIdentifiers.addAll(
                ThreddsUtils.getGridIdentifiers((GeoGrid)matchedGrids.get(i)));
        }

        return (GridIdentifier[])gridIdentifiers.toArray(
            new GridIdentifier[gridIdentifiers.size()]);
    }

    /** Get coordinate system for a dataset. */
    public static GridCoordSystem getCoordinateSystem(
        final GridDataset dataset) throws IOException
    {
        // Only the first grid's coordinate system is returned. A dataset with no grids is a format
        // error.
        final List grids = dataset.getGrids();
        if (grids.size() == 0) {
            throw new FileFormatException("no grid coordinate systems in dataset");
        }

        return ((GeoGrid)grids.get(0)).getCoordinateSystem();
    }

    /** Create from grid name and time and level indices. */
    public GridIdentifier(
        final String geoGridName, final int timeIndex, final int levelIndex)
    {
        _geoGridName = geoGridName;
        _timeIndex = timeIndex;
        _levelIndex = levelIndex;
    }

    /** Unmarshal from a Element. */
    public GridIdentifier(final Element element)
    {
        // A missing child falls back to the default given here. For both indices that default is
        // 1.
        _geoGridName =
            JDOMUtils.getChildContentAsString(element, GRID_NAME_PROPERTY, "");
        _timeIndex =
            JDOMUtils.getChildContentAsint(
                element, TIME_INDEX_PROPERTY, 1);
        _levelIndex =
            JDOMUtils.getChildContentAsint(
                element, LEVEL_INDEX_PROPERTY, 1);
    }

    /** Return the indicated grid from an open coordinate system. */
    public GeoGrid getGeoGrid(final GridDataset dataset) {
        return dataset.findGridByName(_geoGridName);
    }

    /** Return the full name of this variable. */
    public String getDescription(final GridDataset dataset)
    {
        return getFullName((GridCoordSys)getGeoGrid(dataset).getCoordinateSystem());
    }

    /** Read the two-dimensional data from a grid. */
    public Array getXYData(final GeoGrid grid) throws IOException
    {
        // -1 for y and x reads those whole dimensions, leaving a two-dimensional slice at the
        // stored time and level.
        return grid.readDataSlice(_timeIndex, _levelIndex, -1, -1);
    }

    /** Returns descriptive information for a grid. */
    public FieldInformation getFieldInformation(
        final GeoGrid grid, final boolean useDescription)
    {
        final GridCoordSys coords = (GridCoordSys)grid.getCoordinateSystem();
        final FieldInformationImpl info =
            new FieldInformationImpl(grid.getName(), FieldType.NUMBER);

        // set name
        if (useDescription) {
            info.setName(grid.getDescription());
        } else {
            info.setName(getFullName(coords));
        }

        // set category, reduce level and level unit whitespace
        if (_levelIndex >= 0) {
            info.setCategory(
                coords.getLevels().get(_levelIndex).toString().trim() +
                " " + coords.getVerticalAxis().getUnitsString());
        } else {
            info.setCategory("");
        }

        // set subcategory from time
        if (_timeIndex >= 0) {
            info.setSubcategory(coords.getTimes().get(_timeIndex).toString());
        }

        // set units and NaN value
        info.setRealUnits(Unit.findOrCreate(grid.getUnitsString()));
        // NaN is declared as the missing value, matching the NaN that GeoGridReader substitutes.
        info.setNaNValue(new Float(Float.NaN));

        return info;
    }

    /** Marshal this object into a Element. */
    public Element marshal(final Element element)
    {
        element.addContent(
            JDOMUtils.createElement(GRID_NAME_PROPERTY, _geoGridName));
        element.addContent(
            JDOMUtils.createElement(TIME_INDEX_PROPERTY, _timeIndex));
        element.addContent(
            JDOMUtils.createElement(LEVEL_INDEX_PROPERTY, _levelIndex));

        return element;
    }

    /** Returns the full name of this variable. */
    private String getFullName(final GridCoordSys coords)
    {
        // Example: "temp at 500 hPa", followed by " on " and the time when a time index is set.
        final StringBuffer buf = new StringBuffer();

        buf.append(_geoGridName);
        if (_levelIndex >= 0) {
            buf.append(" at ");
            buf.append(coords.getLevels().get(_levelIndex).toString().trim());
            buf.append(" ");
            buf.append(coords.getVerticalAxis().getUnitsString());
        }

        if (_timeIndex >= 0) {
            buf.append(" on ");
            buf.append(coords.getTimes().get(_timeIndex).toString());
        }

        return buf.toString();
    }
}
