package edu.sydario.myworld.graphics;

import edu.sydario.myworld.image.ImageFactory;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.Icon;

/**
 * Singleton for the graphic of the marker that signifies there is a
 * link at a location.  The marker is drawn with its lower left tip
 * at the given point.
 */
public class LinkMarker
{
    /**
     * Singleton instance of this class.
     */
    private static LinkMarker _instance = null;       
    
    /**
     * Get the singleton instance of this class, which is the only way
     * to access the class functions.
     *
     * @return the singleton instance of this class.
     */
    public static LinkMarker getInstance()
    {
        // if there is no instance then make one
        if (_instance == null) {
            // Made on the first request, which also loads the icon. Later calls return the same
            // object.
            _instance = new LinkMarker();
        }

        // the instance exists, return it
        return _instance;
    }

    /**
     * The icon for the link marker.
     */
    private Icon _linkIcon;

    /**
     * The constructor is made private to ensure a singleton class.
     */
    private LinkMarker()
    {
        // load the icon
        _linkIcon = ImageFactory.getImageIcon("LinkMarker32.png");
    }

    /**
     * Paint the marker into the given Graphics2D context.
     *
     * @param graphics the Graphics2D to do the painting with.
     * @param point the desired tip of the marker's location on the
     * <code>graphics</code>.
     */
    public void paintMarker(Graphics2D graphics, Point2D point)
    {
        // paint it into the graphics
        _linkIcon.paintIcon(null, graphics,
                            (int)point.getX() - 3,
                            (int)point.getY() - _linkIcon.getIconHeight());
    }

    /**
     * Get the bounding box of the marker graphic.
     *
     * @param point the location for the tip of the marker.
     * @return the rectangular bounding box of the link icon.
     */
    public Rectangle getMarkerBounds(Point2D point)
    {
        // return the location, adjusted to account for the transparent border
        int xOne = (int)point.getX() - 3;
        // The top is the icon height above the point, so the tip lies on the icon's bottom edge.
        // With point (100, 200) and an icon h pixels high, the box is (97, 200 - h) with the
        // icon's full width and height.
        int yOne = (int)point.getY() - _linkIcon.getIconHeight();
        return new Rectangle
            (xOne, yOne, _linkIcon.getIconWidth(), _linkIcon.getIconHeight());
    }

    /**
     * Determine if a Point hits the LinkMarker.  This is a simple
     * rectangular test, so it may report hits for points near but not
     * inside the visible part of the marker.
     * 
     * @param point the point to test.
     * @param flagLocation the location of the marker tip.
     * @return true if the marker is hit, false it not.
     */
    public boolean hitsMarker(Point2D point, Point2D flagLocation)
    {
        // compute the image coordinates as locations offset from the
        // upper left corner of the marker image
        int surfaceX = (int)(point.getX() -
                             (int)(flagLocation.getX() - 3.0));
        // Same origin as getMarkerBounds: 3 pixels left of the tip and the icon height above it,
        // with each coordinate truncated to int before subtracting. The limits tested below are
        // fixed numbers that do not follow the icon's size, and both ends are inclusive.
        int surfaceY = (int)
            (point.getY() - (int)(flagLocation.getY() -
                                  _linkIcon.getIconHeight()));

        // test against the marker area
        if (surfaceX >= 0 && surfaceX <= 26 &&
            surfaceY >= 0 && surfaceY <= 29) {
            return true;
        }
        return false;    
    }
}
