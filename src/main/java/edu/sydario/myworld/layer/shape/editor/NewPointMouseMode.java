/*
 * Adds a point part at each clicked location. In multipoint mode, checkForMultipleShapeParts may
 * ask the user whether the point joins the selected shape. Otherwise a click on a shape that
 * already has parts first creates and selects a new empty record, so each point becomes its own
 * record. The mode is enabled only for point-type layers that have a selected shape.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.shape.editor.shapes.PointPart;
import edu.sydario.myworld.util.I18n;

import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

public class NewPointMouseMode extends NewShapeMouseMode {
    /**
     * multi-point indicates whether new points are added to a multi-point
     * shape, or new point shapes are added to the shape file
     */
    private boolean _multipoint;

    public NewPointMouseMode(LayerContainer map, ShapeLayerEditor editor,
    boolean multipoint) {
        super(map, I18n.getString("mousemode.newpoint.tooltip"),
            ImageFactory.getImageIcon("tools/PointTool24.gif"),
            ImageFactory.getImageCursor(ImageFactory.CROSSHAIR_CURSOR,
            "crosshair"), editor
        );

        setEnabled(false);

        _multipoint = multipoint;
    }

    public void mousePressed(MouseEvent event) {
        super.mousePressed(event);

        // Check for multiple shape parts to possibly add a new shape record
        if(_multipoint){
            checkForMultipleShapeParts(event);
        } else if (_editor.getSelectedShape().getPartCount() > 0) {
            // addRecord returns the new record's index, which becomes the selected shape, and the
            // map's mouse mode is then set back to this mode.
            _editor.setSelectedShapeIndex(
                _editor.getShapeLayer().addRecord(null)
            );

            ((MapComponent) _map).setMouseMode(this);
        }

        _editor.startEditing();
        // The point is added as part 0 of the selected shape, and the change is wrapped in one
        // named editing action.
        _editor.addPart(new PointPart(_map.pixelToModel(event.getPoint())), 0);
        _editor.stopEditing(
            I18n.getString("layer.shape.editor.action.newpoint")
        );
    }

    public void stateChanged(ChangeEvent event){
        if(event.getSource() == _editor){
            setEnabled(
                _editor.getShapeLayer().getShapeType().isPoint() &&
                _editor.getSelectedShape() != null
            );
        }
    }

}
