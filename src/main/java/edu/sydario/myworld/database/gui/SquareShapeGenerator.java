package edu.sydario.myworld.database.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Generates squares.
 */
public class SquareShapeGenerator extends ShapeGenerator {

    /**
     * The single square shape generator.
     */
    public static final ShapeGenerator INSTANCE =
            new SquareShapeGenerator();

    /**
     * Indicates if the shape generator has been loaded.
     */
    public static boolean loaded = false;

    /**
     * Represents a scaled shape that is drawn relative to a point in world
     * coordinates.
     */
    private static final class SquarePointIcon implements PointIcon {
        
        /**
         * The size of one side of the square representing our location.
         */
        private final float _size;

        /**
         * Creates a new square point icon with the given dimension.
         * 
         * @param size
         *            the dimension of each side of the square representing our
         *            location.
         */
        public SquarePointIcon(float size) {
            _size = size;
        }

        /**
         * @see Icon#getIconWidth()
         */
        public int getIconWidth() {
            // The rounded side plus one pixel of margin on each side, matching the offset in
            // paintIcon.
            return StrictMath.round(_size) + 2;
        }

        /**
         * @see Icon#getIconHeight()
         */
        public int getIconHeight() {
            return StrictMath.round(_size) + 2;
        }

        /**
         * @see Icon#paintIcon(Component, Graphics, int, int)
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Only a plain Color is replaced by the component's foreground, so a gradient paint
            // set by the caller is kept.
            if (((Graphics2D)g).getPaint() instanceof Color) {
                g.setColor(c.getForeground());
            }
            // Starts one pixel in from x, y to leave the margin counted in the icon size.
            g.fillRect(x + 1, y + 1, StrictMath.round(_size),
                    StrictMath.round(_size));
        }

        /**
         * @see PointIcon#paintIcon(Graphics2D, Point2D)
         */
        public void paintIcon(Graphics2D g, Point2D location) {
            // Centered on the location: a 24 pixel square at (100, 100) covers 88 to 112 on each
            // axis.
            g.fillRect(
                    (int)StrictMath.round(location.getX() - _size/2),
                    (int)StrictMath.round(location.getY() - _size/2),
                    StrictMath.round(_size),
                    StrictMath.round(_size));
        }
    }

    /**
     * Creates a new shape generator that always generates the same square
     * shape.
     */
    private SquareShapeGenerator() {
        // Registered under the name Square when INSTANCE is created during class initialization.
        super("Square", true);
    }

    /**
     * @see ShapeGenerator#generateInternal(Number)
     */
    public PointIcon generateInternal(Number size) {
        // Sizes are in inches: 0.25 at 96 pixels per inch gives a 24 pixel side.
        return new SquarePointIcon(size.floatValue() * PIXELS_PER_INCH);
    }
}
