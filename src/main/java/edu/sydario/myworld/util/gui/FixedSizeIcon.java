/*
 * Base for icons whose width and height come from a stored Dimension, so subclasses only need to
 * supply paintIcon.
 */
package edu.sydario.myworld.util.gui;

import java.awt.Dimension;

import javax.swing.Icon;

public abstract class FixedSizeIcon implements Icon {
	
	private Dimension	_size;
	
	public FixedSizeIcon(Dimension size) {
		super();
		// The Dimension is kept by reference, so later changes to the caller's object change the
		// reported size.
		_size = size;
	}
	
	public void setSize(Dimension size) {
		_size = size;
	}
	
	public int getIconHeight() {
		return _size.height;
	}

	public int getIconWidth() {
		return _size.width;
	}
	
}
