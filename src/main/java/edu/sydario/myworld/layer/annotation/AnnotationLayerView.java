/*
 * Presents an AnnotationLayer as a layer view. It builds one LabelGraphic per annotation whose
 * target can be plotted. It names AnnotationLayerEditorPanel as its appearance editor and
 * AnnotationLayerEditor as its editor, while identify and information requests do nothing.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.LabelGraphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerEditor;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.Icon;

public final class AnnotationLayerView extends LayerView {
    private AnnotationLayer _layer;

    public AnnotationLayerView(AnnotationLayer layer) {
    	super(layer);
    	_layer = layer;
    }

    public AnnotationLayer getAnnotationLayer() { return _layer; }

    /** Implementation of LayerView. */

    public Icon getIcon() {
    	return ImageFactory.getImageIcon("AnnotationLayer16.gif");
    }

    public void identify(Point2D clicked, ModelToPixelTransform transform, Projection projection) { }

    public void getInformation(Point2D clicked, ModelToPixelTransform transform, Projection projection, int mods) { }

    public Graphic[] getGraphics(Rectangle2D projectedBounds) {
	// Graphics are built once and kept in the inherited _graphics field; while that field is
	// non-null, the same array is returned whatever bounds are passed.
	if(_graphics == null) {
	    Projection projection = getProjection();
	    AnnotationRecord[] annotations = _layer.getAnnotations();
	    List gList = new MyArrayList(annotations.length);

	    for(int i = 0; i < annotations.length; i++) {
		// Annotations whose target the current projection cannot plot are dropped, so the array
		// can be shorter than the record list; with three records and one unplotable target, two
		// graphics result.
		if(projection.isPlotable(annotations[i].getTargetLocation())) {
		    // Each label gets the projected target point and the record's text location, which is
		    // null when none has been set.
		    gList.add(new LabelGraphic(annotations[i].getText(),
					       annotations[i].getFont(),
					       annotations[i].getForeground(),
					       annotations[i].getBackground(),
					       annotations[i].getTextAlignment(),
					       projection.forwardPoint(annotations[i].getTargetLocation()),
					       annotations[i].getTextLocation()));
		}
	    }

	    _graphics = (Graphic[])gList.toArray(new Graphic[gList.size()]);
	}

	return _graphics;
    }

    public boolean canEditAppearance() { return true; }

    protected EditorPanel createAppearanceEditorPanel() {
    	return new AnnotationLayerEditorPanel(this);
    }

    public boolean canEdit() { return true; }

    public LayerEditor createEditor(LayerContainer container) {
    	return new AnnotationLayerEditor(container, _layer);
    }
}

/* eof */
