/*
 * Base for background jobs that pick records from a selection source. Subclasses supply
 * getSelectedRecords, and construct wraps that list in a Selection carrying the given name and
 * description. It returns a SelectionResult, or a LayerResult pairing a newly created layer with
 * the source layer when isLayer was set.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.layer.ConvertSelectionToLayerWorker;
import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.worker.ThreadedWorker;

public abstract class SelectWorker
extends ThreadedWorker {
	protected final SelectionSource _source;
	private final String _name;
	private final String _description;
	private final boolean _createLayer;

	
	public SelectWorker(SelectionSource source, String name,
			String description, boolean isLayer) {
		super();
		_source = source;
		_name = name;
		_description = description;
		_createLayer = isLayer;
	}
	
	
	public SelectionSource getSource() { return _source; }
	
	
	protected abstract IntegerList getSelectedRecords() throws InterruptedException;
	
	
	/**
	 * If _createLayer is true, a layer will be returned,
	 * otherwise a Selection will.
	 */
	public Object construct() throws InterruptedException {
		try {
			Selection result = new Selection(_source, _name, _description,
					getSelectedRecords());
			
			if(_createLayer) {
				return new LayerResult(
						ConvertSelectionToLayerWorker.createLayer(result),
						_source.getLayer());
			} else {
				return new SelectionResult(result);
			}		
		} catch(InterruptedException e) {
			// Interruption is rethrown so cancellation propagates. Any other failure, including
			// one in layer creation, is returned as the result object rather than thrown, so
			// callers must check for a Throwable.
			throw e;
		} catch(Throwable t) {
			return t;
		}
	}
}
