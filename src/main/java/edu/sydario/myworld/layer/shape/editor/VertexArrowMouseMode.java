/*
 * Selects and drags single vertices of the shape being edited. A press first tries to pick a
 * vertex within 3 pixels in model units. If one is picked, the press opens an edit and stores the
 * press point, drags move the vertex by the model-space offset since the last event, and the
 * release closes the edit under the move-vertex name. Left and right arrow keys step the vertex
 * selection backward or forward rather than moving anything.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class VertexArrowMouseMode extends ShapeEditingMouseMode {

   private Point2D _lastPoint = null;
   
   public VertexArrowMouseMode(LayerContainer container,
                               ShapeLayerEditor editor) {
      super(container,
            I18n.getString("mousemode.vertexarrow.tooltip"),
            ImageFactory.getImageIcon("tools/VertexArrowTool24.gif"),
            Cursor.getDefaultCursor(),
            editor);
   }

   public void keyPressed(KeyEvent e) {
      super.keyPressed(e);

      if ( e.getKeyCode() == KeyEvent.VK_LEFT ) {
         _editor.selectPreviousVertex();
      } else if ( e.getKeyCode() == KeyEvent.VK_RIGHT ) {
         _editor.selectNextVertex();
      }
   }

   public void mousePressed(MouseEvent e) {
      super.mousePressed(e);
      if ( isEnabled() ) {
         Point2D mp = _map.pixelToModel( e.getPoint() );
         // selection tolerance of 3 pixels, in model units
         double selectionTol = 3.0 /
            _map.getTransform().getScale();
         _editor.selectPartVertex(mp, selectionTol);
         // A negative index means no vertex lay within the tolerance; the press then only selects
         // a shape part, and _lastPoint stays null so no drag follows.
         if ( _editor.getSelectedVertexIndex() < 0 ) {
            _editor.selectShapePart(mp, selectionTol);
         } else {
            _editor.startEditing();
            _lastPoint = mp;
         }
      }
   }

   public void mouseReleased(MouseEvent e) {
      super.mouseReleased(e);
      if (_lastPoint != null) {
         _lastPoint = null;
         _editor.stopEditing
            (I18n.getString("layer.shape.editor.action.movevertex"));
      }
   }

   public void mouseDragged(MouseEvent e) {
      super.mouseDragged(e);
      if ( _lastPoint != null ) {
         Point2D mp = _map.pixelToModel( e.getPoint() );
         Point2D.Double vec = new Point2D.Double
            ( mp.getX() - _lastPoint.getX(), mp.getY() - _lastPoint.getY() );
         _editor.moveSelectedVertex(vec);
         _lastPoint = mp;
      }
   }

}
