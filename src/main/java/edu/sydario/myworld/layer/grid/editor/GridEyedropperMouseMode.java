/*
 * A mouse mode that picks up a grid value wherever the map is pressed or dragged, using the
 * eyedropper icon and cursor. Each event first goes to the inherited handler and then to
 * pickupValue, which sets the editor's value from the cell under the point.
 */
package edu.sydario.myworld.layer.grid.editor;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.event.MouseEvent;

public class GridEyedropperMouseMode extends GridEditingMouseMode {

    public GridEyedropperMouseMode(LayerContainer container, GridLayerEditor editor) {
        super(container,
              I18n.getString("layer.grid.editor.mousemode.eyedropper.tooltip"),
              ImageFactory.getImageIcon("tools/Eyedropper24.gif"),
              ImageFactory.getImageCursor(ImageFactory.GRID_EYEDROPPER_CURSOR, "gridEyedropper"),
              editor);
    }

    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        pickupValue(e.getPoint());
    }

    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        pickupValue(e.getPoint());
    }
}
