/*
 * Supplies arrow shapes as map values. generate splits the full circle into one rotated
 * ArrowGenerator per bin. Missing and infinite values all map to the shared circle shape. A single
 * lazily created instance is handed out, and any two instances count as equal.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.maps.MapValueFactory;
import edu.sydario.myworld.util.I18n;

public final class ArrowFactory implements MapValueFactory {
  private final static ShapeGenerator MISSING_VALUE_SHAPE = UnitShapeGenerator.CIRCLE;
  private final static ShapeGenerator POSITIVE_INFINITY_SHAPE = UnitShapeGenerator.CIRCLE;
  private final static ShapeGenerator NEGATIVE_INFINITY_SHAPE = UnitShapeGenerator.CIRCLE;

  private static ArrowFactory _instance = null;

  public static ArrowFactory getInstance() {
    if (_instance == null)
      _instance = new ArrowFactory();
    return _instance;
  }

  protected ArrowFactory() {
    
  }

  public boolean equals(Object o) {
    return (o instanceof ArrowFactory);
  }

  public String toString() {
    return I18n.getString("database.maps.shape.factory.arrow.name");
  }

  /**
   * Bin i gets the angle i*2π/bins, so 4 bins give 0, π/2, π and 3π/2 radians. Zero bins gives an
   * empty array, and a negative count throws NegativeArraySizeException.
   */
  public Object[] generate(int bins) {
    ShapeGenerator[] arrows = new ShapeGenerator[bins];
    float theta = 0;
    float delta = (float) (2 * StrictMath.PI) / bins;
    for (int i = 0; i < bins; i++) {
      arrows[i] = new ArrowGenerator(theta);
      theta += delta;
    }
    return arrows;
  }

  public Object getMissingValueValue() {
    return MISSING_VALUE_SHAPE;
  }

  public Object getPositiveInfinityValue() {
    return POSITIVE_INFINITY_SHAPE;
  }

  public Object getNegativeInfinityValue() {
    return NEGATIVE_INFINITY_SHAPE;
  }

}
