/*
 * Draws a grid layer as coloured cells, one record per cell, and maps clicks and lassos back to
 * record indices. getGraphics builds its result once and keeps it in _graphics until that field is
 * null again. If the view's projection equals the layer's content projection (names ignored), each
 * cell becomes one pixel of an image placed by the layer transform. Otherwise each cell's polygon
 * is forward-projected into the view projection. In both paths a cell's colour is the first value
 * from the appearance map, changed by the current selection highlight mode.
 */
package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.database.gui.GradientIcon;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.ColorResultType;
import edu.sydario.myworld.database.maps.DataMap;
import edu.sydario.myworld.database.maps.MapResultType;
import edu.sydario.myworld.database.maps.NullDataMap;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.graphics.IntegerPolyGraphic;
import edu.sydario.myworld.graphics.RectangularPolyGraphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerEditor;
import edu.sydario.myworld.layer.grid.editor.GridLayerEditor;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionHighlightMode;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.ColorSwatchIcon;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Icon;

/**
 * A view of a grid layer.
 */
public class GridLayerView
  extends DatabaseLayerView
{

  // =========================================================================
  // CONSTANTS
  // =========================================================================

  /**
   * The map result types supported by grid layers.
   */
  private static final MapResultType[] GRID_MAP_TYPES;
  static {
    // Colour is the only result type, so every mapped record's colour sits at index 0, which
    // getIcon and getGraphics read.
    ColorResultType colorType =
      new ColorResultType(I18n.getString("layer.grid.appearance.color"), "color");
    colorType.setMainResultType(true);
    // Gray matches the swatch getIcon shows when no colour map is set.
    colorType.setDefaultValue(Color.gray);
    colorType.setPreferredFieldTypes(new FieldType[] {
      FieldType.STRING,
      FieldType.DATE_TIME,
      FieldType.DATE,
      FieldType.TIME,
      FieldType.YEAR,
      FieldType.BOOLEAN,
      FieldType.NUMBER,
      FieldType.HTML,
    });
    GRID_MAP_TYPES =  new MapResultType[] {
      colorType,
    };
  }
  
  
  // =========================================================================
  // CONSTRUCTORS
  // =========================================================================

  /**
   * Creates a new grid layer view.
   *
   * @param layer The layer this view displays.
   */
  public GridLayerView(GridLayerImpl layer) {
    // The view is built with the grid result types, so its appearance map offers only the colour
    // slot.
    super(layer, GRID_MAP_TYPES);
    _layer = layer;

    // By default unselected cells are drawn faded instead of hidden or recoloured.
    _highlightMode = SelectionHighlightMode.DIM_UNSELECTED_HIGHLIGHT;
  }
  
  
  // =========================================================================
  // PUBLIC METHODS
  // =========================================================================

  /**
   * Returns the grid layer this view displays.
   *
   * @return The grid layer this view displays.
   */
  public GridLayer getGridLayer()
  {
    return _layer;
  }

  /**
   * {@inheritDoc}
   */
  public Icon getIcon()
  {
    AppearanceMap map = getAppearanceMap();
    DataMap colorMap = map.getMap(0);
    // An absent map or a NullDataMap means no data drives the colour, so a plain gray 16x16 swatch
    // stands in.
    if ((colorMap == null) || (colorMap instanceof NullDataMap)) {
      return new ColorSwatchIcon(Color.gray, new Dimension(16, 16)); 
    }
    // Any other colour map's value factory is cast to Gradient so the icon can preview its colour
    // range.
    return new GradientIcon((Gradient)colorMap.getValueFactory(), new Dimension(16,16));
  }
  
  /**
   * {@inheritDoc}
   */
  public Rectangle2D getProjectedBounds(Selection selection)
  {
    // Bounds come from the layer, using the selected records and this view's projection.
    return _layer.getProjectedBounds(selection.getRecords(), getProjection());
  }
  
  /**
   * {@inheritDoc}
   */
  public IntegerCollection getHitRecords(
    Point2D hitPoint, ModelToPixelTransform modelToPixel,
    Projection pixelProjection)
  {
    // The hit point goes from pixels to model coordinates, then to lat/lon, then to fractional
    // grid coordinates; a null result means the point is off the grid.
    Point2D gridPoint =
      _layer.latLonToGrid(pixelProjection.inversePoint(modelToPixel.inversePoint(hitPoint)));
    if (gridPoint == null) {
      return IntegerCollection.EMPTY_COLLECTION;
    }
    else {
      // Math.floor is used instead of a plain int cast so a point just outside the edge, such as y
      // = -0.3, gives row -1 and not row 0.
      int row = (int)Math.floor(gridPoint.getY());
      int column = (int)Math.floor(gridPoint.getX());

      // A negative index is handled as a miss.
      int index = _layer.getRecordIndex(row, column);
      // In hide mode unselected cells are not drawn, so they cannot be hit either.
      if ((index < 0) ||
          ((getHighlightMode() == SelectionHighlightMode.HIDE_UNSELECTED_HIGHLIGHT) &&
           !isRecordSelected(index)))
      {
        return IntegerCollection.EMPTY_COLLECTION;
      } else {
        return new IntegerCollection.Array(new int[] {index});
      }
    }
  }
  
  public IntegerCollection getContainedRecords(
    Polygon polygon, ModelToPixelTransform modelToPixel,
    Projection pixelProjection, WorkerStatus status)
      throws InterruptedException
  {
    // Fewer than three vertices enclose no area, so nothing can be contained.
    if (polygon.npoints < 3) {
      return IntegerCollection.EMPTY_COLLECTION;
    }
    // Progress is measured in records, matching the one increment per record in the loop below.
    status.setTotalTaskLength(_layer.getRecordCount());
    status.logMessage(I18n.getString("layer.message.selecting", new Integer(_layer.getRecordCount())));
    
    MapPolyBuilder builder = new MapPolyBuilder();
    

    // Convert the closed polygon to lat/lon coordinates.
    Point2D.Float point = new Point2D.Float();
    LatLonPoint.Float newPoint = new LatLonPoint.Float(0, 0);
    
    builder.beginPoly();
    // Capacity is one more than the vertex count because the first vertex is added again to close
    // the ring.
    builder.beginRing(polygon.npoints + 1);
    for (int i = 0 ; i < polygon.npoints; i++) {
      point.setLocation(polygon.xpoints[i], polygon.ypoints[i]);
      builder.add(pixelProjection.inversePoint(modelToPixel.inversePoint(point), newPoint));
    }
    // The first vertex is repeated so the ring is explicitly closed.
    point.setLocation(polygon.xpoints[0], polygon.ypoints[0]);
    builder.add(pixelProjection.inversePoint(modelToPixel.inversePoint(point), newPoint));
    builder.finishRing();
    MapPolygon wrappedPolygon = builder.finishPolygon();
    
    // Find containment.
    IntegerList result = new IntegerList();
    // Each record's map feature is tested for intersection, so a cell that only partly overlaps
    // the polygon is still selected.
    for (int r = 0; r < _layer.getRecordCount(); r++) {
      if (wrappedPolygon.intersects(_layer.getMapFeature(r))) {
        result.add(r);
      }
      status.incrementCompletedLength();
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public Graphic[] getGraphics(Rectangle2D maxExtentsInMapCoords)
    throws InterruptedException
  {
    // Check to see if we've cached the graphics.
    if (_graphics == null) {
      List graphics = new MyArrayList(1);

      AppearanceMap appearanceMap = getAppearanceMap();
      SelectionHighlightMode highlightMode = getHighlightMode();
      Object[] mapValues = new Object[appearanceMap.getResultTypeCount()];
  
      int currentIndex = 0;
      Projection outputProjection = getProjection();
      Projection inputProjection = _layer.getContentProjection();
      GridDimensions dims = _layer.getDimensions();
      // A missing view projection returns an empty result without filling the cache, so a later
      // call tries again.
      if (outputProjection == null) {
        return Graphic.NO_GRAPHICS;
      }
      else if (outputProjection.equalsIgnoreName(inputProjection)) {
        // Just render pixels directly.
        BufferedImage image = 
          new BufferedImage(dims.getColumnCount(), dims.getRowCount(), BufferedImage.TYPE_INT_ARGB_PRE);
        // Rows are walked from the last to the first while currentIndex rises, so record rows
        // start at the bottom of the image. With 3 rows and 4 columns, records 0 to 3 fill image
        // row 2 and records 8 to 11 fill image row 0.
        for (int r = dims.getRowCount() - 1; r >= 0 ; r--) {
          for (int c = 0; c < dims.getColumnCount(); c++, currentIndex++) {
            Color color;
            boolean selected = isRecordSelected(currentIndex);
  
            // Figure out the color, based on whether we're being told to show
            // a special color.
            if ((highlightMode == SelectionHighlightMode.COLOR_1_HIGHLIGHT) &&
                selected)
            {
              color = AppearanceMap.SELECTION_COLOR_1;
            }
            else if ((highlightMode == SelectionHighlightMode.COLOR_2_HIGHLIGHT) &&
                     selected)
            {
              color = AppearanceMap.SELECTION_COLOR_2;
            }
            else if ((highlightMode == SelectionHighlightMode.TRANSPARENT_UNSELECTED_HIGHLIGHT) ||
                     (highlightMode == SelectionHighlightMode.HIDE_UNSELECTED_HIGHLIGHT))
            {
              // In transparent and hide modes only selected cells keep their data colour;
              // unselected cells become transparent pixels.
              if (selected) {
                color = (Color)appearanceMap.mapRecordDatum(currentIndex, mapValues)[0];
              }
              else {
                color = AppearanceMap.TRANSPARENT_COLOR;
              }
            }
            else if ((highlightMode == SelectionHighlightMode.DIM_UNSELECTED_HIGHLIGHT) &&
                     !selected)
            {
              color = (Color)appearanceMap.mapRecordDatum(currentIndex, mapValues)[0];
              if (color != null) {
                // Unselected cells are faded to 40 percent of their alpha; for example, alpha 255
                // becomes 102.
                color = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int)(color.getAlpha() * 0.4));    
              }
            }
            else {
              color = (Color)appearanceMap.mapRecordDatum(currentIndex, mapValues)[0];
            }
              
            // A record that maps to no colour becomes a transparent pixel instead of failing at
            // getRGB.
            if (color == null) {
              color = AppearanceMap.TRANSPARENT_COLOR;
            }
            // setRGB takes an ordinary non-premultiplied ARGB value and converts it to the image's
            // premultiplied format.
            image.setRGB(c, r, color.getRGB());
          }
        }
  
        // In this path interruption is checked only once, after the whole image is filled.
        if (Thread.interrupted()) {
          throw new InterruptedException();
        }
        graphics.add(new ImageGraphic(image, _layer.getTransform()));
      }
      else {
        // The cheaper rectangular graphic is used only when both projections are
        // rhumb-rectangular.
        boolean outputRectangular =
          inputProjection.isRhumbRectangular() && outputProjection.isRhumbRectangular();
  
        // Render each cell as a polygon in the output projection.
        for (int i = 0; i < _layer.getRecordCount(); i++) {
          Color color;
          Object[] result = null;
          boolean selected = isRecordSelected(i);
  
          // Figure out the color, based on whether we're being told to show
          // a special color.
          if ((highlightMode == SelectionHighlightMode.COLOR_1_HIGHLIGHT) &&
              selected)
          {
            color = AppearanceMap.SELECTION_COLOR_1;
          }
          else if ((highlightMode == SelectionHighlightMode.COLOR_2_HIGHLIGHT) &&
                   selected)
          {
            color = AppearanceMap.SELECTION_COLOR_2;
          }
          else if ((highlightMode == SelectionHighlightMode.TRANSPARENT_UNSELECTED_HIGHLIGHT) ||
                   (highlightMode == SelectionHighlightMode.HIDE_UNSELECTED_HIGHLIGHT))
          {
            if (selected) {
              result = appearanceMap.mapRecordDatum(i, mapValues);
              color = (Color)result[0];
            }
            else {
              // Here an unselected cell gets no colour, so no polygon is made for it, while the
              // image path paints a transparent pixel.
              color = null;
            }
          }
          else if ((highlightMode == SelectionHighlightMode.DIM_UNSELECTED_HIGHLIGHT) &&
                   !selected)
          {
            result = appearanceMap.mapRecordDatum(i, mapValues);
            color = (Color)result[0];
            if (result[0] == null) {
              color = null;
            }
            else {
              // This path fades to half alpha, not 40 percent; for example, 255 becomes 127.
              color = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 2);    
            }
          }
          else {
            result = appearanceMap.mapRecordDatum(i, mapValues);
            color = (Color)result[0];
            if (result[0] == null) {
              color = null;
            }
          }
          
          if (color != null) {
            // The cast requires every record's map feature to be a MapPolygon.
            MapPolygon mapPolygon = (MapPolygon)_layer.getMapFeature(i);
            Poly poly = mapPolygon.forwardProject(outputProjection);
            // Cells whose polygon cannot be projected into the output projection are skipped.
            if (poly != null) {
              if (outputRectangular) {
                graphics.add(new RectangularPolyGraphic(poly, null, color));
              }
              else {
                graphics.add(new IntegerPolyGraphic(poly, null, color));
              }
            }
          }
          // Interruption is checked after each cell; throwing leaves _graphics null, so the next
          // call starts again.
          if (Thread.interrupted()) {
            throw new InterruptedException();
          }
        }
      }
      
      // The finished array is cached and returned on later calls until _graphics is cleared.
      _graphics = (Graphic[])graphics.toArray(new Graphic[graphics.size()]);
    }
    return _graphics;
  }
  

  // =========================================================================
  // EDITING
  // =========================================================================

  public boolean canEditAppearance()
  {
    return true;
  }
  
  /**
   * Appearance edits go through the grid editor panel, which is given this view.
   */
  protected EditorPanel createAppearanceEditorPanel()
  {
    return new GridLayerEditorPanel(this);
  }
  
  public boolean canEditInformation()
  {
    return true;
  }
  
  protected EditorPanel createInformationEditorPanel()
  {
    // The information panel reads the layer from this view through getGridLayer, so the view must
    // hold a GridLayerImpl.
    return new GridLayerInformationEditorPanel(this);
  }
  
  public boolean canEdit()
  {
    return true;
  }

  public LayerEditor createEditor(LayerContainer owner)
  {
    // The full grid editor is given both the owning container and this view.
    return new GridLayerEditor(owner, this);
  }
  
  
  // =========================================================================
  // LOCAL FIELDS
  // =========================================================================

  protected final GridLayerImpl _layer;
  
}
