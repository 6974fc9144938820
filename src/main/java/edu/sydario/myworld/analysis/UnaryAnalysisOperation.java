package edu.sydario.myworld.analysis;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.util.ListFilter;

/**
 * An analysis operation involving a single argument, a layer or table selection.
 */

public abstract class UnaryAnalysisOperation extends AnalysisOperation {

	private Object _argument;
	private String _argumentLabel;
	private ListFilter _argumentFilter;
	
	
	protected UnaryAnalysisOperation() {
		// With no filter set, every candidate is accepted.
		_argumentFilter = new ListFilter.AcceptAll();
		_argument = null;
	}

	
	/**
	 * Return the data object to be accepted as this operation's argument.
	 *
	 * @return data object 
	 * @uml.property  name="argument"
	 */
	public Object getArgument() {
		return _argument;
	}
	
	public void setArgument(Object argument) {
		_argument = argument;
	}
	

	/**
	 * Return a label for describing the argument in a panel or dialog box.
	 *
	 * @return string
	 * @uml.property  name="argumentLabel"
	 */
	public String getArgumentLabel() {
		return _argumentLabel;
	}
	
	protected void setArgumentLabel(String description) {
		_argumentLabel = description;
	}
	


	/**
	 * Return a filter that can be used in selecting the argument data object.
	 *
	 * @return <code>ListFilter</code> 
	 * @uml.property  name="argumentFilter"
	 */
	public ListFilter getArgumentFilter() {
		return _argumentFilter;
	}
	
	protected void setArgumentFilter(ListFilter the_dataFilter) {
		_argumentFilter = the_dataFilter;
	}

	
	/**
	 * Return true if the layer list contains at least one argument value 
	 * acceptable for use in this operation.
	 *
	 * @return boolean
	 */
	public boolean hasValidArgumentsIn(LayerList participants) {
		// Each layer is tested before its own selections. The loop returns on the first accepted
		// candidate, and an empty layer list gives false.
		for (int i = 0; i < participants.getSize(); i++) {
			Layer participant = participants.getLayer(i);
			if (_argumentFilter.accept(participant)) {
				return true;
			}
			
			// Only database layers add their selections as candidates; other layers are tested
			// only as themselves.
			if (participant instanceof DatabaseLayer) {
				SelectionList selections = ((DatabaseLayer) participant).getSelections();
				for (int j = 0; j < selections.getSize(); j++) {
					if (_argumentFilter.accept(selections.getSelection(j))) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	
	/**
	 * Only the argument is reset. The label and filter stay as set, so the operation can be
	 * reused.
	 */
	public void clearArguments() {
		_argument = null;
	}
	
}
