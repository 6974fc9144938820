/*
 * Shows a scatter plot above a table of records in a vertical split. Dragging a rectangle over the
 * chart does not zoom. It maps the rectangle to data values, circles the samples inside it, and
 * loads their records into the table. A checkbox adds or removes the fitted correlation line,
 * which is kept as dataset 1 of the chart so that it never mixes with the points in dataset 0.
 */
package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.database.DatabaseTablePanel;
import edu.sydario.myworld.gui.GraphPanel;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBox;
import javax.swing.JSplitPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYDrawableAnnotation;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.ui.Drawable;

public final class ScatterPlotPanel
       extends JSplitPane
       implements ActionListener {

  /**
   * Draws a red outline filling whatever area the annotation gives it; it marks the selected
   * points.
   */
  private static final Drawable CIRCLE_DRAWABLE = new Drawable() {
    public void draw(Graphics2D g2, Rectangle2D area) {
      Ellipse2D.Double ellipse = new Ellipse2D.Double(area.getX(),
                                                      area.getY(),
                                                      area.getWidth(),
                                                      area.getHeight());
      g2.setPaint(Color.red);
      g2.draw(ellipse);
    }
  };

  private ScatterPlot _plot;
  private JFreeChart _chart;
  private DatabaseTablePanel _table;
  private JCheckBox _showCorrelationButton;

  public ScatterPlotPanel(String title,
                          ScatterPlot plot,
                          SelectionSource source) {
    super(JSplitPane.VERTICAL_SPLIT);

    /* configure component */
    setAlignmentX(0f);
    setAlignmentY(0f);

    /* create scatterplot */
    _plot = plot;
    // The ScatterPlot itself becomes dataset 0 of the chart.
    _chart = ChartFactory.createScatterPlot(title,
                                           _plot.getXAxisLabel(),
                                           _plot.getYAxisLabel(),
                                           _plot,
                                           PlotOrientation.VERTICAL,
                                           true,
                                           true,
                                           false);
    _chart.getXYPlot().getRenderer(0).setPaint(Color.blue);

    /* create chart panel */
    ChartPanel panel = new ChartPanel(_chart) {
      // This override repurposes the zoom drag as a selection. It reads _table, which is assigned
      // further down the constructor, so it depends on being called only after construction has
      // finished.
      public void zoom(Rectangle2D selection) {
        XYPlot xyPlot = getChart().getXYPlot();
        Rectangle2D screenDataArea = getScreenDataArea();
        /* translate selected rectangle into data area */
        double minX = xyPlot.getDomainAxis().java2DToValue(
          selection.getMinX(), screenDataArea, xyPlot.getDomainAxisEdge());
        double maxX = xyPlot.getDomainAxis().java2DToValue(
          selection.getMaxX(), screenDataArea, xyPlot.getDomainAxisEdge());
        // Screen y grows downward, so these two values may be swapped relative to their names;
        // setFrameFromDiagonal orders the corners, and the min and max are read back from
        // dataArea.
        double maxY = xyPlot.getRangeAxis().java2DToValue(
          selection.getMaxY(), screenDataArea, xyPlot.getRangeAxisEdge());
        double minY = xyPlot.getRangeAxis().java2DToValue(
          selection.getMinY(), screenDataArea, xyPlot.getRangeAxisEdge());
        Rectangle2D dataArea = new Rectangle2D.Double();
        dataArea.setFrameFromDiagonal(minX,maxY,maxX,minY);
        /* get associated samples */
        ScatterPlot.Sample[] samples =
          _plot.getSamples(
            dataArea.getMinX(),
            dataArea.getMaxX(),
            dataArea.getMinY(),
            dataArea.getMaxY());
        /* find associated records in database */
        IntegerList records = new IntegerList(samples.length);
        // Previous circles are cleared so that only the latest selection is marked.
        xyPlot.clearAnnotations();
        for (int i = 0; i < samples.length; i++) {
          records.add(samples[i].recordIndex);
          // Each circle is 11 by 11 drawing units, centred on the sample's data coordinates.
          xyPlot.addAnnotation(
            new XYDrawableAnnotation(samples[i].x.doubleValue(),
                                     samples[i].y.doubleValue(),
                                     11d,
                                     11d,
                                     CIRCLE_DRAWABLE));
        }
        /* set records in table */
        _table.setRecords(records,false);
        /* refresh panel */
        repaint();
      }
    };
    panel.setPreferredSize(new Dimension(400,400));
    // Mouse dragging is enabled on the domain axis only, and the drag rectangle is drawn as an
    // outline rather than filled; releasing it calls the zoom override above.
    panel.setMouseZoomable(true,false);
    GraphPanel graphPanel = new GraphPanel(panel);
    _showCorrelationButton =
      new JCheckBox(I18n.getString("createchart.scatterplot.button.showcorrelation"));
    _showCorrelationButton.addActionListener(this);
    graphPanel.getButtonPanel().add(_showCorrelationButton,0);

    /* create table panel */
    _table =
      new DatabaseTablePanel(source.getLayer(),
                             IntegerCollection.EMPTY_COLLECTION,
                             title,
                             null) {
        // The preferred width is capped at 600 so that a wide table does not make the split pane
        // too wide.
        public Dimension getPreferredSize() {
          Dimension dim = super.getPreferredSize();
          if (dim.width > 600) dim.width = 600;
          return dim;
        }
      };
    _table.setConvertSelectedToSelectionEnabled(false);
    _table.setConvertAllToSelectionEnabled(true);
    _table.setAutoResizeFrameEnabled(false);

    /* add components */
    setTopComponent(graphPanel);
    setBottomComponent(_table);
  }

  /**
   * Each time the box is ticked, a new Correlation is computed from the current samples and drawn
   * as a red straight line through its two endpoints. Unticking removes only the dataset; the
   * renderer stays at index 1.
   */
  public void actionPerformed(ActionEvent e) {
    if (_showCorrelationButton.isSelected()) {
      _chart.getXYPlot().setDataset(1,_plot.getCorrelation());
      XYItemRenderer renderer = new StandardXYItemRenderer(
        StandardXYItemRenderer.LINES);
      renderer.setPaint(Color.red);
      _chart.getXYPlot().setRenderer(1,renderer);
    } else {
      _chart.getXYPlot().setDataset(1,null);
    }
  }

}
