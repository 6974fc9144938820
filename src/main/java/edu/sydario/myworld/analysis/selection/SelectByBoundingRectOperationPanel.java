package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.DoubleRangeModel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.BoundedDoubleRangeEditorPanel;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides UI for specifying a bounding rectangle.
 */
public class SelectByBoundingRectOperationPanel extends AnalysisOperationPanel
	implements ChangeListener 
{
	private SelectionSource _source;
	private BoundedDoubleRangeEditorPanel _lonRangeEditor, _latRangeEditor;

	public SelectByBoundingRectOperationPanel(SelectionSource source){
		super(BoxLayout.Y_AXIS);
		_source = source;
		// The source's extents are used only to set the initial editor values.
		LatLonRect extents = _source.getExtents();
		
		Box labelBox = new Box(BoxLayout.LINE_AXIS);
		JLabel boundingRectLabel = new JLabel(I18n.getString("createselection.boundingrect.label.rectangle"));
		labelBox.add(boundingRectLabel);
		labelBox.add(Box.createHorizontalGlue());
		
		_lonRangeEditor = new BoundedDoubleRangeEditorPanel();
		_lonRangeEditor.setOrder(DoubleRangeModel.ORDER_ANY);
    	_lonRangeEditor.setMinimum(-180.0);
    	_lonRangeEditor.setMaximum(180.0);
    	// When the extents are wider than 359 degrees, the longitude editor starts at the full
    	// -180 to 180 span instead of the stored left and right edges.
    	if (extents.getWidth(AngularUnit.DEGREE) <= 359.0){
    		_lonRangeEditor.setValue1(extents.getLeft(AngularUnit.DEGREE));
    		_lonRangeEditor.setValue2(extents.getRight(AngularUnit.DEGREE));
    	}
    	else {
    		_lonRangeEditor.setValue1(-180.0);
    		_lonRangeEditor.setValue2(180.0);
    	}
    	_lonRangeEditor.setPreValue1Label(I18n.getString("createselection.boundingrect.label.left"));
    	_lonRangeEditor.setPostValue1Label("\u00B0");    	
    	_lonRangeEditor.setPreValue2Label(I18n.getString("createselection.boundingrect.label.right"));
    	_lonRangeEditor.setPostValue2Label("\u00B0");
		// This adds a 14-pixel indent at index 0, so it sits before the editor's own fields. The
		// latitude editor below gets the same indent so the two rows line up.
		_lonRangeEditor.add(Box.createRigidArea(new Dimension(14, 0)), 0);
		// Edits in either editor reach panel listeners through stateChanged, so descriptions and
		// validity are read again after each change.
		_lonRangeEditor.addChangeListener(this);

		_latRangeEditor = new BoundedDoubleRangeEditorPanel();
		_latRangeEditor.setOrder(DoubleRangeModel.ORDER_ASCENDING);
    	_latRangeEditor.setMinimum(-90.0);
    	_latRangeEditor.setMaximum(90.0);
		_latRangeEditor.setValue1(extents.getBottom(AngularUnit.DEGREE));
		_latRangeEditor.setValue2(extents.getTop(AngularUnit.DEGREE));
    	_latRangeEditor.setPreValue1Label(I18n.getString("createselection.boundingrect.label.bottom"));
    	_latRangeEditor.setPostValue1Label("\u00B0");    	
    	_latRangeEditor.setPreValue2Label(I18n.getString("createselection.boundingrect.label.top"));
    	_latRangeEditor.setPostValue2Label("\u00B0");
		_latRangeEditor.add(Box.createRigidArea(new Dimension(14, 0)), 0);
		_latRangeEditor.addChangeListener(this);
		
		this.add(labelBox);
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(_lonRangeEditor);
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(_latRangeEditor);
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
    	// Any pair of values is accepted. A left longitude at or past the right one is treated as
    	// crossing the 180th meridian in getWorker, not as an error.
    	return true;
    }

	/**
	 * Returns a descriptive string for this operation.
	 *
	 * @return a string describing the action that this panel, given its current
	 *         settings, will perform
	 */
	public String getActionDescription(){
		return I18n.getString(
			"createselection.boundingrect.actiondescription",
			_source.getSourceName());
	}
	
	/**
	 * Returns an expected description for the operation result.
	 *
	 * @return a string describing the expected result that this panel, given its
	 *			current settings, will produce
	 */
    public String getResultDescription(){
    	// Arguments to the message pattern are, in order: source name, bottom latitude, top
    	// latitude, left longitude, right longitude.
    	return I18n.getString(
			"createselection.boundingrect.resultdescription",
			_source.getSourceName(),
			new Double(_latRangeEditor.getValue1()),
			new Double(_latRangeEditor.getValue2()),
			new Double(_lonRangeEditor.getValue1()),
			new Double(_lonRangeEditor.getValue2()));
    }

    /**
     * Returns a short expected description for the operation result.
     *
     * @return a string describing the expected result that this panel, given its
     *			current settings, will produce
     */
    public String getShortResultDescription(){
		return I18n.getString(
			"createselection.boundingrect.shortresultdescription",
			_source.getSourceName(),
			new Double(_latRangeEditor.getValue1()),
			new Double(_latRangeEditor.getValue2()),
			new Double(_lonRangeEditor.getValue1()),
			new Double(_lonRangeEditor.getValue2()));
	}

	/**
	 * Returns a worker for performing this operation, given the specified variables.
	 * A left longitude not below the right one is taken to cross the 180th meridian.
	 *
	 * @param outputName the output map layer name
	 * @param performSearch true if this operation is being used in conjunction with
	 *			a feature search
	 * @return a worker object to perform this operation
	 */
    public Worker getWorker(String outputName, boolean performSearch){
		// The height is top minus bottom, with no wrapping. The width wraps across the 180th
		// meridian when left is not below right. For example, left 170 and right -170 give 10 + 10
		// = 20 degrees, and equal left and right give a full 360.
		LatLonRect.Double rect = new LatLonRect.Double(
			_latRangeEditor.getValue1(),
			_lonRangeEditor.getValue1(),
			_latRangeEditor.getValue2() - _latRangeEditor.getValue1(),
			(_lonRangeEditor.getValue1() < _lonRangeEditor.getValue2()) ?
				_lonRangeEditor.getValue2() - _lonRangeEditor.getValue1() :
				180.0 - _lonRangeEditor.getValue1() + (180.0 + _lonRangeEditor.getValue2()),
			AngularUnit.DEGREE);
	
		// The result description is built now, so edits made to the panel afterwards do not change
		// this worker's description.
		return new SelectByBoundingRectWorker(
			_source,
			outputName,
			getResultDescription(),
			performSearch,
			rect);
	}

	/**
	 * Sets this panel's state to be the same as another operation's.
	 *
	 * @param operationPanel an analysis panel
	 */
    public void copySettings(AnalysisOperationPanel operationPanel){
		// No settings to copy
	}

	/**
	 * Listens for state change events from the range editor panels.
	 *
	 * @param changeEvent the change event
	 */
	public void stateChanged(ChangeEvent changeEvent){
		fireChange();
	}
}
