package edu.sydario.myworld.graphics;

import edu.sydario.myworld.database.gui.DotDensity;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.projection.awt.geom.Poly;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * Graphic that uses a Poly to represent its shape.
 *
 * @see Poly
 */
public class PolyGraphic
    implements Graphic
{
    /**
     * Polygon to draw.
     */
    private Poly _poly;

    /**
     * Line stroke.
     */
    private Stroke _stroke;

    /**
     * Line color.
     */
    private Color _lineColor;

    /**
     * Fill color.
     */
    private Color _fillColor;

    /**
     * Regular dot density symbols to draw.
     */
    private PointsGraphic _symbols;

    /**
     * Create an unfilled polygon graphic without dots.
     *
     * @param poly the polygon to draw.
     * @param stroke the line stroke.
     * @param lineColor the line color.
     */
    public PolyGraphic(Poly poly, Stroke stroke, Color lineColor)
    {
        // No fill and no dots.
        this(poly, stroke, lineColor, null);
    }

    /**
     * Create a polygon graphic without dots.
     *
     * @param poly the polygon to draw.
     * @param stroke the line stroke.
     * @param lineColor the line color.
     * @param fillColor the fill color, or null to not fill in the
                        polygon.
    */
    public PolyGraphic(Poly poly, Stroke stroke, Color lineColor,
                       Color fillColor)
    {
        this(poly, stroke, lineColor, fillColor, null);
    }

    /**
     * Create a complete polygon graphic.
     *
     * @param poly the polygon to draw.
     * @param stroke the line stroke.
     * @param lineColor the line color.
     * @param fillColor the fill color, or null to not fill in the
                        polygon.
     * @param dotDensity the the parameters for the dots, or null for
     *                   no dots.
     */
    public PolyGraphic(Poly poly, Stroke stroke, Color lineColor,
                       Color fillColor, DotDensity dotDensity)
    {
        // save these
        _poly = poly;
        // Dot positions are generated once below from the count, so every paint draws the same
        // dots.
        _stroke = stroke;
        _lineColor = lineColor;
        _fillColor = fillColor;

        // the symbols (which is a "graphic" class, really, but designed to
        // correspond to dot density symbols) are created from the poly and the
        // symbol information.
        if (dotDensity != null && dotDensity.getIcon() != null &&
            dotDensity.getColor() != null &&
            dotDensity.getColor().getAlpha() > 0 &&
            dotDensity.getCount() > 0) {
            
            // number of points to generate
            int count = dotDensity.getCount();

            // generate and save the points
            _symbols = new PointsGraphic
                (dotDensity.getIcon(), dotDensity.getColor(),
                 _poly.generatePoints(count));
        }
        else {
            // No dots when the density is null, has no icon, has a null or fully transparent
            // color, or has a count of zero or less.
            _symbols = null;
        }
    }

    /**
     * Retrieve the model coordinate bounds of this graphic.
     * 
     * @return the bounds, which may be empty.
     */
    public Rectangle2D getBounds()
    {
        return _poly.getBounds2D();
    }
    
    /**
     * Paint the polygon graphic into the given transform and clip
     * (graphic should be completely in the clip, or strange artifacts
     * may result on the fill or points).
     * 
     * @param graphics the graphics context to paint into.
     * @param transform transform from model to pixel coordinates.
     * @param clip model coordinate clipping boundary.
     */
    public void paint(Graphics2D graphics, ModelToPixelTransform transform,
                      Rectangle2D clip)
    {
        // draw the fill region if there is one
        Poly poly = null;
        // Zero alpha counts as no fill, which also skips the transform.
        if (_fillColor != null && _fillColor.getAlpha() > 0) {
            // transform to pixel value
            poly = _poly.transform(transform, clip);

            // fill it
            graphics.setColor(_fillColor);
            graphics.fill(poly);
        }

        // draw the outline if there is one
        if (_lineColor != null && _lineColor.getAlpha() > 0) {
            // transform to pixel value (if not previously done)
            if (poly == null) {
                // The poly is transformed against the clip at most once per paint and shared by
                // fill and outline.
                poly = _poly.transform(transform, clip);
            }

            // draw the outline
            graphics.setColor(_lineColor);
            // The stroke stays set on graphics after painting, along with the last color.
            graphics.setStroke(_stroke);
            graphics.draw(poly);
        }

        // draw the symbols
        if (_symbols != null) {
            // Dots are drawn last, over the fill and outline, and only those inside the clip are
            // drawn.
            _symbols.paint(graphics, transform, clip);
        }
    }
}
