package edu.sydario.myworld.graphics;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.projection.awt.geom.Poly;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;

/**
 * Graphic that uses a Poly to represent its shape, and transforms the
 * Poly to integer coordinates to get best performance from AWT.
 *
 * @see Poly
 */
public class IntegerPolyGraphic
    implements Graphic
{
    /**
     * Polygons to draw.
     */
    private Poly _poly;

    /**
     * Line color.
     */
    private Color _lineColor;

    /**
     * Fill color.
     */
    private Color _fillColor;

    /**
     * Create an unfilled integer polygon graphic.
     *
     * @param poly the polygons to draw.
     * @param lineColor the line color.
     */
    public IntegerPolyGraphic(Poly poly, Color lineColor)
    {
        // Line color only, with no fill.
        this(poly, lineColor, null);
    }

    /**
     * Create an integer polygon graphic.
     *
     * @param poly the polygons to draw.
     * @param lineColor the line color.
     * @param fillColor the fill color, or null to not fill in the
                        polygon.
    */
    public IntegerPolyGraphic(Poly poly, Color lineColor, Color fillColor)
    {
        // save these
        _poly = poly;
        _lineColor = lineColor;
        _fillColor = fillColor;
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
     * Paint each of the integer polygons.
     * 
     * @param graphics the graphics context to paint into.
     * @param transform transform from model to pixel coordinates.
     * @param clip model coordinate clipping boundary.
     */
    public void paint(Graphics2D graphics, ModelToPixelTransform transform,
                      Rectangle2D clip)
    {
        // draw the fill region if there is one
        Polygon[] polygons = null;
        // A color with zero alpha is treated like null, which skips the integer conversion as well
        // as the drawing.
        if (_fillColor != null && _fillColor.getAlpha() > 0) {
            // transform to integer polygons
            polygons = _poly.integerTransform(transform, clip);

            // fill them all
            graphics.setColor(_fillColor);
            // Fill comes before the outline, so the outline is painted on top.
            for (int i = 0; i < polygons.length; i++) {
                graphics.fillPolygon(polygons[i]);
            }
        }

        // draw the outline if there is one
        if (_lineColor != null && _lineColor.getAlpha() > 0) {
            // transform to integer polygons
            if (polygons == null) {
                // The conversion happens at most once per paint and is shared by fill and outline.
                // It is made only when something will be drawn.
                polygons = _poly.integerTransform(transform, clip);
            }

            // outline them all
            graphics.setColor(_lineColor);
            for (int i = 0; i < polygons.length; i++) {
                graphics.drawPolygon(polygons[i]);
            }
        }
    }
}
