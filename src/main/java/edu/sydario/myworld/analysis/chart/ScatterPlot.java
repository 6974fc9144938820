/*
 * Collects the (x, y) value pairs of two numeric database fields, one pair per record, and serves
 * them to a JFreeChart chart as a single-series XY dataset. The constructor reads axis labels and
 * per-field missing-value markers from the database's field information. add() then filters each
 * record's values before storing a sample. getSamples() selects the stored points inside a
 * rectangle of data values, and the nested Correlation reads the same sample list to fit a
 * least-squares line that can be drawn as a second dataset.
 */
package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.Unit;

import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;

public class ScatterPlot extends AbstractXYDataset {

  /**
   * Keeps the database record index next to its values, so points picked on the chart can be
   * traced back to rows.
   */
  public static class Sample {
    public int recordIndex;
    public final Number x;
    public final Number y;
    public Sample(int recordIndex, Number x, Number y) {
      this.recordIndex = recordIndex;
      this.x = x;
      this.y = y;
    }
  }

  /**
   * Holds a snapshot of the statistics of the samples present at construction time; samples added
   * later are not reflected, so a fresh instance is needed after further add() calls.
   */
  public static final class Correlation extends AbstractXYDataset {
    public final Number xMin;
    public final Number xMax;
    public final double xMean;
    public final double xStdev;
    public final double yMean;
    public final double yStdev;
    public final double m;
    public final double r;
    public final String descr;
    public Correlation(ScatterPlot plot) {
      double yValueSum = 0d;
      double xValueSum = 0d;
      double xMinVal = Double.MAX_VALUE;
      double xMaxVal = -Double.MAX_VALUE;
      int count = 0;
      for (int i = 0; i < plot._samples.size(); i++) {
        Sample s = (Sample)plot._samples.get(i);
        yValueSum += s.y.doubleValue(); // calculate mean of y-values
        double currXVal = s.x.doubleValue(); // find min and max x-values,
        xValueSum += currXVal; //  and calculate mean of x-values
        if (currXVal < xMinVal) xMinVal = currXVal;
        if (currXVal > xMaxVal) xMaxVal = currXVal;
        count++; // count non-NaN values
      }
      // calculate means and x range, then sums of squares
      xMean = xValueSum/(double)count;
      yMean = yValueSum/(double)count;
      xMin = new Double(xMinVal);
      xMax = new Double(xMaxVal);
      double xDiffSqSum = 0d;
      double yDiffSqSum = 0d;
      for (int i = 0; i < plot._samples.size(); i++) {
        Sample s = (Sample)plot._samples.get(i);
        double xDiff = xMean-s.x.doubleValue();
        double yDiff = yMean-s.y.doubleValue();
        xDiffSqSum += xDiff*xDiff;
        yDiffSqSum += yDiff*yDiff;
      }
      // Standard deviations use the sample form, dividing by count-1. For the points (1,2), (2,4),
      // (3,6): xMean=2 and yMean=4, so xStdev=sqrt(2/2)=1 and yStdev=sqrt(8/2)=2.
      xStdev = StrictMath.sqrt(xDiffSqSum/(double)(count-1));
      yStdev = StrictMath.sqrt(yDiffSqSum/(double)(count-1));
      // calculate correlation
      double zSum = 0d;
      for (int i = 0; i < plot._samples.size(); i++) {
        Sample s = (Sample)plot._samples.get(i);
        zSum += ((s.x.doubleValue()-xMean)/xStdev)*
                ((s.y.doubleValue()-yMean)/yStdev);
      }
      // Pearson r is the sum of z-score products over count-1, and the slope is r scaled by
      // yStdev/xStdev. For the points above, zSum=1+0+1=2, so r=1 and m=2.
      r = zSum/(double)(count-1);
      m = r*(yStdev/xStdev);
      // create description
      descr = I18n.getString(
              "analysis.operation.chart.scatterplot.correlation.label",
              new Float((float)xMean),
              new Float((float)m),
              new Float((float)yMean),
              new Float((float)r));
    }
    /**
     * Midpoint of the x range; with xMin=1 and xMax=3 this returns 2.
     */
    public double getX() {
      return xMin.doubleValue()+(xMax.doubleValue()-xMin.doubleValue())/2d;
    }
    /**
     * Point on the fitted line at the x midpoint: the line passes through (xMean, yMean) with
     * slope m. For the example this gives (2-2)*2+4=4.
     */
    public double getY() {
      return (getX()-xMean)*m+yMean;
    }
    public int getSeriesCount() {
      return 1;
    }
    public Comparable getSeriesKey(int series) {
      return descr;
    }
    /**
     * The line is drawn as exactly two points, at the smallest and largest x, joined by the line
     * renderer.
     */
    public int getItemCount(int series) {
      return 2;
    }
    public Number getX(int series, int item) {
      return (item == 0 ? xMin : xMax);
    }
    public Number getY(int series, int item) {
      // For the example the endpoints are (1, 2) and (3, 6).
      return (item == 0 ?
              new Double((xMin.doubleValue()-xMean)*m+yMean) :
              new Double((xMax.doubleValue()-xMean)*m+yMean));
    }
  }

  private final Database _database;
  private final int _xFieldIndex;
  private String _xAxisLabel;
  private final Number _xNaNValue;
  private final int _yFieldIndex;
  private String _yAxisLabel;
  private final Number _yNaNValue;
  private List _samples;

  /**
   * A negative field index gives an empty axis label and no missing-value marker for that axis;
   * add() then never stores a sample, because that axis value stays null.
   */
  public ScatterPlot(Database database, int xFieldIndex, int yFieldIndex) {

    _database = database;

    /* set up x values */
    _xFieldIndex = xFieldIndex;
    if (_xFieldIndex < 0) {
      _xAxisLabel = "";
      _xNaNValue = null;
    } else {
      // The label takes the form "name (unit symbol)", and the unit part is added only when the
      // field has units.
      _xAxisLabel = _database.getFieldInformation(_xFieldIndex).getName();
      Unit units = _database.getFieldInformation(_xFieldIndex).getUnits();
      if (units != null) _xAxisLabel += " ("+units.getSymbol()+")";
      _xNaNValue = _database.getFieldInformation(_xFieldIndex).getNaNValue();
    }

    /* set up y values */
    _yFieldIndex = yFieldIndex;
    if (_yFieldIndex < 0) {
      _yAxisLabel = "";
      _yNaNValue = null;
    } else {
      _yAxisLabel = _database.getFieldInformation(_yFieldIndex).getName();
      Unit units = _database.getFieldInformation(_yFieldIndex).getUnits();
      if (units != null) _yAxisLabel += " ("+units.getSymbol()+")";
      _yNaNValue = _database.getFieldInformation(_yFieldIndex).getNaNValue();
    }

    /* create sampling list */
    _samples = new MyArrayList();
  }

  public String getXAxisLabel() {
    return _xAxisLabel;
  }

  public String getYAxisLabel() {
    return _yAxisLabel;
  }

  public Correlation getCorrelation() {
    return new Correlation(this);
  }

  /**
   * A value counts as missing when it is null, NaN, or equal to the field's missing-value marker.
   * A record is stored only if both its x and its y survive this check, so the item count can be
   * lower than the number of records added.
   */
  public void add(int recordIndex) {
    /* get x value, checking NaN */
    Number xValue = null;
    if (_xFieldIndex >= 0) {
      xValue = (Number)_database.getValue(_xFieldIndex,recordIndex);
      if (xValue != null &&
          (Double.isNaN(xValue.doubleValue()) ||
           (_xNaNValue != null &&
            _xNaNValue.doubleValue() == xValue.doubleValue()))) {
        xValue = null;
      }
    }
    /* get y value, checking NaN */
    Number yValue = null;
    if (_yFieldIndex >= 0) {
      yValue = (Number)_database.getValue(_yFieldIndex,recordIndex);
      if (yValue != null &&
          (Double.isNaN(yValue.doubleValue()) ||
           (_yNaNValue != null &&
            _yNaNValue.doubleValue() == yValue.doubleValue()))) {
        yValue = null;
      }
    }
    /* add to sample list (if not NaN) */
    if (xValue != null && yValue != null) {
      _samples.add(new Sample(recordIndex,xValue,yValue));
    }
  }

  /**
   * Bounds are inclusive on every side, and matches keep insertion order. The result is a new
   * array that can be empty, and the samples inside it are the stored objects themselves.
   */
  public Sample[] getSamples(double minX, double maxX,
                             double minY, double maxY) {
    List list = new MyArrayList();
    for (int i = 0; i < _samples.size(); i++) {
      Sample s = (Sample)_samples.get(i);
      if (s.x.doubleValue() >= minX && s.x.doubleValue() <= maxX &&
          s.y.doubleValue() >= minY && s.y.doubleValue() <= maxY) {
        list.add(s);
      }
    }
    return (Sample[])list.toArray(new Sample[list.size()]);
  }

  public int getSeriesCount() {
    return 1;
  }

  /**
   * The series name shown in the chart legend is the database's string form.
   */
  public Comparable getSeriesKey(int series) {
    return _database.toString();
  }

  public int getItemCount(int series) {
    return _samples.size();
  }

  /**
   * The item index is the position in insertion order of the stored samples; the series argument
   * is ignored because there is only one series.
   */
  public Number getX(int series, int item) {
    return ((Sample)_samples.get(item)).x;
  }

  public Number getY(int series, int item) {
    return ((Sample)_samples.get(item)).y;
  }

}
