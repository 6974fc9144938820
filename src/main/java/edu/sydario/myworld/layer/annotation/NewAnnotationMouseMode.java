/*
 * A crosshair mouse mode in which each press, while the mode is enabled, asks the editor to create
 * a new annotation at the pressed map point; activation and deactivation are reported to the
 * editor.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.util.I18n;

import java.awt.event.MouseEvent;

public class NewAnnotationMouseMode extends MapMouseMode {
	private AnnotationLayerEditor _editor;
	
	public NewAnnotationMouseMode(LayerContainer container, AnnotationLayerEditor editor) {
		super(container, I18n.getString("mousemode.newannotation.tooltip"), ImageFactory.getImageIcon("tools/NewAnnotationTool24.gif"),
			ImageFactory.getImageCursor(ImageFactory.CROSSHAIR_CURSOR, "crosshair"));
		_editor = editor;
	}
	
	public void activate() {
		super.activate();
		_editor.mouseModeActivated(this);
	}
	
	public void deactivate() {
		super.deactivate();
		_editor.mouseModeDeactivated(this);
	}
	
	public void mousePressed(MouseEvent event) {
		// The press goes to the base mode first; only its pixel point is handed to the editor.
		super.mousePressed(event);
		if (isEnabled()) {
			_editor.newAnnotation(event.getPoint());
		}
	}
}
