/*
 * Sets up the dissolve analysis with its icon and argument label. Its argument list is limited to
 * selection sources whose layer is a ShapeLayer, and the chosen source is passed to a
 * DissolveOperationPanel for configuration.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

public class DissolveOperation extends UnaryAnalysisOperation {

  public DissolveOperation() {
    setIcon(ImageFactory.getImageIcon("analysis/Dissolve24.gif"));
    setArgumentLabel(I18n.getString("createlayer.dissolve.label.source"));
    setArgumentFilter(new ListFilter() {
      public boolean accept(Object o) {
	return o instanceof SelectionSource &&
	  ((SelectionSource)o).getLayer() instanceof ShapeLayer;
      }
    });
  }

  public AnalysisOperationPanel getOperationPanel() {
    // This cast relies on the argument having passed the filter set in the constructor. An
    // argument of any other type would make it throw ClassCastException.
    return new DissolveOperationPanel((SelectionSource)getArgument());
  }

}
