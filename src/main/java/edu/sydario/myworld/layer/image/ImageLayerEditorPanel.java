package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.gui.AbstractLayerEditorPanel;
import edu.sydario.myworld.util.ComponentUtils;

/**
 * An image layer editor panel contains controls for changing the
 * view's appearance.  Currently, there are no such controls.
 */
public final class ImageLayerEditorPanel extends AbstractLayerEditorPanel {
	/**
	 * Creates an editor panel for the specified view.
	 *
	 * @param view the view whose appearance will be changed
	 * by this editor panel
	 */
	public ImageLayerEditorPanel(ImageLayerView view) {
		super(view);
		// This panel adds no controls of its own. The glue takes up the remaining vertical space.
		add(ComponentUtils.createVerticalSuperGlue());
	}
	
}
