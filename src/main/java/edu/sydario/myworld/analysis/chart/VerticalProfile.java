package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.Point2D;
import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;

/**
 * A model that represents a two-dimensional vertical profile of a
 * GridLayer along one or more cross-section lines.
 * <p>
 * A VerticalProfile is implemented as a dataset suitable for use in
 * an XYPlot.
 *
 *
 * @see edu.sydario.myworld.analysis.chart.VerticalProfileWorker
 */
public class VerticalProfile extends AbstractXYDataset {
      
  /**
   * Represents a single sample along a vertical profile.  A sample
   * consists of the distance from the starting point of the vertical
   * profile in sample interval units, and the data value at that
   * location (which may be null).
   */
  public static class Sample {
    
    public final Number distance;
    public final Number elevation;
      
    public Sample (double distance, Number elevation) {
      // The distance is narrowed to float. getLines compares distances through floatValue, so the
      // two sides round the same way.
      this.distance = new Float ((float) distance);
      this.elevation = elevation;
    }
    
  }
  
  /**
   * Represents a single vertical profile line.  Each line in a 
   * VerticalProfile consists of an array of Samples as well as the 
   * record number that corresponds to the intersecting line feature.
   */
  public static class Line {
    
    public final int recordIndex;
    public final int seriesIndex;
    public final Sample[] samples;
    
    public Line (int recordIndex, int seriesIndex, List sampleList) {
      this.recordIndex = recordIndex;
      this.seriesIndex = seriesIndex;
      // The list is copied into an array, so adding to sampleList afterwards does not change this
      // Line.
      this.samples = (Sample[]) sampleList.toArray (new Sample[sampleList.size ()]);
    }
    
  }
  
  /**
   * The GridLayer that is profiled.
   */
  private final GridLayer  _grid;
  
  /**
   * The index of the field that is profiled.
   */
  private final int        _fieldIndex;
  
  /**
   * The interval at which samples are taken along the line.
   */
  private final double     _sampleInterval;
  
  /**
   * The units of _sampleInterval.
   */
  private final LinearUnit _sampleUnits;
  
  /**
   * The distance between samples in radians.
   */
  private final double     _sampleIntervalRadians;
  
  /**
   * The (ordered) list of Lines that make up the profile.
   */
  private List             _lines;
  
  /**
   * Constructor that builds an empty VerticalProfile on a GridLayer 
   * and field.
   *
   * @param    layer  A GridLayer.
   * @param    field  A field index.
   */
  public VerticalProfile (GridLayer layer, int field, double sampleInterval, LinearUnit units) {
    super ();
    _grid = layer;
    _fieldIndex = field;
    _sampleInterval = sampleInterval;
    _sampleUnits = units;
    // This converts the ground interval into the angle it spans at the centre of the WGS 84
    // sphere. The iterator steps along the vertices by this amount for each sample.
    _sampleIntervalRadians = _sampleUnits.toMeters (sampleInterval) / Ellipsoid.WGS_84.radius;
    _lines = new MyArrayList ();
  }
  
  public double getSampleInterval () {
    return _sampleInterval;
  }
  
  public LinearUnit getSampleIntervalUnits () {
    return _sampleUnits;
  }
  
  /**
   * Adds a PolyLine to the VerticalProfile.
   *
   * @param    vertices  An array of vertices that represent the
   *     PolyLine.
   * @param    recordIndex  The intersecting line record.
   */
  public void add (float[] vertices, int recordIndex) {
    // The do/while takes the first sample at the first vertex before any advance.
    PolyLineIterator iter = new PolyLineIterator (vertices);
    double distance = 0;
    List samples = new MyArrayList ();
    Number noData = _grid.getFieldInformation (_fieldIndex).getNaNValue ();
    do {
      LatLonPoint latlon = iter.getLocation ();
      Point2D p = _grid.latLonToGrid (latlon);
      if (p != null) {
        // Math.floor is used instead of an int cast because the cast truncates toward zero. A
        // coordinate of -0.5 must give -1 (off the grid), not 0.
        int row = (int) Math.floor (p.getY ());
        int col = (int) Math.floor (p.getX ());
        int sampleRecord = _grid.getRecordIndex (row, col);
        // A negative record index means there is no cell here. The sample is skipped, not stored
        // as null.
        if (sampleRecord >= 0) {
          Number value = (Number) _grid.getValue (_fieldIndex, sampleRecord);
          // NaN and the field's no-data value both become null, so the chart leaves a gap there
          // instead of plotting the value.
          if (value != null && (Double.isNaN (value.doubleValue ()) || (noData != null && value.doubleValue () == noData.doubleValue ()))) {
            value = null;
          }
          samples.add (new Sample (distance, value));
        }
      }
      // Distance grows even when no sample was taken, so samples after a gap keep their true
      // position along the line.
      distance += _sampleInterval;
    } while (iter.advance (_sampleIntervalRadians));
    // Lines with fewer than two samples cannot be drawn and are dropped. Using the current size as
    // the series index keeps seriesIndex equal to the Line's position in _lines and in the
    // dataset.
    if (samples.size () > 1) {
      _lines.add (new Line (recordIndex, _lines.size (), samples));
    }
  }
  
  /**
   * Returns the Lines that have a segment within the box. The box centre is the test point and the
   * larger box side is the tolerance. Segments with a null end are ignored, and each Line is
   * returned at most once.
   */
  public Line[] getLines (float minx, float maxx, float miny, float maxy) {
    List hits = new MyArrayList ();
    float x = minx + (maxx - minx) / 2f;
    float y = miny + (maxy - miny) / 2f;
    float accuracy = Math.max (maxx - minx, maxy - miny);
    for (int i = 0; i < _lines.size (); i++) {
      Line line = (Line) _lines.get (i);
      segments: for (int j = 1; j < line.samples.length; j++) {
        if (line.samples[j-1].distance != null && line.samples[j-1].elevation != null && line.samples[j].distance != null && line.samples[j].elevation != null && GeometryUtils.isPointOnLine (x, y, line.samples[j-1].distance.floatValue (), line.samples[j-1].elevation.floatValue (), line.samples[j].distance.floatValue (), line.samples[j].elevation.floatValue (), accuracy)) {
          hits.add (line);
          break segments;
        }
      }
    }
    return (Line[]) hits.toArray (new Line[hits.size ()]);
  }
  
  public int getSeriesCount () {
    return _lines.size ();
  }
  
  /**
   * The series key is just the series index, which matches Line.seriesIndex.
   */
  public Comparable getSeriesKey (int series) {
    return new Integer (series);
  }
  
  public int getItemCount (int series) {
    return ((Line) _lines.get (series)).samples.length;
  }
  
  public Number getX (int series, int item) {
    return ((Line) _lines.get (series)).samples[item].distance;
  }
  
  public Number getY (int series, int item) {
    return ((Line) _lines.get (series)).samples[item].elevation;
  }
  
  /**
   * Walks a polyline stored as interleaved x,y pairs. _t is the segment index plus the fraction
   * along that segment; for example, 2.25 is a quarter of the way along the third segment.
   */
  private static class PolyLineIterator {
    
    private final float[]    _points;
    private       double     _t;
    
    public PolyLineIterator (float[] vertices) {
      _points = vertices;
      _t = 0;
    }
    
    public LatLonPoint getLocation () {
      int i = Math.min ((int) Math.floor (_t), _points.length / 2 - 2);
      double t = _t - i;
      i *= 2;
      int j = i + 2;
      // LatLonPoint.Double takes latitude first, so the odd (y) entries go first and the even (x)
      // entries second.
      return new LatLonPoint.Double (_points[i + 1] + (_points[j + 1] - _points[i + 1]) * t, _points[i] + (_points[j] - _points[i]) * t);
    }
    
    /**
     * Moves s coordinate units along the line, carrying any leftover into the following segments.
     * Returns false once the walk would pass the last vertex. If s is not positive the position
     * stays put and the result is true.
     */
    public boolean advance (double s) {
      while (s > 0) {
        int segment = (int) Math.floor (_t);
        double t = _t - segment;
        int i = segment * 2;
        int j = i + 2;
        if (j >= _points.length) {
          return false;
        }
        double x0 = _points[i];
        double y0 = _points[i + 1];
        double x1 = _points[j];
        double y1 = _points[j + 1];
        double x = x0 + (x1 - x0) * t;
        double y = y0 + (y1 - y0) * t;
        double segmentLength = StrictMath.sqrt ((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
        double length = StrictMath.sqrt ((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y));
        // Example: a segment of length 2 at t = 0.5 has 1 left, so s = 0.4 adds 0.4 / 2 = 0.2 to
        // _t.
        if (length >= s) {
          _t += s / segmentLength;
          s = 0;
        } else {
          _t = segment + 1;
          s -= length;
        }
      }
      return true;
    }  
  
  }
  
}
