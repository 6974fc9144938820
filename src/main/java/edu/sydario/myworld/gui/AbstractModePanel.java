/*
 * Base class for application mode panels tied to one map component. The constructor subscribes to
 * the map model's list-structure events and to the map's property changes. An ancestor listener
 * calls modeActivated when the panel is added under an ancestor and modeDeactivated when it is
 * removed. When the map reports "mapComponentModel", propertyChange moves the list-structure
 * subscription from the old list to the new one. A dirty flag is set by modifiedNotify, cleared by
 * savedNotify and read by needsSaving. Subclasses supply XML marshalling and the activate and
 * deactivate hooks.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jdom.Element;

/**
 * A superclass for the GUI panels of the application modes.
 * 
 */
public abstract class AbstractModePanel
	extends JPanel
	implements ListStructureListener, PropertyChangeListener {

	protected final MapComponent _map;

	private boolean _needsSaving = false;

	/**
	 * Creates a new AbstractModePanel for the given map.
	 */
	public AbstractModePanel(MapComponent map) {
		super();
		_map = map;
		_map.getModel().addListStructureListener(this);
		_map.addPropertyChangeListener(this);
		// The subclass hooks are driven by Swing hierarchy events rather than called directly, so
		// a mode starts and stops as its panel is put into or taken out of the window.
		addAncestorListener(new AncestorListener() {
			
			public void ancestorAdded(AncestorEvent evt) {
				modeActivated();
			}
			
			public void ancestorMoved(AncestorEvent evt) {
			}
			
			public void ancestorRemoved(AncestorEvent evt) {
				modeDeactivated();
			}
			
		});
	}

	public boolean needsSaving() {
		return _needsSaving;
	}
	
	public void modifiedNotify() {
		if (!_needsSaving) {
			_needsSaving = true;
		}
	}
	
	public void savedNotify() {
		if (_needsSaving) {
			_needsSaving = false;
		}		
	}
	
	public MapComponent getMap() {
		return _map;
	}

	public abstract Element marshal(Element element);

	public abstract void unmarshal(Element element);

	public void listStructureChanged(ListStructureEvent event) {
		// override in subclasses
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Without this swap the panel would keep listening to a list the map no longer shows and
		// would miss structure changes in the new one.
		if (event.getPropertyName().equals("mapComponentModel")) {
			((LayerViewList) event.getOldValue()).removeListStructureListener(this);
			((LayerViewList) event.getNewValue()).addListStructureListener(this);
		}
	}

	public abstract void modeActivated();

	public abstract void modeDeactivated();

}
