/*
 * Builds a vertical legend list for a numeric data map. The constructor first gives a
 * shape-dependent result type the shape map of the appearance map. It then adds one ClassPanel row
 * for values below the minimum, rows for the classes, one row above the maximum and, when missing
 * values are used, a final row for them. Each ClassPanel pairs the result type's legend icon for a
 * value with a formatted label.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel lists the legend entries of a {@link NumericDataMap} for the
 * left-hand layout panel: one entry below the minimum, one entry per class (or
 * a sample of class ranges when there are many classes), one entry above the
 * maximum and, if used, one entry for missing values.
 */
public class NumericDataMapLayoutPanel extends AbstractLayoutPanel {

  /**
   * Above this many classes, the constructor stops listing every class and shows evenly sampled
   * class ranges instead.
   */
  private static final int MAX_DISPLAY_CLASSES = 10;

  // ShapeResultType class, looked up on first use
  static Class shapeResultTypeClass;

  public NumericDataMapLayoutPanel(MapResultType resultType, Database database,
      int fieldIndex, NumericDataMap map, AppearanceMap appearanceMap) {
    super(resultType, database, fieldIndex);

    // The ShapeResultType class, found by name once and cached in the static field, is the key
    // used to fetch the shape map from the appearance map.
    if (map.getResultType() instanceof ShapeDependentResultType) {
      ((ShapeDependentResultType)map.getResultType()).setShapeDataMap(
          appearanceMap.getMap((shapeResultTypeClass == null) ?
          (shapeResultTypeClass = loadClass("edu.sydario.myworld.database.maps." +
          "ShapeResultType")) : shapeResultTypeClass));
    }

    add(new ClassPanel(map.getResultType().getLegendIcon(
          map.getMinimumResultValue()),
          "< " + I18n.format(map.getMinimum())));

    final int count = map.getClassCount();

    if (count <= MAX_DISPLAY_CLASSES) {
      for (int z = 0; z < count; z++)
        add(new ClassPanel(map.getResultType().getLegendIcon(
              map.getClassResultValue(z)),
             I18n.format(map.getClassifier().getClassLowerBoundary(z)) + " - " +
             I18n.format(map.getClassifier().getClassUpperBoundary(z))));
    } else {
      // Too many classes: show at most MAX_DISPLAY_CLASSES evenly spaced ranges
      double lower = map.getMinimum();
      // Rows are taken at rounded multiples of stride. For example, 25 classes give a stride of
      // 2.5 and rows for classes 0, 3, 5, 8, 10, 13, 15, 18, 20 and 23; at 25 the loop stops,
      // giving exactly ten rows.
      double stride = (double)count / (double)MAX_DISPLAY_CLASSES;
      double z = 0.0d;
      for (int y = (int)Math.round(z); y < count; y =
            (int)Math.round(z)) {
        // Each sampled row ends at the upper boundary of class y and uses class y's icon.
        double upper = map.getClassifier().getClassUpperBoundary(y);
        add(new ClassPanel(map.getResultType().getLegendIcon(
              map.getClassResultValue(y)),
              I18n.format(lower) + "-" + I18n.format(upper)));
        // The next row starts where this one ended, so the rows also cover the classes skipped
        // between samples.
        lower = upper;
        z += stride;
      }
    }

    add(new ClassPanel(map.getResultType().getLegendIcon(
          map.getMaximumResultValue()),
          "> " + I18n.format(map.getMaximum())));

    if (map.getUseNaN())
      add(new ClassPanel(map.getResultType().getLegendIcon(
            map.getNaNResultValue()),
            I18n.getString("database.maps.numeric.label.nan")));
  }

  private static class ClassPanel extends JPanel {
    public ClassPanel(Icon icon, String text) {
      setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
      setOpaque(false);
      JLabel iconLabel = new JLabel(icon);
      JLabel textLabel = new JLabel(text);
      ComponentUtils.reduceFontsize(textLabel);
      // Indents the row by 12 pixels and puts 3 pixels between icon and text; the trailing glue
      // keeps the row pushed to the left.
      add(Box.createRigidArea(new Dimension(12, 0)));
      add(iconLabel);
      add(Box.createRigidArea(new Dimension(3, 0)));
      add(textLabel);
      add(Box.createHorizontalGlue());
    }
  }

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError that keeps the
   * ClassNotFoundException as its cause.
   */
  static Class loadClass(String typeName) {
    try {
      return Class.forName(typeName);
    } catch (ClassNotFoundException cnfe) {
      NoClassDefFoundError ncdfe = new NoClassDefFoundError();
        ncdfe.initCause(cnfe);
        throw ncdfe;
    }
  }
}
