package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.util.gui.FixedSizeIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * An icon representing a continuous gradient.
 */
public class GradientIcon extends FixedSizeIcon {

  private Gradient _gradient;

  /**
   * Basic constructor - creates a GradientIcon with size 128x16.
   */
  public GradientIcon(Gradient g) {
    this(g, new Dimension(128, 16));
  }

  public GradientIcon(Gradient g, Dimension size) {
    super(size);
    _gradient = g;
  }

  /**
   * Get the gradient represented by the icon
   *
   * @return the gradient represented by the icon
   */
  public Gradient getGradient() {
    return _gradient;
  }

  // Draws the icon.  The 'x' and 'y' is where to start drawing from on the
  // image.

  public void paintIcon(Component c, Graphics g, int x, int y) {

    // For each column of pixels, draw a vertical line in the gradient's color
    //at that position.

    float dx = 0f, step = 1f / getIconWidth();

    // Column i is sampled at i/width, so the last column never reaches 1.0. At width 128 it is
    // sampled at 127/128, about 0.992.
    for (int i = 0; i < getIconWidth(); i++) {
      // A random gradient returns a new random color for every column on every paint.
      g.setColor(_gradient.getColor(dx));
      g.drawLine(x + i, y, x + i, y + getIconHeight());
      dx += step;
    }

  }

} // end GradientIcon
