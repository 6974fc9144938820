/*
 * Holds, in final fields, the point icon, colour and dot count for one dot-density level;
 * DensityIcon draws nothing for a zero count.
 */
package edu.sydario.myworld.database.gui;

import java.awt.Color;

public class DotDensity {
  private final PointIcon _icon;
  private final Color _color;
  private final int _count;
  
  public DotDensity(PointIcon icon, Color color, int count) {
    _icon = icon;
    _color = color;
    _count = count;
  }
  
  public int getCount() {
    return _count;
  }
  
  public Color getColor() {
    return _color;
  }
  
  public PointIcon getIcon() {
    return _icon;
  }
}
