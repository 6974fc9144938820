package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.gui.DashPattern;
import edu.sydario.myworld.database.gui.DotDensity;
import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.ColorResultType;
import edu.sydario.myworld.database.maps.DotDensityResultType;
import edu.sydario.myworld.database.maps.LineWidthResultType;
import edu.sydario.myworld.database.maps.MapResultType;
import edu.sydario.myworld.database.maps.NullDataMap;
import edu.sydario.myworld.database.maps.NullResultType;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPolygon;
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
 * A <code>AppearanceManager</code> used for polygon shapes.
 *
 */
public class PolygonShapeAppearanceManager implements ShapeAppearanceManager {

  /**
   * The order of this array fixes the indices used below: 0 fill color, 1 line color, 2 line
   * width, 3 dot density, 4 label.
   */
  private static final MapResultType[] POLYGON_RESULT_TYPES;

  static {
    ColorResultType fillColor =
      new ColorResultType(I18n.getString("layer.shape.appearance.polygon.fillcolor"), "color");
    // By default the fill is transparent, so only the outline shows unless fill colour is mapped
    // to data.
    fillColor.setDefaultValue(AppearanceMap.TRANSPARENT_COLOR);
    fillColor.setMainResultType(true);
    fillColor.setPreferredFieldTypes(
      new FieldType[] { FieldType.NUMBER, FieldType.BOOLEAN, FieldType.DATE_TIME,
                        FieldType.DATE, FieldType.TIME, FieldType.YEAR });

    ColorResultType lineColor =
      new ColorResultType(I18n.getString("layer.shape.appearance.polygon.linecolor"), "lineColor");
    lineColor.setDefaultValue(Color.black);

    LineWidthResultType lineWidth =
      new LineWidthResultType(I18n.getString("layer.shape.appearance.polygon.linewidth"), "lineWidth");
    lineWidth.setDefaultValue(LineWidthResultType.DEFAULT_DEFAULT_LINE_WIDTH);

    DotDensityResultType dotDensity =
      new DotDensityResultType(I18n.getString("layer.shape.appearance.polygon.dotdensity"), "dotDensity");

    NullResultType label =
     new NullResultType(I18n.getString("layer.shape.appearance.label"), "label");

    // Reordering these entries breaks getIcon and getGrahic, which read maps and results by
    // position.
    POLYGON_RESULT_TYPES = new MapResultType[] { fillColor, lineColor, lineWidth, dotDensity, label };
  }

  /**
   * Creates a <code>PolygonShapeAppearanceManager</code>.
   */
  public PolygonShapeAppearanceManager() {
  }

  /**
   * Returns the <code>MapResultType</code> array for this <code>AppearanceManager</code>.
   * No two <code>MapResultType</code>s in the array should have the same key.
   *
   * @return the <code>MapResultType</code> array for this <code>AppearanceManager</code>
   */
  public MapResultType[] getResultTypes() {
    return POLYGON_RESULT_TYPES;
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

    // fill color
    if (map.getMap(0) instanceof NullDataMap) {
      // A constant fill uses one colour; otherwise the map's value factory is taken to be a
      // Gradient.
      icon.setFillColor((Color)((NullDataMap)map.getMap(0)).getValue());
    } else {
      icon.setFillGradient((Gradient)map.getMap(0).getValueFactory());
    }
    // line color
    if (map.getMap(1) instanceof NullDataMap) {
      // The line colour follows the same rule as the fill, reading map 1.
      icon.setLineColor((Color)((NullDataMap)map.getMap(1)).getValue());
    } else {
      icon.setLineGradient((Gradient)map.getMap(1).getValueFactory());
    }
    // width
    if (map.getMap(2) instanceof NullDataMap) {
      icon.setLineWidth(((Number)((NullDataMap)map.getMap(2)).getValue()).floatValue());
    } else {
      // A line width driven by data is not shown in the icon; the result type's default is drawn
      // instead.
      icon.setLineWidth(((Number)map.getResultType(2).getDefaultValue()).floatValue());
    }

    return icon;
  }

  /**
   * Creates a <code>Graphic</code> for the given MapFeature and
   * output <code>MapProjection</code>.
   *
   * @param feature the <code>MapFeature</code> to use when drawing the shape
   * @param wgsProjection the <code>MapProjection</code> to use for the output map projection
   * @param results the results from the data associated with the given feature
   * @param selected true if the given feature is selected
   * @param selectionHighlightMode the method used to highlight shapes in the map view
   *
   * @return a <code>Graphic</code> for the given MapFeature and
   * output <code>MapProjection</code>
   */
  public Graphic getGrahic(MapFeature feature, Projection wgsProjection,
                           Object[] results, boolean selected,
                           SelectionHighlightMode selectionHighlightMode) {
    // Every feature passed here must be a MapPolygon; a null projection result gives null rather
    // than EMPTY_GRAPHIC.
    Poly poly = ((MapPolygon)feature).forwardProject(wgsProjection);
    if (poly == null) {
      return null;
    }

    Color fillColor = (Color)results[0];
    Color lineColor = (Color)results[1];
    // Highlighting changes only the fill, so outlines keep their data colour; in the transparent
    // mode unselected polygons still show their outlines.
    if (selectionHighlightMode == SelectionHighlightMode.COLOR_1_HIGHLIGHT &&
        selected) {
      fillColor = AppearanceMap.SELECTION_COLOR_1;
    } else if (selectionHighlightMode == SelectionHighlightMode.COLOR_2_HIGHLIGHT &&
               selected) {
      fillColor = AppearanceMap.SELECTION_COLOR_2;
    } else if (selectionHighlightMode == SelectionHighlightMode.TRANSPARENT_UNSELECTED_HIGHLIGHT &&
               !selected) {
      fillColor = AppearanceMap.TRANSPARENT_COLOR;
    } else if (selectionHighlightMode == SelectionHighlightMode.HIDE_UNSELECTED_HIGHLIGHT &&
               !selected) {
      // Hidden polygons return the shared empty graphic, with neither fill nor outline.
      return Graphic.EMPTY_GRAPHIC;
    }

    float lineWidth = ((Number)results[2]).floatValue();
    // Polygon outlines always use the default dash pattern scaled to the width, because this
    // manager has no dash result; the dot density result goes to the graphic as is.
    return new PolyGraphic(poly,
                           new BasicStroke(lineWidth,
                                           BasicStroke.CAP_SQUARE,
                                           BasicStroke.JOIN_BEVEL,
                                           10.0f,
                                           DashPattern.DEFAULT_DASH_PATTERN.getPattern(lineWidth),
                                           0.0f),
                           lineColor,
                           fillColor,
                           (DotDensity)results[3]);
  }
}
