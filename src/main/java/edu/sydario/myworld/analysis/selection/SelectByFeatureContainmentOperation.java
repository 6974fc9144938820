/*
 * Sets up a two-argument selection operation that compares source features with target features by
 * containment. Both argument lists accept only selection sources whose layer is a
 * FeatureDatabaseLayer. getOperationPanel passes the chosen source and target to
 * SelectByFeatureOperationPanel, together with the containment predicates the user may choose
 * from.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.BinaryAnalysisOperation;
import edu.sydario.myworld.analysis.FeatureOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * Represents binary operations that generate selections using spatial predicates
 * applied to pairs of features.
 */
public class SelectByFeatureContainmentOperation extends BinaryAnalysisOperation {

	 public SelectByFeatureContainmentOperation(){
	 	setIcon(ImageFactory.getImageIcon("analysis/SelectByContainment24.gif"));
	 	setFirstArgumentLabel(I18n.getString("createselection.label.source"));
	 	// The filter limits the source list to selections backed by a FeatureDatabaseLayer, the
	 	// only layer type accepted here.
	 	setFirstArgumentFilter(
	 		new ListFilter() {
				public boolean accept(Object object){
					return ((object instanceof SelectionSource) &&
						(((SelectionSource)object).getLayer() instanceof FeatureDatabaseLayer));
				}
			}
		);
	 	setSecondArgumentLabel(I18n.getString("createselection.feature.label.target"));
	 	// The target filter is identical to the source filter, so one selection source may appear
	 	// in both lists.
	 	setSecondArgumentFilter(
	 		new ListFilter() {
				public boolean accept(Object object){
					return ((object instanceof SelectionSource) &&
						(((SelectionSource)object).getLayer() instanceof FeatureDatabaseLayer));
				}
			}
		);
	 }

    /**
     * Returns a panel for setting up the analysis operation.
     *
     * @return an analysis operation panel
     */
    public AnalysisOperationPanel getOperationPanel(){
    	// The six predicates come in pairs: three test whether the source contains the target,
    	// completely, partially or not at all, and three test whether the target contains the
    	// source. The casts rely on the two argument filters above.
    	return new SelectByFeatureOperationPanel(
    			(SelectionSource)getFirstArgument(),
    			(SelectionSource)getSecondArgument(),
    			new FeatureOperation[] {
    				FeatureOperation.COMPLETELY_CONTAINING,
    				FeatureOperation.PARTIALLY_CONTAINING,
    				FeatureOperation.NOT_CONTAINING,
    				FeatureOperation.COMPLETELY_CONTAINED_BY,
    				FeatureOperation.PARTIALLY_CONTAINED_BY,
    				FeatureOperation.NOT_CONTAINED_BY});
    }
}
