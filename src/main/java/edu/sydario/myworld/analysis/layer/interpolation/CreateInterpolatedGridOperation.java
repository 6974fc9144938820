/*
 * Registers the interpolated-grid analysis: its icon, its argument label, and a filter that admits
 * only point shape layers. It then builds the settings panel for the chosen argument.
 */
package edu.sydario.myworld.analysis.layer.interpolation;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

public class CreateInterpolatedGridOperation extends UnaryAnalysisOperation
{

  public CreateInterpolatedGridOperation ()
  {
    setIcon(ImageFactory.getImageIcon("analysis/Interpolation24.gif"));

    setArgumentLabel(I18n.getString("createlayer.interpolatedgrid.label.source"));
    setArgumentFilter(new ListFilter() {
      public boolean accept(Object object)
      {
        // The short-circuit && makes each cast safe, because it runs only after the matching
        // instanceof has passed. Null and non-point layers are rejected, since instanceof is false
        // for null.
        return (object instanceof SelectionSource)
                && (((SelectionSource) object).getLayer() instanceof ShapeLayer)
                && (((ShapeLayer) ((SelectionSource) object).getLayer())
                .getShapeType().isPoint());
      }
    });
  }

  public AnalysisOperationPanel getOperationPanel()
  {
    // The cast relies on the argument filter having admitted only SelectionSource objects.
    return new CreateInterpolatedGridOperationPanel(
            (SelectionSource) getArgument());
  }
}
