package edu.sydario.myworld.database.query;

import edu.sydario.myworld.database.math.BooleanOperand;
import edu.sydario.myworld.event.ChangeSupport;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A generic panel which allows the user to specify an operand.
 */
public abstract class OperandEditorPanel
	extends JPanel
	implements ChangeListener
{
	/**
	 * Subclasses fire through this and register it on their child editors, so that a single object
	 * reports all of this panel's changes.
	 */
	protected final ChangeSupport _changeSupport = new ChangeSupport(this);
	
	
	
	/**
	 * Returns the operand specified by the user.
	 */
	public abstract BooleanOperand getOperand();
	
	public void addChangeListener(ChangeListener listener) {
		_changeSupport.addListener(listener);
	}
	
	public void removeChangeListener(ChangeListener listener) {
		_changeSupport.removeListener(listener);
	}
	
	
	
	// ---------- ChangeListener interface ----------
	
	public void stateChanged(ChangeEvent event) {
		// Passes on a change from a child component to this panel's own listeners.
		_changeSupport.fireChange();
	}
}
