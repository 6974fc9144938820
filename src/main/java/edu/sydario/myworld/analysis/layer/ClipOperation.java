/*
 * Defines the clip operation and decides which layers may be chosen for it. The first argument is
 * any selection source on a shape layer. The second argument must be a polygon shape layer other
 * than the first argument's layer, so the first argument should be chosen before the second list
 * is filtered. hasValidArgumentsIn checks a layer list for such a pair, and getOperationPanel
 * passes the chosen arguments to a ClipOperationPanel.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.BinaryAnalysisOperation;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/** 
 * The layer analysis operation that clips one
 * layer with another.
 */
public class ClipOperation
  extends BinaryAnalysisOperation {
  
  /**
   * Sole constructor.
   */
  public ClipOperation() {
    setIcon(ImageFactory.getImageIcon("analysis/Clip24.gif"));
    
    setFirstArgumentLabel(I18n.getString("createlayer.clip.label.source"));
    // Source filter: any selection source on a shape layer passes, whatever its shape type, so
    // points, polylines and polygons can all be clipped.
    setFirstArgumentFilter(new ListFilter() {
        public boolean accept(Object obj) {
          return obj instanceof SelectionSource &&
            ((SelectionSource) obj).getLayer() instanceof ShapeLayer;
        }
      });

    setSecondArgumentLabel(I18n.getString("createlayer.clip.label.target"));
    setSecondArgumentFilter(new ListFilter() {
        public boolean accept(Object obj) {
          // Target filter: the candidate must be a selection source on a polygon shape layer, must
          // not be the first argument itself, and must be on a different layer from it. When there
          // is no first argument yet, only the polygon check limits the list.
          return obj != getFirstArgument() &&
            obj instanceof SelectionSource &&
            ((SelectionSource) obj).getLayer() instanceof ShapeLayer &&
            (getFirstArgument() == null ||
             ((SelectionSource) getFirstArgument()).getLayer() != ((SelectionSource) obj).getLayer()) &&
            ((ShapeLayer) ((SelectionSource) obj).getLayer()).getShapeType() == ShapeType.POLYGON;
        }
      });
  }
      
      
  public AnalysisOperationPanel getOperationPanel() {
    return new ClipOperationPanel((SelectionSource) getFirstArgument(),
                                  (SelectionSource) getSecondArgument());
  }
  
  
  /**
   * Returns true as soon as the list has a polygon shape layer and any other shape layer. For
   * example, a polygon layer with a polyline layer gives true, while a single polygon layer on its
   * own gives false.
   */
  public boolean hasValidArgumentsIn(LayerList layerList) {
    for (int layerIndex = 0; layerIndex < layerList.getSize(); ++layerIndex) {
      Layer layer = layerList.getLayer(layerIndex);
      
      if (layer instanceof ShapeLayer &&
          ((ShapeLayer) layer).getShapeType() == ShapeType.POLYGON) {
        for (int otherIndex = 0; otherIndex < layerList.getSize(); ++otherIndex) {
          Layer otherLayer = layerList.getLayer(otherIndex);
          
          // The test is by identity, so the inner loop skips the polygon layer itself.
          if (otherLayer != layer && otherLayer instanceof ShapeLayer) {
            return true;
          }
        }
      }
    }
    
    return false;
  }
}
