package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.gui.DashPattern;
import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.ColorResultType;
import edu.sydario.myworld.database.maps.DashPatternResultType;
import edu.sydario.myworld.database.maps.LineWidthResultType;
import edu.sydario.myworld.database.maps.MapResultType;
import edu.sydario.myworld.database.maps.NullDataMap;
import edu.sydario.myworld.database.maps.NullResultType;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.PolyGraphic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.selection.SelectionHighlightMode;
import edu.sydario.myworld.util.I18n;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;

/**
 * A <code>AppearanceManager</code> used for line shapes.
 *
 */
public class LineShapeAppearanceManager implements ShapeAppearanceManager {

  /**
   * The order of this array fixes the indices used below: 0 color, 1 line width, 2 dash pattern, 3
   * label.
   */
  private static final MapResultType[] LINE_RESULT_TYPES;

  static {
    ColorResultType color =
      new ColorResultType(I18n.getString("layer.shape.appearance.polyline.color"), "color");
    color.setMainResultType(true);
    color.setDefaultValue(Color.black);
    color.setPreferredFieldTypes(
      new FieldType[] { FieldType.NUMBER, FieldType.BOOLEAN, FieldType.DATE_TIME,
                        FieldType.DATE, FieldType.TIME, FieldType.YEAR });

    LineWidthResultType lineWidth =
      new LineWidthResultType(I18n.getString("layer.shape.appearance.polyline.linewidth"), "lineWidth");
    lineWidth.setDefaultValue(LineWidthResultType.DEFAULT_DEFAULT_LINE_WIDTH);

    DashPatternResultType dashPattern =
      new DashPatternResultType(I18n.getString("layer.shape.appearance.polyline.dashpattern"), "dashPattern");
    dashPattern.setDefaultValue(DashPatternResultType.DEFAULT_DEFAULT_DASH_PATTERN);

    NullResultType label =
    new NullResultType(I18n.getString("layer.shape.appearance.label"), "label");

    // Reordering these entries breaks both getIcon and getGrahic, which read results and maps by
    // position; the label at index 3 is not read here.
    LINE_RESULT_TYPES = new MapResultType[] { color, lineWidth, dashPattern, label };
  }

  /**
   * Creates a <code>LineShapeAppearanceManager</code>.
   */
  public LineShapeAppearanceManager() {
  }

  /**
   * Returns the <code>MapResultType</code> array for this <code>AppearanceManager</code>.
   * No two <code>MapResultType</code>s in the array should have the same key.
   *
   * @return the <code>MapResultType</code> array for this <code>AppearanceManager</code>
   */
  public MapResultType[] getResultTypes() {
    return LINE_RESULT_TYPES;
  }

  /**
   * Creates an <code>Icon</code> for the given <code>AppearanceMap</code>
   * with the given width and height. This will be displayed in
   * the legend for the <code>Layer</code> and possibly in database lookup GUIs.
   *
   * @param map the <code>AppearanceMap</code> used to determine the appearance for the
   * shape
   * @param dimensions the <code>Dimension</code> of the icon
   *
   * @return an <code>Icon</code> for the given <code>AppearanceMap</code>
   */
  public Icon getIcon(AppearanceMap map, Dimension dimensions) {
    ShapeLayerIcon icon = new ShapeLayerIcon(dimensions);

    // line color
    if (map.getMap(0) instanceof NullDataMap) {
      // A NullDataMap means one constant colour for every feature; otherwise the map's value
      // factory is taken to be a Gradient and shown as a colour ramp.
      icon.setLineColor((Color)((NullDataMap)map.getMap(0)).getValue());
    } else {
      icon.setLineGradient((Gradient)map.getMap(0).getValueFactory());
    }

    // width
    if (map.getMap(1) instanceof NullDataMap) {
      icon.setLineWidth(((Number)((NullDataMap)map.getMap(1)).getValue()).floatValue());
    } else {
      // A width driven by data is not shown in the icon; the result type's default width is drawn
      // instead.
      icon.setLineWidth(((Number)map.getResultType(1).getDefaultValue()).floatValue());
    }

    return icon;
  }

  /**
   * Creates a <code>Graphic</code> for the given MapFeature and output <code>MapProjection</code>.
   *
   * @param feature the <code>MapFeature</code> to use when drawing the shape
   * @param wgsProjection the <code>MapProjection</code> to use for the output map projection
   * @param results the results from the data associated with the given feature
   * @param selected true if the given feature is selected
   * @param selectionHighlightMode the method used to highlight shapes in the map view
   *
   * @return a <code>Graphic</code> for the given MapFeature and output <code>MapProjection</code>
   */
  public Graphic getGrahic(MapFeature feature, Projection wgsProjection,
                           Object[] results, boolean selected,
                           SelectionHighlightMode selectionHighlightMode) {
    // Every feature passed here must be a MapPolyLine, or the cast fails.
    Poly poly = ((MapPolyLine)feature).forwardProject(wgsProjection);
    // A null projection result gives null, not EMPTY_GRAPHIC.
    if (poly == null) {
      return null;
    }

    Color color = (Color)results[0];
    // Selected features are recoloured only in the two colour modes, and unselected ones are
    // changed only in the transparent and hide modes; every other case keeps the colour from the
    // data.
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
      // Hidden features return the shared empty graphic rather than null.
      return Graphic.EMPTY_GRAPHIC;
    }

    float lineWidth = ((Number)results[1]).floatValue();
    // With JOIN_BEVEL the miter limit of 10 has no effect, and the dash pattern is scaled to the
    // line width with a dash phase of 0.
    return new PolyGraphic(poly,
                           new BasicStroke(lineWidth,
                                           BasicStroke.CAP_SQUARE,
                                           BasicStroke.JOIN_BEVEL,
                                           10.0f,
                                           ((DashPattern)results[2]).getPattern(lineWidth),
                                           0.0f),
                           color);
  }
}
