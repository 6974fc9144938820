/*
 * Writes an SDF grid file in a fixed order. The constructor writes the file header, and
 * writeGridInfo writes the grid info block right after it. writeGridData then appends the cell
 * block and, for category grids, a label block. writeGridInfo must come before writeGridData,
 * because it picks the cell encoding stored in _dataType. The layout matches what
 * GridDataFileReader expects: rows bottom first, with cells as 4-byte floats or 1-byte label
 * indices.
 */
package edu.sydario.myworld.layer.io.worldwatcher;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.ValueType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.util.Buffer;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.MyArrayList;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class GridDataFileWriter implements SDFConstants {
    private RandomAccessFile _file;
    private SDFBuffer _buffer;
    /**
     * Holds FLOAT_GRID_DATA_TYPE or CATEGORY_GRID_DATA_TYPE once writeGridInfo has run. It is 0
     * before that, and then writeGridData writes an empty block.
     */
    private int _dataType;
    
    public GridDataFileWriter(RandomAccessFile raf, String name, long bom)
        throws IOException
    {
        _file = raf;
        // Sized for the grid info record. Grid data and labels grow the buffer through
        // ensureCapacity.
        _buffer = new SDFBuffer(GRID_INFO_RECORD_SIZE, Buffer.BIG_ENDIAN);
        
        // a byte order mark of 0x1111 marks a little-endian file
        if ( bom == LITTLE_ENDIAN ) {
            _buffer.setByteOrder(Buffer.LITTLE_ENDIAN);
        } else {
            _buffer.setByteOrder(Buffer.BIG_ENDIAN);
        }
        
        _buffer.putCString(APPLICATION_NAME_OFFSET, APPLICATION_NAME_LENGTH, name);
        _buffer.putCString(COOKIE_OFFSET, COOKIE_LENGTH, "!SDF-I.Love.You!");
        _buffer.putUnsignedInt(BYTE_ORDER_OFFSET, bom);
        _buffer.putUnsignedInt(DATA_FILE_VERSION_OFFSET, 0L);
        _buffer.putUnsignedInt(DATA_HEADER_VERSION_OFFSET, 0L);
        
        _file.seek(0L);
        _buffer.write(_file, 0, SDF_FILE_HEADER_SIZE);
    }
    
    public void writeGridInfo(FieldInformation finfo, GridDimensions dim) throws IOException {
        SDFDataBlockHeader blockDesc = new SDFDataBlockHeader("Grid Info", GRID_INFO_BLOCK_TYPE, 0L, 0L, GRID_INFO_RECORD_SIZE);
        
        // Numeric fields are stored as floats, and every other type as category labels.
        if( finfo.getType().isNumeric() ) {
            _dataType = FLOAT_GRID_DATA_TYPE;
        } else {
            _dataType = CATEGORY_GRID_DATA_TYPE;
        }
        
        _buffer.clear();
        _buffer.putDataBlockHeader(0, blockDesc);
        // The grid info block always starts right after the file header. Later blocks are written
        // at the file position each write leaves.
        _file.seek(SDF_FILE_HEADER_SIZE);
        _buffer.write(_file, 0, SDF_DATA_HEADER_SIZE);
        
        _buffer.clear();
        _buffer.putUnsignedInt(GRID_DATA_VERSION_OFFSET, 0L);
        _buffer.putPascalString(DATASET_NAME_OFFSET, finfo.getName());
        _buffer.putPascalString(DATASET_CATEGORY_OFFSET, finfo.getCategory());
        // The category is written for both category and subcategory, and the name for both name
        // and title.
        _buffer.putPascalString(DATASET_SUBCATEGORY_OFFSET, finfo.getCategory());
        _buffer.putPascalString(DATASET_TITLE_OFFSET, finfo.getName());
        _buffer.putPascalString(DATASET_DESCRIPTION_OFFSET, "");
        _buffer.putUnsignedInt(DATASET_DATA_TYPE_OFFSET, _dataType);
        _buffer.putInt(DATASET_GRID_WIDTH_OFFSET, dim.getColumnCount());
        _buffer.putInt(DATASET_GRID_HEIGHT_OFFSET, dim.getRowCount());
        _buffer.putPascalString(DATASET_UNITS_OFFSET, (finfo.getUnits() == null) ? "" : finfo.getUnits().getSymbol());
        // The origin is the centre of the top-left cell. Left 9 and cell width 2 give longitude
        // 10; top 40 and cell height 1 give latitude 39.5.
        _buffer.putFloat(DATASET_ORIGIN_LONGITUDE_OFFSET, dim.getLeftX() + dim.getCellWidth()/2.0f);
        _buffer.putFloat(DATASET_ORIGIN_LATITUDE_OFFSET, dim.getTopY() - dim.getCellHeight()/2.0f);
        _buffer.putFloat(DATASET_CELL_WIDTH_OFFSET, dim.getCellWidth());
        _buffer.putFloat(DATASET_CELL_HEIGHT_OFFSET, dim.getCellHeight());
        if( finfo.getValueType() == ValueType.SUM ) {
            _buffer.putInt(DATASET_CELL_TYPE_OFFSET, SUM_CELL_TYPE);
        } else if( finfo.getValueType() == ValueType.AVERAGE ) {
            _buffer.putInt(DATASET_CELL_TYPE_OFFSET, AVERAGE_CELL_TYPE);
        } else {
            // -1 marks a value type that is neither SUM nor AVERAGE, and the reader leaves such
            // fields without a value type.
            _buffer.putInt(DATASET_CELL_TYPE_OFFSET, -1);
        }
        _buffer.write(_file, 0, GRID_INFO_RECORD_SIZE);
    }
    
    public void writeGridData(Object[][] data) throws IOException {
        int numRows = data.length;
        // The column count comes from the first row, so data needs at least one row and rows of
        // equal length.
        int numCols = data[0].length;
        int dataByteSize = 0;
        switch( _dataType ) {
        case FLOAT_GRID_DATA_TYPE: dataByteSize = 4; break;
        case CATEGORY_GRID_DATA_TYPE: dataByteSize = 1; break;
        default: break;
        }
        // 100 rows by 200 columns of floats give 80000 bytes, which is the length recorded in the
        // block header.
        int size = numRows*numCols*dataByteSize;
        
        SDFDataBlockHeader blockDesc = new SDFDataBlockHeader("Grid Data", GRID_DATA_BLOCK_TYPE, 0L, 0L, (long)size );
        
        _buffer.clear();
        _buffer.putDataBlockHeader(0, blockDesc);
        _buffer.write(_file, 0, SDF_DATA_HEADER_SIZE);
        
        _buffer.clear();
        _buffer.ensureCapacity(size);
        
        switch( _dataType ) {
        case FLOAT_GRID_DATA_TYPE: writeFloatGridData(data); break;
        case CATEGORY_GRID_DATA_TYPE: writeCategoryGridData(data); break;
        default: break;
        }
    }
    
    public void close() {
        try { _file.close(); }
        catch( IOException ioe ) {
            ErrorReporter.getInstance().reportMinorException("closing a worldwatcher grid file",ioe);
        }
        _file = null;
    }
    
    private void writeFloatGridData(Object[][] data) throws IOException {
        int numRows = data.length;
        int numCols = data[0].length;
        
        int offset = 0;
        // Rows go out from last to first, the order the reader reverses, and null cells become
        // NaN.
        for(int row=numRows-1; row >= 0; --row) {
            for(int col=0; col < numCols; col++) {
                Number value = (Number)data[row][col];
                offset += _buffer.putFloat(offset, (value != null) ? value.floatValue() : Float.NaN );
            }
        }
        
        _buffer.write(_file, 0, offset);
    }
    
    private void writeCategoryGridData(Object[][] data) throws IOException {
        int numRows = data.length;
        int numCols = data[0].length;
        
        // Distinct values are collected in scan order, with null treated as the empty string, so
        // the first distinct value gets code 1.
        List labelList = new MyArrayList();
        for(int row=numRows-1; row >= 0; --row) {
            for(int col=0; col < numCols; col++) {
                String value = (data[row][col] == null) ? "" : data[row][col].toString();
                if( !labelList.contains(value) ) {
                    labelList.add(value);
                }
            }
        }
        
        // Codes must fit in one unsigned byte and 0 is never used, so codes run from 1 to 255 and
        // at most 255 distinct values can be stored.
        if( labelList.size() > 255 ) {
            throw new IOException("category grid has more than 255 distinct values");
        }
        
        int offset = 0;
        for(int row=numRows-1; row >= 0; --row) {
            for(int col=0; col < numCols; col++) {
                String value = (data[row][col] == null) ? "" : data[row][col].toString();
                // Each cell stores 1 plus the position of its label, so the third distinct value
                // is written as 3.
                offset += _buffer.putUnsignedByte(offset, (short)(1+labelList.indexOf(value)));
            }
        }
        
        _buffer.write(_file, 0, offset);
        
        // The label block follows the cell block. The reader finds it by block type.
        writeLabels(labelList);
    }
    
    
    private void writeLabels(List labels) throws IOException {
        int numberOfLabels = labels.size();
        int labelsLength = 0;
        for(int i=0; i < numberOfLabels; i++) {
            // Each label adds its length plus one length byte, so "a" and "bc" give 5. With the
            // 2-byte count the block is 7 bytes.
            labelsLength += ((String)labels.get(i)).length() + 1;
        }
        
        SDFDataBlockHeader blockHeader = new SDFDataBlockHeader("Labels", LABEL_BLOCK_TYPE, 0L, 0L, 2+labelsLength );
        _buffer.putDataBlockHeader(0, blockHeader);
        _buffer.write(_file, 0, SDF_DATA_HEADER_SIZE);
        
        _buffer.ensureCapacity(labelsLength+2);
        int offset = 0;
        offset += _buffer.putShort(offset, (short)numberOfLabels);
        for(int i=0; i < numberOfLabels; i++) {
            offset += _buffer.putPascalString(offset, (String)labels.get(i));
        }
        _buffer.write(_file, 0, 2+labelsLength);
    }
}
