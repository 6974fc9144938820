/*
 * Base for the shape-editing mouse modes. It holds the ShapeLayerEditor they drive, registers the
 * mode with that editor's change listeners at construction, and reports each activation and
 * deactivation of the mode to the editor after the superclass has handled it.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.mouse.MapMouseMode;

import java.awt.Cursor;

import javax.swing.Icon;

public abstract class ShapeEditingMouseMode extends MapMouseMode {

   protected final ShapeLayerEditor _editor;

   public ShapeEditingMouseMode(LayerContainer container,
                                String tipText,
                                Icon icon,
                                Cursor cursor,
                                ShapeLayerEditor editor) {
      super(container, tipText, icon, cursor);
      _editor = editor;
      _editor.addChangeListener(this);
   }

   public void activate() {
      super.activate();
      _editor.mouseModeActivated(this);
   }

   public void deactivate() {
      super.deactivate();
      _editor.mouseModeDeactivated(this);
   }

}
