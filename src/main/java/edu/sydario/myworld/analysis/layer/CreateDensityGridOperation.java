/*
 * Registers the density-grid analysis with an icon, an argument label and a filter, so that only
 * selections over point shape layers can be chosen. getOperationPanel then passes the chosen
 * selection to the panel that gathers the grid settings.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * Generates a density grid from the specified point layer
 */
public class CreateDensityGridOperation extends UnaryAnalysisOperation
{
   /**
    * Creates a new CreateDensityGridOperation object.
    */
   public CreateDensityGridOperation()
   {
      setIcon(ImageFactory.getImageIcon("analysis/Density24.gif"));

      setArgumentLabel(I18n.getString("createlayer.densitygrid.label.source"));
      setArgumentFilter(new ListFilter()
         {
            public boolean accept(Object obj)
            {
               // The instanceof checks run first, so anything that is not a SelectionSource, or
               // whose layer is not a ShapeLayer, is rejected before either cast can throw.
               return (obj instanceof SelectionSource &&
                  (((SelectionSource)obj).getLayer() instanceof ShapeLayer) &&
                  ((ShapeLayer)((SelectionSource)obj).getLayer()).getShapeType().isPoint());
            }
         });
   }

   public AnalysisOperationPanel getOperationPanel()
   {
      // The cast holds only because the argument filter admits nothing but SelectionSource
      // objects.
      return new CreateDensityGridOperationPanel((SelectionSource)getArgument());
   }
}
