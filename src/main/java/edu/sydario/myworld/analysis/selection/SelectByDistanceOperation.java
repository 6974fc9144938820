/*
 * Sets up a two-argument selection operation and builds the panel that gathers its distance
 * thresholds. Both argument lists accept only selection sources whose layer is a
 * FeatureDatabaseLayer. The first argument supplies the records that may be selected, and the
 * second supplies the features they are measured against.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.BinaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * Represents binary operations that generate selections using spatial predicates.
 */
public class SelectByDistanceOperation extends BinaryAnalysisOperation {

	 public SelectByDistanceOperation(){
	 	setIcon(ImageFactory.getImageIcon("analysis/SelectByDistance24.gif"));
	 	setFirstArgumentLabel(
	 		I18n.getString("createselection.label.source"));
	 	// The layer check lets SelectByDistanceWorker cast the source layer and fetch map features
	 	// from it.
	 	setFirstArgumentFilter(
	 		new ListFilter() {
				public boolean accept(Object object){
					return ((object instanceof SelectionSource) &&
						(((SelectionSource)object).getLayer() instanceof FeatureDatabaseLayer));
				}
			}
		);
	 	setSecondArgumentLabel(
	 		I18n.getString("createselection.distance.label.target"));
	 	// The target gets the same check because the worker also casts the target layer to fetch
	 	// the features it measures against.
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
    	// The argument order must match the panel constructor, which takes the source first and
    	// the target second.
    	return new SelectByDistanceOperationPanel(
    		(SelectionSource)getFirstArgument(),
    		(SelectionSource)getSecondArgument());
    }
}
