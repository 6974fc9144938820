package edu.sydario.myworld.layer.io.shapefile;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.util.IntegerCollection;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes a dBASE III table for chosen fields of a database. The constructor sizes each field from
 * the database's values and writes the header; writeRecord appends one record; close writes the
 * record count and the end-of-file mark.
 *
 * @see DBaseFileReader
 */
public class DBaseFileWriter {

    private RandomAccessFile _file;
    private DBaseFieldDescriptor[] _fields;
    private int _recordCount;
    private byte[] _record;

    /**
     * @param file the file to write; anything in it is replaced
     * @param database the database whose field information and values size the fields
     * @param fieldIndices the database fields to write, in order
     */
    public DBaseFileWriter(RandomAccessFile file, Database database, IntegerCollection fieldIndices)
        throws IOException
    {
        _file = file;
        _fields = new DBaseFieldDescriptor[fieldIndices.size()];
        Set names = new HashSet();
        int recordCount = database.getRecordCount();
        for (int i = 0; i < _fields.length; i++) {
            int fieldIndex = fieldIndices.get(i);
            FieldInformation field = database.getFieldInformation(fieldIndex);
            Object[] values = new Object[recordCount];
            for (int record = 0; record < recordCount; record++) {
                values[record] = database.getValue(fieldIndex, record);
            }
            _fields[i] = DBaseFieldDescriptor.create(makeUniqueName(field.getName(), names),
                                                     field.getType(), values);
        }
        writeHeader();
    }

    /**
     * Appends a record; values are in the order of the fields given to the constructor.
     */
    public void writeRecord(List values) throws IOException {
        _record[0] = (byte) ' ';
        int offset = 1;
        for (int i = 0; i < _fields.length; i++) {
            _fields[i].formatValue(i < values.size() ? values.get(i) : null, _record, offset);
            offset += _fields[i].getLength();
        }
        _file.write(_record);
        _recordCount++;
    }

    /**
     * Finishes the table and closes the file.
     */
    public void close() throws IOException {
        try {
            _file.write(0x1A);
            _file.seek(4L);
            _file.write(littleEndian(_recordCount, 4));
        } finally {
            _file.close();
        }
    }

    private void writeHeader() throws IOException {
        int headerLength = 32 + _fields.length * DBaseFieldDescriptor.DESCRIPTOR_SIZE + 1;
        int recordLength = 1;
        for (int i = 0; i < _fields.length; i++) {
            recordLength += _fields[i].getLength();
        }
        byte[] header = new byte[headerLength];
        header[0] = 0x03;
        Calendar today = Calendar.getInstance();
        header[1] = (byte) (today.get(Calendar.YEAR) - 1900);
        header[2] = (byte) (today.get(Calendar.MONTH) + 1);
        header[3] = (byte) today.get(Calendar.DAY_OF_MONTH);
        // The record count at 4 is filled in by close.
        System.arraycopy(littleEndian(headerLength, 2), 0, header, 8, 2);
        System.arraycopy(littleEndian(recordLength, 2), 0, header, 10, 2);
        for (int i = 0; i < _fields.length; i++) {
            _fields[i].write(header, 32 + i * DBaseFieldDescriptor.DESCRIPTOR_SIZE);
        }
        header[headerLength - 1] = 0x0D;
        _file.setLength(0L);
        _file.seek(0L);
        _file.write(header);
        _record = new byte[recordLength];
        _recordCount = 0;
    }

    /**
     * A legal name not used yet: a clash is resolved by a numbered ending, so two fields both
     * named "Population" become "Population" and "Populati_1".
     */
    private static String makeUniqueName(String name, Set used) {
        String legal = DBaseFieldDescriptor.makeLegalFieldName(name);
        String unique = legal;
        for (int n = 1; used.contains(unique.toUpperCase()); n++) {
            String suffix = "_" + n;
            unique = legal.substring(0, Math.min(legal.length(), DBaseFieldDescriptor.MAX_NAME_LENGTH
                                                                - suffix.length())) + suffix;
        }
        used.add(unique.toUpperCase());
        return unique;
    }

    private static byte[] littleEndian(int value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
