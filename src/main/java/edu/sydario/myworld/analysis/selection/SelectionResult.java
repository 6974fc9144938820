/*
 * Wraps a Selection so a selection analysis can be returned as an AnalysisResult.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisResult;
import edu.sydario.myworld.selection.Selection;

public class SelectionResult
extends AnalysisResult {
	private Selection _selection;
	
	public SelectionResult(Selection selection) {
		_selection = selection;
	}
	
	public Selection getSelection() { return _selection; }
}
