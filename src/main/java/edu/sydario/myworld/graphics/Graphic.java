package edu.sydario.myworld.graphics;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A graphic capable of painting itself onto a graphics context.
 */
public interface Graphic
{
    /**
     * Empty graphic, used as a placeholder where there is no
     * graphical representation.
     */
    Graphic EMPTY_GRAPHIC = new Graphic() {
        /**
         * Get the model bounds.
         * 
         * @return an empty rectangle.
         */
        public Rectangle2D getBounds()
        {return GeometryUtils.EMPTY_RECT;}

        /**
         * Do nothing graphics painter.
         * 
         * @param graphics ignored.
         * @param transform ignored.
         * @param clip ignored.
         */
        public void paint(Graphics2D graphics,
                          ModelToPixelTransform transform,
                          Rectangle2D clip)
        {;}
    };

    /**
     * Array of no graphics objects.
     */
    Graphic[] NO_GRAPHICS = new Graphic[0];

    /**
     * Retrieve the model coordinate bounds of this graphic.
     * 
     * @return the bounds, which may be empty.
     */
    Rectangle2D getBounds();

    /**
     * Paint this graphic, intersected against a particular clip
     * shape.
     * 
     * @param graphics the graphics context to paint into.
     * @param transform transform from model to pixel coordinates.
     * @param clip model coordinate clipping boundary.
     */
    void paint(Graphics2D graphics, ModelToPixelTransform transform,
               Rectangle2D clip);
}
