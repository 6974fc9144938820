package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.FeatureOperation;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;

public class SelectByFeatureOperationWorker
extends SelectWorker {
	private final SelectionSource _target;
	private final FeatureOperation _operation;
	
	public SelectByFeatureOperationWorker(SelectionSource source, SelectionSource target,
			String name, String description, boolean isLayer, FeatureOperation operation) {
		super(source, name, description, isLayer);
		_target = target;
		_operation = operation;
	}
	
	
	public FeatureOperation getOperation() { return _operation; }
	
	
	/**
	 * A candidate keeps defaultAccept unless some target gives the other answer. With no targets,
	 * or only itself on the same layer, it keeps defaultAccept.
	 */
	protected IntegerList getSelectedRecords()
	throws InterruptedException {
		IntegerList selectedRecords = new IntegerList();
		
		FeatureDatabaseLayer layer = (FeatureDatabaseLayer)_source.getLayer();
		IntegerCollection candidateRecords = _source.getRecords();
		FeatureDatabaseLayer targetLayer = (FeatureDatabaseLayer)_target.getLayer();
		IntegerCollection targetRecords = _target.getRecords();
		
		// Check if the source and the target are the same layer so we can
		// skip features that are contained in both sets.
		boolean isSameLayer =  (layer == targetLayer);
		
		// Progress counts candidates only; preloading the targets is not counted.
		getStatus().setTotalTaskLength(candidateRecords.size());
		
		// Preload the target features into memory.
		MapFeature[] targetFeatures = new MapFeature[targetRecords.size()];
		for(int j=0; j<targetRecords.size(); j++) {
			targetFeatures[j] = targetLayer.getMapFeature(
					targetRecords.get(j));
		}
		
		for(int i=0; i<candidateRecords.size(); i++) {
			MapFeature candidate = layer.getMapFeature(candidateRecords.get(i));
			
			// Initialize flag to its default. If at any point result does != default, break
			// out of loop.
			boolean result = _operation.defaultAccept;
			for(int j=0; j<targetRecords.size(); j++) {
				// skip identical features
				if(isSameLayer && candidateRecords.get(i) == targetRecords.get(j)) {
					continue;
				}
				
				result = _operation.accept(candidate, targetFeatures[j]);
				if(result != _operation.defaultAccept) {
					break;
				}
			}
			
			if(result) {
				selectedRecords.add(candidateRecords.get(i));
			}
			
			getStatus().incrementCompletedLength();
		}
		
		return selectedRecords;
	}
}
