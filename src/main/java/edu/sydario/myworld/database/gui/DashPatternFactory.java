/*
 * Hands out dash patterns as map values by cycling through a fixed list of three: solid, {2, 4}
 * and {4, 4, 1, 4}. Missing and infinite values all get the solid default. One lazily created
 * instance is shared, and any two instances count as equal.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.maps.MapValueFactory;
import edu.sydario.myworld.util.MyArrayList;

import java.util.Collections;
import java.util.List;

public final class DashPatternFactory implements MapValueFactory {
  private static final DashPattern MISSING_VALUE_DASH_PATTERN = DashPattern.DEFAULT_DASH_PATTERN;
  private static final DashPattern POSITIVE_INFINITY_DASH_PATTERN = DashPattern.DEFAULT_DASH_PATTERN;
  private static final DashPattern NEGATIVE_INFINITY_DASH_PATTERN = DashPattern.DEFAULT_DASH_PATTERN;

  /**
   * The order here fixes which bin gets which pattern. Adding an entry changes the cycle length
   * and so every bin's mapping beyond the first.
   */
  private static final List ALL_PATTERNS = new MyArrayList();
  static {
    ALL_PATTERNS.add(DashPattern.DEFAULT_DASH_PATTERN);
    ALL_PATTERNS.add(new DashPattern(new float[] {2, 4}));
    ALL_PATTERNS.add(new DashPattern(new float[] {4, 4, 1, 4}));
  }
  
  private static DashPatternFactory _instance = null;
  
  public static DashPatternFactory getInstance() {
    if (_instance == null)
      _instance = new DashPatternFactory();
    return _instance;
  }
  
  public static List getAllPatterns() {
    // Callers get a read-only view, so the list is filled only by the static block above.
    return Collections.unmodifiableList(ALL_PATTERNS);
  }
  
  private DashPatternFactory() { /* EMPTY */ }
  
  public boolean equals(Object o) {
    return (o instanceof DashPatternFactory);
  }
  
  public Object[] generate(int bins) {
    Object[] patterns = new Object[bins];
    for (int i = 0; i < bins; i++) {
      // The index wraps with modulo, so 5 bins give solid, {2,4}, {4,4,1,4}, solid, {2,4}. The
      // same DashPattern objects are reused across bins, and zero bins yields an empty array.
      patterns[i] = ALL_PATTERNS.get(i % ALL_PATTERNS.size());
    }
    return patterns;
  }

  public Object getMissingValueValue() {
    return MISSING_VALUE_DASH_PATTERN;
  }
  
  public Object getPositiveInfinityValue() {
    return POSITIVE_INFINITY_DASH_PATTERN;
  }
  
  public Object getNegativeInfinityValue() {
    return NEGATIVE_INFINITY_DASH_PATTERN;
  }
}
