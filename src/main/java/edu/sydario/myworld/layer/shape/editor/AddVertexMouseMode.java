/*
 * A map tool that inserts a vertex at the clicked location into the editor's selected shape part,
 * recorded as one named editing action. It starts disabled and turns on only when the editor
 * reports a polyline or polygon layer with a selected part.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.I18n;

import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

public class AddVertexMouseMode extends ShapeEditingMouseMode {

    public AddVertexMouseMode(LayerContainer map, ShapeLayerEditor editor){
        super(map, I18n.getString("mousemode.addvertex.tooltip"),
            ImageFactory.getImageIcon("tools/AddVertex24.gif"),
            ImageFactory.getImageCursor(ImageFactory.ADD_VERTEX_CURSOR,
            "addVertex"), editor
        );

        setEnabled(false);
    }

    public void mousePressed(MouseEvent event){
        _editor.startEditing();
        // The press point is converted from pixels to model coordinates before the editor adds it,
        // and this happens inside a single start/stop editing pair.
        _editor.addVertex(_map.pixelToModel(event.getPoint()));
        _editor.stopEditing(
            I18n.getString("layer.shape.editor.action.addvertex")
        );
    }

    public void stateChanged(ChangeEvent event){
        if(event.getSource() == _editor){
            setEnabled(
                (_editor.getShapeLayer().getShapeType() ==
                    ShapeType.POLYLINE ||
                _editor.getShapeLayer().getShapeType() ==
                    ShapeType.POLYGON)
                &&
                _editor.getSelectedShapePart() != null
            );
        }
    }

}
