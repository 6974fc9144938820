/*
 * Registers a single-input analysis that takes only grid layers, with its icon and a label for the
 * source choice, and creates a contour-lines panel for the grid the user picked.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

public class CreateContourLinesOperation extends UnaryAnalysisOperation
{
  public CreateContourLinesOperation()
  {
    setIcon(ImageFactory.getImageIcon("analysis/ContourLines24.gif"));
    setArgumentLabel(I18n.getString("createlayer.contourlines.label.source"));
    // The filter limits the selectable arguments to GridLayer instances.
    setArgumentFilter(
        new ListFilter() {
          public boolean accept(Object candidate) {
            return candidate instanceof GridLayer;
          }
        });
  }

  public AnalysisOperationPanel getOperationPanel()
  {
    // The cast depends on the argument filter, which admits only grid layers.
    return new CreateContourLinesOperationPanel((GridLayer)getArgument());
  }
}
