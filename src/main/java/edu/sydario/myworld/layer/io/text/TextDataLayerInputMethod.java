/*
 * Reads point records from a delimited text file through TextDataFileReader, keeping one record
 * read ahead. The constructor reads the first record and sets the extents. nextRecord hands out
 * the buffered record and reads the next one, and a null buffer marks the end. Field names and
 * types come from the reader's parallel arrays.
 */
package edu.sydario.myworld.layer.io.text;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeRecord;

import java.io.EOFException;
import java.io.IOException;

public class TextDataLayerInputMethod extends AbstractDatabaseLayerInputMethod implements ShapeLayerInputMethod {
    private TextDataFile _file;
    private TextDataFileReader _txt;
    private ShapeRecord _nextRecord;
    
    /**
     * If reading the first record or the extents fails, the reader is closed before the exception
     * is rethrown, so no open file is left behind.
     */
    public TextDataLayerInputMethod(TextDataFile inputFile) throws IOException {
        super(inputFile);
        _file = inputFile;
        _txt = new TextDataFileReader(inputFile, new char[] { _file.getDelimiter() });
        try {
            _nextRecord = readNext();
            setExtents(_txt.getExtents());
        } catch (IOException e) {
            _txt.close();
            throw e;
        }
    }
    
    private synchronized ShapeRecord readNext() throws IOException {
        try {
            return _txt.readRecord();
        } catch (EOFException e) {
            return null;
        }
    }
    
    public void close() {
        _txt.close();
    }
    
    public LayerOutputMethod getOutputMethod() {
        // Targets the same file, with an empty name and the file's own extension.
        LayerOutputMethod outputMethod = new TextDataLayerOutputMethod("", _file.getExtension());
        outputMethod.setOutputFile(_file);
        return outputMethod;
    }
    
    public int getFieldCount() throws IOException {
        return _txt.getFieldNames().length;
    }
    
    protected FieldInformation getFieldInformationInternal(int field) throws IOException {
        return new FieldInformationImpl(_txt.getFieldNames()[field], _txt.getFieldTypes()[field]);
    }
    
    public ShapeType getShapeType() {
        return ShapeType.POINT;
    }
    
    public int getRecordCount() {
        return -1;
    }
    
    public boolean hasMoreRecords() throws IOException {
        return _nextRecord != null;
    }
    
    public ShapeRecord nextRecord() throws IOException {
        ShapeRecord record = _nextRecord;
        _nextRecord = readNext();
        return record;
    }
    
    /**
     * No record events are fired, so listeners are not kept.
     */
    public void addRecordInputListener(RecordInputListener l) {}
    public void removeRecordInputListener(RecordInputListener l) {}

}
