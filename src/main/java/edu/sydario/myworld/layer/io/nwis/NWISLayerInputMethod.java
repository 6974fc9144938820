/*
 * Builds a read-only point layer of water monitoring sites inside a latitude/longitude box by
 * querying the USGS NWIS inventory service over HTTP. The constructor builds the query URL,
 * fetches the tab-separated rdb response, and parses each site row with the column types in
 * FIELD_TYPES. Only sites with a nonzero total of discharge, peak and groundwater counts are kept.
 * Each kept site becomes a point feature with its remaining attributes. Latitude and longitude are
 * stripped from the attribute lists, so field lookups are offset by two into FIELDS. All records
 * are loaded up front and later served in order by hasMoreRecords and nextRecord.
 */
package edu.sydario.myworld.layer.io.nwis;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.LineParser;
import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.HttpClientManager;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.List;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Point layer of NWIS sites within a bounding box, read from the
 * USGS water data inventory.
 *
 */
public class NWISLayerInputMethod extends AbstractDatabaseLayerInputMethod 
    implements ShapeLayerInputMethod {

    /**
     * Column names requested from the service, in the order the parser expects. The first two hold
     * the site's latitude and longitude and become the point geometry rather than attributes.
     */
    private static final FieldInformation[] FIELDS = {
        new FieldInformationImpl("dec_lat_va", FieldType.NUMBER),
        new FieldInformationImpl("dec_long_va", FieldType.NUMBER),
        new FieldInformationImpl("coord_acy_cd", FieldType.STRING),
        new FieldInformationImpl("dec_coord_datum_cd", FieldType.STRING),
        new FieldInformationImpl("site_no", FieldType.STRING),
        new FieldInformationImpl("huc_cd", FieldType.STRING),
        new FieldInformationImpl("station_nm", FieldType.STRING),
        new FieldInformationImpl("rt_bol", FieldType.STRING),
        new FieldInformationImpl("discharge_begin_date", FieldType.DATE),
        new FieldInformationImpl("discharge_end_date", FieldType.DATE),
        new FieldInformationImpl("discharge_count_nu", FieldType.NUMBER),
        new FieldInformationImpl("peak_begin_date", FieldType.DATE),
        new FieldInformationImpl("peak_end_date", FieldType.DATE),
        new FieldInformationImpl("peak_count_nu", FieldType.NUMBER),
        new FieldInformationImpl("gw_begin_date", FieldType.DATE),
        new FieldInformationImpl("gw_end_date", FieldType.DATE),
        new FieldInformationImpl("gw_count_nu", FieldType.NUMBER)
    };
    /**
     * Holds each column's type at the same index as FIELDS, as LineParser.parseValues needs.
     */
    private static final FieldType[] FIELD_TYPES = new FieldType[FIELDS.length]; 
    static {
        for (int i = 0; i < FIELDS.length; i++) {
            FIELD_TYPES[i] = FIELDS[i].getType();
        }
    }

    private List _records = new MyArrayList();
    private int _currentIndex = 0;

    /**
     * The base URL can be replaced with the sciviz.nwis.url system property.
     */
    private static String getURL(LatLonRect latlonRect) {
        StringBuffer url = new StringBuffer();
        url.append(System.getProperty("sciviz.nwis.url", "http://waterdata.usgs.gov/nwis/inventory?"));
        url.append("nw_longitude_va=");
        // Longitudes are sent as absolute values, so a left edge of -100.5 degrees is written as
        // 100.5.
        url.append(Math.abs(latlonRect.getLeft(AngularUnit.DEGREE)));
        url.append("&");
        url.append("nw_latitude_va=");
        url.append(latlonRect.getTop(AngularUnit.DEGREE));
        url.append("&");
        url.append("se_longitude_va=");
        url.append(Math.abs(latlonRect.getRight(AngularUnit.DEGREE)));
        url.append("&");
        url.append("se_latitude_va=");
        url.append(latlonRect.getBottom(AngularUnit.DEGREE));
        url.append("&");
        url.append("coordinate_format=decimal_degrees&");

        url.append("sort_key=site_no&");
        url.append("group_key=NONE&");
        url.append("format=sitefile_output&");
        url.append("sitefile_output_format=rdb&");
        // Each FIELDS name is requested as a column_name parameter. Parsing by position depends on
        // the columns arriving in FIELDS order.
        for (int i = 0; i < FIELDS.length; i++) {
            url.append("column_name=");
            url.append(FIELDS[i].getName());
            url.append("&");
        }

        url.append("list_of_search_criteria=lat_long_bounding_box");

        return url.toString();
    }

    public NWISLayerInputMethod(String layerName, LatLonRect latlonRect) throws IOException {
        super(layerName);
        String url = getURL(latlonRect);
        GetMethod get = new GetMethod(url);
        try {
            // Any status other than 200 aborts construction with an IOException. The finally block
            // still releases the connection.
            int statusCode = HttpClientManager.getInstance().execute(get);
            if (statusCode != HttpStatus.SC_OK) {
                throw new IOException(HttpClientManager.errorMsg(statusCode, url));
            }
            LineNumberReader reader = 
                new LineNumberReader(FileUtils.createReader(get.getResponseBodyAsStream()));
            List sourceLines = new MyArrayList();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Empty lines are also dropped here, not only the '#' comment lines.
                if (line.length() > 0 && line.charAt(0) != '#') { // ignore comment lines
                    sourceLines.add(line);
                }
            }
            LineParser parser = new LineParser(new char[] {'\t'});

            MapPointsBuilder shapeBuilder = new MapPointsBuilder();
            LatLonRect extents = new LatLonRect.Float();
            _records = new MyArrayList(sourceLines.size());
            // Starts at 2 to skip the first two non-comment lines, which are header rows and not
            // site data.
            for (int i = 2; i < sourceLines.size(); i++) {
                List data = parser.parseValues((String) sourceLines.get(i), FIELD_TYPES);

                Number discharge_count_nu = (Number) data.get(10);
                Number peak_count_nu = (Number) data.get(13);
                Number gw_count_nu = (Number) data.get(16);
                // Null counts are taken as zero. For example, 5, null and 0 sum to 5, and the site
                // is kept. All three null give 0, and the site is dropped.
                int count = (discharge_count_nu == null ? 0 : discharge_count_nu.intValue()) +
                    (peak_count_nu == null ? 0 : peak_count_nu.intValue()) +
                    (gw_count_nu == null ? 0 : gw_count_nu.intValue());
                if (count != 0) {
                    shapeBuilder.beginPoints();
                    // Removing index 0 twice takes latitude and then longitude off the front. The
                    // list left behind lines up with FIELDS[2..], matching getFieldCount and
                    // getFieldInformationInternal.
                    float lat = ((Number) data.remove(0)).floatValue();
                    float lon = ((Number) data.remove(0)).floatValue();
                    // The points builder takes longitude first, while LatLonRect.add below takes
                    // latitude first.
                    shapeBuilder.add(lon, lat, AngularUnit.DEGREE);
                    extents.add(lat, lon, AngularUnit.DEGREE);

                    _records.add(new ShapeRecord(shapeBuilder.finishPoints(), data));
                }
            }
            // The extents cover only the kept sites, not the requested box.
            setExtents(extents);
        } finally {
            get.releaseConnection();
        }
    }

    public boolean hasOutputMethod() {
        return false;
    }

    public LayerOutputMethod getOutputMethod() {
        return null;
    }

    public int getFieldCount() throws IOException {
        // Two fewer than FIELDS because latitude and longitude are the geometry. With 17 columns
        // this reports 15 fields.
        return FIELDS.length - 2;
    }

    protected FieldInformation getFieldInformationInternal(int index) throws IOException {
        // Shifts the index past the two coordinate columns, so index 0 maps to coord_acy_cd.
        return FIELDS[index + 2];
    }

    public ShapeType getShapeType() {
        return ShapeType.POINT;
    }

    /**
     * Return record count.  This is the number of sites with at least
     * one discharge, peak or groundwater measurement.
     */
    public int getRecordCount() {
        return _records.size();
    }

    public boolean hasMoreRecords() throws IOException {
        return _currentIndex < _records.size();
    }

    public ShapeRecord nextRecord() throws IOException {
        // Has no bounds check, so callers must test hasMoreRecords first.
        return (ShapeRecord) _records.get(_currentIndex++);
    }

    /**
     * Listener registration is ignored; no records are added after construction.
     */
    public void addRecordInputListener(RecordInputListener initListener) { }

    public void removeRecordInputListener(RecordInputListener initListener) { }

}
