/*
 * Moves the whole selected shape of a ShapeLayerEditor, either by dragging with the mouse or by
 * nudging with the arrow keys. A press selects a shape at the click point. If one is found, the
 * press opens an edit and stores the point in _lastPoint. Each drag then moves the shape by the
 * model-space distance since that point, and the release clears it and closes the edit under the
 * localized move-shape name.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class ShapeArrowMouseMode extends ShapeEditingMouseMode {

   /**
    * Model point of the last press or drag. It is non-null only while a drag that began on a
    * selected shape is in progress, and while it is set, arrow-key nudges are ignored.
    */
   private Point2D _lastPoint = null;
   
   public ShapeArrowMouseMode(LayerContainer container,
                              ShapeLayerEditor editor) {
      super(container,
            I18n.getString("mousemode.shapearrow.tooltip"),
            ImageFactory.getImageIcon("tools/ShapeArrowTool24.gif"),
            Cursor.getDefaultCursor(),
            editor);
   }

   public void keyPressed(KeyEvent e) {
      super.keyPressed(e);

      //
      // nudge selected shape
      //
      if ( (_lastPoint == null) &&
           ( (e.getKeyCode() == KeyEvent.VK_LEFT) ||
             (e.getKeyCode() == KeyEvent.VK_RIGHT) ||
             (e.getKeyCode() == KeyEvent.VK_UP) ||
             (e.getKeyCode() == KeyEvent.VK_DOWN) ) ) {
         // One screen pixel in model units, the inverse of the map scale; at a scale of 0.25
         // pixels per unit a nudge moves 4 units.
         double nudgeDist = 1.0 / _map.getTransform().getScale();
         Point2D.Double vec = null;
         switch ( e.getKeyCode() ) {
            case KeyEvent.VK_LEFT:
               vec = new Point2D.Double(- nudgeDist, 0.0);
               break;
            case KeyEvent.VK_UP:
               vec = new Point2D.Double(0.0, nudgeDist);
               break;
            case KeyEvent.VK_RIGHT:
               vec = new Point2D.Double(nudgeDist, 0.0);
               break;
            case KeyEvent.VK_DOWN:
               vec = new Point2D.Double(0.0, - nudgeDist);
               break;
         }
         // Each nudge is opened and closed as its own named edit, separate from any drag.
         _editor.startEditing();
         _editor.moveSelectedShape(vec);
         _editor.stopEditing
            (I18n.getString("layer.shape.editor.action.moveshape"));
      }
   }

   public void mousePressed(MouseEvent e) {
      super.mousePressed(e);
      if ( isEnabled() ) {
         Point2D mp = _map.pixelToModel( e.getPoint() );
         // selection tolerance of 3 pixels, in model units
         _editor.selectShape( mp, 3.0 /
                                  _map.getTransform().getScale() );
         // When nothing was hit, no edit is opened and _lastPoint stays null, so later drag and
         // release events do nothing.
         if ( _editor.getSelectedShape() != null ) {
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
            (I18n.getString("layer.shape.editor.action.moveshape"));
      }
   }

   public void mouseDragged(MouseEvent e) {
      super.mouseDragged(e);
      if ( _lastPoint != null ) {
         Point2D mp = _map.pixelToModel( e.getPoint() );
         // Offset from the previous event, not from the press: pressing at (10,10) and dragging to
         // (12,9) moves the shape by (2,-1), and (12,9) becomes the new reference.
         Point2D.Double vec = new Point2D.Double
            ( mp.getX() - _lastPoint.getX(), mp.getY() - _lastPoint.getY() );
         _editor.moveSelectedShape(vec);
         _lastPoint = mp;
      }
   }

}
