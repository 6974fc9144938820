/*
 * Combines two selections by union, intersection or subtraction of their record numbers in a
 * background job. The outcome is wrapped as a SelectionResult, or as a LayerResult when isLayer is
 * set. Records are combined only when both selections share a layer; otherwise the result is an
 * empty selection. Progress is counted per record of the set being scanned.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.layer.ConvertSelectionToLayerWorker;
import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.SetOperation;
import edu.sydario.myworld.util.worker.ThreadedWorker;

public class SelectionSetOperationWorker
extends ThreadedWorker {
	private final Selection _set1;
	private final Selection _set2;
	private final String _name;
	private final String _description;
	private final boolean _createLayer;
	private final SetOperation _operation;
	
	public SelectionSetOperationWorker(Selection set1, Selection set2,
			String name, String description, boolean isLayer,
			SetOperation operation) {
		
		_set1 = set1;
		_set2 = set2;
		_name = name;
		_description = description;
		_createLayer = isLayer;
		_operation = operation;
	}
	
	
	public SetOperation getOperation() { return _operation; }


	public Object construct() throws InterruptedException {
		// Starting empty means the different-layer case yields a selection with no records.
		IntegerList resultRecords = new IntegerList(0);
		
		if(_set1.getLayer() == _set2.getLayer()) {
			IntegerCollection records1 = _set1.getRecords();
			IntegerCollection records2 = _set2.getRecords();
			
			if(_operation == SetOperation.UNION) {
				getStatus().setTotalTaskLength(records2.size());
				// Union copies every set-1 record as is, then adds each set-2 record not already
				// present, so progress counts only set 2. For example, {1,2} and {2,3} give 1,2,3.
				resultRecords.ensureCapacity(records1.size()+records2.size());
				
				for(int i=0; i<records1.size(); i++) {
					resultRecords.add(records1.get(i));
				}
				
				for(int i=0; i<records2.size(); i++) {
					if(!resultRecords.contains(records2.get(i))) {
						resultRecords.add(records2.get(i));
					}
					getStatus().incrementCompletedLength();
				}
			} else if(_operation == SetOperation.INTERSECT) {
				getStatus().setTotalTaskLength(records1.size());
				resultRecords.ensureCapacity(records1.size());
				
				// Intersect keeps each set-1 record found anywhere in set 2, in set-1 order:
				// {1,2,3} and {3,1} give 1,3.
				for(int i=0; i<records1.size(); i++) {
					for(int j=0; j<records2.size(); j++) {
						if(records1.get(i) == records2.get(j)) {
							resultRecords.add(records1.get(i));
							break;
						}
					}
					
					getStatus().incrementCompletedLength();
				}
			} else if(_operation == SetOperation.SUBTRACT) {
				getStatus().setTotalTaskLength(records1.size());
				
				// Subtract keeps set-1 records absent from set 2: {1,2,3} minus {2} gives 1,3.
				for(int i=0; i<records1.size(); i++) {
					boolean isInSet2 = false;
					for(int j=0; j<records2.size(); j++) {
						if(records1.get(i) == records2.get(j)) {
							isInSet2 = true;
							break;
						}
					}
					
					if(!isInSet2) {
						resultRecords.add(records1.get(i));
					}
					
					getStatus().incrementCompletedLength();
				}
			} else {
				// Reached for any other SetOperation value, and only when the two layers match.
				throw new UnsupportedOperationException("unknown operation " + _operation);
			}
		}
		
		// The result takes _set1 as its source, and a layer result is paired with _set1's layer.
		Selection result = new Selection(_set1, _name, _description, resultRecords);
		if(_createLayer) {
			return new LayerResult(
					ConvertSelectionToLayerWorker.createLayer(result),
					_set1.getLayer());
		} else {
			return new SelectionResult(result);
		}
	}
}
