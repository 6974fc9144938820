/*
 * Builds a vertical profile on a background worker and opens it in a new frame. construct converts
 * each selected polyline record to a JTS geometry and merges multi-part lines into connected
 * strings. Each string is flattened into an x,y float array, and every array is added to the
 * profile under its record's index. The profile is then wrapped in a VerticalProfilePanel whose y
 * axis shows the field's name, and the frame is opened and registered with the grid. The frame is
 * returned in a ChartResult together with the line layer.
 */
package edu.sydario.myworld.analysis.chart;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.linemerge.LineMerger;

import edu.sydario.myworld.geom.JTSGeometryFactory;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.ThreadedWorker;

import java.util.Collection;
import java.util.Iterator;

/**
 * The purpose of the VerticalProfileWorker is to create and display
 * a VerticalProfile in the background using a ThreadedWorker.
 *
 *
 * @see edu.sydario.myworld.analysis.chart.VerticalProfile
 */
public class VerticalProfileWorker extends ThreadedWorker {
  
  private final GridLayer _grid;
  private final int       _fieldIndex;
  private final SelectionSource _lines;
  private final boolean   _isInteractive;
  private final double    _sampleInterval;
  private final LinearUnit _sampleUnits;
  private final String    _frameTitle;
  private final JTSGeometryFactory _factory;
  
  public VerticalProfileWorker (GridLayer grid, int field, SelectionSource lines, boolean isInteractive, double sampleInterval, LinearUnit sampleUnits, String frameTitle) {
    super ();
    _grid = grid;
    _fieldIndex = field;
    _lines = lines;
    _isInteractive = isInteractive;
    _sampleInterval = sampleInterval;
    _sampleUnits = sampleUnits;
    _frameTitle = frameTitle;
    _factory = new JTSGeometryFactory ();
  }
  
  private float[] toArray (LineString ls) {
    // Coordinates are interleaved as x then y for each point, the paired layout that
    // VerticalProfile's iterator reads.
    float[] list = new float[ls.getNumPoints () * 2];
    for (int i = 0, j = 0; i < ls.getNumPoints (); i++, j += 2) {
      Point p = ls.getPointN (i);
      list[j] = (float) (p.getX ());
      list[j+1] = (float) (p.getY ());
    }
    return list;
  }
  
  private float[][] merge (MapPolyLine polyLine) {
    // The factory is expected to yield either a single LineString or a MultiLineString; any other
    // geometry type raises an IllegalArgumentException below.
    Geometry geom = (Geometry) polyLine.accept (_factory);
    if (geom instanceof LineString) {
      return new float[][] {toArray ((LineString) geom)};
    } else if (geom instanceof MultiLineString) {
      MultiLineString ml = (MultiLineString) geom;
      // LineMerger joins parts that share endpoints. A record drawn as several touching pieces is
      // therefore profiled as one continuous line, and its distances do not restart at zero at
      // each joint.
      LineMerger merger = new LineMerger ();
      for (int i = 0; i < ml.getNumGeometries (); i++) {
        merger.add (ml.getGeometryN (i));
      }
      Collection merged = merger.getMergedLineStrings ();
      float[][] returnValue =  new float[merged.size ()][];
      int i = 0;
      for (Iterator iter = merged.iterator (); iter.hasNext (); ) { 
        returnValue[i++] = toArray ((LineString) iter.next ());
      }
      return returnValue;
    } else {
      throw new IllegalArgumentException ("unexpected geometry type " + geom.getClass ().getName ());
    }
  }
  
  /**
   * Creates the requested profile and displays it in a new frame.
   * Returns a ChartResult for that frame.
   */
  public Object construct () {
    VerticalProfile vp = new VerticalProfile (_grid, _fieldIndex, _sampleInterval, _sampleUnits);
    ShapeLayer lineLayer = (ShapeLayer) _lines.getLayer ();
    IntegerCollection records = _lines.getRecords ();
    // Records are visited in selection order, and each merged piece becomes its own series, so one
    // record can own several series.
    for (int i = 0; i < records.size (); i++) {
      int recordIndex = records.get (i);
      float[][] polylines = merge ((MapPolyLine) lineLayer.getMapFeature (recordIndex));
      for (int j = 0; j < polylines.length; j++) {
        vp.add (polylines[j], recordIndex);
      }
    }
    // The field's name becomes the chart's y-axis label.
    String fieldName = _grid.getFieldInformation (_fieldIndex).getName ();
    VerticalProfilePanel panel = new VerticalProfilePanel (_frameTitle, vp, _lines, fieldName, _isInteractive);
    OpaqueFrame dialog = WindowManager.getInstance ().createFrame (panel, _frameTitle, true, true);
    _grid.registerAssociatedFrame (dialog);
    return new ChartResult (dialog, _lines.getLayer ());
  }
  
}
