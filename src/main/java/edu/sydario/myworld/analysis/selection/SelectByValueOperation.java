/*
 * Defines a one-argument analysis that selects records by attribute values; it accepts any
 * SelectionSource and returns a SelectByValueOperationPanel for it.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

public class SelectByValueOperation extends UnaryAnalysisOperation {
	public SelectByValueOperation() {
		setIcon(ImageFactory.getImageIcon("analysis/SelectByValue24.gif"));
		setArgumentLabel(I18n.getString("createselection.label.source"));
		setArgumentFilter(new ListFilter() {
			public boolean accept(Object node) {
				return node instanceof SelectionSource;
			}
		});
	}

	public AnalysisOperationPanel getOperationPanel() {
		// Passing false turns off field-to-field comparison in the query editors and makes
		// getActionDescription use the value wording.
		return new SelectByValueOperationPanel((SelectionSource)getArgument(), false);
	}
}
