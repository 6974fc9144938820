/*
 * An icon of fixed size filled with one color, optionally outlined in a border color. The
 * constructors chain down to the three-argument one, defaulting to black, 32x32 and no border.
 */
package edu.sydario.myworld.util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class ColorSwatchIcon extends FixedSizeIcon {

    private static final transient Dimension DEFAULT_SIZE = new Dimension(32, 32);

    private Color _color;
    private Color _borderColor;

    public ColorSwatchIcon() {
        this(Color.black);
    }

    public ColorSwatchIcon(Color color) {
        this(color, DEFAULT_SIZE);
    }

    public ColorSwatchIcon(Color color, Color borderColor) {
        this(color, borderColor, DEFAULT_SIZE);
    }

    public ColorSwatchIcon(Color color, Dimension dim) {
        // A null border color means the icon draws no outline.
        this(color, null, dim);
    }

    public ColorSwatchIcon(Color color, Color borderColor, Dimension dim) {
        super(dim);
        this._color = color;
        this._borderColor = borderColor;
    }

    public Color getColor() {
        return this._color;
    }

    public void setColor(Color color) {
        this._color = color;
    }

    public Color getBorderColor() {
        return this._borderColor;
    }

    public void setBorderColor(Color color) {
       this._borderColor = color;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(_color);
        g.fillRect(x, y, getIconWidth(), getIconHeight());
        if (_borderColor != null) {
            g.setColor(_borderColor);
            // drawRect covers width + 1 by height + 1 pixels, so subtracting 1 keeps the outline
            // on the filled area's edge pixels.
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }
    }
}
