package edu.sydario.myworld.analysis;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.SetOperation;

/**
 * Handles spatial unions between polygon layers or grid selections of different
 * layers, as well as table unions between two selections from the SAME input data layer.
 */

public class GeneralUnionOperation extends GeneralSetOperation {

	public GeneralUnionOperation() {
		setIcon(ImageFactory.getImageIcon("analysis/SpatialUnion24.gif"));
		setFirstArgumentLabel(I18n.getString("analysis.operation.combine.union.firstarglabel"));
		setSecondArgumentLabel(I18n.getString("analysis.operation.combine.union.secondarglabel"));
	}
	

	public AnalysisOperationPanel getOperationPanel() {
		// Only the operation constant differs from the other set operations. Argument checks and
		// worker choice stay in the shared panel.
		return new GeneralSetOperationPanel((SelectionSource) getFirstArgument(), (SelectionSource) getSecondArgument(), SetOperation.UNION);
	}
	
}
