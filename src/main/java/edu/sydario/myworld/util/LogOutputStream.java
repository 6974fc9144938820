/*
 * Passes bytes through to another stream and, before writing, inserts a date-time header line with
 * an optional version text. The header is written only at the start of an outermost write and only
 * after a gap of more than 200 ms since the previous outermost write began.
 */
package edu.sydario.myworld.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

public final class LogOutputStream extends FilterOutputStream {

  private static final DateFormat DATE_FORMAT
  = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG);

  private static final int TIMESTAMP_INTERVAL
  = 200;

  private static final byte[] SPACE_BYTES
  = " ".getBytes();

  private static final byte[] NEWLINE_BYTES
  = "\r\n".getBytes();

  private Object _timeStampLock
  = new Object();

  private byte[] _versionBytes
  = null;

  private long _lastOutputTime
  = 0;

  private int _entryCount
  = 0;


  public LogOutputStream(OutputStream out) {
    super(out);
  }

  public void setVersionString(String versionString) {
    // Encoded with the platform's default charset.
    _versionBytes = versionString.getBytes();
  }


  protected void beginWrite() throws IOException {
    synchronized(_timeStampLock) {
      if (_entryCount==0) {
        final long timeStamp = System.currentTimeMillis();
        // The lock covers only this check and the header; the data write itself runs outside it.
        if ((timeStamp-_lastOutputTime)>TIMESTAMP_INTERVAL) {
          out.write(NEWLINE_BYTES);
          out.write(DATE_FORMAT.format(new Date()).getBytes());
          if (_versionBytes!=null) {
            out.write(SPACE_BYTES);
            out.write(_versionBytes);
          }
          out.write(NEWLINE_BYTES);
        }
        _lastOutputTime = timeStamp;
      }
      _entryCount++;
    }
  }

  protected void finishWrite() throws IOException {
    synchronized(_timeStampLock) {
      _entryCount--;
    }
  }


  public void write(byte[] b) throws IOException {
    beginWrite();
    try {
      super.write(b);
    } finally {
      // Runs even if the write throws, so the count returns to zero and later writes can get
      // headers again.
      finishWrite();
    }
  }

  public void write(byte[] b, int off, int len) throws IOException {
    beginWrite();
    try {
      super.write(b, off, len);
    } finally {
      finishWrite();
    }
  }

  public void write(int b) throws IOException {
    beginWrite();
    try {
      super.write(b);
    } finally {
      finishWrite();
    }
  }

}
