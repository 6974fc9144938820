/*
 * Draws a dot-density legend swatch: a fixed-size icon, 10 by 12 unless another size is given. On
 * each paint it scatters the density's count of point icons, in its colour, at random spots.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.util.gui.FixedSizeIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class DensityIcon extends FixedSizeIcon {
  private DotDensity _density;
  
  public DensityIcon(DotDensity density) {
    this(density, new Dimension(10,12));
  }
  
  public DensityIcon(DotDensity density, Dimension size) {
    super(size);
    _density = density;
  }

  // Paints the density's icon at random points within the icon bounds
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Nothing is drawn on a plain Graphics, since the point icon is painted through a Graphics2D.
    if (g instanceof Graphics2D) {
      Graphics2D g2 = (Graphics2D) g;
      Point2D p = new Point2D.Float();
      g.setColor(_density.getColor());
      for (int i = 0; i < _density.getCount(); i++) {
        // Each offset is the ceiling of the size times a random value in [0,1), so it lands from 0
        // to the full width or height. The dots move on every repaint.
        p.setLocation(x + (int) Math.ceil(getIconWidth() * StrictMath.random()), 
                      y + (int) Math.ceil(getIconHeight() * StrictMath.random()));
        _density.getIcon().paintIcon(g2, p);
      }
    }
  }

}
