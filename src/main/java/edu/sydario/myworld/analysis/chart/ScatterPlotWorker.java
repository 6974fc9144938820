/*
 * Builds the chart for one selection source and a pair of field indexes. It creates a ScatterPlot
 * over the source's layer and feeds it every record of the source; records with a missing value
 * are dropped inside add(). It then wraps the plot in a ScatterPlotPanel, opens a frame for it,
 * registers that frame with the layer, and returns frame and layer together as a ChartResult.
 */
package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.ImmediateWorker;

public class ScatterPlotWorker extends ImmediateWorker {

  private SelectionSource _source;
  private int _xFieldIndex;
  private int _yFieldIndex;
  private String _frameTitle;

  public ScatterPlotWorker(SelectionSource source,
                           int xFieldIndex,
                           int yFieldIndex,
                           String frameTitle) {
    _source = source;
    _xFieldIndex = xFieldIndex;
    _yFieldIndex = yFieldIndex;
    _frameTitle = frameTitle;
  }

  public Object construct() {
    /* create scatter plot */
    ScatterPlot plot =
      new ScatterPlot(_source.getLayer(),_xFieldIndex,_yFieldIndex);
    /* add records */
    IntegerCollection records = _source.getRecords();
    // Records are added in the source's order, and this order becomes the item order of the chart.
    for (int i = 0; i < records.size(); i++) {
      plot.add(records.get(i));
    }

    /* create chart panel */
    ScatterPlotPanel panel = new ScatterPlotPanel(_frameTitle,plot,_source);

    /* create frame */
    OpaqueFrame frame = WindowManager.getInstance().createFrame(panel,
                                                                _frameTitle,
                                                                true,
                                                                true);
    /* record association */
    _source.getLayer().registerAssociatedFrame(frame);

    /* return result */
    return new ChartResult(frame,_source.getLayer());
  }

}
