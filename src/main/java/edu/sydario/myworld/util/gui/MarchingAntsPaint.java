package edu.sydario.myworld.util.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 *
 * A Marching Ants Paint cycles through shifted striped textures so that
 * the stripes appear to march.
 *
 */

public class MarchingAntsPaint implements Paint {
    /**
     * An empty hint set shared by every instance. It is passed on when the caller supplies null
     * hints.
     */
    private static final RenderingHints NULL_HINTS = new RenderingHints(null);

    /**
     * Four prebuilt 8x8 tiles, one per phase of the march.
     */
    private TexturePaint[] _paints;

    /**
     * Always between 0 and _paints.length - 1 because of the modulo in advance.
     */
    private int _currentPaintIndex;

    /**
     * * Creates an image filled with the paint color and crossed by diagonal
     * * stripes in the ants color. <p>
     * *
     * * @variable xPadding The x offset of the stripes.
     * * @variable yPadding The y offset of the stripes.
     * * @variable width The width of the image.
     * * @variable height The height of the image.
     * * @variable colorPaint The background color.
     * * @variable colorAnts The stripe color.
     * * @return BufferedImage The image that was created.
     */
    private static BufferedImage createImage(int xPadding, int yPadding, int width, int height, Color colorPaint,
                                             Color colorAnts) {
        // create buffered image to store the "image"
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);

        // create the graphic tools
        Graphics graphic = image.createGraphics();
        // set the color to background color
        graphic.setColor(colorPaint);
        // fill the image area with background color
        graphic.fillRect(0, 0, width, height);
        // set color to the ants' color
        graphic.setColor(colorAnts);

        // build the scale, which include padding
        int scale = Math.max(width, height) * 2;
        // draw stripes four pixels wide every eight pixels
        for (int i = 0; i < scale; i += 8) {
            // Each stripe is four adjacent one-pixel diagonals, so stripes are four pixels wide.
            // With an 8x8 image, scale is 16 and i takes only the values 0 and 8.
            for (int j = 0; j < 4; j++) {
                // Coordinates wrap modulo scale, so the padding shifts where the stripes fall
                // inside the tile.
                graphic.drawLine(0, (yPadding + i + j) % (scale), (xPadding + i + j) % (scale), 0);
            }
        }
        // dispose the graphic tool after use
        graphic.dispose();

        // returns the image
        return image;
    }

    /**
     * The phases are shifted by 0, 2, 4 and 6 pixels. Four steps of 2 cover the 8-pixel stripe
     * period, so going from the last phase back to the first keeps the motion continuous.
     */
    public MarchingAntsPaint(Color colorPaint, Color colorAnts) {
        // initialize the paints array
        _paints = new TexturePaint[] {
            new TexturePaint(createImage(0, 0, 8, 8, colorPaint, colorAnts),
                             new Rectangle2D.Float(0.0f, 0.0f, 8.0f, 8.0f)),
            new TexturePaint(createImage(2, 2, 8, 8, colorPaint, colorAnts),
                             new Rectangle2D.Float(0.0f, 0.0f, 8.0f, 8.0f)),
            new TexturePaint(createImage(4, 4, 8, 8, colorPaint, colorAnts),
                             new Rectangle2D.Float(0.0f, 0.0f, 8.0f, 8.0f)),
            new TexturePaint(createImage(6, 6, 8, 8, colorPaint, colorAnts),
                             new Rectangle2D.Float(0.0f, 0.0f, 8.0f, 8.0f))};

        // initialize the currentPaintIndex
        _currentPaintIndex = 0;
    }

    /**
     * Wraps from 3 back to 0.
     */
    public void advance() {
        // change the currentPaintIndex to the next
        _currentPaintIndex = (_currentPaintIndex + 1) % _paints.length;
    }

    public int getTransparency() {
        // Reports the transparency of the tile for the current phase.
        return _paints[_currentPaintIndex].getTransparency();
    }

    public PaintContext createContext(ColorModel colorModel, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform affine, RenderingHints renderingHints) {
        // A null hints argument is replaced with NULL_HINTS before delegating to the current tile.
        if (renderingHints == null) {
            renderingHints = NULL_HINTS;
        }
        return _paints[_currentPaintIndex].createContext(colorModel, deviceBounds, userBounds, affine, renderingHints);
    }
}
