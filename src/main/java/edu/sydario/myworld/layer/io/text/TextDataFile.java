package edu.sydario.myworld.layer.io.text;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeDataCollection;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.swing.Icon;

/**
 * A text data file legible by a layer; supports methods for reading
 * records and information about the layer, as well as writing records.
 */
public abstract class TextDataFile extends AbstractLayerDataFile {

  public static final String CSV_FILE_EXTENSION = "csv";
  public static final AbstractFileFilter CSV_FILE_FILTER =
      new ExtensionFileFilter(
          I18n.getString("filetype.csv"),
          AbstractFileFilter.FILES_ONLY,
          new String[] {CSV_FILE_EXTENSION});

  public static final String TSV_FILE_EXTENSION = "tsv";
  public static final AbstractFileFilter TSV_FILE_FILTER =
      new ExtensionFileFilter(
          I18n.getString("filetype.tsv"),
          AbstractFileFilter.FILES_ONLY,
          new String[] {TSV_FILE_EXTENSION});

  public static final String TXT_FILE_EXTENSION = "txt";
  public static final AbstractFileFilter TXT_FILE_FILTER =
      new ExtensionFileFilter(
          I18n.getString("filetype.txt"),
          AbstractFileFilter.FILES_ONLY,
          new String[] {TXT_FILE_EXTENSION});

  /**
   * Set once in the constructor and fixed for the life of this object.
   */
  private char _delimiter;

  /**
   * Initialize a newly created TextDataFile for the specified file.
   *
   * @param dataFile the file to read from and write to
   * @param delimiter the delimiter between the fields
   */
  protected TextDataFile(File dataFile, char delimiter) {
    super(dataFile);
    _delimiter = delimiter;
  }

  /**
   * The extension comes from the actual file name, not the class, so a CSV built on a .txt file
   * reports "txt".
   */
  public String getExtension() {
    return FileUtils.getFileExtension(_dataFile);
  }

  /**
   * Return the delimiter used in this file.
   * @return the delimiter used in this file
   */
  public char getDelimiter() {
    return _delimiter;
  }

  /**
   * Opens a new reader on every call; the caller owns it and must close it.
   */
  public Reader getReader() throws IOException {
    return FileUtils.createReader(_dataFile);
  }

  /**
   * The file is truncated when this writer opens, and text is encoded in the platform default
   * charset. The caller must close the writer to flush its buffer.
   */
  public Writer getWriter() throws IOException {
    return new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(_dataFile)));
  }

  /**
   * Each call returns a fresh input method over this file.
   */
  public LayerInputMethod getInputMethod() throws IOException {
    return new TextDataLayerInputMethod(this);
  }

  public boolean hasCollection() {
    return true;
  }

  /**
   * Each call builds a new input method, so collections never share a read position.
   */
  public DataCollection getDataCollection() throws IOException {
    return new ShapeDataCollection(new TextDataLayerInputMethod(this));
  }

  //-----------------------------------------------------------------------------------------
  // inner classes
  //-----------------------------------------------------------------------------------------

  /**
   * A CSV text data file.
   */
  public static final class CSV extends TextDataFile {

    /**
     * Initialize a newly created CSV data file for the specified file.
     *
     * @param dataFile the file to read from and write to
     */
    public CSV(File dataFile) {
      // Fields are separated by commas; values holding a comma get quoted on write.
      super(dataFile, ',');
    }

    /**
     * True gives the leaf icon, false the folder icon.
     */
    public javax.swing.Icon getIcon(boolean uncontainingObject) {
      if (uncontainingObject) return ImageFactory.getImageIcon("files/CSVLeaf18.gif");
      else                    return ImageFactory.getImageIcon("files/CSVFolder18.gif");
    }
  }

  /**
   * A TSV text data file.
   */
  public static final class TSV extends TextDataFile {

    /**
     * Initialize a newly created TSV data file for the specified file.
     *
     * @param dataFile the file to read from and write to
     */
    public TSV(File dataFile) {
      // Fields are separated by tabs.
      super(dataFile, '\t');
    }

    public javax.swing.Icon getIcon(boolean uncontainingObject) {
      if (uncontainingObject) return ImageFactory.getImageIcon("files/TSVLeaf18.gif");
      else                    return ImageFactory.getImageIcon("files/TSVFolder18.gif");
    }
  }

}
