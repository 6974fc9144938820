/*
 * Pairs the window that shows a finished chart with the one layer the chart was built from, so
 * both can be handed back together as an analysis result.
 */
package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.analysis.AnalysisResult;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.util.window.OpaqueFrame;

public class ChartResult extends AnalysisResult {

  private OpaqueFrame _frame;
  private Layer[] _layers;

  public ChartResult(OpaqueFrame frame, Layer layer) {
    _frame = frame;
    _layers = new Layer[] { layer };
  }

  public OpaqueFrame getChartFrame() {
    return _frame;
  }

  public Layer[] getAssociatedLayers() {
    return _layers;
  }

}
