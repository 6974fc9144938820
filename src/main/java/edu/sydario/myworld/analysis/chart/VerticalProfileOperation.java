/*
 * Sets up a two-argument analysis operation that profiles a grid layer along selected polyline
 * features. The first argument must be a GridLayer, and the second must be a selection over a
 * polyline ShapeLayer. getOperationPanel hands both chosen arguments, cast to those types, to a
 * new VerticalProfileOperationPanel.
 */
package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.BinaryAnalysisOperation;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * AnalysisOperation implementation for creating vertical profiles.
 *
 *
 */
public class VerticalProfileOperation extends BinaryAnalysisOperation {
  
  public VerticalProfileOperation () {
    super ();
    setIcon (ImageFactory.getImageIcon ("analysis/VerticalProfile24.gif"));
    setFirstArgumentLabel (I18n.getString ("createchart.verticalprofile.label.source"));
    setFirstArgumentFilter (new ListFilter () {
      public boolean accept (Object item) {
        return item instanceof GridLayer;
      }
    });
    setSecondArgumentLabel (I18n.getString ("createchart.verticalprofile.label.target"));
    setSecondArgumentFilter (new ListFilter () {
      public boolean accept (Object item) {
        // The instanceof checks run before each cast, so a selection source over any non-shape
        // layer, or a shape layer of another shape type, is rejected.
        return item instanceof SelectionSource && ((SelectionSource) item).getLayer () instanceof ShapeLayer && ((ShapeLayer) ((SelectionSource) item).getLayer ()).getShapeType () == ShapeType.POLYLINE;
      }
    });
  }
  
  public AnalysisOperationPanel getOperationPanel () {
    // Both casts rely on the argument filters set in the constructor.
    return new VerticalProfileOperationPanel ((GridLayer) getFirstArgument (), (SelectionSource) getSecondArgument ());
  }
  
}
