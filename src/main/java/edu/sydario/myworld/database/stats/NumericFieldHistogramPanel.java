/*
 * Draws a histogram of one numeric field over a record set, with a range editor and a bin-count
 * editor beneath the chart. A change to either editor rebuilds the dataset. The public constructor
 * for plain records starts from the field's full data range. The map constructor copies class
 * count, range, gradient, reversed flag and value format from a NumericDataMap and then follows
 * the map's property changes. When a gradient is given, bars are coloured along it by bin index,
 * and date-typed fields get tick labels in whole date units.
 */
package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.DatabaseValueFormat;
import edu.sydario.myworld.database.DatabaseValueFormatList;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.database.maps.NumericDataMap;
import edu.sydario.myworld.gui.GraphPanel;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;

import java.awt.Dimension;
import java.awt.Paint;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYBarRenderer;

public class NumericFieldHistogramPanel extends FieldHistogramPanel implements ChangeListener, PropertyChangeListener {

    /**
     * Upper bound of the bin-count editor, whose lower bound is 2.
     */
    private static final int MAX_BIN_COUNT  = 100;
    private static final int DEFAULT_BIN_COUNT = 10;
    /**
     * Read by recomputeHistogram for the bin count and by the gradient renderer to place each bar
     * along the gradient.
     */
    private int _binCount;
    private IntegerValueEditorPanel _binCountEditor;
    private NumericFieldRangeModel _range;
    private Gradient _gradient;
    private boolean _gradientReversed;

    public NumericFieldHistogramPanel(Database database, int fieldIndex, IntegerCollection records) {
        this(database, fieldIndex, records, DEFAULT_BIN_COUNT, 
                new NumericFieldRange(database, fieldIndex, records),
                null, 
                false,
                DatabaseValueFormatList.DEFAULT_FORMAT);
    }

    /**
     * The range is a new NumericFieldRange seeded from the map's values, so later edits here do
     * not write back to the map. The map's NaN changes reach the range through propertyChange.
     */
    public NumericFieldHistogramPanel(Database database, int fieldIndex, NumericDataMap map) {
        this(database, fieldIndex, new DatabaseCollection.AllRecords(database),
                map.getClassCount(),
                new NumericFieldRange(map, database, fieldIndex),
                (map.getValueFactory() instanceof Gradient) ? (Gradient) map.getValueFactory() : null,
                map.getMapReversed(), 
                map);
        // Lets propertyChange mirror the map's nanValue, useNaN, reversed and mapValueFactory
        // changes.
        map.addPropertyChangeListener(this);
    }

    private NumericFieldHistogramPanel(Database database, int fieldIndex, IntegerCollection records, 
            int binCount, NumericFieldRangeModel numericFieldRange, Gradient gradient, boolean reversed,
            DatabaseValueFormat valueFormat) {
        
        super(database, fieldIndex, records);
        _binCount = binCount;
        _range = numericFieldRange;
        FieldInformation fieldInfo = _database.getFieldInformation(_fieldIndex);

        NumericFieldRangeEditorPanel rangeEditor = new NumericFieldRangeEditorPanel(_range, 
                fieldInfo.getType(), valueFormat);

        _histogramPanel.add(Box.createRigidArea(new Dimension(0, 4)));
        _histogramPanel.add(rangeEditor);

        // Add a editor for the bin count.
        _binCountEditor = new IntegerValueEditorPanel(_binCount, 2, MAX_BIN_COUNT, true);
        _binCountEditor.getLeftLabel().setText(I18n.getString("database.histogram.label.bincount"));
        _binCountEditor.addChangeListener(this);
        _histogramPanel.add(Box.createRigidArea(new Dimension(0, 4)));
        _histogramPanel.add(_binCountEditor);

        // Minimum and maximum changes only rebuild the histogram. NaN changes also refresh the
        // statistics table, since they change which values count.
        _range.addPropertyChangeListener(this);

        _gradient = gradient;
        _gradientReversed = reversed;
        if (_gradient != null) {
            XYBarRenderer gradientRenderer = new XYBarRenderer() {
                public Paint getItemPaint(int series, int item) {
                    // Spreads bin indexes over 0 to 1 along the gradient. With 10 bins, item 0
                    // gives 0.0, item 3 gives 3/9 ≈ 0.333 and item 9 gives 1.0, and reversed turns
                    // 0.333 into 0.667. The fields are read at paint time, so a repaint shows a
                    // new gradient or flag.
                    double value = (double) item / (_binCount - 1.0);
                    return _gradient.getColor(_gradientReversed ? 1.0 - value : value);
                }
            };
            _chart.getXYPlot().setRenderer(gradientRenderer);
        }
        
        // For date fields, tick sizes are rounded to whole multiples of the date unit and labels
        // are shown as dates.
        if( fieldInfo.getType().getDateType() != DateValue.NONE ) {
            _chart.getXYPlot().getDomainAxis()
                    .setStandardTickUnits(new DateValueTickUnitSource(fieldInfo.getType().getDateType()));
        }
        
        // Builds the first dataset once the range, bin count and renderer are all set.
        recomputeHistogram();
    }

    protected void recomputeStats() {
        _statsTable.setModel(StatsFactory.getFieldStatistics(_database, _fieldIndex, _records));
    }

    protected JFreeChart createChart() {
        FieldInformation fieldInfo = _database.getFieldInformation(_fieldIndex);
        // Adds the unit symbol in parentheses when the field has units, and nothing otherwise.
        String units = (fieldInfo.getUnits() == null ? "" : (" (" + fieldInfo.getUnits().getSymbol() + ")"));
        // The y-axis label depends on area weighting. The dataset is null here and is supplied by
        // recomputeHistogram. Arguments: no legend, tooltips on, no URLs.
        return ChartFactory.createHistogram(null, fieldInfo.toString() + units,
                (_weightByArea ? I18n.getString("database.histogram.label.yaxis.area", _areaUnits.getSymbol()) 
                            : I18n.getString("database.histogram.label.yaxis.count")),
                    null, PlotOrientation.VERTICAL, false, true, false);
    }
    
    protected JComponent createChartPanel(JFreeChart chart) {
        // Create the panel for the chart.
        ChartPanel chartPanel = new ChartPanel(_chart);
        chartPanel.setPreferredSize(new Dimension(400, 400));
        // Enables mouse zoom without filling the zoom rectangle.
        chartPanel.setMouseZoomable(true, false);
        return new GraphPanel(chartPanel);
    }
    
    protected void recomputeHistogram() {
        // Bins span the current range minimum to maximum in _binCount equal bins.
        NumericHistogram histogram = new NumericHistogram(
                _database.toString(), _range.getMinimum(), _range.getMaximum(), _binCount);
        // Each value counts as 1 unless area weighting is on; then it counts as _areas[i], which
        // is indexed by position in _records, so the two must line up.
        double area = 1.0;
        for (int i = 0; i < _records.size(); i++) {
            if (_weightByArea) {
                area = _areas[i];
            }
            Number value = (Number) _database.getValue(_fieldIndex, _records.get(i));
            // If the field is a NaN representation, we wish to ignore the 
            // value. We do this by checking the current range values.
            if (value != null && (!_range.getUseNaN() || ((value.doubleValue() != _range.getNaNValue())
                && !Float.isNaN(value.floatValue()) && !Double.isNaN(value.doubleValue())))) {
                histogram.addValue(value.doubleValue(), area);
            }
        }
        // Replacing the dataset makes the chart redraw.
        _chart.getXYPlot().setDataset(histogram);
    }

    public void stateChanged(ChangeEvent event) {
        if (event.getSource() == _binCountEditor) {
            _binCount = _binCountEditor.getValue();
            recomputeHistogram();
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Only the range and the map register this panel as a property listener, so the else
        // branch handles map events.
        if (event.getSource() == _range) {
            if (event.getPropertyName().equals(NumericFieldRangeModel.MINIMUM_PROPERTY)
                    || event.getPropertyName().equals(NumericFieldRangeModel.MAXIMUM_PROPERTY)) {
                recomputeHistogram();
            } else if (event.getPropertyName().equals(NumericFieldRangeModel.NAN_VALUE_PROPERTY)
                    || event.getPropertyName().equals(NumericFieldRangeModel.USE_NAN_PROPERTY)) {
                recomputeStats();
                recomputeHistogram();
            }
        } else {
            if (event.getPropertyName().equals("nanValue")) {
                // Passing the map's NaN settings to the range makes the range fire its own event.
                // That event comes back through the first branch and refreshes the statistics and
                // histogram.
                _range.setNaNValue(((Number) event.getNewValue()).doubleValue());
            } else if (event.getPropertyName().equals("useNaN")) {
                _range.setUseNaN(((Boolean) event.getNewValue()).booleanValue());
            } else if (event.getPropertyName().equals("reversed")) {
                // Only a repaint is needed, because the renderer reads the flag when it paints.
                _gradientReversed = ((Boolean) event.getNewValue()).booleanValue();
                repaint();
            } else if (event.getPropertyName().equals("mapValueFactory")) {
                // Value factories that are not gradients are ignored, and the last gradient is
                // kept.
                if (event.getNewValue() instanceof Gradient) {
                    _gradient = (Gradient) event.getNewValue();
                    repaint();
                }
            }
        }
    }
    
    /**
     * Supplies tick sizes for date axes as whole multiples of the date type's unit size.
     */
    public class DateValueTickUnitSource implements TickUnitSource {
        private DateValue.Type _dateType;
        
        public DateValueTickUnitSource(DateValue.Type dateType) {
            _dateType = dateType;
        }
        
        public TickUnit getLargerTickUnit(TickUnit unit) {
            // Rounds up to the next whole multiple of the date unit above the given size. Example:
            // unit size 7 and a requested 10 gives floor(10/7) + 1 = 2, so the size is 14.
            double size = Math.floor(unit.getSize() / _dateType.getSize()) + 1;
            return new DateValueTickUnit(size * _dateType.getSize(), _dateType);
        }

        /**
         * Example: with a unit size of 7, a requested size of 10 gives ceil(10/7) = 2, so 14. A
         * request of exactly 14 stays 14, whereas getLargerTickUnit would give 21.
         */
        public TickUnit getCeilingTickUnit(TickUnit unit) {
            return getCeilingTickUnit(unit.getSize());
        }
        
        public TickUnit getCeilingTickUnit(double size) {
            double ceilSize = Math.ceil(size / _dateType.getSize());
            return new DateValueTickUnit(ceilSize * _dateType.getSize(), _dateType);
        }
    }

    /**
     * A numeric tick unit whose labels are formatted as dates of the given type.
     */
    public class DateValueTickUnit extends NumberTickUnit {
        private DateValue.Type _dateType;
        
        public DateValueTickUnit(double size, DateValue.Type dateType) {
            super(size);
            _dateType = dateType;
        }
        
        public String valueToString(double value) {
            // The tick value is truncated to a long before it becomes a date.
            return I18n.format(new DateValue(_dateType, (long) value));
        }
    }
    
}
