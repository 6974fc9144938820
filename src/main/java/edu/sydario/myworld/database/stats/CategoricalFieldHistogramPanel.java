package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.gui.GraphPanel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;

/**
 * Provides a JComponent that displays a histogram and statistics for a field in a
 * database or vector layer. This class handles categorical histograms; see <code>
 * NumericFieldHistogramPanel</code> for numerical fields.
 */
public class CategoricalFieldHistogramPanel extends FieldHistogramPanel {

  //*************************************************************************
  // Constructors
  //*************************************************************************

  /**
   * @param  database   the database
   * @param  fieldIndex the index of the field to be shown
   */
  public CategoricalFieldHistogramPanel(Database database, int fieldIndex) {
    // Considers every record in the database.
    this(database, fieldIndex, new DatabaseCollection.AllRecords(database));
  }

  /**
   * @param  database   the database
   * @param  fieldIndex the index of the field to be shown
   * @param  records    a list of indices of records being considered
   */
  public CategoricalFieldHistogramPanel(Database database, int fieldIndex,
                                        IntegerCollection records) {
    super(database, fieldIndex, records);

    // The superclass constructor builds the chart with no dataset, so the bars are filled in only
    // here, once _stats exists.
    recomputeHistogram();
  }


  //*************************************************************************
  // Implementation of protected abstract methods from superclass
  //*************************************************************************

  protected JFreeChart createChart() {
    // Null title, null dataset (set later by recomputeHistogram), horizontal bars, no legend,
    // tooltips on, no URLs. At construction _weightByArea is still false, so the count label is
    // used and _areaUnits, not yet assigned then, is not read.
    JFreeChart chart = ChartFactory.createBarChart(
                          null, _database.getFieldInformation(_fieldIndex).toString(),
                          _weightByArea ?
                            I18n.getString("database.histogram.label.yaxis.area",
                                           _areaUnits.getSymbol()) :
                            I18n.getString("database.histogram.label.yaxis.count"),
                          null, PlotOrientation.HORIZONTAL, false, true, false);

    int size = Math.max(1, ((CategoricalFieldStatistics) _stats).size());
    // Margins shrink as categories grow so the outer gaps stay near one bar's share; e.g. 10
    // categories give 0.02 on each side.
    chart.getCategoryPlot().getDomainAxis().setLowerMargin(0.2f / size);
    chart.getCategoryPlot().getDomainAxis().setUpperMargin(0.2f / size);
    chart.getCategoryPlot().getDomainAxis()
         .setMaximumCategoryLabelWidthRatio(1.0f);

    return chart;
  }

  /**
   * Called from the superclass constructor right after _chart is assigned, so _chart and chart are
   * the same object here.
   */
  protected JComponent createChartPanel(JFreeChart chart) {
    // create component for chart panel
    ChartPanel panel = new ChartPanel(_chart);

    // set panel preferred size: at least 400px high, 12px per category
    int size = Math.max(400, 12 * ((CategoricalFieldStatistics) _stats).size());
    // E.g. 20 categories give 400px and 50 give 600px; the draw height is raised to match so tall
    // charts are drawn at full size.
    panel.setMaximumDrawHeight(size);
    panel.setPreferredSize(new Dimension(400, size));
    panel.setMouseZoomable(true, false);

    // chart panel wrapped with scrollbar component facade
    JScrollPane scrollPane = new JScrollPane(
                               panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // Only vertical scrolling, since height grows with the category count while the width stays at
    // 400px.
    return new GraphPanel(panel, scrollPane);
  }

  /**
   * Rebuilds only the dataset from the fixed _stats; called again when the weighting changes.
   */
  protected void recomputeHistogram() {
    _chart.getCategoryPlot().setDataset(
           new CategoricalHistogram(
                 _database.toString(), (CategoricalFieldStatistics) _stats,
                 _weightByArea, _areaUnits));
  }
}
