package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * A panel for a {@link ConvertSelectionToLayerOperation} that allows the user to
 * choose the type of the resultant layer (if the source layer is a grid layer).
 *
 */
public class ConvertSelectionToLayerOperationPanel extends AnalysisOperationPanel
		implements ActionListener {
	private final Selection _source;
	private JComboBox _resultTypeMenu;

	/**
	 * Creates a new ConvertSelectionToLayerOperationPanel.
	 * @param	source	the source selection
	 */
	public ConvertSelectionToLayerOperationPanel(Selection source) {
		super(BoxLayout.Y_AXIS);
		_source = source;
		// Make menu to choose result layer type
		Box lineBox = new Box(BoxLayout.LINE_AXIS);
		JLabel resultTypeLabel = new JLabel(I18n.getString("createlayer.selection.label.resulttype"));
		// Item order matters: getWorker treats index 0 as "shapes" and any other index as "grid".
		_resultTypeMenu = new MyJComboBox(new String[] { I18n.getString("createlayer.selection.resulttype.shapes"),
				I18n.getString("createlayer.selection.resulttype.grid") });
		resultTypeLabel.setLabelFor(_resultTypeMenu);
		// Only a grid source can produce a grid result. For other layers the menu is locked on
		// "shapes", so the worker always builds a shape layer.
		if (_source.getLayer() instanceof GridLayer) {
			_resultTypeMenu.setSelectedIndex(1);
			_resultTypeMenu.setEnabled(true);
		} else {
			_resultTypeMenu.setSelectedIndex(0);
			_resultTypeMenu.setEnabled(false);
		}
		lineBox.add(Box.createRigidArea(new Dimension(12, 0)));
		lineBox.add(resultTypeLabel);
		lineBox.add(Box.createRigidArea(new Dimension(6, 0)));
		lineBox.add(_resultTypeMenu);
		lineBox.add(Box.createHorizontalGlue());
		add(lineBox);
	}

	public boolean isSelectOperation() {
		return false;
	}

	public boolean alwaysUseDefaultName() {
		return false;
	}

	/**
	 * Always returns true. The operation's argument filter already requires a Selection.
	 */
	public boolean isSelectionValid() {
		// Selection should always be valid if it exists at all
		return true;
	}

	/**
	 * Gets a description of this operation for placement in the layer's metadata.
	 * @return	a description of this operation for placement in the layer's metadata
	 */
	public String getActionDescription() {
		return I18n.getString("createlayer.selection.actiondescription", _source);
	}

	public String getResultDescription() {
		return I18n.getString("createlayer.selection.resultdescription", _source);
	}

	public String getShortResultDescription() {
		return I18n.getString("createlayer.selection.shortresultdescription", _source);
	}

	public Worker getWorker(String name, boolean selectNewLayer) {
		// Index 0 (shapes) maps to forceShapeLayer = true. A grid source with "grid" chosen gets a
		// sub-grid instead.
		return new ConvertSelectionToLayerWorker(_source, name, getResultDescription(),
			(_resultTypeMenu.getSelectedIndex() == 0));
	}

	/**
	 * Has no options beyond the result type, so there is nothing to copy.
	 */
	public void copySettings(AnalysisOperationPanel panel) {
		// No settings to copy
	}

	// For ActionListener
	public void actionPerformed(ActionEvent e) {
		fireChange();
	}
}
