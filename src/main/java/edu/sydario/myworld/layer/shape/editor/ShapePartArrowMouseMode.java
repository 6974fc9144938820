/*
 * Moves the selected part of a shape, by mouse drag or by one-pixel arrow-key nudges. A press
 * selects a shape part within 3 pixels of the click, converted to model units. If a part is
 * selected, the press opens an edit and keeps the point in _lastPoint. Drags move the part by the
 * model-space offset since the previous event, and the release clears the point and closes the
 * edit under the localized move-shape-part name.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class ShapePartArrowMouseMode extends ShapeEditingMouseMode {

   /**
    * Previous press or drag point in model units. It is set only during a drag on a selected part
    * and also serves as the flag that suppresses keyboard nudges.
    */
   private Point2D _lastPoint = null;
   
   public ShapePartArrowMouseMode(LayerContainer container,
                                  ShapeLayerEditor editor) {
      super(container,
            I18n.getString("mousemode.shapepartarrow.tooltip"),
            ImageFactory.getImageIcon("tools/ShapePartArrowTool24.gif"),
            Cursor.getDefaultCursor(),
            editor);
   }

   public void keyPressed(KeyEvent e) {
      super.keyPressed(e);

      //
      // nudge selected shape part
      //
      if ( (_lastPoint == null) &&
           ( (e.getKeyCode() == KeyEvent.VK_LEFT) ||
             (e.getKeyCode() == KeyEvent.VK_RIGHT) ||
             (e.getKeyCode() == KeyEvent.VK_UP) ||
             (e.getKeyCode() == KeyEvent.VK_DOWN) ) ) {
         // Nudge of one screen pixel expressed in model units; for example, a scale of 2 pixels
         // per unit gives 0.5 units.
         double nudgeDist = 1.0 / _map.getTransform().getScale();
         Point2D.Double vec = null;
         switch ( e.getKeyCode() ) {
            case KeyEvent.VK_LEFT:
               vec = new Point2D.Double(- nudgeDist, 0.0);
               break;
            case KeyEvent.VK_UP:
               // Up adds to model y and down subtracts from it.
               vec = new Point2D.Double(0.0, nudgeDist);
               break;
            case KeyEvent.VK_RIGHT:
               vec = new Point2D.Double(nudgeDist, 0.0);
               break;
            case KeyEvent.VK_DOWN:
               vec = new Point2D.Double(0.0, - nudgeDist);
               break;
         }
         // Every key press is committed as a separate edit, wrapped in its own start and stop
         // pair.
         _editor.startEditing();
         _editor.moveSelectedShapePart(vec);
         _editor.stopEditing
            (I18n.getString("layer.shape.editor.action.moveshapepart"));
      }
   }

   public void mousePressed(MouseEvent e) {
      super.mousePressed(e);
      if ( isEnabled() ) {
         Point2D mp = _map.pixelToModel( e.getPoint() );
         // selection tolerance of 3 pixels, in model units
         _editor.selectShapePart(mp, 3.0 /
                                       _map.getTransform().getScale());
         // Without a selected part, no edit starts and _lastPoint remains null, so drags and the
         // release are ignored.
         if ( _editor.getSelectedShapePart() != null ) {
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
            (I18n.getString("layer.shape.editor.action.moveshapepart"));
      }
   }

   public void mouseDragged(MouseEvent e) {
      super.mouseDragged(e);
      if ( _lastPoint != null ) {
         Point2D mp = _map.pixelToModel( e.getPoint() );
         // The offset is measured from the last event, and then the reference advances, so a press
         // at (5,5) followed by drags to (6,5) and (8,4) moves the part by (1,0) and then (2,-1).
         Point2D.Double vec = new Point2D.Double
            ( mp.getX() - _lastPoint.getX(), mp.getY() - _lastPoint.getY() );
         _editor.moveSelectedShapePart(vec);
         _lastPoint = mp;
      }
   }

}
