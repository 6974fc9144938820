/*
 * Installs a Metal combo popup whose bounds are kept inside the screen's bounds minus the insets
 * the toolkit reports. It works in screen coordinates and converts the result back to coordinates
 * relative to the combo box.
 */
package edu.sydario.myworld.util.gui;

import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * 
 * MetalComboBoxUI whose popup is kept within the usable bounds of the screen
 * the combo box is currently on
 * 
 */
public final class FixedMetalComboBoxUI extends MetalComboBoxUI {

	public final class FixedMetalComboPopup extends MetalComboBoxUI.MetalComboPopup {

		public FixedMetalComboPopup(JComboBox comboBox) {
			super(comboBox);
		}

		/**
		 * The popup is first shifted left or up to fit and then pinned to the screen's top-left
		 * corner, and only then shrunk. On a screen 1000 wide, px 900 with pw 300 moves to 700; pw
		 * 1200 moves to -200, is pinned to 0 and shrinks to 1000.
		 */
		protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
			// The incoming px and py are relative to the combo box. They are made absolute here
			// and converted back before returning.
			Point p = comboBox.getLocationOnScreen();
			px += p.x;
			py += p.y;

			GraphicsConfiguration gc = comboBox.getGraphicsConfiguration();
			Rectangle screen = gc.getBounds();
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			screen.x += insets.left;
			screen.y += insets.top;
			screen.width -= Math.abs(insets.left + insets.right);
			screen.height -= Math.abs(insets.top + insets.bottom);

			if (px + pw > screen.x + screen.width) px = screen.x + screen.width - pw;
			if (py + ph > screen.y + screen.height) py = screen.y + screen.height - ph;
			if (px < screen.x) px = screen.x;
			if (py < screen.y) py = screen.y;
			if (px + pw > screen.x + screen.width) pw -= px + pw - (screen.x + screen.width);
			if (py + ph > screen.y + screen.height) ph -= py + ph - (screen.y + screen.height);

			px -= p.x;
			py -= p.y;

			return new Rectangle(px, py, pw, ph);
		}

	}

	public FixedMetalComboBoxUI() {
		super();
	}

	/**
	 * Exposes the popup's JList, which MetalComboBoxUI otherwise keeps protected.
	 */
	public JList getList() {
		return popup.getList();
	}

	protected ComboPopup createPopup() {
		return new FixedMetalComboPopup(comboBox);
	}
}
