package edu.sydario.myworld.util.gui;

import javax.swing.ComboBoxModel;

/**
 * An internal ComboBoxModel.
 */
public interface InternalComboBoxModel extends ComboBoxModel {
	
	/**
	 * This method is called after the model has been attached to a JComboBox.  It
	 * will be called after the JComboBox has registered its ListDataListener and
	 * before it fires its own interval added notification.
	 */
	public void addNotify();
	
	/**
	 * This method is called after the model has been detached from a JComboBox.
	 */
	public void removeNotify();
}
