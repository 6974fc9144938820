package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.database.math.BooleanOperand;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;

/**
 * Selects all the records that return a value of true for a query.
 * The query must return a boolean value of true or false for
 * each record.
 */
public class SelectByValueWorker
extends SelectWorker {
	private final BooleanOperand _query;
	
	public SelectByValueWorker(SelectionSource source, String name,
			String description, boolean isLayer, BooleanOperand query) {
		super(source, name, description, isLayer);
		_query = query;	
	}
	
	
	public BooleanOperand getQuery() { return _query; }
	
	/**
	 * Evaluates the query once per record number of the source. Selected records keep source
	 * order.
	 */
	protected IntegerList getSelectedRecords() throws InterruptedException {
		IntegerCollection records = _source.getRecords();
		// One progress step per record, so the total equals the record count.
		getStatus().setTotalTaskLength(records.size());
		
		IntegerList selectedRecords = new IntegerList();
		for(int i=0; i<records.size(); i++) {
			if(_query.getValue(records.get(i))) {
				selectedRecords.add(records.get(i));
			}
			
			getStatus().incrementCompletedLength();
		}
		
		return selectedRecords;
	}
}
