package edu.sydario.myworld.graphics;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.projection.awt.geom.Poly;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * A graphics implementation that fills and outlines the bounding rectangles
 * of the parts of a polygon.
 * 
 */
public class RectangularPolyGraphic implements Graphic {

	private Poly _poly;

	private Color _lineColor;

	private Color _fillColor;

	/**
	 * With this constructor no fill is drawn, because the fill color is null.
	 */
	public RectangularPolyGraphic(Poly poly, Color lineColor) {
		this(poly, lineColor, null);
	}

	/**
	 * Creates a new RectangularPolyGraphic with the specified line and fill colors.
	 * 
	 * @param poly the polygon to draw
	 * @param lineColor the outline color, or null for no outline
	 * @param fillColor the fill color, or null for no fill
	 */
	public RectangularPolyGraphic(Poly poly, Color lineColor, Color fillColor) {
		_poly = poly;
		_lineColor = lineColor;
		_fillColor = fillColor;
	}

	/**
	 * @see Graphic#getBounds()
	 */
	public Rectangle2D getBounds() {
		return _poly.getBounds2D();
	}

	/**
	 * Fills and outlines the bounding rectangle of each transformed polygon part.
	 * @see Graphic#paint(Graphics2D, ModelToPixelTransform, Rectangle2D)
	 */
	public void paint(
		Graphics2D graphics,
		ModelToPixelTransform transform,
		Rectangle2D area) {
	
		// The transformed parts are computed at most once per paint, and not at all when neither
		// color would draw anything.
		Polygon[] _polys = null;
		
		// fill the background
		if (_fillColor != null && _fillColor.getAlpha() > 0) {
			_polys = _poly.integerTransform(transform, area);
			graphics.setColor(_fillColor);
			for (int i = 0; i < _polys.length; i++) {
				Rectangle p = _polys[i].getBounds();
				graphics.fillRect(p.x, p.y, p.width, p.height);
			}
		}

		// optionally draw the boundary
		if (_lineColor != null && _lineColor.getAlpha() > 0) {
			// Reuses the fill pass's parts when there are any, so the outline matches the fill and
			// the transform runs only once.
			if (_polys == null) {
				_polys = _poly.integerTransform(transform, area);
			}
			graphics.setColor(_lineColor);
			for (int i = 0; i < _polys.length; i++) {
				Rectangle p = _polys[i].getBounds();
				graphics.drawRect(p.x, p.y, p.width, p.height);
			}
		}
	}

}
