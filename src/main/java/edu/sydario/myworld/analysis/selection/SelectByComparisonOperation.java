package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * Creates selections from lists of features based on a comparison of attribute
 * values.
 */
public class SelectByComparisonOperation extends UnaryAnalysisOperation {

	public SelectByComparisonOperation(){
	 	setIcon(ImageFactory.getImageIcon("analysis/SelectByComparison24.gif"));
	 	setArgumentLabel(I18n.getString("createselection.label.source"));
	 	// Any SelectionSource is accepted. Unlike the spatial operations, this filter does not
	 	// require a FeatureDatabaseLayer.
	 	setArgumentFilter(
	 		new ListFilter(){
				public boolean accept(Object object){
					return (object instanceof SelectionSource);
				}
			}
		);
	}

    /**
     * Returns a panel for the analysis operation.
     *
     * @return an analysis operation panel
     */
    public AnalysisOperationPanel getOperationPanel(){
    	return new SelectByValueOperationPanel(
    		(SelectionSource)getArgument(), true);
    }
}
