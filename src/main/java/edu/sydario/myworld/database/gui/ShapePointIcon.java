package edu.sydario.myworld.database.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * Generates generally filled shapes as point icons.
 */
public class ShapePointIcon implements PointIcon {

    /**
     * The unit shape being used for modification.
     */
    private Shape _shape;

    /**
     * The width and height of the icon.
     */
    private Dimension _size;

    /**
     * Creates a new point icon using the given shape as a template and the
     * given output size.
     * 
     * @param shape
     *            the shape template being used to draw this point icon
     * @param size
     *            the size of the point icon if it were to be drawn in a
     *            one-to-one scale that maps one unit in the original generator
     *            icon to the one inch
     */
    public ShapePointIcon(Shape shape, Dimension size) {
        _shape = shape;
        _size = size;
    }

    /**
     * @see Icon#getIconWidth()
     */
    public int getIconWidth() {
        // Adds one pixel on each side of the shape's size.
        return _size.width + 2;
    }

    /**
     * @see Icon#getIconHeight()
     */
    public int getIconHeight() {
        return _size.height + 2;
    }

    /**
     * @see Icon#paintIcon(Component, Graphics, int, int)
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Plain Graphics, or a null shape, paints nothing.
        if (g instanceof Graphics2D && _shape != null) {
            Graphics2D g2 = ((Graphics2D)g);

            // The shape is centered on the origin, so it is moved to the middle of the icon, past
            // its one-pixel margin: a 24 pixel shape at x = 5 is centered at 18.
            int xC = (int)StrictMath.round(_size.width/2.0) + 1 + x;
            int yC = (int)StrictMath.round(_size.height/2.0) + 1 + y;

            // Translate so that x, y is the center of the generated point icon
            g2.translate(xC, yC);

            // Paint the shape
            if (g2.getPaint() instanceof Color) {
                // Only a plain Color is replaced by the component's foreground. Any other Paint
                // the caller set, such as a gradient, is kept.
                g2.setColor(c.getForeground());
            }

            // The outline adds the stroke's width around the filled area.
            g2.draw(_shape);
            g2.fill(_shape);

            // Translate back
            g2.translate(-xC, -yC);
        }
    }

    /**
     * @see PointIcon#paintIcon(Graphics2D, Point2D)
     */
    public void paintIcon(Graphics2D g, Point2D location) {
        // Translate so that x, y is the center of the generated point icon
        g.translate(location.getX(), location.getY());

        // Paint the points
        g.fill(_shape);

        // Translate back
        g.translate(-location.getX(), -location.getY());
    }
}
