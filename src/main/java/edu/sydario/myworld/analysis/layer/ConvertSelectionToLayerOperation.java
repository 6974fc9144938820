package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * An analysis operation that converts a selection to a layer.  Grid layers go to subgrids,
 * while shape layers go back to shape layers which only contain the selected features.
 *
 */
public class ConvertSelectionToLayerOperation extends UnaryAnalysisOperation {
	/**
	 * Creates a new ConvertSelectionToLayerOperation.
	 */
	public ConvertSelectionToLayerOperation() {
		// Accepts any Selection, from grid or shape layers. The cast in getOperationPanel relies
		// on this filter.
		setIcon(ImageFactory.getImageIcon("analysis/SelectionToLayer24.gif"));
		setArgumentLabel(I18n.getString("createlayer.selection.label.source"));
		setArgumentFilter(new ListFilter() {
			public boolean accept(Object obj) {
				return obj instanceof Selection;
			}
		});
	}
	
	public AnalysisOperationPanel getOperationPanel() {
		// The argument is always a Selection here because the argument filter accepts nothing
		// else.
		return new ConvertSelectionToLayerOperationPanel((Selection)getArgument());
	}
}
