/*
 * Base panel for a field histogram: a vertical split with the chart and weighting choice on top
 * and a summary statistics table below. The constructor computes the field statistics through
 * StatsFactory, then asks the subclass for the chart and its component through createChart and
 * createChartPanel, and gives the same statistics object to the table. For feature layers it adds
 * count/area radio buttons whose events reach setWeightByArea, which relabels the range axis and
 * calls recomputeHistogram so the subclass rebuilds the dataset. Subclasses share _stats, _chart,
 * _weightByArea and _areaUnits with these hooks.
 */
package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;
import edu.sydario.myworld.util.gui.RowHeader;
import edu.sydario.myworld.util.gui.SimpleComponent;
import edu.sydario.myworld.util.unit.AreaUnit;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.Border;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;

public abstract class FieldHistogramPanel extends JSplitPane
  implements ActionListener {

  //*************************************************************************
  // Member variables
  //*************************************************************************

  /**
   * The database.
   */
  protected final Database _database;

  /**
   * The field index.
   */
  protected final int _fieldIndex;

  /**
   * Indices of selected records.
   */
  protected final IntegerCollection _records;

  /**
   * Statistics for this field.
   */
  protected final FieldStatistics _stats;

  /**
   * Histogram chart.
   */
  protected final JFreeChart _chart;

  /**
   * Weight by count or area?
   * @see setWeightByArea
   */
  protected boolean _weightByArea;

  /**
   * Areas for records in this field.
   */
  protected final double[] _areas;

  /**
   * Area units (areas are converted from square meters).
   */
  protected final AreaUnit _areaUnits;

  /**
   * Panel containing chart and chart options UI.
   */
  protected final JComponent _histogramPanel;

  /**
   * Summary statistics table.
   */
  protected final JTable _statsTable;

  /**
   * Count weighting button
   */
  private final JRadioButton _weightByCountButton;

  /**
   * Area weighting button
   */
  private final JRadioButton _weightByAreaButton;


  //*************************************************************************
  // Constructors
  //*************************************************************************

  public FieldHistogramPanel(Database database, int fieldIndex,
                             IntegerCollection records) {
    // Vertical split: the first component added becomes the top pane and the second the bottom.
    super(JSplitPane.VERTICAL_SPLIT);

    setAlignmentX(0.0f);
    setAlignmentY(0.0f);

    // create separator bar positioned to split available space between
    // panels
    setResizeWeight(0.5);

    // class members
    _database = database;
    _fieldIndex = fieldIndex;
    _records = records;

    // Subclasses cast this object to their own statistics type, so the factory must return the
    // matching kind for the field.
    _stats = StatsFactory.getFieldStatistics(_database, _fieldIndex, _records);
    // Must be false before the hooks run below so the first chart is built with count weights.
    _weightByArea = false; // start by default with count weights
    _histogramPanel = new Box(BoxLayout.Y_AXIS);

    // The hooks run inside this constructor, before subclass fields are initialized and while
    // _areaUnits is still null, which is harmless only because count weighting is active; _chart
    // is assigned before createChartPanel because implementations may read the field instead of
    // the argument.
    _chart = createChart();
    JComponent chartPanel = createChartPanel(_chart);
    _histogramPanel.add(chartPanel);

    // get the area units
    _areaUnits = SciViz.getInstance()
                       .getPreferences()
                       .getMeasurementUnits()
                       .getAreaUnit();
    // One entry per record, in the same order as _records.
    _areas = new double[_records.size()];

    // Weighting choices appear only for feature layers, since only they have feature areas.
    if (_database instanceof FeatureDatabaseLayer) {
      Box box = new Box(BoxLayout.LINE_AXIS);
      JLabel label = new JLabel(I18n.getString("database.histogram.label.weight"));
      // The group keeps the two buttons mutually exclusive, so actionPerformed can read the area
      // button alone.
      ButtonGroup radioButtonGroup = new ButtonGroup();
      _weightByCountButton = 
        new JRadioButton(I18n.getString("database.histogram.button.count"), !_weightByArea);
      _weightByCountButton.addActionListener(this);
      radioButtonGroup.add(_weightByCountButton);
      _weightByAreaButton = 
        new JRadioButton(I18n.getString("database.histogram.button.area"), _weightByArea);
      _weightByAreaButton.addActionListener(this);
      radioButtonGroup.add(_weightByAreaButton);
      box.add(label);
      box.add(Box.createRigidArea(new Dimension(6, 0)));
      box.add(_weightByCountButton);
      box.add(Box.createRigidArea(new Dimension(6, 0)));
      box.add(_weightByAreaButton);
      box.add(Box.createHorizontalGlue());
      _histogramPanel.add(Box.createRigidArea(new Dimension(0, 4))); // add a little space between chart and area options
      _histogramPanel.add(box);

      // Requires the window manager to be a MyWorldWindowManager, as CategoricalFieldStatistics
      // also does.
      CalculationMethod calcMethod = ((MyWorldWindowManager) WindowManager.getInstance()).getCalculationMethod();
      for (int i = 0; i < _records.size(); i++) {
        // Feature area comes in square meters and is stored in the preferred area unit.
        _areas[i] = _areaUnits.fromSquareMeters(((FeatureDatabaseLayer) _database).getMapFeature(_records.get(i)).getArea(calcMethod));
      }
    }
    else {
      // Both final button fields must be assigned on every path; here they stay null and no
      // listener is registered.
      _weightByCountButton = null;
      _weightByAreaButton = null;
      // Outside layers each record weighs 1.0, so weighting by these values equals counting.
      Arrays.fill(_areas, 1.0);
    }

    // add panel containing chart and options
    Border histTitle =
      BorderFactory.createTitledBorder(
        BorderFactory.createCompoundBorder(
          BorderFactory.createEmptyBorder(6, 6, 6, 6),
          BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(4, 4, 4, 4))
            ), I18n.getString("database.histogram.label.histogram"));
    _histogramPanel.setBorder(histTitle);

    // create statistics table
    JComponent statsPanel = new SimpleComponent();

    // create table for displaying statistics
    _statsTable = new CorrectScrollingTable(_stats);
    // The table is for reading only, with no row, column or cell selection.
    _statsTable.setRowSelectionAllowed(false);
    _statsTable.setColumnSelectionAllowed(false);
    _statsTable.setCellSelectionEnabled(false);
    // With auto-resize off, the column widths set by sizeColumns are kept and the scroll pane
    // scrolls sideways instead.
    _statsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    ComponentUtils.sizeColumns(_statsTable, -1);

    // scroll pane wrapped around summary statistics table
    JScrollPane scrollPane = new JScrollPane(_statsTable);
    // The row header takes its labels from the statistics through the RowHeaderModel interface.
    scrollPane.setRowHeaderView(new RowHeader(
      _statsTable, _stats));

    statsPanel.add(scrollPane);
    Border statsTitle =
      BorderFactory.createTitledBorder(
        BorderFactory.createCompoundBorder(
          BorderFactory.createEmptyBorder(6, 6, 6, 6),
          BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(6, 6, 6, 6))
            ), I18n.getString("database.histogram.label.statistics"));
    statsPanel.setBorder(statsTitle);

    // Histogram on top, statistics table at the bottom.
    add(_histogramPanel);
    add(statsPanel);
  }


  //*************************************************************************
  // Local abstract methods
  //*************************************************************************

  protected abstract JFreeChart createChart();
  /**
   * Called once, during construction, with the chart just returned by createChart.
   */
  protected abstract JComponent createChartPanel(JFreeChart chart);
  /**
   * Must rebuild the chart dataset from the current _weightByArea; setWeightByArea calls it after
   * relabeling the axis.
   */
  protected abstract void recomputeHistogram();


  //*************************************************************************
  // Local private methods
  //*************************************************************************

  private void setWeightByArea(boolean weightByArea) {
    // Repeated clicks on the already selected button change nothing and do not rebuild the
    // histogram.
    if (weightByArea != _weightByArea) {
      _weightByArea = weightByArea;

      String rangeAxisLabel = _weightByArea ?
                              I18n.getString("database.histogram.label.yaxis.area",
                                             _areaUnits.getSymbol()) :
                              I18n.getString("database.histogram.label.yaxis.count");
      // update range axis label and recompute histogram
      if (_chart.getPlot() instanceof XYPlot) {
        // Both XY and category plots are handled; for any other plot type the label stays as it
        // was but the histogram is still recomputed.
        _chart.getXYPlot().getRangeAxis().setLabel(rangeAxisLabel);
      }
      else if (_chart.getPlot() instanceof CategoryPlot) {
        _chart.getCategoryPlot().getRangeAxis().setLabel(rangeAxisLabel);
      }
      recomputeHistogram();
    }
  }


  //*************************************************************************
  // Implementation of java.awt.event.ActionListener
  //*************************************************************************

  public void actionPerformed(ActionEvent event) {
    // Other event sources are ignored; for plain databases both buttons are null and no listener
    // was added.
    if (event.getSource() == _weightByCountButton
        || event.getSource() == _weightByAreaButton) {

      // Since the buttons are exclusive, clicking the count button leaves the area button
      // unselected and passes false.
      setWeightByArea(_weightByAreaButton.isSelected());
    }
  }
}
