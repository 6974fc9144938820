/*
 * Writes an SDF colorscheme file. The constructor writes the file header at offset 0. Each
 * writeColorscheme call then appends a block header and a 256-color record sampled from a
 * Gradient. One SDFBuffer is reused for the header, the block header and the record, and it is
 * cleared before each block. close must come last, since it drops the file reference.
 */
package edu.sydario.myworld.layer.io.worldwatcher;

import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.util.Buffer;
import edu.sydario.myworld.util.ErrorReporter;

import java.awt.Color;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ColorschemeFileWriter implements SDFConstants {
    private RandomAccessFile _file;
    private SDFBuffer _buffer;
    
    public ColorschemeFileWriter(RandomAccessFile raf, String name, long bom)
        throws IOException
    {
        _file = raf;
        // 1536 bytes, which holds 256 colors of 6 bytes each.
        _buffer = new SDFBuffer(COLORSCHEME_RECORD_SIZE, Buffer.BIG_ENDIAN);
        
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

    public void writeColorscheme(Gradient gradient) throws IOException {
        writeColorscheme(gradient, Color.black);
    }
    
    public void writeColorscheme(Gradient gradient, Color colorToUseForHackColor) throws IOException {
        // Data and header versions are 0, and the data length is the fixed record size.
        SDFDataBlockHeader blockDesc = new SDFDataBlockHeader("Colorscheme", COLORSCHEME_BLOCK_TYPE, 0L, 0L, COLORSCHEME_RECORD_SIZE );
        
        _buffer.clear();
        _buffer.putDataBlockHeader(0, blockDesc);
        // No seek precedes this write, so the block follows the file header or the previous
        // record.
        _buffer.write(_file, 0, SDF_DATA_HEADER_SIZE);
        
        _buffer.clear();
        int offset = 0;
        offset += _buffer.putRGB8Color(offset, gradient.getMissingValueColor());
        offset += _buffer.putRGB8Color(offset, gradient.getNegativeInfinityColor());
        // The 252 gradient samples step from 0 toward 1 in increments of 1/251 by repeated float
        // addition, so sample i uses about i/251. The two leading and two trailing colors bring
        // the record to 256 entries.
        float value = 0.0f;
        float incr  = 1.0f/251.0f;
        for( int i=0; i < 252; i++ ) {
            offset += _buffer.putRGB8Color(offset, gradient.getColor(value));
            value += incr;
        }
        offset += _buffer.putRGB8Color(offset, gradient.getPositiveInfinityColor());
        // The last entry takes the caller's color, which is black when the one-argument overload
        // is used.
        offset += _buffer.putRGB8Color(offset, colorToUseForHackColor);
        _buffer.write(_file, 0, COLORSCHEME_RECORD_SIZE);
    }
    
    public void close() {
        // A failed close is reported as a minor exception instead of being thrown.
        try { _file.close(); }
        catch( IOException ioe ) {
            ErrorReporter.getInstance().reportMinorException("closing a colorscheme file",ioe);
        }
        _file = null;
    }
}
