package edu.sydario.myworld.layer.io.text;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.LineParser;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.List;

/**
 * A utility class for reading comma or tab-delimited text data files. The first line of the
 * file contains the field names and each additional line contains the field values, starting
 * with latitude and longitude.
 */
public final class TextDataFileReader {

  //-----------------------------------------------------------------------------------------
  // implementation data
  //-----------------------------------------------------------------------------------------
  private TextDataFile _file;
  private LatLonRect _extents;
  private MapPointsBuilder _builder;
  private LineParser _parser;
  /**
   * Includes the latitude and longitude columns; _fieldTypes does not.
   */
  private FieldType[] _parserFieldTypes;
  /**
   * Opened lazily by readRecord and kept open between calls.
   */
  private LineNumberReader _recordReader;
  private String[] _fieldNames;
  private FieldType[] _fieldTypes;

  //-----------------------------------------------------------------------------------------
  // implementation methods
  //-----------------------------------------------------------------------------------------

  /**
   * Initializes a reader for a text data file.
   * @param file the file to read
   * @param separators the field separators
   * @throws IOException if there was a problem reading the file
   */
  public TextDataFileReader(TextDataFile file, char[] separators) throws IOException {
    _file = file;
    _extents = null;
    _builder = new MapPointsBuilder();
    _parser = new LineParser(separators);
    _parserFieldTypes = null;
    _recordReader = null;
    _fieldNames = null;
    _fieldTypes = null;
  }

  /** Returns the extents of the data in the file. */
  public LatLonRect getExtents() throws IOException {
    // Computed once by a full pass with its own reader, independent of readRecord's position.
    if (_extents == null) {
      _extents = new LatLonRect.Float();
      FieldType[] types = new FieldType[] {FieldType.NUMBER, FieldType.NUMBER};
      LineNumberReader in = new LineNumberReader(_file.getReader());
      //throw away field names
      in.readLine();
      String line;
      while((line=in.readLine()) != null) {
        List values = _parser.parseValues(line, types);
        // Lines with fewer than two values are left out of the extents.
        if (values.size() > 1) {
          // skip over records with no latitude or longitude.
          if (values.get(0) != null && values.get(1) != null) {
            _extents.add(((Number) values.get(0)).floatValue(), ((Number) values.get(1)).floatValue(), AngularUnit.DEGREE);
          }
        }
      }
      in.close();
    }
    return _extents;
  }

  /** Returns the field names. */
  public String[] getFieldNames() throws IOException {
    if (_fieldNames == null) {
      // get names
      LineNumberReader reader = new LineNumberReader(_file.getReader());
      String line = reader.readLine();
      reader.close();
      // An empty file yields no field names rather than an error.
      if (line == null) {
        _fieldNames = new String[0];
      } else {
        String[] names = _parser.parseStrings(line);
        // The first two columns are latitude and longitude and are dropped from the names, so a
        // header "Lat,Lon,Name" gives {"Name"}.
        if (names.length < 2) {
          throw new IOException("bad file format");
        }
        _fieldNames = new String[names.length - 2];
        System.arraycopy(names, 2, _fieldNames, 0, _fieldNames.length);
      }
    }
    return _fieldNames;
  }

  /** Returns the field types. */
  public FieldType[] getFieldTypes() throws IOException {
    // get types
    if (_fieldTypes == null) {
      // get number of fields
      String[] names = getFieldNames();

      // get types
      LineNumberReader reader = new LineNumberReader(_file.getReader());
      try {
        reader.readLine(); // skipping header line
        // Types are inferred from the data lines. The count includes the latitude and longitude
        // columns, hence the plus two.
        _parserFieldTypes = _parser.parseTypes(reader, names.length + 2);
      }
      finally {
        reader.close();
      }
      // if someone keyed in a latitude or longitude in the data values, the type will be
      // something non-numeric
      _parserFieldTypes[0] = FieldType.NUMBER; //Lat
      _parserFieldTypes[1] = FieldType.NUMBER; //Lon
      _fieldTypes = new FieldType[_parserFieldTypes.length - 2];
      System.arraycopy(_parserFieldTypes, 2, _fieldTypes, 0, _fieldTypes.length);
    }
    return _fieldTypes;
  }

  /** Reads a feature away from the underlying file.  Throws an EOFException when the end of the file is reached. */
  public ShapeRecord readRecord() throws IOException {
    // get the values and types
    getFieldNames();
    getFieldTypes();

    // read record
    while (true) {
      if (_recordReader == null) {
        _recordReader = new LineNumberReader(_file.getReader());
        _recordReader.readLine(); // skipping header lines
      }

      // parse value
      String recordString = _recordReader.readLine();
      // End of data is signalled by EOFException, never by a null return.
      if (recordString == null) throw new EOFException("end of file");
      // A blank latitude or longitude parses as null, and taking its floatValue throws; that line
      // is skipped and the loop reads the next one.
      try {
        List values = _parser.parseValues(recordString, _parserFieldTypes);

        // Each record becomes a single point.
        _builder.beginPoints();
        // After the first remove, longitude shifts to index 0. What is left in values lines up
        // with getFieldNames.
        float latitude = ((Number) values.remove(0)).floatValue();
        float longitude = ((Number) values.remove(0)).floatValue();
        // The builder takes x then y, so longitude comes first.
        _builder.add(longitude, latitude, AngularUnit.DEGREE);

        return new ShapeRecord(_builder.finishPoints(), values);
      }
      catch (NullPointerException e) {
        // bad record, go back up
      }
    }
  }

  /**
   * Repeated calls do nothing. After closing, the next readRecord reopens the file and starts
   * again from the first record.
   */
  public void close() {
    if (_recordReader != null) {
      try { _recordReader.close(); }
      catch (IOException e) { ErrorReporter.getInstance().reportMinorException("closing a text data file", e); }
      _recordReader = null;
    }
  }

}
