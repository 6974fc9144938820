package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides UI for performing spatial selections.
 */
public class SelectByDistanceOperationPanel extends AnalysisOperationPanel
	implements ActionListener, ChangeListener
{
	private SelectionSource _source;
	private SelectionSource _target;
	private JCheckBox _lessThanCheckBox;
	private DoubleValueEditorPanel _lessThanEditor;
	private JCheckBox _greaterThanCheckBox;
	private DoubleValueEditorPanel _greaterThanEditor;

	public SelectByDistanceOperationPanel(SelectionSource source, SelectionSource target){
		super(BoxLayout.Y_AXIS);
		_source = source;
		_target = target;

		Box introBox = new Box(BoxLayout.LINE_AXIS);
		JLabel introLabel = new JLabel(I18n.getString("createselection.distance.label.items"));
		introBox.add(Box.createRigidArea(new Dimension(20, 0)));
		introBox.add(introLabel);
		introBox.add(Box.createHorizontalGlue());

		// These are the unit choices for both editors. Whatever unit is chosen, getWorker converts
		// the value to meters.
		Unit[] units = new Unit[] {
			LinearUnit.KILOMETER, LinearUnit.METER, LinearUnit.MILE,
			LinearUnit.FOOT, LinearUnit.NAUTICAL_MILE};
		Box testBox1 = new Box(BoxLayout.LINE_AXIS);
		_lessThanCheckBox = new JCheckBox(I18n.getString("createselection.distance.button.lessthan"));
		_lessThanCheckBox.setSelected(true);
		_lessThanCheckBox.addActionListener(this);
		// The editor starts at 10 miles and accepts 0 up to Double.MAX_VALUE.
		_lessThanEditor =
			new DoubleValueEditorPanel(
				10.0,
				0.0,
				Double.MAX_VALUE,
				LinearUnit.MILE,
				units);
		// Each editor is enabled only while its checkbox is checked. actionPerformed and
		// copySettings keep the two in step.
		_lessThanEditor.setEnabled(_lessThanCheckBox.isSelected());
		_lessThanEditor.addChangeListener(this);
		_lessThanEditor.add(Box.createHorizontalGlue());
		testBox1.add(Box.createRigidArea(new Dimension(20, 0)));
		testBox1.add(_lessThanCheckBox);
		testBox1.add(_lessThanEditor);
		testBox1.add(Box.createHorizontalGlue());

		Box testBox2 = new Box(BoxLayout.LINE_AXIS);
		_greaterThanCheckBox = new JCheckBox(I18n.getString("createselection.distance.button.greaterthan"));
		// The greater-than test starts off, so the default selection is features within 10 miles
		// of some target.
		_greaterThanCheckBox.setSelected(false);
		_greaterThanCheckBox.addActionListener(this);
		_greaterThanEditor =
			new DoubleValueEditorPanel(
				1.0,
				0.0,
				Double.MAX_VALUE,
				LinearUnit.MILE,
				units);
		_greaterThanEditor.setEnabled(_greaterThanCheckBox.isSelected());
		_greaterThanEditor.addChangeListener(this);
		_greaterThanEditor.add(Box.createHorizontalGlue());
		testBox2.add(Box.createRigidArea(new Dimension(20, 0)));
		testBox2.add(_greaterThanCheckBox);
		testBox2.add(_greaterThanEditor);
		testBox2.add(Box.createHorizontalGlue());

		this.add(introBox);
		this.add(Box.createRigidArea(new Dimension(0, 6)));
		this.add(testBox1);
		this.add(Box.createRigidArea(new Dimension(0, 12)));
		this.add(testBox2);
	}

	/**
	 * Indicates whether this analysis operation panel creates selections.
 	 *
 	 * @return true if this analysis operation panel always creates selections
	 */
    public boolean isSelectOperation(){
    	return true;
    }

 	/**
 	 * Specifies whether the default feature selection name should always be used.
 	 * If true, the default name is always used, even if a name is specified by the
 	 * user.
 	 *
 	 * @return true to always use the default name, false to allow the user to specify
 	 *         a name
 	 */
 	public boolean alwaysUseDefaultName(){
 		return false;
 	}

	/**
	 * Returns whether the current panel settings can be used to perform the
	 * operation.
	 *
	 * @return true if the current panel settings can be used to perform the
	 *         operation
	 */
    public boolean isSelectionValid(){
    	// At least one test must be on. With both off, the worker would keep every source record,
    	// because lessThanMatch defaults to true and greaterThanMatch stays false.
    	return (_lessThanCheckBox.isSelected() ||
    			_greaterThanCheckBox.isSelected());
    }

	/**
	 * Returns a descriptive string for this operation.
	 *
	 * @return a string describing the action that this panel, given its current
	 *         settings, will perform
	 */
	public String getActionDescription(){
		return I18n.getString(
			"createselection.distance.actiondescription",
			_source,
			_target);
	}

	/**
	 * Returns an expected description for the operation result.
	 *
	 * @return a string describing the expected result that this panel, given its
	 *			current settings, will produce
	 */
    public String getResultDescription(){
    	// Slots that are not filled stay empty strings, so clauses for unchecked tests add nothing
    	// to the formatted message.
    	Object[] args = new Object[] {"", "", "", "", ""};
    	args[0] = _source;
    	if (_lessThanCheckBox.isSelected()){
	    	args[1] =
				I18n.getString(
					"createselection.distance.resultdescription.lessthan",
					I18n.format(_lessThanEditor.getValue()),
					_lessThanEditor.getUnits());
	    }
    	if (_lessThanCheckBox.isSelected() &&
    		_greaterThanCheckBox.isSelected())
    	{
    		// The joining word is added only when both tests are on.
    		args[2] = I18n.getString("createselection.distance.resultdescription.and");
    		
    	}
    	if (_greaterThanCheckBox.isSelected()){
			args[3] =
				I18n.getString(
					"createselection.distance.resultdescription.greaterthan",
					I18n.format(_greaterThanEditor.getValue()),
					_greaterThanEditor.getUnits());
	    }
	    args[4] = _target;

		return I18n.getString(
			"createselection.distance.resultdescription", args);
    }

    /**
     * Returns a short expected description for the operation result.
     *
     * @return a string describing the expected result that this panel, given its
     *			current settings, will produce
     */
    public String getShortResultDescription(){
    	// This stays empty if neither test is selected. isSelectionValid rejects that state.
    	String result = "";
    	if (_lessThanCheckBox.isSelected() &&
    		_greaterThanCheckBox.isSelected())
    	{
			result = I18n.getString(
				"createselection.distance.shortresultdescription.lessandgreater",
				I18n.format(_lessThanEditor.getValue()),
				_lessThanEditor.getUnits(),
				I18n.format(_greaterThanEditor.getValue()),
				_greaterThanEditor.getUnits(),
				_target);
    	}
    	else if (_lessThanCheckBox.isSelected()){
    		result = I18n.getString(
				"createselection.distance.shortresultdescription.less",
				I18n.format(_lessThanEditor.getValue()),
				_lessThanEditor.getUnits(),
				_target);
	    }
    	else if (_greaterThanCheckBox.isSelected()){
    		result = I18n.getString(
				"createselection.distance.shortresultdescription.greater",
				I18n.format(_greaterThanEditor.getValue()),
				_greaterThanEditor.getUnits(),
				_target);
	    }
		return result;
	}

	/**
	 * Returns a worker for performing this operation, given the specified variables.
	 * Distances are passed to the worker in radians.
	 *
	 * @param outputName the output map layer name
	 * @param performSearch true if this operation is being used in conjunction with
	 *			a feature search
	 * @return a worker object to perform this operation
	 */
	public Worker getWorker(String outputName, boolean performSearch){
		// The worker compares against great-circle angles, so each distance is converted to meters
		// and divided by the ellipsoid radius. For example, 10 miles is 16093.44 m, which is about
		// 0.00252 rad for a 6,378,137 m radius.
		return new SelectByDistanceWorker(
			_source,
			_target,
			outputName,
			getResultDescription(),
			performSearch,
			_lessThanCheckBox.isSelected(),
			_lessThanEditor.getValue(LinearUnit.METER) / Ellipsoid.WGS_84.radius,
			_greaterThanCheckBox.isSelected(),
			_greaterThanEditor.getValue(LinearUnit.METER) / Ellipsoid.WGS_84.radius);
	}
	
	/**
	 * Sets this panel's state to be the same as another operation's.
	 *
	 * @param operationPanel an analysis panel
	 */
	public void copySettings(AnalysisOperationPanel operationPanel){
		// The other panel must be a SelectByDistanceOperationPanel. Any other type throws
		// ClassCastException.
		SelectByDistanceOperationPanel op = (SelectByDistanceOperationPanel)operationPanel;
		
		_lessThanCheckBox.setSelected(op._lessThanCheckBox.isSelected());
		_lessThanEditor.setEnabled(_lessThanCheckBox.isSelected());
		// Units are set before the value, so the copied number is taken in the same units it was
		// read in.
		_lessThanEditor.setUnits(op._lessThanEditor.getUnits());
		_lessThanEditor.setValue(op._lessThanEditor.getValue());

		_greaterThanCheckBox.setSelected(op._greaterThanCheckBox.isSelected());
		_greaterThanEditor.setEnabled(_greaterThanCheckBox.isSelected());
		_greaterThanEditor.setUnits(op._greaterThanEditor.getUnits());
		_greaterThanEditor.setValue(op._greaterThanEditor.getValue());
	}

	public void actionPerformed(ActionEvent actionEvent){
		if (actionEvent.getSource() == _lessThanCheckBox){
			_lessThanEditor.setEnabled(_lessThanCheckBox.isSelected());
		}
		else if (actionEvent.getSource() == _greaterThanCheckBox){
			_greaterThanEditor.setEnabled(_greaterThanCheckBox.isSelected());
		}
		// Any checkbox action fires a change, so validity and descriptions are read again.
		fireChange();
	}
	
	public void stateChanged(ChangeEvent changeEvent){
		fireChange();
	}
}
