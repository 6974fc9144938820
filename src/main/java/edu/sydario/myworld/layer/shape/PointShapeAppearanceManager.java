package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.database.gui.ShapeGenerator;
import edu.sydario.myworld.database.gui.SquareShapeGenerator;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.ColorResultType;
import edu.sydario.myworld.database.maps.MapResultType;
import edu.sydario.myworld.database.maps.NullDataMap;
import edu.sydario.myworld.database.maps.NullResultType;
import edu.sydario.myworld.database.maps.ShapeResultType;
import edu.sydario.myworld.database.maps.SizeResultType;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.PointsGraphic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.SelectionHighlightMode;
import edu.sydario.myworld.util.I18n;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;

import javax.swing.Icon;

/**
 * A <code>AppearanceManager</code> used for point shapes.
 *
 */
public class PointShapeAppearanceManager implements ShapeAppearanceManager {

  /**
   * The order of this array fixes the indices used below: 0 shape, 1 size, 2 color, 3 label.
   */
  private static final MapResultType[] POINT_RESULT_TYPES;

  static {
    ShapeResultType shape =
      new ShapeResultType(I18n.getString("layer.shape.appearance.point.shape"), "shape");
    shape.setDefaultValue(SquareShapeGenerator.INSTANCE);
    shape.setPreferredFieldTypes(new FieldType[] { FieldType.STRING, FieldType.BOOLEAN });

    SizeResultType size =
      new SizeResultType(I18n.getString("layer.shape.appearance.point.size"), "size");
    size.setDefaultValue(SizeResultType.DEFAULT_DEFAULT_SIZE);

    ColorResultType color =
      new ColorResultType(I18n.getString("layer.shape.appearance.point.color"), "color");
    // Unlike shape and size, the colour gets no default value here.
    color.setMainResultType(true);
    color.setPreferredFieldTypes(
      new FieldType[] { FieldType.NUMBER, FieldType.BOOLEAN, FieldType.DATE_TIME,
                        FieldType.DATE, FieldType.TIME, FieldType.YEAR });

    NullResultType label =
      new NullResultType(I18n.getString("layer.shape.appearance.label"), "label");

    // Reordering these entries breaks getIcon and getGrahic, which read maps and results by
    // position.
    POINT_RESULT_TYPES = new MapResultType[] { shape, size, color, label };
  }

  /**
   * Creates a <code>PointShapeAppearanceManager</code>.
   */
  public PointShapeAppearanceManager() {
  }

  /**
   * Returns the <code>MapResultType</code> array for this <code>AppearanceManager</code>.
   * The order of the <code>MapResultType</code>s in the array matches the order of
   * the results passed to the getGrahic method, so that callers can determine
   * which <code>Object</code> belongs to which category.
   * No two <code>MapResultType</code>s in the array should have the same key.
   *
   * @return the <code>MapResultType</code> array for this <code>AppearanceManager</code>
   */
  public MapResultType[] getResultTypes() {
    return POINT_RESULT_TYPES;
  }

  /**
   * Creates an <code>Icon</code> for the given <code>AppearanceMap</code>
   * with the given width and height. This will be displayed in
   * the legend for the <code>ShapeLayer</code> and possibly in database lookup GUIs.
   *
   * @param map the <code>AppearanceMap</code> used to determine the appearance for the
   * shape
   * @param dimensions the <code>Dimension</code> of the icon
   *
   * @return an <code>Icon</code> for the given <code>AppearanceMap</code>
   */
  public Icon getIcon(AppearanceMap map, Dimension dimensions) {
    ShapeLayerIcon icon = new ShapeLayerIcon(dimensions);

    // The icon starts from the result type defaults and takes a value only from a constant
    // NullDataMap, so a shape or size driven by data shows the default.
    ShapeGenerator shape = (ShapeGenerator)map.getResultType(0).getDefaultValue();
    if (map.getMap(0) instanceof NullDataMap) {
      shape = (ShapeGenerator)((NullDataMap)map.getMap(0)).getValue();
    }
    Number size = (Number)map.getResultType(1).getDefaultValue();
    if (map.getMap(1) instanceof NullDataMap) {
      size = (Number)((NullDataMap)map.getMap(1)).getValue();
    }
    // The icon shape is generated at the chosen size, which is the default size when the size is
    // driven by data.
    icon.setShapeIcon(shape.generate(size));

    // fill color
    if (map.getMap(2) instanceof NullDataMap) {
      // A constant colour fills the icon; otherwise the map's value factory is taken to be a
      // Gradient.
      icon.setColor((Color)((NullDataMap)map.getMap(2)).getValue());
    } else {
      icon.setGradient((Gradient)map.getMap(2).getValueFactory());
    }
    return icon;
  }

  /**
   * Creates a <code>Graphic</code> for the given MapFeature, color, and output
   * <code>MapProjection</code>.
   *
   * @param feature the <code>MapFeature</code> to use when drawing the shape
   * @param wgsProjection the <code>MapProjection</code> to use for the output map projection
   * @param results the results from the data associated with the given feature
   * @param selected true if the given is selected
   * @param selectionHighlightMode the method used to highlight shapes in the map view
   *
   * @return a <code>Graphic</code> for the given MapFeature, color, and output
   * <code>MapProjection</code>
   */
  public Graphic getGrahic(MapFeature feature, Projection wgsProjection,
                           Object[] results, boolean selected,
                           SelectionHighlightMode selectionHighlightMode) {
    // Every feature passed here must be MapPoints; a null or empty projection result gives null
    // rather than EMPTY_GRAPHIC.
    Point2D[] points = ((MapPoints)feature).forwardProject(wgsProjection);
    if (points == null || points.length == 0) {
      return null;
    } else {
      // Only one highlight branch applies: the colour modes recolour selected points, and the
      // transparent and hide modes affect unselected points.
      Color color = (Color)results[2];
      if (selectionHighlightMode == SelectionHighlightMode.COLOR_1_HIGHLIGHT &&
          selected) {
        color = AppearanceMap.SELECTION_COLOR_1;
      } else if (selectionHighlightMode == SelectionHighlightMode.COLOR_2_HIGHLIGHT &&
                 selected) {
        color = AppearanceMap.SELECTION_COLOR_2;
      } else if (selectionHighlightMode == SelectionHighlightMode.TRANSPARENT_UNSELECTED_HIGHLIGHT &&
                 !selected) {
        color = AppearanceMap.TRANSPARENT_COLOR;
      } else if (selectionHighlightMode == SelectionHighlightMode.HIDE_UNSELECTED_HIGHLIGHT &&
                 !selected) {
        return Graphic.EMPTY_GRAPHIC;
      }

      // One shape is generated from the shape and size results and drawn at every projected point.
      return new PointsGraphic(
        ((ShapeGenerator)results[0]).generate((Number)results[1]),
        color, points);
    }
  }
}
