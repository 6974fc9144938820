package edu.sydario.myworld.layer.grid.editor;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.util.Platform;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Base mode for grid editing. Holding the eyedropper key shows the eyedropper cursor, and
 * subclasses can pick up a cell's value.
 */
public class GridEditingMouseMode extends MapMouseMode implements FocusListener {

    private static final Cursor EYEDROP_CURSOR =
        ImageFactory.getImageCursor(ImageFactory.GRID_EYEDROPPER_CURSOR, "gridEyedropper");

    private static final KeyStroke EYEDROP_KEYSTROKE = Platform.getInstance().getKeyStroke("grideditor.eyedrop");

    protected final GridLayerEditor _editor;

    public GridEditingMouseMode(LayerContainer container,
                                String tooltip, Icon icon,
                                Cursor defaultCursor,
                                GridLayerEditor editor) {

        super(container, tooltip, icon, defaultCursor);

        _editor = editor;
    }

    public void activate() {
        super.activate();
    }

    public void deactivate() {
        super.deactivate();
        // Drops the focus listener in case the mode is left while the eyedropper key is still
        // held.
        _map.removeFocusListener(this);
    }

    /**
     * Scans every cell and takes the first whose shape contains the point. A point outside the
     * grid leaves the editor's value unchanged. Cost is rows × columns checks per pick; a 100 ×
     * 100 grid takes up to 10,000.
     */
    protected void pickupValue(Point point) {

        GridDimensions dimensions = _editor.getLayer().getDimensions();
        Point2D modelPoint = _map.pixelToModel(point);

        for (int row = 0; row < dimensions.getRowCount(); row++) {
            for (int col = 0; col < dimensions.getColumnCount(); col++) {
                if (_editor.getCell(row, col).contains(modelPoint)) {
                    _editor.setValue(_editor.getValue(row, col));
                    return;
                }
            }
        }
    }

    protected boolean handleEyedropEvent(MouseEvent e) {
        // True means the eyedropper key's modifier was down and the event was used as a pick.
        if ((e.getModifiers() & Platform.getInstance().getModifierMask(EYEDROP_KEYSTROKE.getKeyCode())) != 0) {
            pickupValue(e.getPoint());
            return true;
        } else {
            return false;
        }
    }

    // ***********************************************************************
    // ***********************************************************************
    // FocusListener interface
    // ***********************************************************************
    // ***********************************************************************

    // on loss of focus we will have set the map cursor to the eyedropper
    // cursor, but will not get a keyReleased event, so change the cursor
    // back and remove the focus listener

    public void focusLost(FocusEvent e) {
        _map.setCursor(getCursor());
        _map.removeFocusListener(this);
    }

    public void focusGained(FocusEvent e) {
    }

    // pressing the eyedropper key changes the cursor to an eyedropper.  It's
    // also up to derived classes to intercept the keypress events and do
    // something useful with them.  Add ourselves as a focus listener so that
    // losing focus restores the cursor

    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == EYEDROP_KEYSTROKE.getKeyCode()) {
            _map.setCursor(EYEDROP_CURSOR);
            _map.removeFocusListener(this);
            _map.addFocusListener(this);
        }
    }

    // if the eyedropper key is released set the cursor back to the mode's
    // cursor

    public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == EYEDROP_KEYSTROKE.getKeyCode()) {
            _map.setCursor(getCursor());
            _map.removeFocusListener(this);
        }
    }
}
