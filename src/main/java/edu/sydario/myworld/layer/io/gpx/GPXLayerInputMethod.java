/*
 * Reads the waypoints of a GPX document into point shape records with attribute fields. Loading is
 * lazy and layered: ensureDataLoaded parses the XML once, ensureTagsLoaded scans every "wpt" child
 * to decide which known child tags become fields, and ensureRecordsLoaded builds one ShapeRecord
 * per waypoint and then stores the combined extents. Each loader calls the loaders it depends on,
 * and all three are synchronized on this object. Records are handed out in document order through
 * the _index cursor in hasMoreRecords and nextRecord.
 */
package edu.sydario.myworld.layer.io.gpx;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.TimeUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

public class GPXLayerInputMethod extends AbstractDatabaseLayerInputMethod
    implements ShapeLayerInputMethod {

    /**
     * Only direct children of the parsed element with this name, compared ignoring case, are
     * treated as waypoints.
     */
    private static final String WAYPOINT_ELEMENT_NAME = "wpt";

    /**
     * Each waypoint carries both coordinate attributes in degrees; a missing attribute is read
     * back as null.
     */
    private static final String LATITUDE_ATTRIBUTE_NAME = "lat";

    private static final String LONGITUDE_ATTRIBUTE_NAME = "lon";

    /**
     * Pairs a GPX child element name with the field it fills. Lookups use the waypoint's own
     * namespace, so the unprefixed names below match in a namespaced document.
     */
    private static class GPXTag {
        private String _elementName;
        private FieldInformation _field;

        public GPXTag(String elementName, FieldInformation information) {
            _elementName = elementName;
            _field = information;
        }

        public boolean isPresent(Element waypoint) {
            return waypoint.getChild(_elementName,
                                     waypoint.getNamespace()) != null;
        }

        /**
         * Returns null when the element is absent; otherwise the element text is coerced by the
         * field's type, e.g. the text of an "ele" child goes through the NUMBER coercion.
         */
        public Object getValue(Element waypoint) {
            Element tag = waypoint.getChild(_elementName,
                                            waypoint.getNamespace());
            if(tag == null) {
                return null;
            } else {
                return _field.getType().coerce(tag.getText());
            }
        }

        public FieldInformation getField() {
            return _field;
        }
    } // GPXTag

    /**
     * Candidate fields. Field order is set by the first waypoint in which each tag appears, and by
     * this array's order within one waypoint. For example, if waypoint 1 has only "name" and
     * waypoint 2 has "ele", the fields are Name, then Elevation.
     */
    private static final GPXTag[] ALL_TAGS = new GPXTag[] {
        new GPXTag("ele", new FieldInformationImpl("Elevation",
            FieldType.NUMBER, LinearUnit.METER)),
        new GPXTag("time", new FieldInformationImpl("Time",
            FieldType.DATE_TIME)),
        new GPXTag("magvar", new FieldInformationImpl(
            "Magnetic Variation", FieldType.NUMBER, AngularUnit.DEGREE)),
        new GPXTag("geoidheight", new FieldInformationImpl(
            "Geoid Height", FieldType.NUMBER, LinearUnit.METER)),
        new GPXTag("name", new FieldInformationImpl("Name",
            FieldType.STRING)),
        new GPXTag("cmt", new FieldInformationImpl("Comment",
            FieldType.STRING)),
        new GPXTag("desc", new FieldInformationImpl("Description",
            FieldType.STRING)),
        new GPXTag("src", new FieldInformationImpl("Source", FieldType.STRING)),
        new GPXTag("link", new FieldInformationImpl("Link", FieldType.HTML)),
        new GPXTag("sym", new FieldInformationImpl("Symbol", FieldType.STRING)),
        new GPXTag("type", new FieldInformationImpl("Type", FieldType.STRING)),
        new GPXTag("fix", new FieldInformationImpl("Fix", FieldType.STRING)),
        new GPXTag("sat", new FieldInformationImpl("Number of Satellites",
            FieldType.NUMBER, Unit.findOrCreate("satellites"))),
        new GPXTag("hdop", new FieldInformationImpl(
                "Horizontal Dilution of Precision", FieldType.NUMBER)),
        new GPXTag("vdop", new FieldInformationImpl(
                "Vertical Dilution of Precision", FieldType.NUMBER)),
        new GPXTag("pdop", new FieldInformationImpl(
                "Position Dilution of Precision", FieldType.NUMBER)),
        new GPXTag("ageofgpsdata", new FieldInformationImpl(
            "Time Since DGPS Update", FieldType.NUMBER, TimeUnit.SECOND)),
        new GPXTag("dgpsid", new FieldInformationImpl("DGPS Station ID",
            FieldType.NUMBER))
    };

    /**
     * Stays null until ensureDataLoaded parses the file; if parsing throws, it stays null and a
     * later call retries.
     */
    private GPXFile _file;
    private Element _data;
    /**
     * Stays null until the tag scan runs; each value list in a record is positional against this
     * array.
     */
    private GPXTag[] _tags;
    private List _records;
    /**
     * Index of the next record nextRecord returns; it is never reset.
     */
    private int _index;

    /** Creates a new <code>GPXLayerInputMethod</code> for the specified
     *  GPX file.
     *
     *  @param file the GPX file to input data from
     *
     *  @throws IOException if an I/O error occurs opening the input file
     */
    public GPXLayerInputMethod(GPXFile file) throws IOException {
        super(file);

        _file = file;
        _data = null;
        _tags = null;
        _records = null;
        _index = 0;
    }

    /**
     * Being synchronized makes concurrent first calls parse the file only once.
     */
    private synchronized void ensureDataLoaded() throws IOException {
        if(_data == null) {
            _data = JDOMUtils.read(_file.getGpxReader());
        }
    }

    private synchronized void ensureTagsLoaded() throws IOException {
        if(_tags == null) {
            ensureDataLoaded();

            // find all the tags present in any of the waypoints
            List currentTags = new MyArrayList();
            // Holds every child element; the name check below filters out anything that is not a
            // waypoint.
            List trackPoints = _data.getChildren();
            for(int i = 0; i < trackPoints.size(); i++) {
                Element trackPoint = (Element)trackPoints.get(i);
                if(trackPoint.getName().equalsIgnoreCase(WAYPOINT_ELEMENT_NAME)) {
                    for(int j = 0; j < ALL_TAGS.length; j++) {
                        // The contains check adds each tag only once, however many waypoints carry
                        // it.
                        if(!currentTags.contains(ALL_TAGS[j])) {
                            if(ALL_TAGS[j].isPresent(trackPoint)) {
                                currentTags.add(ALL_TAGS[j]);
                            }
                        }
                    }
                }
            }

            // convert the collection to array
            _tags = (GPXTag [])currentTags.toArray(
                new GPXTag[currentTags.size()]);
        }
    }

    /**
     * Needs the tag list first, because every record stores exactly one value per chosen tag.
     */
    private synchronized void ensureRecordsLoaded() throws IOException {
        if(_records == null) {
            ensureDataLoaded();
            ensureTagsLoaded();

            // construct points from the waypoints
            MapPointsBuilder builder = new MapPointsBuilder();
            // Grows with each waypoint that has both coordinates.
            LatLonRect extents = new LatLonRect.Float();
            List trackPoints = _data.getChildren();
            // Sized to all children, although only waypoints that have coordinates become records.
            _records = new MyArrayList(trackPoints.size());

            for(int i = 0; i < trackPoints.size(); i++) {
                Element trackPoint = (Element)trackPoints.get(i);
                if(trackPoint.getName().equalsIgnoreCase(WAYPOINT_ELEMENT_NAME)) {
                    Double latitude = JDOMUtils.getAttributeAsDouble(
                        trackPoint, LATITUDE_ATTRIBUTE_NAME, null);
                    Double longitude = JDOMUtils.getAttributeAsDouble(
                        trackPoint, LONGITUDE_ATTRIBUTE_NAME, null);
                    // A waypoint missing either coordinate is reported as a minor problem and
                    // skipped, so the record count can be lower than the waypoint count.
                    if((latitude == null) || (longitude == null)) {
                        ErrorReporter.getInstance().reportMinorException(
                            "reading GPX file",
                            "waypoint is missing latitude or longitude");
                    } else {
                        // Each waypoint becomes its own one-point shape, with beginPoints and
                        // finishPoints bracketing a single add.
                        builder.beginPoints();
                        // The extents take latitude first, while the builder below takes x then y
                        // as floats. For example, lat 51.5 and lon -0.12 give x = -0.12f and y =
                        // 51.5f.
                        extents.add(latitude.doubleValue(), longitude.doubleValue(), AngularUnit.DEGREE);
                        builder.add(
                             (float)longitude.doubleValue(),
                             (float)latitude.doubleValue(),
                             AngularUnit.DEGREE);

                        // collect one value for each tag
                        List values = new MyArrayList(_tags.length);
                        // Value j belongs to field j; a tag that is absent from this waypoint
                        // contributes null.
                        for(int j = 0; j < _tags.length; j++) {
                            values.add(_tags[j].getValue(trackPoint));
                        }

                        _records.add(new ShapeRecord(
                            builder.finishPoints(), values));
                    }
                }
            }
            // The extents are set only after every waypoint has been added.
            setExtents(extents);
        }
    }

    /**
     * Records are loaded, which sets the extents, before the inherited extents are returned. A read
     * failure is only reported, and the inherited value is still returned.
     */
    public LatLonRect getExtents() {
        try {
            ensureRecordsLoaded();
        } catch(IOException ex) {
            ErrorReporter.getInstance().reportMinorException(
                "reading GPX file",
                "unable to read extents", ex);
        }

        return super.getExtents();
    }

    /**
     * No stream is kept as a field, so there is nothing to release here.
     */
    public void close() {}

    @Override
    public int getFieldCount() throws IOException {
        // Counting fields requires parsing the whole file and scanning every waypoint.
        ensureTagsLoaded();
        return _tags.length;
    }

    @Override
    protected FieldInformation getFieldInformationInternal(int index)
            throws IOException {
        // Precondition: _tags must already be loaded, for example by calling getFieldCount.
        return _tags[index].getField();
    }

    public ShapeType getShapeType() {
        // Every record is a single point.
        return ShapeType.POINT;
    }

    @Override
    public int getRecordCount() {
        try {
            ensureDataLoaded();
            // Counts every direct child element, including elements that are not waypoints; -1
            // signals that the file could not be read.
            return _data.getChildren().size();
        } catch(IOException ex) {
            return -1;
        }
    }

    @Override
    public boolean hasMoreRecords() throws IOException {
        ensureRecordsLoaded();
        // The cursor never resets, so each instance returns its records only once.
        return _index < _records.size();
    }

    @Override
    public ShapeRecord nextRecord() throws IOException {
        ensureRecordsLoaded();
        // Post-increment advances the cursor; callers check hasMoreRecords first.
        return (ShapeRecord)_records.get(_index++);
    }

    /**
     * Listeners are not stored, so no record events are ever sent.
     */
    @Override
    public void addRecordInputListener(RecordInputListener listener) {
        // nothing to do
    }

    @Override
    public void removeRecordInputListener(RecordInputListener listener) {
        // nothing to do
    }

}
