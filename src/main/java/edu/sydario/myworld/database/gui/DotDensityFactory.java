/*
 * Supplies dot-density map values. generate gives every bin a new DotDensity built from the
 * default shape, size and colour with a count of zero. Missing and infinite values get shared
 * densities with no icon, no colour and zero count. One lazily created instance is handed out, and
 * any two instances count as equal.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.maps.ColorResultType;
import edu.sydario.myworld.database.maps.MapValueFactory;
import edu.sydario.myworld.database.maps.ShapeResultType;
import edu.sydario.myworld.database.maps.SizeResultType;

public final class DotDensityFactory implements MapValueFactory {
  /**
   * Three separate objects with identical contents: null icon, null colour and count 0.
   */
  private final static DotDensity MISSING_VALUE_COUNT = new DotDensity(null, null, 0);
  private final static DotDensity POSITIVE_INFINITY_COUNT = new DotDensity(null, null, 0);
  private final static DotDensity NEGATIVE_INFINITY_COUNT = new DotDensity(null, null, 0);

  private static DotDensityFactory _instance = null;

  public static DotDensityFactory getInstance() {
    if (_instance == null)
      _instance = new DotDensityFactory();
    return _instance;
  }

  private DotDensityFactory() {
    
  }
  
  public boolean equals(Object o) {
    return (o instanceof DotDensityFactory);
  }

  public Object[] generate(int bins) {
    DotDensity[] density = new DotDensity[bins];
    for (int i = 0; i < bins; i++) {
      // Every bin comes out the same, and with a count of zero DensityIcon paints no dots for any
      // of them.
      density[i] = new DotDensity(ShapeResultType.DEFAULT_DEFAULT_SHAPE.generate(SizeResultType.DEFAULT_DEFAULT_SIZE), 
          ColorResultType.DEFAULT_DEFAULT_COLOR, 0);
    }
    return density;
  }

  public Object getMissingValueValue() {
    return MISSING_VALUE_COUNT;
  }

  public Object getPositiveInfinityValue() {
    return POSITIVE_INFINITY_COUNT;
  }

  public Object getNegativeInfinityValue() {
    return NEGATIVE_INFINITY_COUNT;
  }
}
