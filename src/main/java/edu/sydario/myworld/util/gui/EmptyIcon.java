/*
 * Icon that paints nothing but reports a size: 32 by 32 by default, or the width and height of
 * another icon, to reserve space where no image is drawn.
 */
package edu.sydario.myworld.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

public class EmptyIcon extends FixedSizeIcon {

	public EmptyIcon() {
		this(new Dimension(32, 32));
	}

	public EmptyIcon(Icon copy) {
		// Only the size of copy at construction time is taken; later changes to copy are not
		// followed.
		this(new Dimension(copy.getIconWidth(), copy.getIconHeight()));
	}
	
	public EmptyIcon(Dimension size) {
		super(size);
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// do nothing
	}

}
