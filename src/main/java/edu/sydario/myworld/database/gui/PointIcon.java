package edu.sydario.myworld.database.gui;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import javax.swing.Icon;

/**
 * Point icons are used for drawing map point objects and map influence areas
 * in the map graphics area.  This interface provides the same method as
 * <CODE>Icon</CODE>, but paints a shape (in the correct size for the scale)
 * with the given graphics.
 */
public interface PointIcon extends Icon {

    /**
     * Paints the point icon at the given location with the given graphics.
     * 
     * @param g
     *            the graphics destination to paint on
     * @param location
     *            the location around which the point icon is painted
     */
    void paintIcon(Graphics2D g, Point2D location);
}
