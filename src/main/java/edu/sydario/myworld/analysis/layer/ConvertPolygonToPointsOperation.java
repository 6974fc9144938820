/*
 * Defines the operation that turns a polygon layer into a points layer. Its argument filter
 * accepts only selection sources on polygon shape layers, and getOperationPanel passes the chosen
 * source to a ConvertPolygonToPointsOperationPanel, which holds the ring options and creates the
 * worker.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/** 
 * The layer analysis operation that converts a polygon layer to
 * a points layer.
 */
public class ConvertPolygonToPointsOperation
  extends UnaryAnalysisOperation {
  
  /**
   * Sole constructor.
   */
  public ConvertPolygonToPointsOperation() {
    setIcon(ImageFactory.getImageIcon("analysis/PolygonToPoint24.gif"));
    setArgumentLabel(I18n.getString("createlayer.polytopoint.label.source"));
    setArgumentFilter(new ListFilter() {
        public boolean accept(Object obj) {
          // Only selection sources on shape layers whose shape type is POLYGON appear in the
          // argument list.
          return obj instanceof SelectionSource &&
            ((SelectionSource) obj).getLayer() instanceof ShapeLayer &&
            ((ShapeLayer) ((SelectionSource) obj).getLayer()).getShapeType() == ShapeType.POLYGON;
        }
      });
  }
    
    
  public AnalysisOperationPanel getOperationPanel() {
    // The cast relies on the filter above having accepted only selection sources.
    return new ConvertPolygonToPointsOperationPanel((SelectionSource) getArgument());
  }
}
