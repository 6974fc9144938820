/*
 * Loads images, icons, textures and cursors from resource files stored beside this class, and
 * keeps them in three static maps so each resource is fetched only once per name. getImage and
 * getImageIcon resolve a relative name against this class's package and cache the result under
 * that exact string. getTexture builds on getImage, waits for the pixels through one shared
 * MediaTracker, and copies them into a new tileable paint on every call. getImageCursor picks the
 * small or large image of a CursorFamily from the toolkit's best cursor size and the platform,
 * then caches the cursor per family. The caches are never cleared, so every loaded object lives
 * for the rest of the program.
 */
package edu.sydario.myworld.image;

import edu.sydario.myworld.util.Platform;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads and caches images, icons, textures and cursors from the
 * resources next to this class.
 */

public class ImageFactory
{
   //
   // The image cache
   //

   private static final HashMap imageCache = new HashMap();


   //
   // The icon cache
   //

   private static final HashMap iconCache = new HashMap();


   //
   // The cursor cache
   //

   private static final HashMap cursorCache = new HashMap();


   //
   // Icon file names (not full resource names)
   //

   public static final String ADD_LAYER_IMAGE = "AddLayer24.gif";
   /**
    * Names with no folder prefix resolve directly in this class's package folder, so this one is
    * looked up as edu/sydario/myworld/image/AnnotationLayer16.gif.
    */
   public static final String ANNOTATION_LAYER_IMAGE = "AnnotationLayer16.gif";
   public static final String LEGEND_ARROW_IMAGE = "Arrow14x10.gif";
   public static final String ASCENDING_IMAGE = "Ascending10x20.gif";
   public static final String BOOKMARK_FOLDER_IMAGE =
    "BookmarkFolder16.gif";
   public static final String BOOKMARK_IMAGE = "Bookmarks16.gif";
   public static final String CHECK_BOX_CHILD_SELECTED_IMAGE =
    "CheckBoxChildSelected16.gif";
   public static final String CHECK_BOX_DESELECTED_IMAGE =
    "CheckBoxDeselected16.gif";
   public static final String CHECK_BOX_SELECTED_IMAGE =
    "CheckBoxSelected16.gif";
   public static final String CLOSE_BRACKET_IMAGE = "CloseBracket13x68.gif";
   public static final String DAY_NIGHT_LAYER_IMAGE = "DayNightLayer16.gif";
   public static final String DELETE_IMAGE = "Delete24.gif";
   public static final String DELETE_FIELD_IMAGE = "DeleteField24.gif";
   public static final String DESCENDING_IMAGE = "Descending10x20.gif";
   public static final String EDIT_IMAGE = "Edit24.gif";
   public static final String GETTING_STARTED_IMAGE =
    "GettingStarted157x64.gif";
   public static final String HIDDEN_AT_SCALE_IMAGE = "HiddenAtScale16.gif";
   public static final String HISTOGRAM_IMAGE = "Histogram24.gif";
   public static final String IMPORT_FROM_FILE_IMAGE = "ImportFromFile24.gif";
   public static final String IMPORT_FROM_INTERNET_IMAGE =
    "ImportFromInternet24.gif";
   public static final String IMPORT_FROM_GPS_IMAGE = "ImportFromGPS24.gif";
   public static final String IMPORT_FROM_NWIS_IMAGE = "ImportFromNWIS18.gif";
   public static final String IMPORT_FROM_TEMPLATE_IMAGE =
    "ImportFromTemplate18.gif";
   public static final String IMPORT_FROM_URL_IMAGE = "ImportFromURL18.gif";
   public static final String SMALL_INFO_DISPLAY_IMAGE =
    "InfoDisplay16.gif";
   public static final String SMALL_METADATA_IMAGE = "Information16.gif";
   public static final String METADATA_IMAGE = "Information24.gif";
   /**
    * GIF, JPEG and PNG names all go through the same toolkit and ImageIcon loading path; only the
    * file name differs.
    */
   public static final String INTRO_SCREEN_IMAGE = "IntroScreen640x400.jpg";
   public static final String LEFT_ARROW_IMAGE = "LeftArrow24.gif";
   public static final String LEGEND_IMAGE = "Legend16.gif";
   public static final String LEGEND_OFF_IMAGE = "LegendOff16.gif";
   public static final String LINK_MARKER_IMAGE = "LinkMarker32.png";
   public static final String LAYER_SHOWN_IMAGE = "Eye16.gif";
   public static final String NEW_LAYER_IMAGE = "NewLayer24.gif";
   public static final String OPEN_BRACKET_IMAGE = "OpenBracket13x68.gif";
   public static final String PAGE_SETUP_IMAGE = "PageSetup24.gif";
   public static final String POWERED_BY_ESRI_IMAGE = "pwresrigis.jpg";
   public static final String PRINT_IMAGE = "Print24.gif";
   public static final String RIGHT_ARROW_IMAGE = "RightArrow24.gif";
   public static final String SAVE_IMAGE = "Save24.gif";
   public static final String SAVE_AS_IMAGE = "SaveAs24.gif";
   public static final String STATISTICS_IMAGE = "Statistics24.gif";
   public static final String TABLE_IMAGE = "Table24.gif";
   public static final String TITLE_IMAGE = "Title32.gif";
   public static final String CLOSED_TRIANGLE_IMAGE = "TriangleClosed12.gif";
   public static final String MIDDLE_TRIANGLE_IMAGE = "TriangleMiddle12.gif";
   public static final String OPEN_TRIANGLE_IMAGE = "TriangleOpen12.gif";
   public static final String WATCH_IMAGE = "Watch11x16.gif";
   public static final String ZOOM_TO_ALL_IMAGE = "ZoomToAll24.gif";
   public static final String ZOOM_TO_LAYER_IMAGE = "ZoomToLayer24.gif";
   public static final String ZOOM_TO_NEXT_IMAGE = "ZoomToNext24.gif";
   public static final String ZOOM_TO_PREVIOUS_IMAGE = "ZoomToPrev24.gif";

   /**
    * A "tools/" prefix is resolved as a subfolder of the package folder, giving
    * edu/sydario/myworld/image/tools/AddVertex24.gif for this name.
    */
   public static final String ADD_VERTEX_IMAGE = "tools/AddVertex24.gif";
   public static final String ARROW_IMAGE = "tools/ArrowTool24.gif";
   public static final String EDIT_PARTS_IMAGE =
    "tools/EditPartsTool24.gif";
   public static final String GRID_EYEDROPPER_IMAGE =
    "tools/Eyedropper24.gif";
   public static final String HAND_IMAGE = "tools/Hand24.gif";
   public static final String INFO_DISPLAY_IMAGE =
    "tools/InfoDisplayTool24.gif";
   public static final String LASSO_IMAGE = "tools/Lasso24.gif";
   public static final String LAYOUT_IMAGE = "tools/LayoutTool24.gif";
   public static final String LINK_IMAGE = "tools/LinkTool24.gif";
   public static final String MARQUEE_IMAGE = "tools/Marquee24.gif";
   public static final String RULER_IMAGE = "tools/MeasureTool24.gif";
   public static final String NEW_ANNOTATION_IMAGE =
    "tools/NewAnnotationTool24.gif";
   public static final String GRID_PAINTBRUSH_IMAGE = "tools/Paint24.gif";
   public static final String GRID_PAINT_CAN_IMAGE = "tools/PaintCan24.gif";
   public static final String POINT_IMAGE = "tools/PointTool24.gif";
   public static final String POLYGON_IMAGE = "tools/PolygonTool24.gif";
   public static final String POLYLINE_IMAGE = "tools/PolyLineTool24.gif";
   public static final String RECENTER_IMAGE = "tools/Recenter24.gif";
   public static final String SHAPE_ARROW_IMAGE =
    "tools/ShapeArrowTool24.gif";
   public static final String SHAPE_PART_ARROW_IMAGE =
    "tools/ShapePartArrowTool24.gif";
   public static final String TEXT_IMAGE = "tools/TextTool24.gif";
   public static final String VERTEX_ARROW_IMAGE =
    "tools/VertexArrowTool24.gif";
   public static final String VERTICAL_PROFILE_TOOL_IMAGE =
    "tools/VerticalProfileTool24.gif";
   public static final String ZOOM_IN_IMAGE = "tools/ZoomIn24.gif";
   public static final String ZOOM_OUT_IMAGE = "tools/ZoomOut24.gif";

   /**
    * Same rule as the tools names: these resolve under the files subfolder of this package.
    */
   public static final String ANNOTATION_IMAGE = "files/Annotation18.gif";
   public static final String ARCIMS_FOLDER_IMAGE = "files/ArcIMSFolder18.gif";
   public static final String ARCIMS_FILE_IMAGE = "files/ArcIMSLeaf18.gif";
   public static final String ASCII_GRID_FOLDER_IMAGE =
    "files/AsciiGridFolder18.gif";
   public static final String ASCII_GRID_FILE_IMAGE =
    "files/AsciiGridLeaf18.gif";
   public static final String CATEGORY_FOLDER_IMAGE =
    "files/CategoryFolder18.gif";
   public static final String CSV_FOLDER_IMAGE = "files/CSVFolder18.gif";
   public static final String CSV_FILE_IMAGE = "files/CSVLeaf18.gif";
   public static final String DAY_NIGHT_IMAGE = "files/DayNight18.gif";
   public static final String GENERIC_FOLDER_IMAGE =
     "files/GenericFolder18.gif";
   public static final String GENERIC_FILE_IMAGE =
     "files/GenericLeaf18.gif";
   public static final String GPX_FILE_IMAGE = "files/GPXLeaf18.gif";
   public static final String GPX_FOLDER_IMAGE = "files/GPXFolder18.gif";
   public static final String GRATICULE_IMAGE = "files/Graticule18.gif";
   public static final String IMAGE_FILE_IMAGE = "files/Image18.gif";
   public static final String JPEG_IMAGE = "files/JPEGIcon18.gif";
   public static final String MAPVIEW_FILE_IMAGE = "files/MapView18.gif";
   public static final String MY_WORLD_ICON_IMAGE = "files/MyWorld18.gif";
   public static final String PDF_IMAGE = "files/PDFIcon18.gif";
   public static final String SHAPEFILE_FOLDER_IMAGE =
    "files/ShapefileFolder18.gif";
   public static final String SHAPEFILE_FILE_IMAGE =
    "files/ShapefileLeaf18.gif";
   public static final String THREDDS_FOLDER_IMAGE = "files/ThreddsFolder18.gif";
   public static final String THREDDS_FILE_IMAGE = "files/ThreddsLeaf18.gif";
   public static final String TSV_FOLDER_IMAGE = "files/TSVFolder18.gif";
   public static final String TSV_FILE_IMAGE = "files/TSVLeaf18.gif";
   public static final String WMS_FOLDER_IMAGE = "files/WMSFolder18.gif";
   public static final String WMS_FILE_IMAGE = "files/WMSLeaf18.gif";
   public static final String WORLDWATCHER_FOLDER_IMAGE =
    "files/WorldWatcherFolder18.gif";
   public static final String WORLDWATCHER_FILE_IMAGE =
    "files/WorldWatcherLeaf18.gif";

   /**
    * These resolve under the analysis subfolder of this package.
    */
   public static final String MAKE_BUFFER_IMAGE = "analysis/Buffer24.gif";
   public static final String DISSOLVE_BUFFERS_IMAGE =
     "analysis/BufferDissolve18.gif";
   public static final String DONT_DISSOLVE_BUFFERS_IMAGE =
     "analysis/BufferDontDissolve18.gif";
   public static final String BUFFER_INSIDE_IMAGE =
     "analysis/BufferInside18.gif";
   public static final String BUFFER_OUTSIDE_IMAGE =
     "analysis/BufferOutside18.gif";
   public static final String BUFFER_OUTSIDE_WITH_INTERIOR_IMAGE =
     "analysis/BufferOutsideWithInterior18.gif";
   public static final String BUFFER_SURROUND_IMAGE =
     "analysis/BufferSurround18.gif";
   public static final String CLIP_IMAGE = "analysis/Clip24.gif";
   public static final String COMPUTE_DISTANCE_IMAGE =
    "analysis/ComputeDistance24.gif";
   public static final String CONTOUR_LINES_IMAGE =
     "analysis/ContourLines24.gif";
   public static final String COPY_VALUES_IMAGE = "analysis/CopyValues24.gif";
   public static final String CROSSING_COUNT_IMAGE =
     "analysis/CrossingCount24.gif";
   public static final String DENSITY_GRID_IMAGE = "analysis/Density24.gif";
   public static final String DISSOLVE_IMAGE = "analysis/Dissolve24.gif";
   public static final String INTERPOLATED_GRID_IMAGE =
     "analysis/Interpolation24.gif";
   public static final String MATH_OPERATION_IMAGE =
     "analysis/MathOperation24.gif";
   public static final String POLYGON_TO_POINT_IMAGE =
     "analysis/PolygonToPoint24.gif";
   public static final String RECLASSIFY_IMAGE = "analysis/Reclassify24.gif";
   public static final String RESAMPLE_GRID_IMAGE = "analysis/Resample24.gif";
   public static final String SCATTER_PLOT_IMAGE =
    "analysis/ScatterPlot24.gif";
   public static final String SELECT_BY_COMPARISON_IMAGE =
     "analysis/SelectByComparison24.gif";
   public static final String SELECT_BY_CONTAINMENT_IMAGE =
     "analysis/SelectByContainment24.gif";
   public static final String SELECT_BY_CROSSING_IMAGE =
     "analysis/SelectByCrossing24.gif";
   public static final String SELECT_BY_DISTANCE_IMAGE =
     "analysis/SelectByDistance24.gif";
   public static final String SELECT_BY_VALUE_IMAGE =
     "analysis/SelectByValue24.gif";
   public static final String SELECT_BY_LAT_LON_IMAGE =
     "analysis/SelectByLatLon24.gif";
   public static final String SELECTION_BOUNDARY_IMAGE =
     "analysis/SelectionBoundary24.gif";
   public static final String SELECTION_MEMBERSHIP_IMAGE =
    "analysis/SelectionMembership24.gif";
   public static final String SELECTION_TO_LAYER_IMAGE =
     "analysis/SelectionToLayer24.gif";
   public static final String SET_DIFFERENCE_IMAGE =
     "analysis/SetDifference24.gif";
   public static final String SET_INTERSECTION_IMAGE =
     "analysis/SetIntersection24.gif";
   public static final String SET_UNION_IMAGE = "analysis/SetUnion24.gif";
   public static final String SPATIAL_DIFFERENCE_IMAGE =
    "analysis/SpatialDifference24.gif";
   public static final String SPATIAL_INTERSECTION_IMAGE =
    "analysis/SpatialIntersection24.gif";
   public static final String SPATIAL_UNION_IMAGE =
    "analysis/SpatialUnion24.gif";
   public static final String SUMMARIZE_IMAGE = "analysis/Summarize24.gif";
   public static final String VERTICAL_PROFILE_IMAGE =
    "analysis/VerticalProfile24.gif";

   /**
    * These resolve under the layer subfolder of this package.
    */
   public static final String CREATE_ANNOTATION_LAYER_IMAGE =
     "layer/CreateAnnotation24.gif";
   public static final String CREATE_GRID_LAYER_IMAGE =
     "layer/CreateGrid24.gif";
   public static final String CREATE_MULTIPOINT_LAYER_IMAGE =
     "layer/CreateMultipoint24.gif";
   public static final String CREATE_POINT_LAYER_IMAGE =
     "layer/CreatePoint24.gif";
   public static final String CREATE_POLYGON_LAYER_IMAGE =
     "layer/CreatePolygon24.gif";
   public static final String CREATE_POLYLINE_LAYER_IMAGE =
     "layer/CreatePolyline24.gif";
   public static final String CREATE_TEMPLATE_LAYER_IMAGE =
     "layer/CreateTemplate24.gif";
   public static final String LAYER_DELETE_IMAGE = "layer/LayerDelete16.gif";
   public static final String LAYER_EDIT_IMAGE = "layer/LayerEdit16.gif";
   public static final String LAYER_INFORMATION_IMAGE =
    "layer/LayerInformation16.gif";
   public static final String LAYER_ZOOM_IMAGE = "layer/LayerZoomIn16.gif";
   public static final String LAYER_TABLE_IMAGE = "layer/LayerTable16.gif";
   public static final String LAYER_STATISTICS_IMAGE =
    "layer/LayerStatistics16.gif";
   public static final String LAYER_HISTOGRAM_IMAGE =
    "layer/LayerHistogram16.gif";


   //
   // Public objects
   //

   /** The hand cursor. */
   public static final CursorFamily HAND_CURSOR =
      new CursorFamily("cursors/HandCursor32.gif", new Point(7, 0),
       "cursors/HandCursor16.gif", new Point(7, 0));

   /** The zoom-in cursor. */
   public static final CursorFamily ZOOM_IN_CURSOR =
      new CursorFamily("cursors/ZoomInCursor32.gif", new Point(6, 6),
       "cursors/ZoomInCursor16.gif", new Point(6, 6));

   /** The zoom-out cursor. */
   public static final CursorFamily ZOOM_OUT_CURSOR =
      new CursorFamily("cursors/ZoomOutCursor32.gif", new Point(6, 6),
       "cursors/ZoomOutCursor16.gif", new Point(6, 6));

   /** The lasso cursor. */
   public static final CursorFamily LASSO_CURSOR =
      new CursorFamily("cursors/LassoCursor32.gif", new Point(4, 13),
       "cursors/LassoCursor16.gif", new Point(4, 13));

   /** The link cursor. */
   public static final CursorFamily LINK_CURSOR =
      new CursorFamily("cursors/LinkCursor32.gif", new Point(5, 0),
       "cursors/LinkCursor16.gif", new Point(5, 0));

   /** The add vertex cursor. */
   public static final CursorFamily ADD_VERTEX_CURSOR =
      new CursorFamily("cursors/AddVertexCursor32.gif", new Point(5, 5),
       "cursors/AddVertexCursor16.gif", new Point(5, 5));

   /** The crosshair cursor. */
   public static final CursorFamily CROSSHAIR_CURSOR =
      new CursorFamily("cursors/CrosshairCursor32.gif", new Point(7, 7),
       "cursors/CrosshairCursor16.gif", new Point(7, 7));

   /** The grid paintbrush cursor. */
   public static final CursorFamily GRID_PAINTBRUSH_CURSOR =
      new CursorFamily("cursors/PaintCursor32.gif", new Point(0, 15),
       "cursors/PaintCursor16.gif", new Point(0, 15));

   /** The grid eyedropper cursor. */
   public static final CursorFamily GRID_EYEDROPPER_CURSOR =
      new CursorFamily("cursors/EyedropperCursor32.gif", new Point(1, 14),
       "cursors/EyedropperCursor16.gif", new Point(1, 14));

   /** The grid paint can cursor. */
   public static final CursorFamily GRID_PAINT_CAN_CURSOR =
      new CursorFamily("cursors/PaintCanCursor32.gif", new Point(15, 15),
       "cursors/PaintCanCursor16.gif", new Point(15, 15));

   /** The info display cursor. */
   public static final CursorFamily INFO_CURSOR =
      new CursorFamily("cursors/InfoCursor32.gif", new Point(0, 0),
       "cursors/InfoCursor16.gif", new Point(0, 0));


   //
   // Private objects
   //

   /** Required by the getTexture method. */
   private static final MediaTracker MT = new MediaTracker(new Component() {});

   /** Lazily resolved class used to look up resources. */
   static Class imageFactoryClass;


   //
   //  Constructor
   //

   /**
    * Private constructor to prevent instantiation
    */

   private ImageFactory()
   {
   }


   //
   // Getters
   //

   public static Image getImage(String imageName)
   {
      // The key is the exact name string, so two spellings of the same resource would load and
      // cache two separate Image objects.
      Image image = (Image)imageCache.get(imageName);
      if (image == null)
      {
         // A relative name is resolved by Class.getResource against this class's package folder,
         // so "tools/Hand24.gif" is looked up under edu/sydario/myworld/image/tools/. The class is
         // resolved once, on first use, and kept in imageFactoryClass.
         URL image_url = ((imageFactoryClass == null) ? (imageFactoryClass = loadClass("edu.sydario.myworld.image.ImageFactory")) : imageFactoryClass).getResource(imageName);
         // Toolkit.getImage returns at once and loads the pixels in the background, so the
         // returned Image may report width and height of -1 until loading finishes; getTexture
         // waits for this before measuring.
         image = Toolkit.getDefaultToolkit().getImage(image_url);
         // The cached Image is shared by every caller and by getImageCursor, which also gets its
         // cursor pixels from here.
         imageCache.put(imageName, image);
      }
      return image;
   }

   /**
    * Returns a new TexturePaint on each call; only the underlying Image is cached. The wait below
    * is what makes the width and height reads valid.
    */
   public static TexturePaint getTexture(String imageName)
   {
      Image image = getImage(imageName);

      // Wait for the image to finish loading
      MT.addImage(image, 0);
      // An interrupt during the wait is caught and the method goes on with whatever the image has
      // loaded by then.
      try
      {
         // waitForAll blocks until every image registered under the shared tracker has finished
         // loading or failed, not only the one added here.
         MT.waitForAll();
      }
      catch (InterruptedException ex)
      {
         //TODO LOG THIS
     }
      finally
      {
         // Removing the image in finally keeps the shared tracker from accumulating entries, so a
         // later getTexture call waits only for its own image even when this wait was interrupted.
         MT.removeImage(image);
      }

      // Create a buffered image to hold a copy of the image
      int width = image.getWidth(null);
      // Both sizes come from the loaded Image; a null observer is enough because no further
      // loading updates are needed at this point.
      int height = image.getHeight(null);
      // The ARGB type keeps the alpha channel, so transparent pixels in the source stay
      // transparent in the tiles.
      BufferedImage buffered_image = new
       BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

      // Draw the image into the buffered image
      Graphics g = buffered_image.createGraphics();
      // The copy into a BufferedImage is needed because TexturePaint accepts only a BufferedImage,
      // not a general Image.
      g.drawImage(image, 0, 0, null);
      // Disposing releases the Graphics created above; the pixels already drawn into
      // buffered_image stay.
      g.dispose();

      // The anchor rectangle has the image's own size at the origin, so for a 16 by 16 image the
      // pattern repeats every 16 units in x and y, starting at (0, 0) of user space.
      return new TexturePaint(buffered_image,
       new Rectangle2D.Float(0, 0, width, height));
   }

   /**
    * Uses its own cache, separate from imageCache, so asking for the same name here and through
    * getImage gives two independent objects. ImageIcon waits for its image to load, so the icon is
    * ready to paint when returned.
    */
   public static Icon getImageIcon(String imageName)
   {
      // A null from the map means this name has not been requested as an icon yet.
      Icon icon = (Icon) iconCache.get(imageName);
      if (icon == null)
      {
         // The resource lookup matches getImage: the class reference is resolved once and the name
         // is taken relative to this package.
         icon = new ImageIcon(((imageFactoryClass == null) ? (imageFactoryClass = loadClass("edu.sydario.myworld.image.ImageFactory")) : imageFactoryClass).getResource(imageName));
         iconCache.put(imageName, icon);
      }
      return icon;
   }

   /**
    * The cache key is the CursorFamily object itself; CursorFamily does not override equals or
    * hashCode, so two separate families with the same names get separate cursors. The cursorName
    * passed on the first call for a family is the one the cursor keeps; later names are ignored on
    * a cache hit.
    */
   public static Cursor getImageCursor(CursorFamily cursorFamily,
    String cursorName)
   {
      // A null here means this family has not been turned into a cursor yet, and the size choice
      // below runs once per family.
      Cursor cursor = (Cursor) cursorCache.get(cursorFamily);
      if (cursor == null)
      {
         // These two locals are filled together in one branch so the chosen image name and its
         // hotspot always come from the same size.
         String iconImageName;
         Point hotSpot;

         // See what size cursor the graphics card can support
         Toolkit tk = Toolkit.getDefaultToolkit();
         // getBestCursorSize returns the supported size closest to the one asked for, and 0 by 0
         // when custom cursors are not supported, which falls into the small branch below.
         Dimension maxSize = tk.getBestCursorSize(32, 32);

         // Use the small cursor when large ones are unsupported or on Mac OS X
         if (maxSize.width < 32 || maxSize.height < 32 ||
             Platform.getInstance().isMacOSX())
         {
            // Example: a toolkit reporting 16 by 16, or any Mac OS X system, gets
            // cursors/HandCursor16.gif with hotspot (7, 0) for HAND_CURSOR.
            iconImageName = cursorFamily.smallCursorImageName;
            hotSpot = cursorFamily.smallCursorHotspot;
         }
         else
         {
            // Example: a 32 by 32 best size on another platform gets cursors/HandCursor32.gif with
            // hotspot (7, 0) for HAND_CURSOR.
            iconImageName = cursorFamily.largeCursorImageName;
            hotSpot = cursorFamily.largeCursorHotspot;
         }

         // The cursor image goes through getImage, so it also lands in imageCache; the hotspot is
         // a pixel position inside that image.
         cursor = tk.createCustomCursor(getImage(iconImageName), hotSpot,
          cursorName);
         // Once stored, the same Cursor object is returned for this family on every later call,
         // whatever name is passed.
         cursorCache.put(cursorFamily, cursor);
      }
      // On a cache hit the stored cursor is returned without checking the cursor size again.
      return cursor;
   }


   //
   // Public methods
   //

   /**
    * Preloads some small images that will be needed later, so they
    * are available without waiting when first shown.
    */

   public static void preloadImages()
   {
      // ImageIcon loads its image before returning, so these two icons are fully loaded and cached
      // once this call returns, and later getImageIcon calls for them are plain map lookups.
      getImageIcon(SHAPEFILE_FOLDER_IMAGE);
      getImageIcon(GENERIC_FILE_IMAGE);
   }


   //
   // Inner classes
   //

   /**
    * This class groups a pair of "cursor" images, one large and one
    * small. This also provides the positioning of the 'hot spot' for
    * each cursor.
    */

   public final static class CursorFamily
   {
      /**
       * The four fields are set once in the constructor and the Point objects are stored as given,
       * not copied.
       */
      public final String largeCursorImageName;
      public final String smallCursorImageName;
      public final Point largeCursorHotspot;
      public final Point smallCursorHotspot;

      /**
       * The argument order is large name, large hotspot, small name, small hotspot, which differs
       * from the order of the field declarations above.
       */
      public CursorFamily(String largeCursorImageName, Point largeCursorHotspot,
       String smallCursorImageName, Point smallCursorHotspot)
      {
         this.largeCursorImageName = largeCursorImageName;
         this.largeCursorHotspot = largeCursorHotspot;
         this.smallCursorImageName = smallCursorImageName;
         this.smallCursorHotspot = smallCursorHotspot;
      }
   }

/**
 * Resolves a class by fully qualified name for the lazy imageFactoryClass lookup in getImage and
 * getImageIcon; both pass this class's own name.
 */
static Class loadClass(String name)
{
	// Starts as null but is always either assigned or the method throws, so the null is never
	// returned.
	Class cls = null;
	try {
		// Class.forName uses the loader of this class and initializes the named class if it is not
		// initialized yet.
		cls = Class.forName(name);
	}
	catch (ClassNotFoundException cnfe) {
		// The checked ClassNotFoundException is turned into an unchecked NoClassDefFoundError
		// carrying it as cause; the cast is needed because initCause returns Throwable.
		throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
	}
	// Callers store this result in imageFactoryClass so the lookup runs only while that field is
	// still null.
	return cls;
}

}
