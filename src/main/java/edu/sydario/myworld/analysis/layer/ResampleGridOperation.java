/*
 * Sets up grid resampling with its icon and argument label. It accepts only GridLayer arguments
 * and passes the chosen grid to a ResampleGridOperationPanel for configuration.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

public class ResampleGridOperation extends UnaryAnalysisOperation {

  public ResampleGridOperation() {
    setIcon(ImageFactory.getImageIcon("analysis/Resample24.gif"));
    setArgumentLabel(I18n.getString("createlayer.resamplegrid.label.source"));
    setArgumentFilter(new ListFilter() {
      public boolean accept(Object o) {
	return o instanceof GridLayer;
      }
    });
  }

  public AnalysisOperationPanel getOperationPanel() {
    // This cast relies on the argument having passed the GridLayer filter set in the constructor.
    return new ResampleGridOperationPanel((GridLayer)getArgument());
  }

}
