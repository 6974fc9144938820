/*
 * Writes delimited text in which a header line of Latitude, Longitude and the field names is
 * followed by one line per point of each record. writeFieldNames must run before writeRecord,
 * because it sets the field count that fixes the width of every record line; without it, only
 * coordinates are written. Both methods share one buffered writer and delimiter, and values go
 * through writeDatum so quoting is the same in the header and the data.
 */
package edu.sydario.myworld.layer.io.text;

import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A utility class for writing comma or tab-delimited text data files where the first line of
 * the file contains the field names and each additional line contains the field values,
 * starting with latitude and longitude.
 */
public final class TextDataFileWriter {

  /** A utility to write a value to a text file. */
  public static void writeDatum(
      Object value,
      Writer out,
      char delimiter)
      throws IOException {

    // A null value writes nothing, so the field stays empty between its delimiters.
    if (value != null) {
      String string;
      if ((value instanceof Integer) || (value instanceof Long)) {
        // The pattern has no grouping, so 1234567 is written as "1234567".
        string = NUMBER_FORMAT.format(((Number) value).longValue());
      }
      else if ((value instanceof Float) || (value instanceof Double)) {
        // Optional fraction digits drop trailing zeros, so 2.50 becomes "2.5" and 3.0 becomes "3".
        string = NUMBER_FORMAT.format(((Number) value).doubleValue());
      }
      else if ((value instanceof DateValue)) {
        string = value.toString();
      }
      else {
        string = I18n.formatObject(value);
      }
      // Only values containing the delimiter, a quote or a line break are quoted, with inner
      // quotes doubled, so a"b,c becomes "a""b,c".
      if (string.indexOf(delimiter) >= 0 || string.indexOf('"') >= 0
          || string.indexOf('\n') >= 0 || string.indexOf('\r') >= 0) {
        out.write('"');
        // The character loop runs only when a quote must be doubled; otherwise the whole string is
        // written at once.
        if (string.indexOf('"') >= 0) {
          for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == '"') {
              out.write("\"\"");
            }
            else {
              out.write(string.charAt(i));
            }
          }
        }
        else {
          out.write(string);
        }
        out.write('"');
      }
      else {
        out.write(string);
      }
    }
  }

  //-----------------------------------------------------------------------------------------
  // implementation data
  //-----------------------------------------------------------------------------------------
  public static final NumberFormat NUMBER_FORMAT = new DecimalFormat("####################0.####################");

  private BufferedWriter _out;
  private char _delimiter;
  private int _fieldCount;

  //-----------------------------------------------------------------------------------------
  // implementation methods
  //-----------------------------------------------------------------------------------------
  public TextDataFileWriter(Writer writer, char delimiter) throws IOException {
    // An existing BufferedWriter is reused rather than wrapped a second time.
    if (writer instanceof BufferedWriter) {
      _out = (BufferedWriter) writer;
    }
    else {
      _out = new BufferedWriter(writer);
    }
    _delimiter = delimiter;
  }

  /** Writes the field names. */
  public void writeFieldNames(String[] fieldNames) throws IOException {
    _out.write("Latitude");
    _out.write(_delimiter + "Longitude");
    // This count sets how many data columns every later record line gets.
    _fieldCount = fieldNames.length;
    for (int i = 0; i < _fieldCount; i++) {
      _out.write(_delimiter);
      writeDatum(fieldNames[i], _out, _delimiter);
    }
    _out.newLine();
  }

  public void writeRecord(ShapeRecord shapeRecord) throws IOException {
    // The feature must be a MapPoints, or the cast throws ClassCastException.
    MapPoints feature = (MapPoints)shapeRecord.feature;
    // Each point gets its own line that repeats all data values, and a feature with zero points
    // writes nothing.
    for(int i=0; i<feature.getPointCount(); i++) {
      // Y is latitude, converted from radians to degrees and written first to match the header.
      _out.write(NUMBER_FORMAT.format(AngularUnit.DEGREE.fromRadians(feature.getY(i))));
      _out.write(_delimiter);
      _out.write(NUMBER_FORMAT.format(AngularUnit.DEGREE.fromRadians(feature.getX(i))));
      int fieldIndex=0;
      // Data values beyond the header's field count are dropped.
      for(; fieldIndex<_fieldCount && fieldIndex<shapeRecord.data.size(); fieldIndex++) {
        _out.write(_delimiter);
        writeDatum(shapeRecord.data.get(fieldIndex), _out, _delimiter);
      }
      // Missing values are padded, so with three fields and one value the line ends "lat,lon,v,,".
      for(; fieldIndex<_fieldCount; fieldIndex++) {
        _out.write(_delimiter);
      }
      _out.newLine();
    }
  }

  public void close() {
    // Closing the BufferedWriter also closes the writer it wraps.
    try { _out.close(); }
    catch (IOException e) { ErrorReporter.getInstance().reportMinorException("closing an ascii grid file", e); }
    _out = null;
  }
}
