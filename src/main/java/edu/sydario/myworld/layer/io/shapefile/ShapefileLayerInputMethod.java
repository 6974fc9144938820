/*
 * The constructor opens the shape reader and, only when a .dbf file exists, the table reader. It
 * takes the layer extents from the bounds in the .shp header. nextRecord pairs each shape with the
 * table row of the same index, using a counter that advances once per call. When there is no .shx
 * file, the record count falls back to the table's count, and close releases whichever readers are
 * open.
 */
package edu.sydario.myworld.layer.io.shapefile;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Reads the records of a shapefile: each shape from the .shp file with the values of the same
 * record of the .dbf file. Coordinates are taken as degrees of longitude and latitude; projected
 * shapefiles are unprojected first.
 */
public class ShapefileLayerInputMethod extends AbstractDatabaseLayerInputMethod
    implements ShapeLayerInputMethod
{
    private Shapefile _file;
    private ShapefileReader _shp;
    private DBaseFileReader _dbf;
    private int _recordIndex;

    public ShapefileLayerInputMethod(Shapefile file) throws IOException {
        super(file);
        _file = file;
        _shp = new ShapefileReader(file.getShapeFile());
        // A shapefile without a table has shapes and no fields.
        if (file.getDBaseFile().exists()) {
            try {
                _dbf = new DBaseFileReader(new RandomAccessFile(file.getDBaseFile(), "r"));
            } catch (IOException e) {
                // If the table fails to open, the already open shape reader is closed before
                // rethrowing, so a failed construction leaves no stream open.
                _shp.close();
                throw e;
            }
        }
        _recordIndex = 0;
        double[] bounds = _shp.getBounds();
        // Bounds arrive as min x, min y, max x, max y. The y values come first here, with each
        // span taken as max minus min. For example, bounds {-10, 40, 5, 50} give 40, -10, 10, 15.
        setExtents(new LatLonRect.Float((float) bounds[1], (float) bounds[0],
                                        (float) (bounds[3] - bounds[1]),
                                        (float) (bounds[2] - bounds[0]),
                                        AngularUnit.DEGREE));
    }

    public void close() {
        _shp.close();
        if (_dbf != null) {
            _dbf.close();
        }
    }

    public LayerOutputMethod getOutputMethod() {
        // Saves back to the same file.
        LayerOutputMethod outputMethod = new ShapefileLayerOutputMethod();
        outputMethod.setOutputFile(_file);
        return outputMethod;
    }

    public int getFieldCount() {
        return (_dbf == null) ? 0 : _dbf.getFieldCount();
    }

    /**
     * Without a table, getFieldCount reports zero fields, so an index below it reaches this method
     * only when _dbf is open.
     */
    protected FieldInformation getFieldInformationInternal(int index) {
        return new FieldInformationImpl(_dbf.getFieldName(index), _dbf.getFieldType(index));
    }

    public ShapeType getShapeType() {
        return _shp.getShapeType();
    }

    public int getRecordCount() {
        int count = _shp.getRecordCount();
        // The shape count is -1 when there is no .shx file. If there is also no table, the result
        // stays -1.
        return (count < 0 && _dbf != null) ? _dbf.getRecordCount() : count;
    }

    public boolean hasMoreRecords() {
        // Only the .shp file decides when reading ends, so table rows beyond the last shape are
        // never read.
        return _shp.hasMoreRecords();
    }

    public ShapeRecord nextRecord() throws IOException {
        List values;
        if (_dbf != null && _recordIndex < _dbf.getRecordCount()) {
            values = _dbf.getRecord(_recordIndex);
        } else {
            // Shapes beyond the end of the table get empty values.
            values = new MyArrayList(getFieldCount());
            for (int i = 0; i < getFieldCount(); i++) {
                values.add(null);
            }
        }
        // The counter advances even when empty values were used, which keeps the table row in step
        // with the shape read next.
        _recordIndex++;
        return new ShapeRecord(_shp.nextFeature(), values);
    }

    /**
     * Listeners are neither stored nor notified.
     */
    public void addRecordInputListener(RecordInputListener l) {}
    public void removeRecordInputListener(RecordInputListener l) {}
}
