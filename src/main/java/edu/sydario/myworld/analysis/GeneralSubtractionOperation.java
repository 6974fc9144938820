package edu.sydario.myworld.analysis;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.SetOperation;

/**
 * Handles spatial differencing between polygon layers or grid selections of
 * different layers, as well as between two selections from the SAME input data layer.
 */

public class GeneralSubtractionOperation extends GeneralSetOperation {

	public GeneralSubtractionOperation() {
		setIcon(ImageFactory.getImageIcon("analysis/SpatialDifference24.gif"));
		setFirstArgumentLabel(I18n.getString("analysis.operation.combine.subtract.firstarglabel"));
		setSecondArgumentLabel(I18n.getString("analysis.operation.combine.subtract.secondarglabel"));
	}
	

	public AnalysisOperationPanel getOperationPanel() {
		// The arguments keep their order. Subtraction is not symmetric, so the first argument is
		// the one subtracted from.
		return new GeneralSetOperationPanel((SelectionSource) getFirstArgument(), (SelectionSource) getSecondArgument(), SetOperation.SUBTRACT);
	}

	
}
