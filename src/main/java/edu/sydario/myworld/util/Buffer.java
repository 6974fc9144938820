package edu.sydario.myworld.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A byte array read and written at absolute offsets in a chosen byte order, for binary file
 * formats. Each put method returns the number of bytes it wrote, so that callers can advance an
 * offset by it. Strings are stored one byte per character (ISO-8859-1).
 */
public class Buffer {

  /**
   * Valid byte orders for a buffer
   */
  public static final class ByteOrder {

    /**
     * Human-readable representation of this byte order
     */
    private final String _name;

    /**
     * The matching java.nio byte order
     */
    private final java.nio.ByteOrder _order;

    /**
     * Construct a ByteOrder object for use in a typesafe enum.
     * 
     * @param name   Human-readable representation for this byte order
     * @param order  The matching java.nio byte order
     */
    protected ByteOrder(String name, java.nio.ByteOrder order) {
      _name = name;
      _order = order;
    }

    /**
     * Get the name of this byte order.
     * 
     * @return the byte order name
     */
    public String toString() {
      return _name;
    }

  }

  /**
   * Most significant byte first
   */
  public static final ByteOrder BIG_ENDIAN
  = new ByteOrder("Big-endian", java.nio.ByteOrder.BIG_ENDIAN);

  /**
   * Least significant byte first
   */
  public static final ByteOrder LITTLE_ENDIAN
  = new ByteOrder("Little-endian", java.nio.ByteOrder.LITTLE_ENDIAN);

  private static final String CHARSET = "ISO-8859-1";

  private byte[] _bytes;

  private ByteOrder _byteOrder;

  /**
   * View of _bytes in the current byte order
   */
  private ByteBuffer _view;

  /**
   * Construct a zero-filled buffer.
   * 
   * @param size       The capacity in bytes
   * @param byteOrder  BIG_ENDIAN or LITTLE_ENDIAN
   */
  public Buffer(int size, ByteOrder byteOrder) {
    _bytes = new byte[size];
    _byteOrder = byteOrder;
    _view = ByteBuffer.wrap(_bytes).order(byteOrder._order);
  }

  public ByteOrder getByteOrder() {
    return _byteOrder;
  }

  public void setByteOrder(ByteOrder byteOrder) {
    _byteOrder = byteOrder;
    _view.order(byteOrder._order);
  }

  /**
   * Set every byte to zero.
   */
  public void clear() {
    Arrays.fill(_bytes, (byte)0);
  }

  /**
   * Make the capacity at least the given size, keeping the contents.
   * 
   * @param size  The capacity needed in bytes
   */
  public void ensureCapacity(int size) {
    if (size > _bytes.length) {
      byte[] bytes = new byte[Math.max(size, _bytes.length * 3 / 2)];
      System.arraycopy(_bytes, 0, bytes, 0, _bytes.length);
      _bytes = bytes;
      _view = ByteBuffer.wrap(_bytes).order(_byteOrder._order);
    }
  }

  /**
   * Read bytes from the current position of a file into the buffer, until the length is read
   * or the file ends.
   * 
   * @param file    The file
   * @param offset  The offset in the buffer of the first byte read
   * @param length  The number of bytes to read
   * @return the number of bytes read, less than length only at the end of the file
   */
  public int read(RandomAccessFile file, int offset, int length) throws IOException {
    int total = 0;
    while (total < length) {
      int count = file.read(_bytes, offset + total, length - total);
      if (count < 0) {
        break;
      }
      total += count;
    }
    return total;
  }

  /**
   * Write bytes of the buffer at the current position of a file.
   * 
   * @param file    The file
   * @param offset  The offset in the buffer of the first byte written
   * @param length  The number of bytes to write
   */
  public void write(RandomAccessFile file, int offset, int length) throws IOException {
    file.write(_bytes, offset, length);
  }


  // Typed Access

  public int getInt(int offset) {
    return _view.getInt(offset);
  }

  public int putInt(int offset, int value) {
    _view.putInt(offset, value);
    return 4;
  }

  public long getUnsignedInt(int offset) {
    return _view.getInt(offset) & 0xFFFFFFFFL;
  }

  public int putUnsignedInt(int offset, long value) {
    _view.putInt(offset, (int)value);
    return 4;
  }

  public short getShort(int offset) {
    return _view.getShort(offset);
  }

  public int putShort(int offset, short value) {
    _view.putShort(offset, value);
    return 2;
  }

  public int getUnsignedShort(int offset) {
    return _view.getShort(offset) & 0xFFFF;
  }

  public int putUnsignedShort(int offset, int value) {
    _view.putShort(offset, (short)value);
    return 2;
  }

  public int getUnsignedByte(int offset) {
    return _bytes[offset] & 0xFF;
  }

  public int putUnsignedByte(int offset, short value) {
    _bytes[offset] = (byte)value;
    return 1;
  }

  public float getFloat(int offset) {
    return _view.getFloat(offset);
  }

  public int putFloat(int offset, float value) {
    _view.putFloat(offset, value);
    return 4;
  }


  // Strings

  /**
   * Read a string from a fixed-width field; it ends at the first zero byte or at the end of the
   * field.
   * 
   * @param offset  The offset of the field
   * @param length  The width of the field
   * @return the string
   */
  public String getCString(int offset, int length) {
    int end = offset;
    while (end < offset + length && _bytes[end] != 0) {
      end++;
    }
    return decode(offset, end - offset);
  }

  /**
   * Write a string into a fixed-width field, cut to the width and padded with zero bytes.
   * 
   * @param offset  The offset of the field
   * @param length  The width of the field
   * @param value   The string
   * @return the width of the field
   */
  public int putCString(int offset, int length, String value) {
    byte[] bytes = encode(value);
    int count = Math.min(bytes.length, length);
    System.arraycopy(bytes, 0, _bytes, offset, count);
    Arrays.fill(_bytes, offset + count, offset + length, (byte)0);
    return length;
  }

  /**
   * Read a string stored as a length byte followed by its characters.
   * 
   * @param offset  The offset of the length byte
   * @return the string
   */
  public String getPascalString(int offset) {
    return decode(offset + 1, getUnsignedByte(offset));
  }

  /**
   * Write a string as a length byte followed by at most 255 characters.
   * 
   * @param offset  The offset of the length byte
   * @param value   The string
   * @return the number of bytes written, one more than the characters written
   */
  public int putPascalString(int offset, String value) {
    byte[] bytes = encode(value);
    int count = Math.min(bytes.length, 255);
    _bytes[offset] = (byte)count;
    System.arraycopy(bytes, 0, _bytes, offset + 1, count);
    return count + 1;
  }

  private String decode(int offset, int length) {
    try {
      return new String(_bytes, offset, length, CHARSET);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  private static byte[] encode(String value) {
    try {
      return value.getBytes(CHARSET);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.toString());
    }
  }

}
