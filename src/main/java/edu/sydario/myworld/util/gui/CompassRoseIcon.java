/*
 * Draws a single-color "N" centred at the top in the component's font, with a four-pointed star
 * below it. The star's size is limited by the icon width and by the height left under the letter.
 * Each point is drawn as a four-vertex outline whose half on one side is filled, giving each point
 * a two-tone look.
 */
package edu.sydario.myworld.util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class CompassRoseIcon extends FixedSizeIcon {

    private static final transient Dimension DEFAULT_SIZE = new Dimension(32, 48);

    private Color _color;

    public CompassRoseIcon() {
        this(Color.black);
    }

    public CompassRoseIcon(Color color) {
        this(color, DEFAULT_SIZE);
    }

    public CompassRoseIcon(Color color, Dimension dim) {
        super(dim);
        this._color = color;
    }

    public Color getColor() {
        return this._color;
    }

    public void setColor(Color color) {
        this._color = color;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The letter's font and metrics come from the component c, not from g, so the icon follows
        // the font of whatever component paints it.
        Font oldFont = c.getFont();
        FontMetrics oldMetrics = c.getFontMetrics(oldFont);
        String letter = "N";
        int letterWidth = oldMetrics.stringWidth(letter);

        g.setColor(_color);
        g.setFont(oldFont);
        g.drawString(letter, x + (getIconWidth() - letterWidth) / 2, y + oldMetrics.getAscent());
        // Uses the smaller of the icon width and the height left under the letter and a 2-pixel
        // gap. For example, with the default 32x48 size and a 16-pixel font height, the result is
        // min(30, 32) = 30, giving headLength 15, tailLength 5 and midLength 2.
        int maxDim = Math.min(getIconHeight() - oldMetrics.getHeight() - 2, getIconWidth());
        int centerX = x + getIconWidth() / 2;
        int centerY = y + oldMetrics.getHeight() + 2 + maxDim / 2;
        int tailLength = maxDim / 6;
        int midLength = tailLength / 2;
        int headLength = maxDim / 2;
        int[] xPoints = new int[4];
        int[] yPoints = new int[4];
        // Each point's vertices are the centre, a side point midLength out diagonally, the tip
        // headLength away, and the opposite side point.
        xPoints[0] = centerX;
        yPoints[0] = centerY;
        xPoints[1] = centerX + midLength;
        yPoints[1] = centerY + midLength;
        xPoints[2] = centerX;
        yPoints[2] = centerY + headLength;
        xPoints[3] = centerX - midLength;
        yPoints[3] = centerY + midLength;
        // drawPolygon outlines all four vertices, while fillPolygon with only three vertices fills
        // the centre, side and tip triangle, leaving the other half of the point unfilled.
        g.drawPolygon(xPoints, yPoints, 4);
        g.fillPolygon(xPoints, yPoints, 3);
        // The same array is reused for the east point; vertex 0 stays at the centre.
        xPoints[1] = centerX + midLength;
        yPoints[1] = centerY - midLength;
        xPoints[2] = centerX + headLength;
        yPoints[2] = centerY;
        xPoints[3] = centerX + midLength;
        yPoints[3] = centerY + midLength;
        g.drawPolygon(xPoints, yPoints, 4);
        g.fillPolygon(xPoints, yPoints, 3);
        // North point, pointing up toward the letter.
        xPoints[1] = centerX - midLength;
        yPoints[1] = centerY - midLength;
        xPoints[2] = centerX;
        yPoints[2] = centerY - headLength;
        xPoints[3] = centerX + midLength;
        yPoints[3] = centerY - midLength;
        g.drawPolygon(xPoints, yPoints, 4);
        g.fillPolygon(xPoints, yPoints, 3);
        // West point, completing the four directions.
        xPoints[1] = centerX - midLength;
        yPoints[1] = centerY + midLength;
        xPoints[2] = centerX - headLength;
        yPoints[2] = centerY;
        xPoints[3] = centerX - midLength;
        yPoints[3] = centerY - midLength;
        g.drawPolygon(xPoints, yPoints, 4);
        g.fillPolygon(xPoints, yPoints, 3);
    }
}
