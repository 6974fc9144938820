/*
 * Shows a numeric data map as a horizontal legend of three stacked rows. The top row is an
 * ArrowPanel marking the selected records. The middle row holds the minimum icon, one icon per
 * class placed by a ClassifiedLayout built from the classifier, the maximum icon and an optional
 * missing-value icon. The bottom row is a NumericRangePanel for the value range. The widths of the
 * minimum, maximum and missing-value labels go to the arrow panel and pad the range panel, so the
 * rows line up. displayRecords rebuilds the arrows from a selection of record indices.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.gui.ArrowPanel;
import edu.sydario.myworld.database.gui.NumericRangePanel;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.ClassifiedLayout;
import edu.sydario.myworld.util.gui.SimpleComponent;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This panel displays a {@link NumericDataMap} in a horizontal
 * format.  Above the legend, little icons representing the currently
 * selected records are displayed.
 */
public class NumericDataMapLegendPanel extends AbstractLegendPanel {

  /**
   * Created in the constructor and emptied and refilled by each displayRecords call.
   */
  private ArrowPanel _arrowPanel;

  // ShapeResultType class, looked up on first use
  static Class shapeResultTypeClass;

  /**
   * Creates a new panel to display a numeric data map.
   * @param dataMap the dataMap
   */
  public NumericDataMapLegendPanel(NumericDataMap dataMap, Database database,
      int fieldIndex, AppearanceMap map, int tableTab) {
    super(HORIZONTAL, database, fieldIndex, tableTab);

    // Same shape-map lookup as in the layout panel; the ShapeResultType class is looked up by name
    // once and cached.
    if (dataMap.getResultType() instanceof ShapeDependentResultType) {
      ((ShapeDependentResultType)dataMap.getResultType()).setShapeDataMap(
          map.getMap((shapeResultTypeClass == null) ?
          (shapeResultTypeClass = loadClass("edu.sydario.myworld.database.maps." +
          "ShapeResultType")) : shapeResultTypeClass));
    }

    Box container = new Box(BoxLayout.Y_AXIS);
    Box widget = new Box(BoxLayout.X_AXIS);

    JLabel min = new JLabel(dataMap.getResultType().getLegendIcon(
          dataMap.getMinimumResultValue()));
    JComponent histogram = new SimpleComponent(new ClassifiedLayout(
          dataMap.getClassifier()));
    Color back = getBackground();
    // Builds slightly lighter and darker shades of the panel background, each channel clamped to
    // 0..255. For example, a channel of 200 gives 210 (200 / 0.95 = 210.5, truncated) and 190 (200
    // * 0.95).
    Color lite = new Color(Math.min((int)((double)back.getRed() / 0.95d), 255),
        Math.min((int)((double)back.getGreen() / 0.95d), 255),
        Math.min((int)((double)back.getBlue() / 0.95d), 255));
    Color dark = new Color(Math.max((int)((double)back.getRed() * 0.95d), 0),
        Math.max((int)((double)back.getGreen() * 0.95d), 0),
        Math.max((int)((double)back.getBlue() * 0.95d), 0));

    for (int z = 0; z < dataMap.getClassCount(); z++) {
      Icon biggieIcon = dataMap.getResultType().getLegendIcon(
          dataMap.getClassResultValue(z));
      JLabel biggie = new JLabel(biggieIcon);
      biggie.setOpaque(true);
      // Even-numbered classes get the light shade and odd ones the dark shade, so neighbouring
      // class icons stay distinct.
      biggie.setBackground(((z & 1) == 0) ? lite : dark);
      biggie.setAlignmentY(CENTER_ALIGNMENT);
      histogram.add(biggie);
    }

    JLabel max = new JLabel(dataMap.getResultType().getLegendIcon(
          dataMap.getMaximumResultValue()));
    // Created even when missing values are unused; its preferred width is then that of an empty
    // label, and it is still used for the arrow and range padding below.
    JLabel nan = new JLabel();

    widget.add(min);
    widget.add(Box.createRigidArea(new Dimension(1, 0)));
    widget.add(histogram);
    widget.add(Box.createRigidArea(new Dimension(1, 0)));
    widget.add(max);
    if (dataMap.getUseNaN()) {
      nan.setIcon(dataMap.getResultType().getLegendIcon(
            dataMap.getNaNResultValue()));

      widget.add(Box.createRigidArea(new Dimension(1, 0)));
      widget.add(nan);
    }

    // The arrow panel gets the widths of the min and max icons so it can line its arrows up with
    // the class icons between them.
    _arrowPanel = new ArrowPanel(dataMap, min.getPreferredSize().width,
        max.getPreferredSize().width);
    _arrowPanel.setOpaque(false);
    _arrowPanel.setRange(dataMap.getMinimum(), dataMap.getMaximum());
    // When missing values are unused, NaN is passed as the missing value.
    _arrowPanel.setNaNValue(dataMap.getUseNaN() ? dataMap.getNaNValue() :
        Double.NaN, nan.getPreferredSize().width);

    NumericRangePanel rangePanel = new NumericRangePanel(dataMap.getMinimum(),
        dataMap.getMaximum(), dataMap);

    // Inserted at index 0 so the padding comes before the range panel's own content; the extra
    // pixel matches the 1-pixel gap after the minimum icon.
    rangePanel.add(Box.createRigidArea(new Dimension(min.getPreferredSize().
            width + 1, 0)), 0);
    rangePanel.add(Box.createRigidArea(new Dimension(max.getPreferredSize().
            width + 2, 0)));
    rangePanel.add(Box.createRigidArea(new Dimension(nan.getPreferredSize().
            width, 0)));
    // Caps the range panel at the histogram's maximum size, so it does not grow wider than the
    // icon strip.
    rangePanel.setMaximumSize(histogram.getMaximumSize());

    container.add(_arrowPanel);
    container.add(widget);
    container.add(rangePanel);

    add(container);
    setBorder(BorderFactory.createEmptyBorder(0, 4, 1, 4));
  }

  public void displayRecords(IntegerCollection selection) {
    // Clears the old arrows first, so each call shows only the given selection.
    _arrowPanel.removeAll();

    for (int z = 0, y = selection.size(); z < y; z++) {
      // Arrow labels are fetched from the arrow panel by position, one per selected record.
      ArrowPanel.ArrowLabel label = _arrowPanel.getArrowLabel(z);
      // selection holds record indices; the field value of each record must be a Number, or the
      // cast fails.
      label.setValue((Number)_database.getValue(_fieldIndex, selection.get(z)));

      _arrowPanel.add(label);
    }
    // Swing needs revalidate and repaint after child components change, or the new arrows may not
    // be laid out or drawn.
    _arrowPanel.revalidate();
    _arrowPanel.repaint();
  }

  /**
   * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original
   * cause.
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
