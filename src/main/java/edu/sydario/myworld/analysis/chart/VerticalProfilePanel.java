/*
 * Shows a vertical profile as a JFreeChart line chart above a table of the line layer's records,
 * in a vertical split pane. Each profile Line is one chart series, with sample distance on the x
 * axis labelled by the interval unit symbol and the field value on the y axis. Clicking the chart
 * finds the lines that pass near the click, draws those series with a thicker stroke and loads
 * their source records into the table, which starts empty.
 */
package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.database.DatabaseTablePanel;
import edu.sydario.myworld.gui.GraphPanel;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JSplitPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;

/**
 * The user interface for a VerticalProfile, which consists of a chart
 * of the profile and a table of the intersecting line features.
 *
 *
 * @see edu.sydario.myworld.analysis.chart.VerticalProfile
 */
public final class VerticalProfilePanel extends JSplitPane implements ChartMouseListener {
  
  /**
   * Unselected series use the 1-pixel stroke, and lines hit by the last click use the 3-pixel one.
   */
  private Stroke NORMAL_STROKE = new BasicStroke (1f);
  private Stroke SELECTED_STROKE = new BasicStroke (3f);
  
  private VerticalProfile _profile;
  private JFreeChart _chart;
  private ChartPanel _graphPanel;
  private DatabaseTablePanel _table;
  
  public VerticalProfilePanel (String title, VerticalProfile profile, SelectionSource lines, String elevationLabel, boolean isInteractive) {
    super (VERTICAL_SPLIT);
    setAlignmentX (0f);
    setAlignmentY (0f);
    _profile = profile;
    
    // Use a JFreeChart for rendering the VerticalProfile
    _chart = ChartFactory.createXYLineChart (title, _profile.getSampleIntervalUnits ().getSymbol (), elevationLabel, _profile, PlotOrientation.VERTICAL, false, false, false);
    _graphPanel = new ChartPanel (_chart);
    _graphPanel.setPreferredSize (new Dimension (400, 400));
    _graphPanel.setMouseZoomable (false);
    _graphPanel.addChartMouseListener (this);

    // Create a DatabaseTablePanel to contain and display the
    // intersecting line features
    _table = new DatabaseTablePanel (lines.getLayer (), IntegerCollection.EMPTY_COLLECTION, title, null) {
      public Dimension getPreferredSize () {
        Dimension size = super.getPreferredSize ();
        // Caps the preferred width at 600 pixels so a wide table does not widen the split pane;
        // the height is left unchanged.
        if (size.width > 600) {
          size.width = 600;
        }
        return size;
      }
    };
    _table.setConvertSelectedToSelectionEnabled (false);
    // Converting all shown records into a selection is offered only when the profile was not built
    // interactively.
    _table.setConvertAllToSelectionEnabled (!isInteractive);
    _table.setAutoResizeFrameEnabled (false);

    setTopComponent (new GraphPanel (_graphPanel));
    setBottomComponent (_table);
  }
  
  public void chartMouseClicked (ChartMouseEvent e) {
    XYPlot plot = _chart.getXYPlot ();
    Rectangle2D dataArea = _graphPanel.getScreenDataArea ();
    // A box reaching 1.5 pixels to each side of the click is mapped into data coordinates, so the
    // hit test tolerates a near miss at any axis scale.
    double x0 = plot.getDomainAxis ().java2DToValue (e.getTrigger ().getX () - 1.5, dataArea, plot.getDomainAxisEdge ());
    double y0 = plot.getRangeAxis ().java2DToValue (e.getTrigger ().getY () - 1.5, dataArea, plot.getRangeAxisEdge ());
    double x1 = plot.getDomainAxis ().java2DToValue (e.getTrigger ().getX () + 1.5, dataArea, plot.getDomainAxisEdge ());
    double y1 = plot.getRangeAxis ().java2DToValue (e.getTrigger ().getY () + 1.5, dataArea, plot.getRangeAxisEdge ());
    Rectangle2D bounds = new Rectangle2D.Double ();
    // setFrameFromDiagonal orders the corners. This matters because screen y grows downward while
    // range values grow upward, which makes y0 the larger value.
    bounds.setFrameFromDiagonal (x0, y0, x1, y1);
    // getLines tests the centre of this box against each line segment, using the box's larger side
    // as the tolerance.
    VerticalProfile.Line[] clickedRecords = _profile.getLines ((float) bounds.getMinX (), (float) bounds.getMaxX (), (float) bounds.getMinY (), (float) bounds.getMaxY ());
    // Every series is reset first, so a click that hits nothing still clears the previous
    // highlight.
    for (int i = 0; i < _profile.getSeriesCount (); i++) {
      plot.getRenderer ().setSeriesStroke (i, NORMAL_STROKE);
    }
    IntegerList list = new IntegerList (clickedRecords.length);
    for (int j = 0; j < clickedRecords.length; j++) { 
      list.add (clickedRecords[j].recordIndex);
      plot.getRenderer ().setSeriesStroke (clickedRecords[j].seriesIndex, SELECTED_STROKE);
    }
    // The list can hold the same record more than once, since one record can produce several
    // profile lines.
    _table.setRecords (list, false);
    repaint ();
  }
  
  public void chartMouseMoved (ChartMouseEvent e) {
    // When the mouse is moved, do nothing
  }
  
}
