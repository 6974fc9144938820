package edu.sydario.myworld.graphics;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

/**
 * Base class for map label graphics.  A label draws its text at a
 * text location, optionally over a background, and draws a pointer
 * line from the text bounds to a target location when the target is
 * outside the text.
 */
public class LabelGraphic
    implements Graphic
{
    /**
     * Text of the label.
     */
    protected String _text;

    /**
     * Font the label is displayed in.
     */
    protected Font _font;

    /**
     * Color of the text.
     */
    protected Color _foreground;

    /**
     * Color of the background (or null if the background is to be
     * left clear).
     */
    protected Color _background;
    
    /**
     * The text alignment (SwingConstants.CENTER, LEFT or RIGHT).
     */
    protected int _textAlignment;
    
    /**
     * Location in model coordinates to put a pointer to.
     */
    protected Point2D _modelTargetLocation;

    /**
     * Location in model coordinates of text.  For center text this is
     * the center, for left aligned it is the left edge and for right
     * aligned it is the right edge.  Vertically it is the bottom of
     * the text bounds.
     */
    protected Point2D _modelTextLocation;

    /**
     * Bounding box of this graphic in model coordinates.  This is not
     * the same as the pixel text bounds.
     */
    protected Rectangle2D _modelLabelBounds;

    /**
     * Size of the text bounds in pixels.  The height is the ascent of
     * the font and the width is the width of the text plus a padding
     * of 2 pixels on each side.
     */
    protected Dimension _pixelTextSize;

    /**
     * Setting the text for the label and the graphic that is labelled
     * and the font used to display the label.
     * 
     * @param text the text of the label.
     * @param font the font to use.
     * @param foreground the color do draw the text in.
     * @param background the color to fill in behind the text, or null
     * for no fill.
     * @param textAlignment the alignment of the text
     * (SwingConstants.CENTER, LEFT or RIGHT).
     * @param targetLocation the location in model coordinates to put
     * a pointer to.
     * @param textLocation the location in model coordinates of the
     * text, or null to use the target location.
     */
    public LabelGraphic(String text, Font font, Color foreground,
                        Color background, int textAlignment,
                        Point2D targetLocation, Point2D textLocation)
    {
        // store and initialize
        _text = text;
        _font = font;
        _foreground = foreground;
        _background = background;
        // Alignment is not checked here. Values other than CENTER, LEFT and RIGHT throw only later,
        // from setTextLocation or when text bounds are computed for painting.
        _textAlignment = textAlignment;
        // The target is copied, but the text location keeps the caller's object. When textLocation
        // is null, it is the very object passed as targetLocation, not the copy.
        _modelTargetLocation = (Point2D)targetLocation.clone();
        _modelTextLocation =
            (textLocation == null ? targetLocation : textLocation);
                
        // save a bounding box for minimum shape, one unit wide and
        // high at the target location.
        _modelLabelBounds = new Rectangle2D.Float((float)targetLocation.getX(),
                                                  (float)targetLocation.getY(),
                                                  1f, 1f);

        // initialize the pixel size of the text (the ascent of the
        // font vertically, the text width plus padding horizontally)
        FontMetrics fontMetrics =
            Toolkit.getDefaultToolkit().getFontMetrics(_font);
        // The + 4 is 2 pixels of padding on each side. paint draws the text 2 pixels in from the
        // left and 2 pixels up from the bottom of this box.
        _pixelTextSize = new Dimension(fontMetrics.stringWidth(_text) + 4,
                                       fontMetrics.getAscent());
    }

    /**
     * Get the absolute bounds of the text into model coordinates.
     * This is different than the model label bounds, which is the
     * minimum bounding box for the location.
     * 
     * @param transform the transform from model to pixel coordinates.
     * @return the absolute text bounds.
     */
    public Rectangle2D getRequestedTextBounds(ModelToPixelTransform transform)
    {
        // May return null, because inverseRect returns null when the transform cannot be inverted.
        return transform.inverseRect(getPixelTextBounds(transform, _modelTextLocation));
    }
    
    /**
     * Get the target location, in model coordinates.  This is
     * typically assumed to be immutable, since it is explicitly the
     * location of the feature this is labelling.
     *
     * @return the target location.
     */
    public Point2D getTargetLocation()
    {
        return _modelTargetLocation;
    }
    
    /**
     * Get the text location in model coordinates.
     * 
     * @return the text model location.
     */
    public Point2D getTextLocation()
    {
        return _modelTextLocation;
    }
  
    /**
     * Set the text location from a location of the left edge of the
     * text, shifted according to the text alignment.
     *
     * @param transform the model to pixel transform.
     * @param location the location of the left edge of the text, in
     * model coordinates.
     */
    public void setTextLocation(ModelToPixelTransform transform,
                                Point2D location)
    {
        // transform the point
        Point2D pixelLocation = transform.forwardPoint(location);
        
        // Shifts from the left edge to the point the alignment anchors. With text 50 pixels wide
        // and the left edge at pixel x 100, right alignment stores x 150 and center stores x 125.
        // y is kept, so the given location's y is the bottom of the text.
        switch (_textAlignment) {
        // left
        case SwingConstants.LEFT:
            break;

        // right
        case SwingConstants.RIGHT:
            pixelLocation.setLocation(pixelLocation.getX() + _pixelTextSize.width,
                                      pixelLocation.getY());
            break;
            
        // center
        case SwingConstants.CENTER:
            pixelLocation.setLocation(pixelLocation.getX() + _pixelTextSize.width / 2.0, 
                                      pixelLocation.getY());
            break;

        default:
            // Throws before the location is changed. After a valid case, the new location comes
            // from inversePoint, which returns null for a noninvertible transform.
            throw new IllegalArgumentException
                ("invalid label text alignment: " + _textAlignment);
        }
        
        // set the model location to the computed location.
        _modelTextLocation = transform.inversePoint(pixelLocation);
    }

    /**
     * Set the text location in model coordinates.
     *
     * @param location the destination text location, in terms of
     * the text alignment.
     */
    public void setModelTextLocation(Point2D location)
    {
        // Stored by reference, not copied. The value is in alignment terms (the right edge for
        // right alignment, the center for center), unlike setTextLocation, which takes the left
        // edge.
        _modelTextLocation = location;
    }

    /**
     * Retrieve the bounds in pixels of the text bounds.
     *
     * @param transform the model to pixel transform.
     * @return the pixel bounds of the text.
     */
    public Rectangle2D getPixelTextBounds(ModelToPixelTransform transform)
    {
        return getPixelTextBounds(transform, _modelTextLocation);
    }
    	
    /**
     * Get the bounds in pixels of the text bounds.
     *
     * @param transform the model to pixel transform.
     * @param location the text location in model coordinates.
     * @return the pixel bounds of the text.
     */
    private Rectangle2D getPixelTextBounds(ModelToPixelTransform transform,
                                           Point2D location)
    {
        // compute the pixel location for x and y before taking into
        // account the text alignment
        Point2D pixelLocation = transform.forwardPoint(location);
    	
        // figure out the x offset based on the alignment
        float xOffset;
    	// Undoes the shift made in setTextLocation, moving the anchor back to the left edge. With
    	// the anchor at pixel (150, 80), right alignment and a 50 x 12 box, the bounds are (100,
    	// 68, 50, 12); y moves up by the height because the anchor is the text bottom. Center uses
    	// float division, so an odd width gives a half-pixel offset.
    	switch (_textAlignment) {
        // left
        case SwingConstants.LEFT:
            xOffset = 0;
            break;

        // right
        case SwingConstants.RIGHT:
            xOffset = -_pixelTextSize.width;
            break;
            
        // center
        case SwingConstants.CENTER:
            xOffset = -(_pixelTextSize.width / 2f);
            break;

        default:
            throw new IllegalArgumentException
                ("invalid label text alignment: " + _textAlignment);
        }
        
        // offset the pixel location to get the text bounds
        return new Rectangle2D.Float
            ((float)(pixelLocation.getX() + xOffset),
             (float)(pixelLocation.getY() - _pixelTextSize.height),
             (float)_pixelTextSize.width,
             (float)_pixelTextSize.height);
    }    
    
    /**
     * Intersect a ray originating at the center of a given bounding
     * box and extending to the given point with the boundary of that
     * bounding box and return the point of intersection or null if
     * the point is in the bounding box.  If the bounding box has zero
     * width and height, its corner is returned.
     * 
     * @param boundingBox the rectangle to intersect the boundary on.
     * @param point the point to extend a ray to.
     * @return the location of intersection, or null.
     */
    protected Point2D getPointerOrigin(Rectangle2D boundingBox,
                                       Point2D point)
    {
        // if the point is in the rectangle's inside then return null
        if (boundingBox.contains(point)) {
            // Inside includes the top and left edges but not the right and bottom ones, so a point
            // on those far edges still gets an origin.
            return null;
        }

        // get the limits of the bounding box
        double yOne = boundingBox.getY();
        double xOne = boundingBox.getX();
        double yTwo = boundingBox.getY()  + boundingBox.getHeight();
        double xTwo = boundingBox.getX() + boundingBox.getWidth();
        
        // x,y are the center of the bounding box, and become the
        // intersection point
        double x = (xTwo - xOne) / 2 + xOne;
        double y = (yTwo - yOne) / 2 + yOne;
        // A zero-size box has its center equal to its corner, so that corner is returned
        // unchanged.
        if (x != xOne || y != yOne) {
            double px = point.getX();
            double py = point.getY();

            // the edges on the side of the point
            double xEdge = px < x ? xOne : xTwo;
            double yEdge = py < y ? yOne : yTwo;

            // vertical line
            if (x == px) {
                y = yEdge;
            }
            // horizontal line
            else if (y == py) {
                x = xEdge;
            }
            else {
                // Reached only when px != x and py != y, so the slope is finite and nonzero. It is
                // compared with the half-height over the half-width of the box. Box (0, 0, 40, 10)
                // has center (20, 5) and ratio 0.25. Point (30, 20) has slope 1.5, so the ray hits
                // y = 10 at x = 20 + 5 / 1.5, about 23.3. Point (60, 6) has slope 0.025, so it
                // hits x = 40 at y = 5.5.
                double slope = (py - y) / (px - x);

                // steeper than the diagonal: hits top or bottom
                if (Math.abs(slope) > (yTwo - y) / (xTwo - x)) {
                    x = x + (yEdge - y) / slope;
                    y = yEdge;
                }
                // otherwise hits a side
                else {
                    y = y + slope * (xEdge - x);
                    x = xEdge;
                }
            }
        }
                
        // return as a Point2D
        return new Point2D.Double(x, y);
    }
            
    /**
     * Get the bounds of this label in model coordinates.
     *
     * @return the model bounding box.
     */
    public Rectangle2D getBounds()
    {
        // Only this 1 x 1 box at the target is tested against the clip in paint. A label is
        // therefore skipped when its target is out of view, even if its text would be visible.
        return _modelLabelBounds;
    }

    /**
     * Paint this label graphic.
     *
     * @param graphics the graphics to draw on.
     * @param transform from model to pixels.
     * @param clip the portion of the model shown in the graphics.
     */
    public void paint(Graphics2D graphics, ModelToPixelTransform transform,
                      Rectangle2D clip)
    {
        // if the clip rect intersects the target point then continue
        if (_modelTargetLocation != null &&
            GeometryUtils.intersectIncludingEdges(clip, _modelLabelBounds)) {

            // compute the pixel target location and text bounds
            Point2D pixelFromLocation =
                transform.forwardPoint(_modelTargetLocation);
            // Recomputed in pixels on every paint from the model text location, so the text keeps
            // its pixel size at any scale.
            Rectangle2D pixelTextBounds = getPixelTextBounds(transform);

            // if there is a background then paint it
            if (_background != null) {
                graphics.setColor(_background);
                // The background is filled before the text, so the text stays on top.
                graphics.fill(pixelTextBounds);
            }
                
            // set the graphic location to the lower left of the text,
            // using the float version of the coordinate so it is
            // consistent with how it is used as a clipping rectangle
            Point2D graphicLocation = 
                new Point2D.Float((float)pixelTextBounds.getX(),
                                  (float)
                                  (pixelTextBounds.getY() +
                                   pixelTextBounds.getHeight()));
            
            // draw the text
            graphics.setFont(_font);
            graphics.setColor(_foreground);
            // Drawn 2 pixels in from the left and 2 pixels up from the bottom, inside the padded
            // box. The y is the text baseline.
            graphics.drawString(_text,
                                (float)graphicLocation.getX() + 2f,
                                (float)graphicLocation.getY() - 2f);

            // draw the pointer line
            Point2D pointerOrigin =
                getPointerOrigin(pixelTextBounds, pixelFromLocation);
            // No line is drawn when the target lies inside the text box. The line uses the
            // foreground color still set from the text, and its ends are truncated to int.
            if (pointerOrigin != null) {
                graphics.drawLine((int)pointerOrigin.getX(),
                                  (int)pointerOrigin.getY(),
                                  (int)pixelFromLocation.getX(),
                                  (int)pixelFromLocation.getY());
            }
        }
    }
}
