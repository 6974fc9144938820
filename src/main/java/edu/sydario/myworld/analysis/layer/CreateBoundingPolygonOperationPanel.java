/*
 * Lets the user choose between summing and averaging the numeric field values of the selected grid
 * cells. The choice is read from the average radio button each time a description or the worker is
 * requested, so it reflects the latest click. Both buttons send their clicks to this panel, which
 * passes each one on as a change event. copySettings carries that one choice over from another
 * panel.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * An AnalysisOperationPanel for a CreateBoundingPolygonOperation.
 *
 */
public class CreateBoundingPolygonOperationPanel extends AnalysisOperationPanel
		implements ActionListener {
	private final Selection _source;
	/**
	 * Only the average button is kept as a field, because with two grouped buttons its state alone
	 * decides between sum and average.
	 */
	private JRadioButton _averageButton;

	/**
	 * Creates a new CreateBoundingPolygonOperationPanel.
	 * @param	source	the source (Selection to use)
	 */
	public CreateBoundingPolygonOperationPanel(Selection source) {
		super(BoxLayout.Y_AXIS);
		_source = source;
		// Accumulation method section
		Box lineBox = new Box(BoxLayout.LINE_AXIS);
		JLabel label = new JLabel(I18n.getString("createlayer.boundingpolygon." +
			"label.accumulationmethod"));
		ButtonGroup group = new ButtonGroup();
		// Sum starts selected, so an untouched panel produces sums, and the ButtonGroup keeps
		// exactly one of the two buttons selected.
		JRadioButton sumButton = new JRadioButton(I18n.getString(
			"createlayer.boundingpolygon.button.sum"), true);
		sumButton.addActionListener(this);
		group.add(sumButton);
		_averageButton = new JRadioButton(I18n.getString(
			"createlayer.boundingpolygon.button.average"));
		_averageButton.addActionListener(this);
		group.add(_averageButton);
		lineBox.add(Box.createRigidArea(new Dimension(12, 0)));
		lineBox.add(label);
		lineBox.add(Box.createRigidArea(new Dimension(6, 0)));
		lineBox.add(sumButton);
		lineBox.add(_averageButton);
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
	 * Tests whether the current selection is valid for this Operation.  The method
	 * always returns true in this class.
	 * @return	true
	 */
	public boolean isSelectionValid() {
		return true;
	}

	public String getActionDescription() {
		// The second argument is itself a looked-up phrase, so the method named in the description
		// follows the current button state.
		return I18n.getString("createlayer.boundingpolygon.actiondescription",
			_source, I18n.getString(_averageButton.isSelected()
				? "createlayer.boundingpolygon.description.average"
				: "createlayer.boundingpolygon.description.sum"));
	}

	public String getResultDescription() {
		return I18n.getString("createlayer.boundingpolygon.resultdescription",
			_source, I18n.getString(_averageButton.isSelected()
				? "createlayer.boundingpolygon.description.average"
				: "createlayer.boundingpolygon.description.sum"));
	}

	public String getShortResultDescription() {
		return I18n.getString("createlayer.boundingpolygon.shortresultdescription", _source);
	}

	public Worker getWorker(String name, boolean selectNewLayer) {
		// The worker gets true when average is selected, and then divides each field's sum by the
		// number of selected cells.
		return new CreateBoundingPolygonWorker(_source, name, getResultDescription(),
			_averageButton.isSelected());
	}

	public void copySettings(AnalysisOperationPanel panel) {
		// The cast expects the other panel to be of this same class; any other panel type throws
		// ClassCastException.
		CreateBoundingPolygonOperationPanel otherPanel = (CreateBoundingPolygonOperationPanel)panel;
		_averageButton.setSelected(otherPanel._averageButton.isSelected());
	}

	// For ActionListener
	public void actionPerformed(ActionEvent e) {
		fireChange();
	}
}
