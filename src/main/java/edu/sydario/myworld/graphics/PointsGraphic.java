package edu.sydario.myworld.graphics;

import edu.sydario.myworld.database.gui.PointIcon;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The set of points graphics.  These are each symbolized with the
 * same icon.
 */
public class PointsGraphic
    implements Graphic
{
    /**
     * Icon used to draw the points.
     */
    private PointIcon _icon;

    /**
     * Color of icon.
     */
    private Color _color;

    /**
     * The points to draw.
     */
    private Point2D[] _points;

    /**
     * The bounds of the points, or null if not computed yet.
     */
    private Rectangle2D _bounds;

    /**
     * Create a points graphic.
     * 
     * @param icon the icon to draw.
     * @param color the color to draw the icon in.
     * @param points the points to draw.
     */
    public PointsGraphic(PointIcon icon, Color color,
                         Point2D[] points)
    {
        // save these
        _icon = icon;
        // The array is kept, not copied. The bounds are cached on the first getBounds, so later
        // changes to the array's points are not reflected in them.
        _color = color;
        _points = points;

        // not yet computed
        _bounds = null;
    }
    
    /**
     * Retrieve the model coordinate bounds of this graphic.
     * 
     * @return the bounds, which may be empty.
     */
    public Rectangle2D getBounds()
    {
        // if not yet set...
        if (_bounds == null) {
            // set it
            _bounds = GeometryUtils.getPointBounds(_points);
        }

        // return it
        return _bounds;
    }

    /**
     * Paint the points into the graphics.
     * 
     * @param graphics the graphics context to paint into.
     * @param transform transform from model to pixel coordinates.
     * @param clip model coordinate clipping boundary.
     */
    public void paint(Graphics2D graphics, ModelToPixelTransform transform,
                      Rectangle2D clip)
    {
        // skip all of this work if the icon and color are not set
        boolean doWork = (_icon != null && _color != null &&
                          _color.getAlpha() > 0);

        // draw the points
        if (doWork) {
            // set color in graphics context once
            graphics.setColor(_color);

            // pixel placeholder
            Point2D pixel = new Point2D.Float(0f, 0f);
            
            // for each point...
            for (int i = 0; i < _points.length; i++) {
                // if in the clip then draw it
                if (_points[i] != null && clip.contains(_points[i])) {
                    // compute the pixel location
                    pixel = transform.forwardPoint(_points[i], pixel);

                    // draw the icon
                    if (doWork) {
                        // Only points that clip.contains are drawn, which excludes points on the
                        // clip's maximum x and y edges. pixel is reused for every point, so the
                        // icon receives the same object each time with new coordinates.
                        _icon.paintIcon(graphics, pixel);
                    }
                }
            }
        }
    }
}
