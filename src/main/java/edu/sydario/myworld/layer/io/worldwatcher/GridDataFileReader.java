/*
 * Reads an SDF grid file into grid dimensions, field information and a two-dimensional array of
 * cell values. The constructor does all the scanning: it checks the file header, fixes the byte
 * order and walks the chain of data blocks. While walking, it keeps the grid info record in
 * memory, remembers only the header of the grid data block and decodes the label block into
 * strings. getDimensions, getInformation and getData then read from that state, so the file must
 * contain a grid info block, and getData also needs a grid data block. close releases the file and
 * can be called more than once.
 */
package edu.sydario.myworld.layer.io.worldwatcher;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.ValueType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.grid.AbstractGridLayerInputMethod;
import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.util.Buffer;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.unit.Unit;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GridDataFileReader implements SDFConstants, AbstractGridLayerInputMethod.GridInputMethod {
    
    private String _name;
    private RandomAccessFile _file;
    private SDFBuffer _buffer;
    private Buffer _gridInfoBuffer;
    /**
     * Header of the grid data block, with its data offset filled in by the constructor. The cells
     * themselves are read only in getData.
     */
    private SDFDataBlockHeader _gridDataBlock;
    /**
     * Category labels in order; a category cell byte stores the 1-based index into this array.
     * Stays null when the file has no label block.
     */
    private String[] _labels;
    
    public GridDataFileReader(String name, RandomAccessFile raf)
        throws IOException
    {
        _name = name;
        _file = raf;
        // 1024 bytes hold the file and block headers, and the label block grows the buffer through
        // ensureCapacity.
        _buffer = new SDFBuffer(1024, Buffer.BIG_ENDIAN);
        
        _file.seek(0L);
        if (_buffer.read(_file, 0, SDF_FILE_HEADER_SIZE) < SDF_FILE_HEADER_SIZE) {
            throw new EOFException("unexpected EOF reading file header");
        }
        
        String cookie = _buffer.getCString(COOKIE_OFFSET, COOKIE_LENGTH);
        if ( !"!SDF-I.Love.You!".equals(cookie) ) {
            throw new FileFormatException("\"" + cookie + "\" is not a valid SDF cookie");
        }
        
        long bom = _buffer.getUnsignedInt(BYTE_ORDER_OFFSET);
        // Any mark other than the big-endian value switches to little-endian, so an unknown mark
        // is read as little-endian rather than rejected.
        if ( bom != BIG_ENDIAN ) {
            _buffer.setByteOrder(Buffer.LITTLE_ENDIAN);
        }
        
        // Blocks sit end to end: a header at currentOffset, its data right after it, and the next
        // header at the end of that data. A header at offset H with data length 100 puts the next
        // header at H + SDF_DATA_HEADER_SIZE + 100.
        long currentOffset = SDF_FILE_HEADER_SIZE;
        while ( true ) {
            int bytesRead;
            try {
                _file.seek(currentOffset);
                bytesRead = _buffer.read(_file, 0, SDF_DATA_HEADER_SIZE);
            } catch ( IOException ioe ) {
                // An I/O error or a short read at a block boundary ends the scan quietly. This is
                // how the end of the file is detected.
                return;
            }
            if (bytesRead < SDF_DATA_HEADER_SIZE)
                return;
            
            SDFDataBlockHeader dbh = _buffer.getDataBlockHeader(0);
            dbh.setDataOffset(currentOffset + SDF_DATA_HEADER_SIZE);
            
            if ( dbh.getType() == GRID_INFO_BLOCK_TYPE ) {
                // The grid info record gets its own buffer in the file's byte order, because
                // _buffer is reused for every later block header.
                _gridInfoBuffer = new Buffer(GRID_INFO_RECORD_SIZE, (bom == BIG_ENDIAN) ? Buffer.BIG_ENDIAN : Buffer.LITTLE_ENDIAN);
                _file.seek(dbh.getDataOffset());
                _gridInfoBuffer.read(_file, 0, GRID_INFO_RECORD_SIZE);
                
            } else if ( dbh.getType() == GRID_DATA_BLOCK_TYPE ) {
                _gridDataBlock = dbh;
                
            } else if ( dbh.getType() == LABEL_BLOCK_TYPE ) {
                long labelsLength = dbh.getDataLength();
                // The length must hold at least the 2-byte count, fit in an int and not run past
                // the end of the file. A corrupt header therefore fails here instead of forcing a
                // huge allocation.
                if ( labelsLength < 2 || labelsLength > Integer.MAX_VALUE
                     || labelsLength > _file.length() - dbh.getDataOffset() ) {
                    throw new FileFormatException("invalid label block length " + labelsLength);
                }
                _buffer.ensureCapacity((int)labelsLength);
                _file.seek(dbh.getDataOffset());
                _buffer.read(_file, 0, (int)labelsLength);
                short numLabels = _buffer.getShort(0);
                if ( numLabels < 0 ) {
                    throw new FileFormatException("invalid label count " + numLabels);
                }
                _labels = new String[numLabels];
                // Labels follow the count as length-prefixed strings, and each check keeps a
                // length byte and its text inside the block. For "a" and "bc" the block is 7
                // bytes: the count at 0, "a" at 2 and "bc" at 4.
                int dataOffset = 2;
                for( int i=0; i < numLabels; i++ ) {
                    if ( dataOffset >= labelsLength ) {
                        throw new FileFormatException("label block too short");
                    }
                    int length = _buffer.getUnsignedByte(dataOffset);
                    if ( dataOffset + length + 1 > labelsLength ) {
                        throw new FileFormatException("label block too short");
                    }
                    _labels[i] = _buffer.getPascalString(dataOffset);
                    dataOffset = dataOffset + length + 1;
                }
            }
            
            // Blocks of any other type are skipped using their declared length.
            currentOffset = dbh.getDataOffset() + dbh.getDataLength();
        }
    }
    
    public GridDimensions getDimensions() {
        int numRows = _gridInfoBuffer.getInt(DATASET_GRID_HEIGHT_OFFSET);
        float yOriginOfImage = _gridInfoBuffer.getFloat(DATASET_ORIGIN_LATITUDE_OFFSET);
        float cellHeight = _gridInfoBuffer.getFloat(DATASET_CELL_HEIGHT_OFFSET);
        // The stored origin is treated as a cell centre. With 10 rows, cell height 1 and origin
        // latitude 50, top is 50 - 10 + 0.5 = 40.5. With origin longitude 10 and cell width 2,
        // left is 9.
        float top  =  yOriginOfImage - (numRows*cellHeight) + cellHeight/2.0f;
        
        int numCols = _gridInfoBuffer.getInt(DATASET_GRID_WIDTH_OFFSET);
        float xOriginOfImage = _gridInfoBuffer.getFloat(DATASET_ORIGIN_LONGITUDE_OFFSET);
        float cellWidth  = _gridInfoBuffer.getFloat(DATASET_CELL_WIDTH_OFFSET);
        float left = xOriginOfImage - cellWidth/2.0f;
        
        return new GridDimensions(top, left, cellHeight, cellWidth, numRows, numCols);
    }
    
    public FieldInformation getInformation() {
        FieldType type = FieldType.NULL;
        // Data type 1 maps to NUMBER and 2 to STRING. Any other value leaves the type as NULL.
        switch ( (int)_gridInfoBuffer.getUnsignedInt(DATASET_DATA_TYPE_OFFSET) ) {
        case FLOAT_GRID_DATA_TYPE: type = FieldType.NUMBER; break;
        case CATEGORY_GRID_DATA_TYPE: type = FieldType.STRING; break;
        default: break;
        }
        FieldInformationImpl finfo = new FieldInformationImpl(_name, type,
            Unit.findOrCreate(_gridInfoBuffer.getPascalString(DATASET_UNITS_OFFSET)),
            _gridInfoBuffer.getPascalString(DATASET_CATEGORY_OFFSET));
        // Cell type 0 means SUM and 1 means AVERAGE. Other values, including the -1 that
        // GridDataFileWriter writes, leave the value type unset.
        switch( _gridInfoBuffer.getInt(DATASET_CELL_TYPE_OFFSET) ) {
        case SUM_CELL_TYPE: finfo.setValueType(ValueType.SUM); break;
        case AVERAGE_CELL_TYPE: finfo.setValueType(ValueType.AVERAGE); break;
        default: break;
        }
        return finfo;
    }
    
    public Object[][] getData() throws IOException {
        int numRows = _gridInfoBuffer.getInt(DATASET_GRID_HEIGHT_OFFSET);
        int numCols = _gridInfoBuffer.getInt(DATASET_GRID_WIDTH_OFFSET);
        long dataLength = _gridDataBlock.getDataLength();
        // These checks run before any allocation, so corrupt sizes fail with a
        // FileFormatException.
        if ( numRows < 0 || numCols < 0 ) {
            throw new FileFormatException("invalid grid size " + numRows + "x" + numCols);
        }
        if ( dataLength > Integer.MAX_VALUE
             || dataLength > _file.length() - _gridDataBlock.getDataOffset() ) {
            throw new FileFormatException("invalid grid data length " + dataLength);
        }
        int cellSize = 0;
        switch( (int)_gridInfoBuffer.getUnsignedInt(DATASET_DATA_TYPE_OFFSET) ) {
        case FLOAT_GRID_DATA_TYPE: cellSize = 4; break;
        case CATEGORY_GRID_DATA_TYPE: cellSize = 1; break;
        default: break;
        }
        // The product is computed in long, so a large grid cannot overflow past the check; 100 by
        // 200 floats need 80000 bytes. An unknown data type gives cell size 0, so the check passes
        // and every cell stays null.
        if ( (long)numRows * (long)numCols * cellSize > dataLength ) {
            throw new FileFormatException("grid data block too short");
        }
        Object[][] data = new Object[numRows][numCols];
        
        // The whole block, not just the cells that are needed, is read into a buffer in the grid
        // info byte order.
        Buffer buffer = new Buffer((int)dataLength, _gridInfoBuffer.getByteOrder());
        _file.seek(_gridDataBlock.getDataOffset());
        buffer.read(_file, 0, (int)_gridDataBlock.getDataLength());
        
        int offset = 0;
        switch( (int)_gridInfoBuffer.getUnsignedInt(DATASET_DATA_TYPE_OFFSET) ) {
        case FLOAT_GRID_DATA_TYPE:
            // Rows are stored bottom first: the first stored row fills data[numRows-1], matching
            // the writer's loop.
            for ( int i=numRows-1; i >= 0; --i ) {
                for ( int j=0; j < numCols; ++j ) {
                    data[i][j] = new Float(buffer.getFloat(offset));
                    offset += 4;
                }
            }
            break;
        case CATEGORY_GRID_DATA_TYPE:
            if( _labels != null ) {
                for ( int i=numRows-1; i >= 0; --i ) {
                    for ( int j=0; j < numCols; ++j ) {
                        // Byte 0, and any byte beyond the label count, gives null; byte 3 gives
                        // _labels[2]. Without a label block every category cell stays null.
                        int index = buffer.getUnsignedByte(offset) - 1;
                        if( index >= 0 && index < _labels.length )
                            data[i][j] = _labels[buffer.getUnsignedByte(offset)-1];
                        else
                            data[i][j] = null;
                        offset++;
                    }
                }
            }
            break;
        default:
            break;
        }
        
        return data;
    }
    
    public void close() {
        // The null check makes a second close do nothing.
        if( _file != null ) {
            try { _file.close(); }
            catch( IOException ioe ) {
                ErrorReporter.getInstance().reportMinorException("closing a worldwatcher grid file",ioe);
            }
            _file = null;
        }
    }
}
