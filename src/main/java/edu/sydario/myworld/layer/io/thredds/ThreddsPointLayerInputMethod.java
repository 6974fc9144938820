/*
 * Reads point observations from an opened point dataset as a stream of point shape records, each
 * one longitude/latitude point with one value per chosen data variable. Construction builds the
 * field descriptions, opens the data iterator and reads one record ahead. `nextRecord` hands out
 * that buffered record and reads the next, so `hasMoreRecords` only has to check whether a record
 * is buffered. Observations outside the optional time window or envelope are skipped while reading
 * ahead. Closing the layer also closes the point dataset, and no output method is offered.
 */
package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.geom.Envelope;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.TimeWindow;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

import thredds.catalog.InvDataset;

import ucar.ma2.DataType;
import ucar.ma2.StructureData;
import ucar.nc2.Attribute;
import ucar.nc2.VariableSimpleIF;
import ucar.nc2.dt.DataIterator;
import ucar.unidata.geoloc.EarthLocation;
import ucar.nc2.dt.PointObsDataset;
import ucar.nc2.dt.PointObsDatatype;

public class ThreddsPointLayerInputMethod extends AbstractDatabaseLayerInputMethod implements ShapeLayerInputMethod, ThreddsLayerInputMethod {
    private InvDataset _invDataset;
    private PointObsDataset _dataset;
    private DataIterator _iterator;
    /**
     * One entry per selected column, in column order; `readData` looks values up by these names,
     * so value positions match field indexes.
     */
    private FieldInformation[] _fields;
    private Envelope _envelope;
    private TimeWindow _window;
    /**
     * Reused for every observation rather than created per point.
     */
    private MapPointsBuilder _builder;
    /**
     * The record `nextRecord` returns next; null once the iterator has no more observations that
     * pass the filters.
     */
    private ShapeRecord _nextRecord;

    /**
     * No column, envelope or time filter is given, so every data variable and every observation is
     * read.
     */
    public ThreddsPointLayerInputMethod(LayerDataFile file, InvDataset dataset, PointObsDataset pointDataset) throws IOException
    {
        super(file);
        initialize(dataset, pointDataset, null, null, null);
    }

    /**
     * `columns` holds indexes into the dataset's data-variable list, and a null `envelope` or
     * `window` turns that filter off.
     */
    public ThreddsPointLayerInputMethod(InvDataset dataset, PointObsDataset pointDataset, IntegerCollection columns, Envelope envelope, TimeWindow window) throws IOException
    {
        super(dataset.getName());
        initialize(dataset, pointDataset, columns, envelope, window);
    }

    /**
     * `_dataset` must be set before `loadFields`, and the envelope, window, builder and iterator
     * before `readNextRecord`, since each reads them. The first record is read here, so building
     * may run through many observations if early ones are filtered out.
     */
    private void initialize(InvDataset dataset, PointObsDataset pointDataset, IntegerCollection columns, Envelope envelope, TimeWindow window) throws IOException
    {
        _invDataset = dataset;
        _dataset = pointDataset;
        loadFields(columns);
        _envelope = envelope;
        _window = window;
        _builder = new MapPointsBuilder();
        _iterator = _dataset.getDataIterator(0);
        _nextRecord = readNextRecord();
    }

    private void loadFields(IntegerCollection columns) throws IOException
    {
        List dataVariables = _dataset.getDataVariables();

        // A null `columns` is replaced by a count of the data variables, so every variable is
        // taken.
        if (columns == null) {
            columns = new IntegerCollection.Count(dataVariables.size());
        }

        _fields = new FieldInformation[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            VariableSimpleIF vsif = (VariableSimpleIF) dataVariables.get(columns.get(i));

            Number noData = null;
            DataType dataType = vsif.getDataType();
            // Data types matched by none of the branches below keep `FieldType.NULL`.
            FieldType fieldType = FieldType.NULL;

            if (dataType == DataType.BOOLEAN) {
                fieldType = FieldType.BOOLEAN;
            }
            else if (dataType == DataType.BYTE || dataType == DataType.SHORT || dataType == DataType.INT || dataType == DataType.LONG || dataType == DataType.FLOAT || dataType == DataType.DOUBLE) {
                fieldType = FieldType.NUMBER;
                // Only numeric variables get a no-data value, and `missing_value` wins over
                // `_FillValue` when both are present; both lookups ignore case.
                Attribute noDataAtt = vsif.findAttributeIgnoreCase("missing_value");
                Attribute fillAtt = vsif.findAttributeIgnoreCase("_FillValue");
                if (noDataAtt != null) {
                    noData = noDataAtt.getNumericValue();
                }
                else if (fillAtt != null) {
                    noData = fillAtt.getNumericValue();
                }
            }
            else if (dataType == DataType.CHAR || dataType == DataType.STRING || dataType == DataType.STRUCTURE) {
                fieldType = FieldType.STRING;
            }

            // The unit comes from the variable's units string, and the description is left empty.
            _fields[i] = new FieldInformationImpl(vsif.getName(), fieldType, Unit.findOrCreate(vsif.getUnitsString()), "", noData);
        }
    }

    /**
     * Loops until an observation passes both filters and returns null at the end. The time test
     * runs first, so no geometry is built for observations outside the window.
     */
    private ShapeRecord readNextRecord() throws IOException
    {
        while (_iterator.hasNext()) {
            PointObsDatatype datatype = (PointObsDatatype) _iterator.nextData();
            if (_window != null && !_window.contains(datatype.getObservationTimeAsDate())) {
                continue;
            }
            MapPoints geometry = readFeature(datatype);
            if (_envelope == null || _envelope.contains(geometry)) {
                // The extents grow in place to cover each record handed out, as the layer reads
                // them.
                getExtents().add(geometry.getExtents());
                return new ShapeRecord(geometry, readData(datatype));
            }
        }
        return null;
    }

    /**
     * Builds a single point, longitude first, in degrees from the observation's location.
     */
    private MapPoints readFeature(PointObsDatatype datatype)
    {
        _builder.beginPoints();
        EarthLocation location = datatype.getLocation();
        _builder.add(location.getLongitude(), location.getLatitude(), AngularUnit.DEGREE);
        return _builder.finishPoints();
    }

    /**
     * Fetches each selected field by name from the observation's structure, in `_fields` order.
     */
    private List readData(PointObsDatatype datatype) throws IOException
    {
        StructureData data = datatype.getData();
        List returnList = new MyArrayList(_fields.length);
        for (int i = 0; i < _fields.length; i++) {
            returnList.add(data.getScalarObject(data.findMember(_fields[i].getName())));
        }
        return returnList;
    }

    /**
     * An error closing the point dataset is printed and not passed on.
     */
    public void close()
    {
        super.close();

        try {
            _dataset.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean hasOutputMethod()
    {
        return false;
    }

    public LayerOutputMethod getOutputMethod()
    {
        return null;
    }

    public int getFieldCount() throws IOException
    {
        return _fields.length;
    }

    protected FieldInformation getFieldInformationInternal(int i) throws IOException
    {
        return _fields[i];
    }

    public ShapeType getShapeType()
    {
        return ShapeType.POINT;
    }

    public int getRecordCount()
    {
        // Returns -1 rather than a count, since which observations pass the filters is only known
        // by reading them.
        return -1;
    }

    public boolean hasMoreRecords() throws IOException
    {
        return _nextRecord != null;
    }

    /**
     * Reading the following record before returning keeps `hasMoreRecords` correct for the
     * caller's next check.
     */
    public ShapeRecord nextRecord() throws IOException
    {
        ShapeRecord returnRecord = _nextRecord;
        _nextRecord = readNextRecord();
        return returnRecord;
    }

    public void addRecordInputListener(RecordInputListener l)
    {
        // not implemented
    }

    public void removeRecordInputListener(RecordInputListener l)
    {
        // not implemented
    }

    public InvDataset getDataset()
    {
        return _invDataset;
    }

    public Element marshal(Element element)
    {
        // Adds nothing to the element.
        return element;
    }
}
