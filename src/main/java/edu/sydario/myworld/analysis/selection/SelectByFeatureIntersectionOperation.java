/*
 * Defines a two-argument analysis that selects records of one feature layer by whether they
 * intersect records of another. The constructor sets the icon and labels and restricts both
 * argument lists to selection sources on a FeatureDatabaseLayer. getOperationPanel passes the
 * chosen pair to a SelectByFeatureOperationPanel offering only the intersecting and
 * not-intersecting choices.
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

public class SelectByFeatureIntersectionOperation extends BinaryAnalysisOperation {
	public SelectByFeatureIntersectionOperation() {
		setIcon(ImageFactory.getImageIcon("analysis/SelectByCrossing24.gif"));
		setFirstArgumentLabel(I18n.getString("createselection.label.source"));
		setFirstArgumentFilter(new ListFilter() {
			public boolean accept(Object node) {
				// The layer check is what lets SelectByFeatureOperationWorker cast both the source
				// and target layers to FeatureDatabaseLayer.
				return node instanceof SelectionSource && 
				((SelectionSource)node).getLayer() instanceof FeatureDatabaseLayer;
			}
		});
		
		setSecondArgumentLabel(I18n.getString("createselection.feature.label.target"));
		setSecondArgumentFilter(new ListFilter() {
			public boolean accept(Object node) {
				return node instanceof SelectionSource && 
				((SelectionSource)node).getLayer() instanceof FeatureDatabaseLayer;
			}
		});
	}
	

	public AnalysisOperationPanel getOperationPanel() {
		// Both casts rely on the filters above having admitted only SelectionSource nodes.
		return new SelectByFeatureOperationPanel((SelectionSource)getFirstArgument(),
				(SelectionSource)getSecondArgument(),
				new FeatureOperation[] {
						FeatureOperation.INTERSECTING,
						FeatureOperation.NOT_INTERSECTING
				});
	}
}
