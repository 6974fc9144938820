package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * Creates selections of the features that lie within a latitude/longitude
 * bounding rectangle.
 */
public class SelectByBoundingRectOperation extends UnaryAnalysisOperation {

	 public SelectByBoundingRectOperation(){
	 	setIcon(ImageFactory.getImageIcon("analysis/SelectByLatLon24.gif"));
	 	setArgumentLabel(I18n.getString("createselection.label.source"));
	 	// Only sources whose layer is a FeatureDatabaseLayer are offered, because
	 	// SelectByBoundingRectWorker casts the source's layer to that type to read each feature's
	 	// extents.
	 	setArgumentFilter(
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
    	// The argument filter above ensures that a chosen argument can be cast to SelectionSource.
    	return new SelectByBoundingRectOperationPanel((SelectionSource)getArgument());
    }
}
