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

/**
 * Graphic for displaying labels on areas.  The label is drawn
 * centered on the given graphic's bounds, and only if it fits inside
 * them.
 */
public class GraphicLabelGraphic
	implements Graphic
{
	/**
	 * Text of the label.
	 */
	private String _text;

	/**
	 * Main graphic.
	 */
	private Graphic _graphic;

	/**
	 * Font the label is displayed in.
	 */
	private Font _font;

	/**
	 * Bounding box of text.
	 */
	private Dimension _textBounds;

	/**
	 * Color of the text.
	 */
    private Color _color;

	/**
	 * Setting the text for the label and the graphic that is labelled
	 * and the font used to display the label.
	 * 
	 * @param text the text of the label.
	 * @param graphic the graphic that is labelled (this is used to
	 * position the label).
	 * @param font the font to use.
	 * @param color the color do draw the text in.
	 */
	public GraphicLabelGraphic(String text, Graphic graphic, Font font, 
							   Color color)
	{
		// store and initialize
        _text = text;
		_graphic = graphic;
		_font = font;

		// initialize the bounds
		FontMetrics fontMetrics =
			Toolkit.getDefaultToolkit().getFontMetrics(_font);
		// Measured once here with the default toolkit's metrics, not with those of the graphics
		// later painted into. The height is the font ascent only.
		_textBounds = new Dimension(fontMetrics.stringWidth(_text),
									fontMetrics.getAscent());

		// save the color
		_color = color;
	}

	/**
	 * Get the bounds of this graphic in model coordinates.
	 *
	 * @return the bounds in model coordinates.
	 */
	public Rectangle2D getBounds()
	{
		// return the labelled graphic's bounds
		return _graphic.getBounds();
	}

	/**
	 * Paint this label, centered in the labelled graphic's bounds,
	 * if the text fits inside them.
	 *
	 * @param graphics the graphics to draw on.
	 * @param transform from model to pixels.
	 * @param clip the portion of the model shown in the graphics.
	 */
	public void paint(Graphics2D graphics, ModelToPixelTransform transform,
					  Rectangle2D clip)
	{
		// if the clip rect intersects the labelled graphic's bounds
		// then draw the label
		Rectangle2D bounds = _graphic.getBounds();
		// The labelled graphic's bounds are fetched again on each paint rather than cached.
		if (GeometryUtils.intersectIncludingEdges(clip, bounds)) {
			// place for text
			Point2D pixelMin =
				transform.forwardPoint(new Point2D.Double(bounds.getX(),
														  bounds.getY()));
			Point2D pixelMax =
				transform.forwardPoint
				(new Point2D.Double(bounds.getX() + bounds.getWidth(),
									bounds.getY() + bounds.getHeight()));
			// Model y grows upward and pixel y grows downward, so the model minimum corner gives
			// the larger pixel y. That is why height is pixelMin minus pixelMax.
			int width = (int)StrictMath.round(pixelMax.getX() -
											  pixelMin.getX());
			int height = (int)StrictMath.round(pixelMin.getY() -
											   pixelMax.getY());
			// The comparison is strict, so text exactly as wide or as tall as the area is not
			// drawn.
			if (width > _textBounds.width && height > _textBounds.height) {
				graphics.setColor(_color);
				graphics.setFont(_font);
				graphics.drawString(_text, (int)StrictMath.round
									(pixelMin.getX() +
									 (width - _textBounds.width) / 2.0),
									(int)StrictMath.round
									(pixelMax.getY() +
									 (height - _textBounds.height) / 2.0 +
									 _textBounds.height));
			}
		}
 	}
}
