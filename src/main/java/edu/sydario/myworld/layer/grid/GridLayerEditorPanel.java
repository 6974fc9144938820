/*
 * Adds a grid dimensions editor below the general database layer editor. The layer counts as
 * changed, and is updated on save, when the edited dimensions differ from its current ones.
 */
package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.gui.DatabaseLayerEditorPanel;
import edu.sydario.myworld.gui.GridDimensionsEditorPanel;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;

/**
 *	Editor for {@link GridLayerView}s.
 */

public final class GridLayerEditorPanel extends DatabaseLayerEditorPanel {

	private GridLayerImpl				_layer;
	private GridDimensionsEditorPanel	_dimensionsEditor;

	public GridLayerEditorPanel(GridLayerView view) {
		super(view);
		// The cast limits this panel to views whose grid layer is a GridLayerImpl; any other kind
		// fails with a ClassCastException.
		_layer = (GridLayerImpl) view.getGridLayer();
		_dimensionsEditor = new GridDimensionsEditorPanel(
													_layer.getDimensions(),
													false);
		_dimensionsEditor.setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createEtchedBorder(),
								BorderFactory.createEmptyBorder(4,4,4,4)));
		add(Box.createRigidArea(new Dimension(0,1)));
		add(_dimensionsEditor);
	}

	public boolean needsSaving() {
		if (super.needsSaving()) return true;
		else return !_dimensionsEditor.getValue().equals(_layer.getDimensions());
	}

	public void saveChanges() {
		super.saveChanges();
		// Dimensions are compared by equals and set only when they differ, so an unchanged editor
		// leaves the layer's dimensions alone.
		if (!_dimensionsEditor.getValue().equals(_layer.getDimensions()))
			_layer.setDimensions(_dimensionsEditor.getValue());
	}

}
