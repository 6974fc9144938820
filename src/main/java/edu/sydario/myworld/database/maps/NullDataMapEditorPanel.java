package edu.sydario.myworld.database.maps;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;

/** The base class for the MapResultType alternate editor for its
 *  single value.  This is kind of like a PropertyChangeListener which
 *  includes some UI.
 *
 */
public abstract class NullDataMapEditorPanel
		extends Box
		implements PropertyChangeListener
{
	protected NullDataMapEditorPanel(NullDataMap nullDataMap, int axis) {
		super(axis);

		// Each panel registers itself when it is built and follows the map's value from then on.
		// The map keeps a reference to the panel.
		nullDataMap.addPropertyChangeListener(this);
	}

	abstract void setValue(Object value);
	
	public void propertyChange(PropertyChangeEvent event) {
		// Only changes to the result value are forwarded to setValue.
		if (event.getPropertyName() == NullDataMap.RESULT_VALUE_PROPERTY) {
			setValue(event.getNewValue());
		}
	}
}
