package edu.sydario.myworld.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream to a file that is opened only when the first byte is written, so that no
 * file is made when nothing is written. Missing parent folders are made at that time.
 */
public class DeferredFileOutputStream extends OutputStream {

  private final File _file;

  private final boolean _append;

  /**
   * The open file; null until the first write
   */
  private OutputStream _out;

  /**
   * @param file    the file to write
   * @param append  whether to add to the end of an existing file rather than replace it
   */
  public DeferredFileOutputStream(File file, boolean append) {
    _file = file;
    _append = append;
  }

  private OutputStream getStream() throws IOException {
    if (_out == null) {
      File parent = _file.getAbsoluteFile().getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      _out = new FileOutputStream(_file, _append);
    }
    return _out;
  }

  public void write(int b) throws IOException {
    getStream().write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    if (len > 0) {
      getStream().write(b, off, len);
    }
  }

  public void flush() throws IOException {
    if (_out != null) {
      _out.flush();
    }
  }

  public void close() throws IOException {
    if (_out != null) {
      _out.close();
    }
  }

}
