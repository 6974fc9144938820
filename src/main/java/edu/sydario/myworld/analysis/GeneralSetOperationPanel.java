/*
 * Produces the user-facing text and the background worker for a union, intersection or subtraction
 * of two selection sources. Each call re-checks the argument pair with GeneralSetOperation's
 * static tests: two distinct selections of one layer make a selection operation, while grid
 * selections or polygon sources from different layers make a spatial one. The selection test is
 * always tried first. getWorker then picks the matching worker and hands it the result description
 * built here.
 */
package edu.sydario.myworld.analysis;

import edu.sydario.myworld.analysis.layer.PolygonSetOperationWorker;
import edu.sydario.myworld.analysis.selection.SelectionSetOperationWorker;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.SetOperation;
import edu.sydario.myworld.util.worker.Worker;

import javax.swing.BoxLayout;

/**
 * The general set operation panel handles union, intersection, and difference for
 * selections and layers. As the name would imply, it functions as both a selection
 * panel and a layer panel, with the operation executed determined by whether the arguments
 * are selections or layers.
 */

public class GeneralSetOperationPanel extends AnalysisOperationPanel {

	/**
	 * Both operands are fixed at construction, but their classification is recomputed on every
	 * call rather than cached, so each method sees the same answer only as long as the sources
	 * keep their layers.
	 */
	private final SelectionSource _set1;
	private final SelectionSource _set2;
	private SetOperation _operation;
	
	
	public GeneralSetOperationPanel(SelectionSource set1, SelectionSource set2, SetOperation operation) {
		super(BoxLayout.Y_AXIS);
		
		_set1 = set1;
		_set2 = set2;
		_operation = operation;
	}

	
	/**
	 * True when each operand is a grid-layer Selection or a source on a polygon ShapeLayer, and
	 * the two come from different layers.
	 */
	private boolean isSpatialOperation() {
		return GeneralSetOperation.areValidSpatialArguments(_set1, _set2);
	}
	
	/**
	 * True when both operands are Selection instances, are not the same object, and report the
	 * same layer.
	 */
	public boolean isSelectOperation() {
		return GeneralSetOperation.areValidSetArguments(_set1, _set2);
	}
	
	public boolean alwaysUseDefaultName() {
		return false;
	}
	
	public boolean isSelectionValid() {
		return isSelectOperation() || isSpatialOperation();
	}
	
	
	/**
	 * Message keys are prefixed createselection for selection operations and createlayer for
	 * spatial ones, and the two operands are passed as message arguments; a valid pair with an
	 * operation other than the three known ones throws.
	 */
	public String getActionDescription() {
		if (isSelectOperation()) {
			if (_operation == SetOperation.UNION) {
				return I18n.getString("createselection.setoperation.union.actiondescription", _set1, _set2);
			}
			else if (_operation == SetOperation.INTERSECT) {
				return I18n.getString("createselection.setoperation.intersect.actiondescription", _set1, _set2);
			}
			else if (_operation == SetOperation.SUBTRACT) {
				return I18n.getString("createselection.setoperation.subtract.actiondescription", _set1, _set2);
			}
			else {
				throw new UnsupportedOperationException("unknown operation");
			}
		}
		else if (isSpatialOperation()) {
			if (_operation == SetOperation.UNION) {
				return I18n.getString("createlayer.setoperation.union.actiondescription", _set1, _set2);
			}
			else if (_operation == SetOperation.INTERSECT) {
				return I18n.getString("createlayer.setoperation.intersect.actiondescription", _set1, _set2);
			}
			else if (_operation == SetOperation.SUBTRACT) {
				return I18n.getString("createlayer.setoperation.subtract.actiondescription", _set1, _set2);
			}
			else {
				throw new UnsupportedOperationException("unknown operation");
			}
		}
		else {
			// When neither test passes this untranslated fallback is returned instead of throwing.
			return new StringBuffer().append("unable to compute ").append(_operation.toString()).append(" of selected items.").toString();
		}
	}

	
	
	public String getResultDescription() {
		if (isSelectOperation()) {
			if (_operation == SetOperation.UNION) {
				return I18n.getString("createselection.setoperation.union.resultdescription", _set1, _set2);
			}
			else if (_operation == SetOperation.INTERSECT) {
				return I18n.getString("createselection.setoperation.intersect.resultdescription", _set1, _set2);
			}
			else if (_operation == SetOperation.SUBTRACT) {
				return I18n.getString("createselection.setoperation.subtract.resultdescription", _set1, _set2);
			}
			else {
				throw new UnsupportedOperationException("unknown operation");
			}
		}
		else if (isSpatialOperation()) {
			if (_operation == SetOperation.UNION) {
				return I18n.getString("createlayer.setoperation.union.resultdescription", _set1, _set2);
			}
			else if (_operation == SetOperation.INTERSECT) {
				return I18n.getString("createlayer.setoperation.intersect.resultdescription", _set1, _set2);
			}
			else if (_operation == SetOperation.SUBTRACT) {
				return I18n.getString("createlayer.setoperation.subtract.resultdescription", _set1, _set2);
			}
			else {
				throw new UnsupportedOperationException("unknown operation");
			}
		}
		else {
			return new StringBuffer().append("unable to compute ").append(_operation.toString()).append(" of selected items.").toString();
		}
	}

	
	/**
	 * Unlike the other descriptions this does not check the argument kind, so selection and
	 * spatial operations share one analysis key per operation.
	 */
	public String getShortResultDescription() {
		if (_operation == SetOperation.UNION) {
			return I18n.getString("analysis.setoperation.union.shortresultdescription", _set1, _set2);
		}
		else if (_operation == SetOperation.INTERSECT) {
			return I18n.getString("analysis.setoperation.intersect.shortresultdescription", _set1, _set2);
		}
		else if (_operation == SetOperation.SUBTRACT) {
			return I18n.getString("analysis.setoperation.subtract.shortresultdescription", _set1, _set2);
		}
		else {
			throw new UnsupportedOperationException("unknown operation");
		}
	}

	
	
	/**
	 * Returns null when the pair fits neither operation. The Selection casts rely on
	 * isSelectOperation having confirmed both operands are Selection instances, and makeDefault
	 * reaches only the selection worker.
	 */
	public Worker getWorker(String outputName, boolean makeDefault) {
		if (isSelectOperation()) {
			return new SelectionSetOperationWorker((Selection) _set1, (Selection) _set2, outputName, getResultDescription(), makeDefault, _operation);
		}
		else if (isSpatialOperation()) {
			return new PolygonSetOperationWorker(_set1, _set2, outputName, getResultDescription(), _operation);
		}
		else {
			return null;
		}
	}

	
	/**
	 * Intentionally empty because this panel holds no user-adjustable settings beyond its
	 * constructor arguments.
	 */
	public void copySettings(AnalysisOperationPanel source) { /* no settings */ }

}
