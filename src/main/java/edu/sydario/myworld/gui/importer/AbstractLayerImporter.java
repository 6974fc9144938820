/*
 * Base Swing panel shared by the layer importers, holding the source name, action name and icon
 * that subclasses set through the protected setters. By default the panel is its own editor
 * component and reports no input method and no data collection. Change listeners are kept in one
 * ChangeSupport that subclasses fire to tell callers that their state has changed.
 */
package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public abstract class AbstractLayerImporter extends JPanel implements LayerImporter {
	private String _sourceName = "";
	private String _actionName = "";
	private Icon _icon = null;
	
	/**
	 * Protected so that subclasses can fire change events to the listeners registered through
	 * addChangeListener.
	 */
	protected final ChangeSupport _changeSupport = new ChangeSupport(this);
	
	protected void setSourceName(String sourceName) {
		_sourceName = sourceName;
	}
	
	protected void setActionName(String actionName) {
		_actionName = actionName;
	}
	
	protected void setIcon(Icon icon) {
		_icon = icon;
	}
	
	public String getSourceName() {
		return _sourceName;
	}

	public String getActionName() {
		return _actionName;
	}
	
	public Icon getIcon() {
		return _icon;
	}
	
	public JComponent getEditorComponent() {
		return this;
	}
	
	/**
	 * Defaults for importers that offer neither a layer input method nor a collection; subclasses
	 * override the pairs they support.
	 */
	public boolean hasInputMethod() {
		return false;
	}
	
	public LayerInputMethod getLayerInputMethod() {
		return null;
	}
	
	public boolean producesCollections() {
		return false;
	}
	
	public boolean hasCollection() {
		return false;
	}
	
	public DataCollection getDataCollection() {
		return null;
	}
	
	public void addChangeListener(ChangeListener listener) {
		_changeSupport.addListener(listener);
	}
	
	public void removeChangeListener(ChangeListener listener) {
		_changeSupport.removeListener(listener);
	}
}
