/*
 * Connects THREDDS catalogs and netCDF typed datasets to the application's own types. It maps
 * netCDF projections, projection units and lat/lon boxes to local projection and rectangle
 * objects, and lists a grid's slices by time and level index. It opens catalog datasets as typed
 * datasets through `openDataset`, with grid and point wrappers that reject the other kind.
 * `marshalDataset` and `unmarshalDataset` form a pair: the first writes a cut-down catalog as the
 * element's first child followed by `uri` and `dataType` children, and the second reads those
 * back.
 */
package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.LambertConformalConic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.SphericalTransverseMercator;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Formatter;
import java.util.List;

import opendap.dap.parser.TokenMgrError;

import org.jdom.Element;

import thredds.catalog.InvCatalogFactory;
import thredds.catalog.InvCatalogImpl;
import thredds.catalog.InvDataset;
import thredds.catalog.InvDatasetImpl;

import ucar.nc2.constants.FeatureType;
import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.PointObsDataset;
import ucar.nc2.dt.TypedDataset;
import ucar.nc2.dt.TypedDatasetFactory;
import ucar.nc2.dt.grid.GeoGrid;
import ucar.nc2.dt.grid.GridCoordSys;
import ucar.nc2.dt.grid.GridDataset;
import ucar.nc2.thredds.ThreddsDataFactory;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.projection.LambertConformal;
import ucar.unidata.geoloc.projection.LatLonProjection;
import ucar.unidata.geoloc.projection.Stereographic;
import ucar.unidata.geoloc.projection.TransverseMercator;
import ucar.units.SI;
import ucar.units.ScaledUnit;
import ucar.units.Unit;

final class ThreddsUtils implements ThreddsConstants
{
    /**
     * Shared by marshalling and unmarshalling, and assigned once in the static block below.
     */
    public static final InvCatalogFactory CATALOG_FACTORY;

    static {
        // netcdf 4.2 parses the Java version as "1.x" when its catalog classes load, which fails
        // from Java 10 on, so it is shown a 1.x version while they load.
        String javaVersion = System.getProperty("java.version");
        System.setProperty("java.version", "1.8.0");
        try {
            CATALOG_FACTORY = InvCatalogFactory.getDefaultFactory(false);
        }
        finally {
            // Restored in `finally`, so the real version comes back even when getting the factory
            // throws.
            System.setProperty("java.version", javaVersion);
        }
    }

    public static final ThreddsDataFactory DATA_FACTORY = new ThreddsDataFactory();

    /** An opened typed dataset and its feature type. */
    static final class Result
    {
        TypedDataset tds;
        /**
         * Stays null when `tds` is neither a `GridDataset` nor a `PointObsDataset`.
         */
        FeatureType dataType;
    }

    /**
     * Lat/lon projections are in degrees, and every other projection is taken to be in kilometres,
     * matching the `KILOMETER` units `getProjection` uses.
     */
    public static Unit getProjectionUnits(ProjectionImpl proj) throws IOException
    {
        if (proj instanceof LatLonProjection) {
            return SI.ARC_DEGREE;
        }
        else {
            return new ScaledUnit(1000, SI.METER);
        }
    }

    /**
     * Maps four netCDF projection kinds onto local projections on the WGS 84 ellipsoid, and any
     * other kind throws `FileFormatException`. Lambert standard parallels are converted to
     * radians, and stereographic and transverse Mercator are given zero false easting and
     * northing.
     */
    public static Projection getProjection(ProjectionImpl proj) throws IOException
    {
        if (proj instanceof LambertConformal) {
            LambertConformal lambert = (LambertConformal) proj;
            return new LambertConformalConic(Ellipsoid.WGS_84, new LatLonPoint.Double(lambert.getOriginLat(), lambert.getOriginLon(), AngularUnit.DEGREE), LinearUnit.KILOMETER, lambert.getFalseEasting(), lambert.getFalseNorthing(), AngularUnit.DEGREE.toRadians(lambert.getParallelOne()), AngularUnit.DEGREE.toRadians(lambert.getParallelTwo()));
        }
        else if (proj instanceof LatLonProjection) {
            LatLonProjection latlon = (LatLonProjection) proj;
            return new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Double(0, AngularUnit.DEGREE.toRadians(latlon.getCenterLon())), AngularUnit.DEGREE);
        }
        else if (proj instanceof Stereographic) {
            Stereographic steregraphic = (Stereographic) proj;
            return new edu.sydario.myworld.projection.Stereographic(Ellipsoid.WGS_84, new LatLonPoint.Double(steregraphic.getTangentLat(), steregraphic.getTangentLon(), AngularUnit.DEGREE), LinearUnit.KILOMETER, 0, 0, steregraphic.getScale());
        }
        else if (proj instanceof TransverseMercator) {
            TransverseMercator mercator = (TransverseMercator) proj;
            return new SphericalTransverseMercator(Ellipsoid.WGS_84, new LatLonPoint.Double(mercator.getOriginLat(), mercator.getTangentLon(), AngularUnit.DEGREE), LinearUnit.KILOMETER, 0, 0, mercator.getScale());
        }
        else {
            throw new FileFormatException("unrecognized projection type " + proj);
        }
    }

    /**
     * Builds an origin-and-size rectangle from the two corners. For example, latitudes 10 to 50
     * and longitudes -100 to -60 give origin (10, -100) with size 40 by 40. Equal corner
     * longitudes are read as a full circle, so 30 and 30 become -180 to 180, a width of 360.
     */
    public static LatLonRect getLatLonRect(ucar.unidata.geoloc.LatLonRect rect)
    {
        float lowerLat = (float) rect.getLowerLeftPoint().getLatitude();
        float upperLat = (float) rect.getUpperRightPoint().getLatitude();
        float lowerLon = (float) rect.getLowerLeftPoint().getLongitude();
        float upperLon = (float) rect.getUpperRightPoint().getLongitude();
        if (lowerLon == upperLon) {
            lowerLon = -180;
            upperLon = 180;
        }
        return new LatLonRect.Float(lowerLat, lowerLon, upperLat - lowerLat, upperLon - lowerLon, AngularUnit.DEGREE);
    }

    public static Element marshalDataset(InvDataset dataset, Element element) throws IOException
    {
        InvCatalogImpl liveCatalog = (InvCatalogImpl) dataset.getParentCatalog();
        // The given dataset's place in the catalog, as child indexes from the top dataset down.
        List path = new MyArrayList();
        // Walks up to the catalog's top dataset, inserting each child index at the front so the
        // path reads top-down. For example, the third child of the top dataset's second child
        // gives [1, 2].
        for (InvDataset d = dataset; d != liveCatalog.getDataset(); d = d.getParent()) {
            path.add(0, d.getParent().getDatasets().indexOf(d));
        }
        // A copy of the parent catalog, read back from its XML, is cut down to the dataset at
        // that place, so it is the first dataset in the written XML, which `unmarshalDataset`
        // relies on. The live catalog and dataset are left unchanged.
        InvCatalogImpl parentCatalog = CATALOG_FACTORY.readXML(CATALOG_FACTORY.writeXML(liveCatalog), liveCatalog.getBaseURI());
        InvDataset copy = parentCatalog.getDataset();
        for (int i = 0; i < path.size(); i++) {
            copy = (InvDataset) copy.getDatasets().get((Integer) path.get(i));
        }
        parentCatalog.subset(copy);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CATALOG_FACTORY.writeXML(parentCatalog, out);
            element.addContent(JDOMUtils.read(FileUtils.createReader(new ByteArrayInputStream(out.toByteArray()), Charset.forName("UTF-8"))));
            element.addContent(JDOMUtils.createElement("uri", parentCatalog.getBaseURI().toString()));
            // A dataset with no data type is saved as GRID.
            FeatureType dataType = dataset.getDataType();
            if (dataType == null) {
                dataType = FeatureType.GRID;
            }
            element.addContent(JDOMUtils.createElement("dataType", dataType.toString()));
            return element;
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            IOException exception = new IOException("error saving dataset");
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Detaching the first child removes it from `element`, and it is written to bytes and parsed
     * again against the base URI from the `uri` child. The data type from the `dataType` child is
     * set on the first dataset before `finish` is called. Exceptions other than I/O errors become
     * an `IOException` carrying only their text.
     */
    public static InvDataset unmarshalDataset(Element element) throws IOException
    {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            JDOMUtils.write((Element) ((Element) element.getChildren().get(0)).detach(), FileUtils.createUTFWriter(out));
            InvCatalogImpl parentCatalog = CATALOG_FACTORY.readXML(new ByteArrayInputStream(out.toByteArray()), new URI(JDOMUtils.getChildContentAsString(element, "uri", "")));
            List datasets = parentCatalog.getDatasets();
            if (datasets.size() == 0) {
                throw new IOException("catalog is empty");
            }
            InvDatasetImpl subDataset = (InvDatasetImpl) datasets.get(0);
            subDataset.getLocalMetadata().setDataType(FeatureType.getType(JDOMUtils.getChildContentAsString(element, "dataType", null)));
            subDataset.finish();
            return subDataset;
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e2) {
            throw new IOException(e2.toString());
        }
    }

    /**
     * The feature type is set from the class of the opened typed dataset, GRID or POINT.
     */
    public static Result openDataset(NetcdfDataset dataset) throws IOException
    {
        Result result = new Result();
        result.tds = TypedDatasetFactory.open(null, dataset, null, new StringBuilder());
        if (result.tds instanceof GridDataset) {
            result.dataType = FeatureType.GRID;
        }
        else if (result.tds instanceof PointObsDataset) {
            result.dataType = FeatureType.POINT;
        }
        return result;
    }

    /**
     * A null netCDF dataset is reported with the data factory's log text. If the typed open fails,
     * the netCDF dataset is closed and any error from closing it is ignored, so the first error is
     * the one thrown. `TokenMgrError` is an `Error`, not an `IOException`, so it is wrapped here.
     */
    public static Result openDataset(InvDataset dataset) throws IOException
    {
        try {
            Formatter log = new Formatter();
            NetcdfDataset ncd = DATA_FACTORY.openDataset(dataset, true, null, log);
            if (ncd == null) {
                throw new IOException(log.toString());
            }
            try {
                return openDataset(ncd);
            }
            catch (IOException e) {
                try {
                    ncd.close();
                }
                catch (IOException ignored) {
                }
                throw e;
            }
        }
        catch (TokenMgrError e) {
            IOException exception = new IOException("token manager error");
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * A dataset that opens as something other than a grid is closed before the exception, so it is
     * not left open.
     */
    public static GridDataset openGridDataset(InvDataset dataset) throws IOException
    {
        Result result = openDataset(dataset);
        if (result.dataType == FeatureType.GRID) {
            return (GridDataset) result.tds;
        }
        if (result.tds != null) {
            result.tds.close();
        }
        throw new IOException("no" + " grid" + " data" + " in" + " dataset" + " " + dataset);
    }

    /**
     * Like `openGridDataset`, but it accepts point or station types and closes any other typed
     * dataset before throwing.
     */
    public static PointObsDataset openPointDataset(InvDataset dataset) throws IOException
    {
        Result result = openDataset(dataset);
        if (result.dataType == FeatureType.POINT || result.dataType == FeatureType.STATION) {
            return (PointObsDataset) result.tds;
        }

        if (result.tds != null) {
            result.tds.close();
        }
        throw new IOException("no" + " point" + " data" + " in" + " dataset" + " " + dataset);
    }

    /**
     * Two systems match only when both horizontal axes have the same minimum, maximum,
     * first-dimension length and units string. The values are compared as exact doubles.
     */
    public static boolean systemsGeoCompatable(GridCoordSystem ours, GridCoordSystem theirs)
    {
        CoordinateAxis ourXAxis = ours.getXHorizAxis();
        CoordinateAxis ourYAxis = ours.getYHorizAxis();
        CoordinateAxis theirXAxis = theirs.getXHorizAxis();
        CoordinateAxis theirYAxis = theirs.getYHorizAxis();

        return ourXAxis.getMinValue() == theirXAxis.getMinValue() && ourXAxis.getMaxValue() == theirXAxis.getMaxValue() && ourYAxis.getMinValue() == theirYAxis.getMinValue() && ourYAxis.getMaxValue() == theirYAxis.getMaxValue() && ourXAxis.getDimension(0).getLength() == theirXAxis.getDimension(0).getLength() && ourYAxis.getDimension(0).getLength() == theirYAxis.getDimension(0).getLength() && ourXAxis.getUnitsString().equals(theirXAxis.getUnitsString()) && ourYAxis.getUnitsString().equals(theirYAxis.getUnitsString());
    }

    /**
     * Gives one identifier per time and level pair, with -1 where the grid has no such axis,
     * taking the time index before the level index. For example, 2 times and 3 levels give six
     * identifiers in time-major order: (0,0), (0,1), (0,2), (1,0), (1,1), (1,2). No times and 3
     * levels give (-1,0), (-1,1), (-1,2), and neither axis gives the single (-1,-1).
     */
    public static List getGridIdentifiers(GeoGrid grid)
    {
        GridCoordSys coordSys = (GridCoordSys) grid.getCoordinateSystem();

        List times = coordSys.getTimes();
        List levels = coordSys.getLevels();

        List returnList;

        if (times.size() == 0 && levels.size() == 0) {
            returnList = new MyArrayList(1);
            returnList.add(new GridIdentifier(grid.getName(), -1, -1));
        }
        else if (times.size() == 0) {
            returnList = new MyArrayList(levels.size());
            for (int i = 0; i < levels.size(); i++) {
                returnList.add(new GridIdentifier(grid.getName(), -1, i));
            }
        }
        else if (levels.size() == 0) {
            returnList = new MyArrayList(times.size());
            for (int i = 0; i < times.size(); i++) {
                returnList.add(new GridIdentifier(grid.getName(), i, -1));
            }
        }
        else {
            returnList = new MyArrayList(times.size() * levels.size());
            for (int i = 0; i < times.size(); i++) {
                for (int j = 0; j < levels.size(); j++) {
                    returnList.add(new GridIdentifier(grid.getName(), i, j));
                }
            }
        }

        return returnList;
    }
}
