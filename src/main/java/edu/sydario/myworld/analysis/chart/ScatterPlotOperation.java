/*
 * Defines the scatter-plot analysis entry: it sets its icon and argument label, limits the offered
 * arguments with a filter, and creates the settings panel for the argument chosen.
 */
package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.database.DatabaseUtils;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

public class ScatterPlotOperation extends UnaryAnalysisOperation {

  public ScatterPlotOperation() {
    setIcon(ImageFactory.getImageIcon("analysis/ScatterPlot24.gif"));
    setArgumentLabel(I18n.getString("createchart.scatterplot.label.source"));
    // Offered only for selection sources whose layer has at least two numerical fields.
    setArgumentFilter(new ListFilter() {
      public boolean accept(Object o) {
        return
          (o instanceof SelectionSource &&
           DatabaseUtils.getNumericalFieldCount(((SelectionSource)o).getLayer())
           >= 2);
      }
    });
  }

  public AnalysisOperationPanel getOperationPanel() {
    // The cast holds because a SelectionSource is the only kind of argument the filter accepts.
    return new ScatterPlotOperationPanel((SelectionSource)getArgument());
  }

}
