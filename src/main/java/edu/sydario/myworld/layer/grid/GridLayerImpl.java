package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.MapRect;
import edu.sydario.myworld.layer.AbstractFeatureDatabaseLayer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.math.BoundingCurve;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.AreaUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.List;

import org.jdom.Element;

/**
 * Each grid cell is one record, numbered row by row, and each field is stored as a whole grid of
 * values.
 */
public final class GridLayerImpl extends AbstractFeatureDatabaseLayer
    implements GridLayer
{
    // DATA

    private GridLayerInputMethod _source;

    private GridDimensions _dimensions;
    private Projection _projection;
    private AffineTransform _transform; // for speed

    private MapPolyBuilder _featureBuilder; // for speed

    /**
     * One Grid per field, in the same order and of the same length as _fields.
     */
    private Grid[] _grids;

    // this indicates how many of the fields in _fields are computed by this class
    // these are always the last n fields and they are latitude, longitude and area, in that order
    private int _computedFieldCount;
    // (it's 3 normally and 0 if loading was cut short)

    private static final class Grid
    {
        public final GridDimensions nativeDimensions;
        public final Object[][] nativeData; // indexed as nativeData[row][column]
        /**
         * The data at the layer's current dimensions. This may be the same array as nativeData.
         */
        public final Object[][] data;

        /**
         * Set by setValue and cleared once resampleModifications has handled the edits.
         */
        public boolean modified;

        // since this is just a helper class for GridLayer the fields are public
        public Grid(GridDimensions nativeDimensions, Object[][] nativeData, Object[][] data)
        {
            this.nativeDimensions = nativeDimensions;
            this.nativeData = nativeData;
            this.data = data;

            modified = false;
        }
    }

    /**
     * Supplies latitude, longitude and area as the last three fields of the wrapped input.
     */
    private static class ComputedFieldsInputMethodWrapper extends GridLayerInputMethodWrapper
    {
        public ComputedFieldsInputMethodWrapper(GridLayerInputMethod source)
        {
            super(source);
        }

        // override to handle computed fields
        public GridDimensions getFieldDimensions(int fieldIndex)
        {
            // only intercept the last fields
            int fieldCount = Integer.MAX_VALUE;
            try { fieldCount = getFieldCount(); } catch (IOException e) { e.printStackTrace(); } // eat it
            // Only the last three field indices are intercepted, and they take the wrapped input's
            // overall dimensions, not any per-field dimensions. If the field count cannot be read,
            // fieldCount stays at Integer.MAX_VALUE, so no real index reaches the threshold and
            // every field passes through.
            if (fieldIndex >= (fieldCount - 3)) return _wrappedInput.getDimensions();
            return super.getFieldDimensions(fieldIndex);
        }

        // override to add the field data for the computed fields
        public Object[][] getFieldData(int fieldIndex) throws IOException
        {
            int fieldCount = getFieldCount();
            // getFieldCount is the overridden one when this is an
            // AddComputedFieldsInputMethodWrapper, so the last three indices are the appended
            // ones. Otherwise they are the input's own latitude, longitude and area fields, which
            // are recomputed here instead of read.
            if (fieldIndex == fieldCount - 3) // latitude
            {
                GridDimensions dimensions = getDimensions();
                Projection projection = getProjection();

                Object[][] data = new Object[dimensions.getRowCount()][dimensions.getColumnCount()];

                if (projection.getUnits() instanceof AngularUnit) // latitude is the same value over an entire row for a degree grid
                {
                    AngularUnit units = (AngularUnit)projection.getUnits(); // can't use degrees since it will be lossy
                    for (int r = 0; r < dimensions.getRowCount(); r++)
                    {
                        // Converts the row center from the projection's angular units to degrees,
                        // then stores it as a Float.
                        Float latitude = new Float((float)AngularUnit.DEGREE.convert(dimensions.getRowCenterY(r), units));
                        for (int c = 0; c < dimensions.getColumnCount(); c++) data[r][c] = latitude;
                    }
                }
                else
                {
                    // The point is reused as the output buffer for every inversion to avoid an
                    // allocation per cell.
                    LatLonPoint point = new LatLonPoint.Float(0, 0);
                    for (int r = 0; r < dimensions.getRowCount(); r++)
                        for (int c = 0; c < dimensions.getColumnCount(); c++)
                        {
                            point = projection.inversePoint(dimensions.getColumnCenterX(c), dimensions.getRowCenterY(r), point);
                            data[r][c] = new Float((float)point.getLatitude(AngularUnit.DEGREE));
                        }
                }

                return data;
            }
            else if (fieldIndex == fieldCount - 2) // longitude
            {
                GridDimensions dimensions = _wrappedInput.getDimensions();
                Projection projection = getProjection();

                Object[][] data = new Object[dimensions.getRowCount()][dimensions.getColumnCount()];

                if (projection.getUnits() instanceof AngularUnit) // longitude is the same value over an entire column for a degree grid
                {
                    AngularUnit units = (AngularUnit)projection.getUnits(); // can't use degrees since it will be lossy
                    for (int c = 0; c < dimensions.getColumnCount(); c++)
                    {
                        Float longitude = new Float((float)AngularUnit.DEGREE.convert(dimensions.getColumnCenterX(c), units));
                        for (int r = 0; r < dimensions.getRowCount(); r++) data[r][c] = longitude;
                    }
                }
                else
                {
                    LatLonPoint point = new LatLonPoint.Float(0, 0);
                    for (int r = 0; r < dimensions.getRowCount(); r++)
                        for (int c = 0; c < dimensions.getColumnCount(); c++)
                        {
                            point = projection.inversePoint(dimensions.getColumnCenterX(c), dimensions.getRowCenterY(r), point);
                            data[r][c] = new Float((float)point.getLongitude(AngularUnit.DEGREE));
                        }
                }

                return data;
            }
            else if (fieldIndex == fieldCount - 1) // area
            {
                GridDimensions dimensions = _wrappedInput.getDimensions();
                Projection projection = getProjection();

                Object[][] data = new Object[dimensions.getRowCount()][dimensions.getColumnCount()];

                if (projection.getUnits() instanceof AngularUnit) // XXX do something different for best accuracy if the grid isn't on east-west lines
                {
                    AngularUnit units = (AngularUnit)projection.getUnits();

                    double squaredRadius = projection.getEllipsoid().radius * projection.getEllipsoid().radius;
                    double deltaY = units.toRadians(dimensions.getCellHeight());
                    double bottomY = units.toRadians(dimensions.getBottomY());
                    double deltaX = units.toRadians(dimensions.getCellWidth());

                    for (int r = 0; r < dimensions.getRowCount(); r++)
                    {
                        // The row's bottom latitude in radians. Row r starts r cell heights above
                        // the grid's bottom edge.
                        double rowBottomY = bottomY + deltaY * r;

                        // area of a cell on a sphere between two latitudes
                        Float area = new Float((float)AreaUnit.SQUARE_KILOMETER.convert(
                            squaredRadius
                            * Math.abs(StrictMath.sin(rowBottomY) - StrictMath.sin(rowBottomY + deltaY))
                            * deltaX,
                            AreaUnit.SQUARE_METER));
                        // The area depends only on latitude, so one Float is shared by every cell
                        // in the row. For example, with a radius of 6,371,000 m and a 1 by 1
                        // degree cell at the equator: 6371000² × |sin 0 − sin 0.017453| × 0.017453
                        // ≈ 1.236e10 m², about 12,363 km².
                        for (int c = 0; c < dimensions.getColumnCount(); c++) data[r][c] = area;
                    }
                }
                else if (projection.getUnits() instanceof LinearUnit)
                {
                    // For an example cell of 500 × 500 in meter units: 250,000 m², stored as 0.25
                    // km². If the units are neither angular nor linear, every area cell is left
                    // null.
                    AreaUnit areaUnits = ((LinearUnit)projection.getUnits()).getAreaUnit();

                    // cell area in map units, converted to square kilometers
                    Float area = new Float((float)
                        AreaUnit.SQUARE_KILOMETER.convert(dimensions.getCellWidth() * dimensions.getCellHeight(), areaUnits));
                    for (int r = 0; r < dimensions.getRowCount(); r++)
                        for (int c = 0; c < dimensions.getColumnCount(); c++)
                            data[r][c] = area;
                }

                return data;
            }
            else return _wrappedInput.getFieldData(fieldIndex); // of course, if it isn't one of the fields we have to handle it's just passed through
        }
    }

    // override to add the computed fields
    private class AddComputedFieldsInputMethodWrapper extends ComputedFieldsInputMethodWrapper
    {
        /**
         * Used when the input lacks the computed fields, so it reports three extra fields after
         * the input's own.
         */
        public AddComputedFieldsInputMethodWrapper(GridLayerInputMethod source)
        {
            super(source);
        }

        // override to count the three computed fields
        public int getFieldCount() throws IOException
        {
            return super.getFieldCount() + 3;
        }

        // override to describe the computed fields
        public FieldInformation getFieldInformation(int fieldIndex) throws IOException
        {
            int fieldCount = getFieldCount();
            if (fieldIndex == fieldCount - 3)
                return new FieldInformationImpl(
                    LAT_FIELD_NAME,
                    FieldType.NUMBER,
                    AngularUnit.DEGREE,
                    FieldInformation.PHYSICAL_GEOGRAPHY_CATEGORY);
            else if (fieldIndex == fieldCount - 2)
                return new FieldInformationImpl(
                    LON_FIELD_NAME,
                    FieldType.NUMBER,
                    AngularUnit.DEGREE,
                    FieldInformation.PHYSICAL_GEOGRAPHY_CATEGORY);
            else if (fieldIndex == fieldCount - 1)
                return new FieldInformationImpl(
                    AREA_FIELD_NAME,
                    FieldType.NUMBER,
                    AreaUnit.SQUARE_KILOMETER,
                    FieldInformation.PHYSICAL_GEOGRAPHY_CATEGORY);
            return super.getFieldInformation(fieldIndex);
        }
    }

    private static AffineTransform createTransform(GridDimensions dimensions, Projection projection)
    {
        Point2D leftTop = new Point2D.Float(dimensions.getLeftX(), dimensions.getTopY());
        if (projection.getUnits() instanceof AngularUnit)
            leftTop = projection.forwardPoint(
                (float)leftTop.getX(),
                (float)leftTop.getY(),
                (AngularUnit)projection.getUnits());
        // Maps a (column, row) grid position to projection coordinates, with the origin at the
        // top-left corner. The y scale is negative because rows count downward. With cells of 0.5
        // and corner (−180, 90), column 2, row 4 maps to (−179, 88). For angular grids the corner
        // is first forwarded through the projection.
        return new AffineTransform(
            dimensions.getCellWidth(), 0, 0, -dimensions.getCellHeight(),
            leftTop.getX(),
            leftTop.getY());
    }

    private static LatLonPoint gridToLatLon(Point2D coordinate, GridDimensions dimensions, Projection projection)
    {
        // Grid coordinates are fractional cell units with y counted up from the bottom edge. Both
        // edges are inclusive, so (columnCount, rowCount) is still accepted. Anything outside
        // returns null.
        if (coordinate.getX() < 0 || coordinate.getX() > dimensions.getColumnCount() ||
            coordinate.getY() < 0 || coordinate.getY() > dimensions.getRowCount())
            return null;

        Point2D projectionPoint = new Point2D.Float(
            (float)(dimensions.getLeftX() + coordinate.getX() * dimensions.getCellWidth()),
            (float)(dimensions.getBottomY() + coordinate.getY() * dimensions.getCellHeight()));

        // angular grids are already in lat/lon coordinates
        if (projection.getUnits() instanceof AngularUnit)
            return new LatLonPoint.Float(
                (float)projectionPoint.getY(),
                (float)projectionPoint.getX(),
                (AngularUnit)projection.getUnits());
        return projection.inversePoint(projectionPoint);
    }

    private static Point2D latLonToGrid(LatLonPoint coordinate, GridDimensions dimensions, Projection projection)
    {
        Point2D projectionPoint = null;

        // angular grids are already in lat/lon coordinates
        if (projection.getUnits() instanceof AngularUnit)
        {
            projectionPoint = new Point2D.Double(
                coordinate.getLongitude((AngularUnit)projection.getUnits()),
                coordinate.getLatitude((AngularUnit)projection.getUnits()));

            // deal with self-intersection of longitude coordinates around the zero-degree meridian
            if (dimensions.getLeftX() >= 0)
            {
                // force it positive if the grid requires that
                AngularUnit units = (AngularUnit)projection.getUnits();
                projectionPoint.setLocation(
                    units.fromRadians(
                        GeometryUtils.wrap_longitude_positive(
                            units.toRadians(projectionPoint.getX()))),
                    projectionPoint.getY());
            }
        }
        else projectionPoint = projection.forwardPoint(coordinate);

        // Points outside the grid extent, edges included, give null. Otherwise the result is
        // fractional: a point halfway across the third column gives x = 2.5.
        if (projectionPoint.getX() < dimensions.getLeftX() || projectionPoint.getX() > dimensions.getRightX() ||
            projectionPoint.getY() < dimensions.getBottomY() || projectionPoint.getY() > dimensions.getTopY())
            return null;

        return new Point2D.Float(
            (float)((projectionPoint.getX() - dimensions.getLeftX()) / dimensions.getCellWidth()),
            (float)((projectionPoint.getY() - dimensions.getBottomY()) / dimensions.getCellHeight()));
    }

    // CONSTRUCTORS

    public GridLayerImpl(GridLayerInputMethod input, WorkerStatus status) throws InterruptedException, IOException
    {
        // determine the wrapper to use and make it
        ComputedFieldsInputMethodWrapper wrapper = null;
        int fieldCount = input.getFieldCount();
        // The input counts as already carrying the computed fields only if its last three names
        // end with the latitude, longitude and area names, in that order. In that case those three
        // are recomputed instead of appended. The fieldCount < 3 test comes first so no negative
        // index is queried.
        if (fieldCount < 3 || // this has to have at least three fields
            !input.getFieldInformation(fieldCount - 3).getName().endsWith(LAT_FIELD_NAME) ||
            !input.getFieldInformation(fieldCount - 2).getName().endsWith(LON_FIELD_NAME) ||
            !input.getFieldInformation(fieldCount - 1).getName().endsWith(AREA_FIELD_NAME))
            wrapper = new AddComputedFieldsInputMethodWrapper(input);
        else wrapper = new ComputedFieldsInputMethodWrapper(input);

        // do the usual initialization
        initialize(wrapper);

        // Assigned only after initialize has run with the wrapper.
        _source = wrapper;

        // initialize the resources needed to deal with the data
        _dimensions = _source.getDimensions();

        // setProjection builds the transform from _dimensions, so _dimensions must be assigned
        // before this call.
        setProjection(_source.getProjection());
        _transform = createTransform(_dimensions, _projection);

        _grids = new Grid[_fields.length];
        _computedFieldCount = 3;

        _featureBuilder = new MapPolyBuilder();

        // load each field
        int f = 0;
        try
        {
            status.setTotalTaskLength(_fields.length);
            for (f = 0; f < _fields.length; f++)
            {
                status.logMessage(I18n.getString("layer.message.loading", _fields[f].getName()));

                GridDimensions dimensions = _source.getFieldDimensions(f);
                Object[][] native_ = _source.getFieldData(f);
                Object[][] display = native_;

                // When the dimensions match, native and display data are the same array.
                // resampleModifications relies on that identity, and edits through setValue then
                // land directly in the native data.
                if (!dimensions.equals(_dimensions)) // special case so that if the dimensions are the same the data doesn't have to be resampled
                    display = GridUtils.resample(
                        native_, _fields[f].getRealType(),
                        dimensions, _dimensions,
                        _projection.getUnits()); // XXX though this actually precomputes the resampled data it should be lazy-computed instead

                _grids[f] = new Grid(dimensions, native_, display);

                status.incrementCompletedLength();
            }
        }
        catch (OutOfMemoryError e) // don't stop the whole application in its tracks if the file is simply too big
        {
            // truncate the fields we've loaded and call it a day
            // only half of the loaded fields are kept
            int newFieldCount = f / 2;

            Grid[] oldGrids = _grids;
            _grids = new Grid[newFieldCount];
            System.arraycopy(oldGrids, 0, _grids, 0, _grids.length);

            FieldInformation[] oldFields = _fields;
            _fields = new FieldInformation[newFieldCount];
            System.arraycopy(oldFields, 0, _fields, 0, _fields.length);

            // the computed fields were dropped along with the rest
            _computedFieldCount = 0;

            // notify the user
            ErrorReporter.getInstance().reportFileReadException(
                I18n.getString("error.action.reading.layer"),
                _source.getLayerName(), "out of memory; only part of the layer's data was loaded successfully");
        }
        finally
        {
            // Runs on every exit path, including an IOException from the input, so the status is
            // always finished.
            status.setCompleted();
        }
    }

    public AffineTransform getTransform()
    {
        return _transform;
    }

    // MODIFICATION FUNCTIONS

    // this does *NOT* do any reprojection or resampling on the data or anything like that
    // so it should only be called in the constructor
    void setProjection(Projection projection)
    {
        // The name is ignored here because it is overwritten below.
        if (projection.equalsIgnoreName(_projection)) return;
        Projection old = _projection;
        _projection = projection;

        // The marks set here identify this as the layer's content projection, to be left out when
        // saving.
        _projection.setProperty("layerContentProjection", Boolean.TRUE);
        _projection.setProperty("dontSave", Boolean.TRUE);
        _projection.setName(I18n.getString("layer.contentprojection.name", getName()));
        _propertySupport.firePropertyChange("layerContentProjection", old, projection);

        _transform = createTransform(_dimensions, _projection);
    }

    void setDimensions(GridDimensions dimensions)
    {
        if (dimensions.equals(_dimensions)) return;
        GridDimensions oldDimensions = _dimensions;

        // detach the selections while the records change; they are reattached below
        for (int s = 0; s < _selections.getSize(); s++)
            removeDatabaseListener(_selections.getSelection(s));

        // resample each field's native data to the new dimensions
        for (int f = 0; f < _grids.length; f++)
        {
            // Resampling always starts from the native data. Display edits reach the new grid only
            // if the arrays are shared or resampleModifications has written them back. The new
            // Grid also starts with modified cleared.
            GridDimensions nativeDimensions = _grids[f].nativeDimensions;
            Object[][] nativeData = _grids[f].nativeData;
            Object[][] data = nativeData;

            // see note in constructor
            if (!nativeDimensions.equals(dimensions))
                data = GridUtils.resample(
                    nativeData, _fields[f].getRealType(),
                    nativeDimensions, dimensions,
                    _projection.getUnits()); // XXX though this actually precomputes the resampled data it should be lazy-computed instead

            _grids[f] = new Grid(nativeDimensions, nativeData, data);
        }

        // This must be set before the selection loop, because getMapFeature(r) there has to
        // describe cells of the new grid.
        _dimensions = dimensions;
        int oldCount = oldDimensions.getRowCount() * oldDimensions.getColumnCount();
        int newCount = dimensions.getRowCount() * dimensions.getColumnCount();
        if (newCount != oldCount)
        {
            if (newCount < oldCount)
            {
                DatabaseEvent event = new DatabaseEvent(this, DatabaseEvent.DELETE); // records removed
                // Ranges are inclusive. Going from 10×10 to 8×8 reports records 64 to 99 as
                // removed, and going the other way reports them as added.
                event.setRecordIndices(new IntegerCollection.Range(newCount, oldCount - 1));
                _databaseSupport.fireRecordsChanged(event);
            }
            else if (newCount > oldCount)
            {
                DatabaseEvent event = new DatabaseEvent(this, DatabaseEvent.INSERT); // records added
                event.setRecordIndices(new IntegerCollection.Range(oldCount, newCount - 1));
                _databaseSupport.fireRecordsChanged(event);
            }
        }

        // map each selection onto the new grid
        boolean[][] selection = new boolean[oldDimensions.getRowCount()][oldDimensions.getColumnCount()];
        for (int s = 0; s < _selections.getSize(); s++)
        {
            Selection sel = _selections.getSelection(s);

            // gather the selections into a boolean array
            // XXX this is really truly incredibly inefficient
            int idx = 0;
            // Record indices are row-major, so idx equals r × columnCount + c of the old grid.
            for (int r = 0; r < oldDimensions.getRowCount(); r++) for (int c = 0; c < oldDimensions.getColumnCount(); c++)
                selection[r][c] = sel.containsRecord(idx++);

            // get the border of the selection using BoundingCurve
            BoundingCurve boundingCurve = new BoundingCurve(selection);
            List curves = null;
            try
            {
                curves = boundingCurve.getCurves(new WorkerStatus.Blank());

                // now convert these pairs of pixel coordinates into lat/lon coordinates
                // and build it as a poly
                MapPolyBuilder builder = new MapPolyBuilder();

                builder.beginPoly();
                for (int c = 0; c < curves.size(); c++)
                {
                    int[] curve = (int[])curves.get(c);
                    builder.beginRing(curve.length / 2);
                    for (int i = 0; i < curve.length; i += 2)
                        builder.add(gridToLatLon(new Point2D.Float(curve[i], curve[i + 1]), oldDimensions, _projection));
                    builder.finishRing();
                }
                MapPolygon poly = builder.finishPolygon();

                // select the new cells that lie inside the old selection's border
                IntegerList recsToSelect = new IntegerList(newCount);
                // A new cell stays selected only if its whole feature lies inside the old
                // selection's outline.
                for (int r = 0; r < newCount; r++)
                    if (poly.contains(getMapFeature(r))) recsToSelect.add(r);

                sel.setRecords(recsToSelect);

                // reattach the selection
                addDatabaseListener(sel);
            }
            catch (InterruptedException e)
            {
                // The checked interruption is rethrown unchecked because this method declares no
                // exceptions.
                IllegalStateException exception = new IllegalStateException("this shouldn't happen");
                exception.initCause(e);
                throw exception;
            }
        }

        // Recomputed last, so it reflects the dimensions set above.
        _transform = createTransform(_dimensions, _projection);
        setExtents(AbstractLayerInputMethod.computeExtents(_dimensions.getBounds(), _projection));

        modifiedNotify();
        invalidate();
    }

    public void resampleModifications()
    {
        for (int f = 0; f < _grids.length; f++)
        {
            if (_grids[f].modified)
            {
                // Only display data held in a separate array has to be resampled back to the
                // native dimensions. The new Grid built here also clears the modified flag.
                if (_grids[f].data != _grids[f].nativeData) // special case so that if the dimensions are the same the data doesn't have to be resampled
                {
                    GridDimensions nativeDimensions = _grids[f].nativeDimensions;
                    Object[][] data = _grids[f].data;

                    Object[][] nativeData = GridUtils.resample(
                        data, _fields[f].getRealType(),
                        _dimensions, nativeDimensions,
                        _projection.getUnits()); // XXX though this actually precomputes the resampled data it should be lazy-computed instead

                    _grids[f] = new Grid(nativeDimensions, nativeData, data);
                }
                else _grids[f].modified = false;
            }
        }
    }

    // INFORMATIONAL FUNCTIONS

    public Projection getContentProjection()
    {
        return _projection;
    }

    public LayerView createView()
    {
        return new GridLayerView(this);
    }

    public Element marshal(Element e)
    {
        e = super.marshal(e);
        e.addContent(_dimensions.marshal(new Element("gridDimensions")));
        e.addContent(_projection.marshal(new Element("layerContentProjection")));
        return e;
    }

    // DATABASE FUNCTIONS

    // override to add field to _grids
    public int addField(FieldInformation information)
    {
        // New fields go just before the computed fields, so those stay last. With 5 fields of
        // which 3 are computed, the new field gets index 2 and the computed ones move to 3 through
        // 5. After a truncated load, _computedFieldCount is 0 and the field is appended.
        int index = _fields.length - _computedFieldCount;

        Object[][] data = new Object[_dimensions.getRowCount()][_dimensions.getColumnCount()];

        Grid[] oldGrids = _grids;
        _grids = new Grid[_grids.length + 1];

        System.arraycopy(oldGrids, 0, _grids, 0, index);
        System.arraycopy(oldGrids, index, _grids, index + 1, oldGrids.length - index);
        // A new field starts with all cells null, and its native and display data share one array.
        _grids[index] = new Grid(_dimensions, data, data);

        return addField(information, index);
    }

    // override to remove field from _grids
    public FieldInformation deleteField(int index)
    {
        Grid[] new_grids = new Grid[_grids.length - 1];
        if (index > 0) System.arraycopy(_grids, 0, new_grids, 0, index);

        // _fields still has its old length here because super.deleteField runs afterwards, and
        // _grids is kept the same length as _fields.
        int length = _fields.length - index - 1;
        if (length > 0) System.arraycopy(_grids, index + 1, new_grids, index, length);
        _grids = new_grids;

        return super.deleteField(index);
    }

    public int getRecordCount()
    {
        return _dimensions.getRowCount() * _dimensions.getColumnCount();
    }

    public Object getValue(int field, int record)
    {
        // Records are row-major: with 10 columns, record 23 is row 2, column 3. The division is
        // already integer, so floor changes nothing.
        int row = (int)Math.floor(record / _dimensions.getColumnCount());
        int col = record % _dimensions.getColumnCount();

        return _fields[field].coerce(_grids[field].data[row][col]);
    }

    public boolean allowSetValue(int field, int record)
    {
        return true;
    }

    public void setValue(int field, int record, Object value)
    {
        int row = (int)Math.floor(record / _dimensions.getColumnCount());
        int col = record % _dimensions.getColumnCount();

        // Only the display data is written. The native data sees the change at once only when the
        // two share an array, and otherwise only after resampleModifications.
        _grids[field].data[row][col] = value;
        _grids[field].modified = true;

        _databaseSupport.fireRecordChanged(DatabaseEvent.UPDATE, record, field); // record modified
        modifiedNotify();
    }

    public MapFeature getMapFeature(int record)
    {
        int row = (int)Math.floor(record / _dimensions.getColumnCount());
        int col = record % _dimensions.getColumnCount();

        // if we're on an angular projection we can just get away with a rhumb line
        Unit units = _projection.getUnits();
        MapPolygon poly = null;
        if (units instanceof AngularUnit)
        {
            AngularUnit angularUnits = (AngularUnit)units;
            poly = new MapRect(
                (float)angularUnits.fromRadians(
                    GeometryUtils.wrap_longitude(
                        angularUnits.toRadians(_dimensions.getColumnLeftX(col)))),
                _dimensions.getRowBottomY(row),
                _dimensions.getCellWidth(),
                _dimensions.getCellHeight(),
                angularUnits);
        }
        else
        {
            // otherwise build the cell by hand using the projection
            // XXX hack this is broken on azimuthal projections if it gets far enough out (crosses the globe)

            LatLonPoint.Float latLon = new LatLonPoint.Float(0, 0);
            _featureBuilder.beginPoly();
            _featureBuilder.beginRing();
            // A closed ring of five points: the four corners, then the first repeated. latLon is
            // reused as the output buffer for each inversion.
            _featureBuilder.add(_projection.inversePoint(_dimensions.getColumnLeftX(col), _dimensions.getRowBottomY(row), latLon));
            _featureBuilder.add(_projection.inversePoint(_dimensions.getColumnLeftX(col), _dimensions.getRowTopY(row), latLon));
            _featureBuilder.add(_projection.inversePoint(_dimensions.getColumnRightX(col), _dimensions.getRowTopY(row), latLon));
            _featureBuilder.add(_projection.inversePoint(_dimensions.getColumnRightX(col), _dimensions.getRowBottomY(row), latLon));
            _featureBuilder.add(_projection.inversePoint(_dimensions.getColumnLeftX(col), _dimensions.getRowBottomY(row), latLon));
            _featureBuilder.finishRing();
            poly = _featureBuilder.finishPolygon();
        }
        poly.setLineType(MapLineType.RHUMB);

        // return it
        return poly;
    }

    // GRID FUNCTIONS

    public int getRecordIndex(int row, int column)
    {
        // Returns −1 for any row or column outside the grid instead of throwing.
        if (row < 0 || row >= _dimensions.getRowCount() || column < 0 || column >= _dimensions.getColumnCount())
            return -1;
        return row * _dimensions.getColumnCount() + column;
    }

    public Unit getDimensionUnits()
    {
        return _projection.getUnits();
    }

    public GridDimensions getDimensions()
    {
        return _dimensions;
    }

    public GridDimensions getNativeDimensions(int field)
    {
        return _grids[field].nativeDimensions;
    }

    public Object[][] getFieldData(int field, GridDimensions dimensions) throws IOException
    {
        if (dimensions.equals(_grids[field].nativeDimensions))
        {
            FieldInformation info = _fields[field];
            // Types and units are compared by reference. When nothing needs coercing, the layer's
            // own native array is returned, so callers share its storage.
            if ((info.getType() != info.getRealType()) || (info.getUnits() != info.getRealUnits())) // we have to manually coerce it
            {
                Object[][] data = new Object[dimensions.getRowCount()][dimensions.getColumnCount()];
                for (int r = 0; r < dimensions.getRowCount(); r++)
                    for (int c = 0; c < dimensions.getColumnCount(); c++)
                        data[r][c] = _fields[field].coerce(_grids[field].nativeData[r][c]);
                return data;
            }
            else return _grids[field].nativeData; // these are the native dimensions and data arrays (and they match in type) so we can just return them
        }
        else
        {
            return GridUtils.resample(
                _grids[field].nativeData, _fields[field].getType(), // this resample function coerces while it resamples
                _grids[field].nativeDimensions, dimensions,
                getDimensionUnits());
        }
    }

    public LatLonPoint gridToLatLon(Point2D coordinate)
    {
        return gridToLatLon(coordinate, _dimensions, _projection);
    }

    public Point2D latLonToGrid(LatLonPoint coordinate)
    {
        return latLonToGrid(coordinate, _dimensions, _projection);
    }
}
