package edu.sydario.myworld.database.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Generates an RGB color gradient between two colors for painting.  Currently
 * only one-dimensional gradients between only two colors are supported.
 */
public final class GradientPaint implements Paint {
    /**
     * A <CODE>PaintContext</CODE> for <CODE>GradientPaint</CODE> objects.
     */
    public static final class Context implements PaintContext {
	/**
         * The color gradient to paint.
         */
	private final Gradient _gradient;

        /**
         * True if the gradient is to be painted in reverse order starting at
         * the end color and ending in the start color.
         */
	private final boolean _reverse;

        /**
         * The x origin where the gradient paint was started.
         */
	private final int _x;

        /**
         * The width of the gradient.  Currently, the height of the gradient is
         * infinite.
         */
	private final int _width;

        /**
         * Creates a gradient paint context to paint the given color gradient.
         * 
         * @param gradient
         *            the color gradient to paint
         * @param x
         *            the x origin where the gradient paint was started
         * @param width
         *            the width of the gradient in pixels (currently, the
         *            height of the gradient is infinite)
         */
	protected Context(Gradient gradient, boolean reverse, int x, int width) {
	    _gradient = gradient;
            _reverse = reverse;
	    _x = x;
	    _width = width;
	}

        /**
         * @see PaintContext#dispose()
         */
	public void dispose() {
	}

        /**
         * @see PaintContext#getColorModel()
         */
	public ColorModel getColorModel() {
	    // Must be the same model the rasters from getRaster are built with, since the returned
	    // pixels are read with this model and not the one passed to createContext.
	    return COLOR_MODEL;
	}

        /**
         * @see PaintContext#getRaster(int, int, int, int)
         */
	public Raster getRaster(int x, int y, int w, int h) {
            // The y coordinate is never used: every row gets the same colors, so the gradient runs
            // only horizontally.
            WritableRaster raster =
                    COLOR_MODEL.createCompatibleWritableRaster(w, h);

            // TODO - create optimized potential path for a GradientPaint
            // where each line is the same.

	    for (int column = 0; column < w; column++) {
		// Position of this device column in the gradient, 0 at _x and 1 at _x + _width - 1. For
		// example, with _x = 10 and _width = 11, device column 12 gives 2 / 10 = 0.2.
		double fraction = (double)(x - _x + column) / (_width - 1);
		// Reversing mirrors the fraction, so the column at 0.2 takes the color at 0.8.
		Color color = _gradient.getColor(_reverse ? 1.0 - fraction :
                        fraction);
                // Samples follow the red, green, blue, alpha band order of the default RGB model.
                // Alpha is always 255, which is what lets getTransparency report OPAQUE.
                int[] pixel = new int[] { color.getRed(), color.getGreen(),
                        color.getBlue(), 255 };

                for (int row = 0; row < h; row++) {
                    raster.setPixel(column, row, pixel);
                }
	    }
            return raster;
	}
    }

    /**
     * The color model to use for creating the color band for the gradient
     * paint context.
     */
    private static final ColorModel COLOR_MODEL = ColorModel.getRGBdefault();

    /**
     * The gradient to paint.
     */
    private final Gradient _gradient;

    /**
     * True if the gradient is to be painted in reverse order starting at the
     * end color and ending in the start color.
     */
    private final boolean _reverse;

    /**
     * The dimensions of the gradient.  Currently only the width is used since
     * gradients are one-dimensional.
     */
    private final Dimension _size;

    /**
     * Creates a color gradient paint using the given color gradient and the
     * given width.
     * 
     * @param gradient
     *            the gradient to paint
     * @param size
     *            the size of the gradient (currently only the width is used
     *            since gradients are one-dimensional)
     * @param reverse
     *            true to paint the gradient in the reverse order (starting
     *            with the end color instead of the start color)
     */
    public GradientPaint(Gradient gradient, boolean reverse, Dimension size) {
        _gradient = gradient;
        _reverse = reverse;
        _size = size;
    }

    /**
     * Returns the gradient being painted.
     * 
     * @return the gradient being painted
     */
    public Gradient getGradient() {
        return _gradient;
    }

    /**
     * @see Paint#createContext(ColorModel, Rectangle, Rectangle2D,
     *      AffineTransform, RenderingHints)
     */
    public PaintContext createContext(ColorModel colorModel,
            Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        
        // The gradient is anchored at the left edge of the filled area in device space. The user
        // bounds, transform and requested color model are not used, and only the width of _size
        // matters.
        return new Context(_gradient, _reverse, deviceBounds.x, _size.width);
    }

    /**
     * @see Paint#getTransparency()
     */
    public int getTransparency() {
        return Transparency.OPAQUE;
    }
}
