/*
 * Supplies map symbols through one shared instance. generate hands out the non-blank shape
 * generators in a repeating cycle, one per requested value, and missing values and both infinities
 * all map to the square shape. getInstance creates the instance on its first call and returns that
 * same one afterwards.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.maps.MapValueFactory;
import edu.sydario.myworld.util.I18n;

public final class SymbolFactory
    implements MapValueFactory {
  private static final ShapeGenerator MISSING_VALUE_SHAPE =
      SquareShapeGenerator.INSTANCE;
  private static final ShapeGenerator POSITIVE_INFINITY_SHAPE =
      SquareShapeGenerator.INSTANCE;
  private static final ShapeGenerator NEGATIVE_INFINITY_SHAPE =
      SquareShapeGenerator.INSTANCE;

  // This is going to be one of those funky singletons. (GoF)
  private static SymbolFactory _instance = null;

  protected SymbolFactory() {
    // Enforce the Singleton pattern. (GoF)
  }

  public static SymbolFactory getInstance() {
    if (_instance == null) {
      _instance = new SymbolFactory();
    }
    return _instance;
  } //getInstance

  public boolean equals(Object o) {
    // Any SymbolFactory instance, subclasses included, compares equal to any other.
    return o instanceof SymbolFactory;
  } //equals

  public String toString() {
    return I18n.getString(
        "database.maps.shape.factory.symbol.name");
  } //toString

  public Object[] generate(int count) {
    ShapeGenerator[] shapeGenerators = ShapeGenerator.
        getAllNonBlankShapeGenerators();
    int length = shapeGenerators.length;
    ShapeGenerator[] generated = new ShapeGenerator[count];
    for (int i = 0; i < count; i++) {
      // Indices wrap with modulo. With three generators and a count of 5 the result is first,
      // second, third, first, second, and a count of 0 gives an empty array.
      generated[i] = shapeGenerators[i % length];
    }
    return generated;
  } //generate

  public Object getMissingValueValue() {
    return MISSING_VALUE_SHAPE;
  } //getMissingValueValue

  public Object getPositiveInfinityValue() {
    return POSITIVE_INFINITY_SHAPE;
  } //getPositiveInfinityValue

  public Object getNegativeInfinityValue() {
    return NEGATIVE_INFINITY_SHAPE;
  } //getNegativeInfinityValue
} //SymbolFactory
