/*
 * Abstract base for panels that pick one value for a grid layer through its appearance map. It
 * holds the layer, the map and a listener registry that subclasses fire through; each subclass
 * supplies getValue and setValue.
 */
package edu.sydario.myworld.layer.grid.editor;

import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.layer.grid.GridLayer;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public abstract class GridValueSelectorPanel extends JPanel {
	
	/** The layer we're editing. */
	protected final GridLayer _layer;
	
	/** The appearance map we're modifying. */
	protected final AppearanceMap _appearanceMap;
	
	/**
	 * Events are sent with this panel as their source.
	 */
	protected final ChangeSupport _changeSupport;
	
	public GridValueSelectorPanel(GridLayer layer, AppearanceMap appearanceMap) {
		super();
		_layer = layer;
		_appearanceMap = appearanceMap;
		_changeSupport = new ChangeSupport(this);
	}
	
	public abstract Object getValue();
	
	public abstract void setValue(Object value);
	
	public void addChangeListener(ChangeListener l) {
		_changeSupport.addListener(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		_changeSupport.removeListener(l);
	}
	
}
