/*
 * The constructor validates the header, reads the field descriptors and works out where each
 * field's value starts in a record. It also allocates one record buffer, which every getRecord
 * call reuses. getRecord seeks straight to a record by its index and passes that buffer, with each
 * field's start offset, to the field's descriptor for parsing. The file stays open between calls
 * until close, which nulls it so that a second close does nothing.
 */
package edu.sydario.myworld.layer.io.shapefile;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.MyArrayList;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Reads a dBASE III table: the header and field descriptors in the constructor, each record on
 * request. The header is 32 bytes (record count at 4, header length at 8, record length at 10,
 * all little-endian), then one 32-byte descriptor per field and a 0x0D terminator.
 *
 * @see DBaseFileWriter
 */
public class DBaseFileReader {

    private RandomAccessFile _file;
    private DBaseFieldDescriptor[] _fields;
    private int[] _fieldOffsets;
    private int _recordCount;
    private int _headerLength;
    private int _recordLength;
    private byte[] _record;

    public DBaseFileReader(RandomAccessFile file) throws IOException {
        _file = file;
        byte[] header = new byte[32];
        _file.seek(0L);
        _file.readFully(header);
        _recordCount = readInt(header, 4);
        _headerLength = readShort(header, 8);
        _recordLength = readShort(header, 10);
        // The header length must hold the 32-byte header plus at least the terminator byte, and a
        // record needs at least its deletion flag. A record count with the high bit set reads as
        // negative and is rejected here.
        if (_recordCount < 0 || _headerLength < 33 || _recordLength < 1) {
            throw new FileFormatException("not a dBASE file");
        }
        // These bytes include the terminator. A file that ends early is reported as a format error
        // rather than as a bare EOFException.
        byte[] descriptors = new byte[_headerLength - 32];
        try {
            _file.readFully(descriptors);
        } catch (EOFException e) {
            throw new FileFormatException("dBASE header too short");
        }
        List fields = new MyArrayList();
        // The loop stops at the terminator or when a whole descriptor no longer fits, so stray
        // bytes after the descriptors are ignored. For example, a header length of 97 leaves 65
        // bytes: descriptors are read at 0 and 32, and at 64 only 1 byte remains.
        for (int offset = 0; offset + DBaseFieldDescriptor.DESCRIPTOR_SIZE <= descriptors.length
                             && descriptors[offset] != 0x0D; offset += DBaseFieldDescriptor.DESCRIPTOR_SIZE) {
            fields.add(DBaseFieldDescriptor.read(descriptors, offset));
        }
        _fields = (DBaseFieldDescriptor[]) fields.toArray(new DBaseFieldDescriptor[fields.size()]);
        // Values follow the one-byte deletion flag in descriptor order.
        _fieldOffsets = new int[_fields.length];
        // For field lengths 10 and 4, the offsets are 1 and 11 and the total is 15, so a record
        // length below 15 is rejected.
        int offset = 1;
        for (int i = 0; i < _fields.length; i++) {
            _fieldOffsets[i] = offset;
            offset += _fields[i].getLength();
        }
        if (offset > _recordLength) {
            throw new FileFormatException("dBASE fields are longer than the record");
        }
        _record = new byte[_recordLength];
    }

    public int getFieldCount() {
        return _fields.length;
    }

    public DBaseFieldDescriptor getField(int index) {
        return _fields[index];
    }

    public String getFieldName(int index) {
        return _fields[index].getName();
    }

    public FieldType getFieldType(int index) {
        return _fields[index].getFieldType();
    }

    public int getRecordCount() {
        return _recordCount;
    }

    /**
     * Returns the values of the indexed record, one per field, in a list the caller may change.
     */
    public List getRecord(int index) throws IOException {
        // The multiplication is done in long, so large tables do not overflow int. With header
        // length 97 and record length 15, record 2 starts at 127.
        _file.seek(_headerLength + (long) index * _recordLength);
        _file.readFully(_record);
        List values = new MyArrayList(_fields.length);
        for (int i = 0; i < _fields.length; i++) {
            values.add(_fields[i].parseValue(_record, _fieldOffsets[i]));
        }
        return values;
    }

    public void close() {
        if (_file != null) {
            try { _file.close(); }
            catch (IOException e) { ErrorReporter.getInstance().reportMinorException("closing a dBASE file", e); }
            _file = null;
        }
    }

    private static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16
               | (b[offset + 3] & 0xff) << 24;
    }

    /**
     * The result is unsigned, from 0 to 65535, so the lengths read with it are never negative.
     */
    private static int readShort(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8;
    }
}
