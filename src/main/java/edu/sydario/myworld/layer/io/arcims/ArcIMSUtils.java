/*
 * Connects the application to the ArcIMS client library. It stores and restores a server path as
 * XML, resolves such a path against a live server to a layer, and converts ArcIMS ellipsoids and
 * coordinate systems into the application's own projection types. A path is a list whose first
 * item is the connection string. Each later item is a name (String) or a zero-based index
 * (Integer) that steps from the server roots into a folder and then into image service sublayers.
 * getLayerForPath calls getChild once per step while the source is connected.
 */
package edu.sydario.myworld.layer.io.arcims;

import com.esri.mo2.client.aims.ArcIms4Connection;
import com.esri.mo2.cs.gdb.ProjectionSchema;
import com.esri.mo2.map.dpy.FeatureLayer;
import com.esri.mo2.map.dpy.Layer;
import com.esri.mo2.map.img.ImageServerLayer;
import com.esri.mo2.src.sys.Connection;
import com.esri.mo2.src.sys.Content;
import com.esri.mo2.src.sys.Folder;
import com.esri.mo2.src.sys.Source;
import com.esri.mo2.src.sys.SourceCache;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.NetworkIOException;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

final class ArcIMSUtils {

    /**
     * Element name given to each item when a path is marshaled.
     */
    public static final String PATH_ELEMENT_PROPERTY = "pathElement";


    /**
     * Appends one pathElement child per list item, in list order, to the given element and returns
     * it; an empty list leaves the element without children.
     */
    public static Element marshalPath(List paths, Element path) {
        for (int i = 0; i < paths.size(); i++) {
            path.addContent(JDOMUtils.createElement(PATH_ELEMENT_PROPERTY, paths.get(i)));
        }
        return path;
    }

    /**
     * Inverse of marshalPath, keeping child order. A child with no attributes comes back as its
     * text. A child that carries attributes is decoded by JDOMUtils.getContent instead, so such
     * items are not read back as plain text.
     */
    public static List unmarshalPath(Element path) throws IOException {
        List l = path.getChildren();
        List result = new MyArrayList(l.size());
        for (int i = 0; i < l.size(); i++) {
            Element e = (Element) l.get(i);
            if (e.getAttributes().size() == 0) {
                result.add(e.getText());
            } else {
                result.add(JDOMUtils.getContent(e));
            }
        }
        return result;
    }

   /**
    * Item 0 is cast to String and used as the connection setting. Each later item narrows content
    * by one level, and the final object is cast to Layer. For example, the path [conn, "Map", 2]
    * selects the root named Map and then that folder's third child. Any exception, including
    * getChild's IOException and a failed cast, is rethrown as NetworkIOException naming item 0.
    */
   public static Layer getLayerForPath(List path) throws IOException {
      Connection conn = new ArcIms4Connection();

      Layer layer;
      Object content;
      try {
          conn.setConnection((String) path.get(0));
          // The source is taken from SourceCache for this connection rather than built here.
          Source source = SourceCache.getSource(conn);

          // The walk needs a connected source; the finally block disconnects it whether the walk
          // succeeds or throws.
          source.connect();
          try {
              content = source;
              for (int i = 1; i < path.size(); i++) {
                  content = getChild(content, path.get(i));
              }
              layer = (Layer) content;
          } finally {
              source.disconnect();
         }

      } catch (Exception ex) {
          throw new NetworkIOException(ex, path.get(0).toString());
      }

      return layer;
   }


   //returns the child of the given node that matches a name or an index
   private static Object getChild (Object source, Object key) throws IOException{
       // The lookup depends on the current node's type. For a Source it searches the roots, for a
       // Content it searches the folder's children, and for an ImageServerLayer it searches the
       // sublayers. String keys take the first name match and Integer keys are zero-based indexes.
       // A key of another type, an index outside 0..length-1, no match, or a matched child
       // offering neither layer type all reach the IOException at the end.
       if(source instanceof Source){
           Content[] roots = ((Source) source).getRoots();
           if(key instanceof String){
               //find the root by name
               for(int i = 0; i<roots.length; i++){
                   if(roots[i].getName().equals(key)){
                       return roots[i];
                   }
               }
           } else if (key instanceof Integer){
               //find the Content by index number
               int index=((Integer) key).intValue();
               if(index >-1 && index <roots.length)
                   return roots[index];
           }
       } else if(source instanceof Content){
           // Any Content is treated as a Folder here; a Content that is not a Folder throws
           // ClassCastException, which getLayerForPath wraps.
           Content[] children = ((Folder) source).getContents();
           if(key instanceof String){
               //with name
               for(int i = 0; i <children.length; i++){
                   if(children[i].getName().equals(key)){
                       // ImageServerLayer is tried before FeatureLayer, so a child offering both
                       // resolves to the image layer, the one type a later path step can descend
                       // into.
                       if (children[i].isContentTypeAvailable(ImageServerLayer.class.getName())) {
                          return children[i].getData(ImageServerLayer.class.getName());
                       }
                       if (children[i].isContentTypeAvailable(FeatureLayer.class.getName())) {
                          return children[i].getData(FeatureLayer.class.getName());
                       }

                   }
               }
           } else if (key instanceof Integer){
               //with index
               int index = ((Integer) key).intValue();
               if(index >-1 && index <children.length){
                   if (children[index].isContentTypeAvailable(ImageServerLayer.class.getName())) {
                       return children[index].getData(ImageServerLayer.class.getName());
                   }
                   if (children[index].isContentTypeAvailable(FeatureLayer.class.getName())) {
                       return children[index].getData(FeatureLayer.class.getName());
                   }
               }
           }
       } else if(source instanceof ImageServerLayer){
           ImageServerLayer layer = (ImageServerLayer) source;
           if(key instanceof String){
              //with name
              for( int i =0; i<layer.size(); i++){
                 Layer child = layer.layerAt(i);
                 if(child.getName().equals(key)){
                    return child;
                 }
              }
           } else if (key instanceof Integer){
              //with index
              int index = ((Integer) key).intValue();
              if(index >-1 && index <layer.size()){
                 return layer.layerAt(index);
              }
           }
       }
       throw new IOException("content '" + key + "' not found");
   }


   /**
    * Looks for a known ellipsoid whose radius and eccentricity squared are exactly equal, as
    * doubles, to the ArcIMS values, and returns the first hit. With no hit it builds a new
    * ellipsoid from the ArcIMS name, the radius in meters and the inverse flattening.
    */
   public static Ellipsoid getEllipsoid(com.esri.mo2.cs.geod.Ellipsoid arcimsEllipsoid) {
      Ellipsoid[] ellipsoids = Ellipsoid.getAllEllipsoids();
      for (int i = 0; i < ellipsoids.length; i++) {
         if ((ellipsoids[i].radius == arcimsEllipsoid.getRadius()) &&
             (ellipsoids[i].eccsq == arcimsEllipsoid.eccentricitySquared())) {
            return ellipsoids[i];
         }
      }
      return new Ellipsoid(arcimsEllipsoid.getName(),
                           arcimsEllipsoid.getRadius(), 
                           LinearUnit.METER,
                           arcimsEllipsoid.inverseFlattening());
   }


   /**
    * Supports three cases: a geographic system, a referenced system with a lat/lon projection
    * (both become Geographic), and a referenced system with a Transverse Mercator projection.
    * Every other system or projection throws IOException.
    */
   public static Projection getProjection(com.esri.mo2.cs.geod.CoordinateSystem coordSys) throws IOException {
      if (coordSys instanceof com.esri.mo2.cs.geod.GeographicCoordinateSystem) {
         com.esri.mo2.cs.geod.GeographicCoordinateSystem gcs =
           (com.esri.mo2.cs.geod.GeographicCoordinateSystem) coordSys;

         // The unit suffix is lowercased, trimmed and stripped of one trailing dot, so "Deg."
         // becomes "deg" before Unit.find. The result is cast to AngularUnit.
         String unitSuffix = gcs.getUnit().getSuffix().toLowerCase().trim();
         if (unitSuffix.endsWith(".")) {
            unitSuffix = unitSuffix.substring(0, unitSuffix.length()-1);
         }
         AngularUnit unit = (AngularUnit) Unit.find(unitSuffix);

         // The prime meridian becomes the longitude of the origin point, with latitude fixed at 0.
         return new Geographic(getEllipsoid(gcs.getEllipsoid()),
                               new LatLonPoint.Float(0, (float) gcs.getPrimeMeridian().getPrimeMeridian()),
                               unit);

      } else if (coordSys instanceof com.esri.mo2.cs.geod.ReferencedCoordinateSystem) {

         com.esri.mo2.cs.geod.ReferencedCoordinateSystem refCoordSys = (com.esri.mo2.cs.geod.ReferencedCoordinateSystem) coordSys;

         if (refCoordSys.getProjection() instanceof com.esri.mo2.cs.proj.LatLonProjection) {
            com.esri.mo2.cs.proj.LatLonProjection proj =
              (com.esri.mo2.cs.proj.LatLonProjection)
              refCoordSys.getProjection();
            
            String unitSuffix = refCoordSys.getUnit().getSuffix().toLowerCase().trim();
            if (unitSuffix.endsWith(".")) {
               unitSuffix = unitSuffix.substring(0, unitSuffix.length()-1);
            }
            AngularUnit unit = (AngularUnit) Unit.find(unitSuffix);
            
            return new Geographic(getEllipsoid(proj.getEllipsoid()), new LatLonPoint.Float(0, (float) proj.getPrimeMeridian().getPrimeMeridian()), unit);
            
         } else if (refCoordSys.getProjection() instanceof com.esri.mo2.cs.proj.TransverseMercator) {
            com.esri.mo2.cs.proj.TransverseMercator tm = (com.esri.mo2.cs.proj.TransverseMercator) refCoordSys.getProjection();
            
            String unitSuffix = refCoordSys.getUnit().getSuffix().toLowerCase().trim();
            // An empty suffix falls back to the unit's name, which is not lowercased but still
            // loses a trailing dot below.
            if (unitSuffix.length() == 0) {
               unitSuffix = refCoordSys.getUnit().getName();
            }
            if (unitSuffix.endsWith(".")) {
               unitSuffix = unitSuffix.substring(0, unitSuffix.length()-1);
            }

            // The origin takes its latitude from parameter 3 and its longitude from parameter 2.
            // Parameters 5, 6 and 4 fill the last three constructor arguments in that order. Each
            // value must be a Number or the cast fails.
            return new edu.sydario.myworld.projection.TransverseMercator
              (
               getEllipsoid(tm.getEllipsoid()),
               new LatLonPoint.Float(
                                     ((Number) tm.getParameterValue(3)).floatValue(),
                                     ((Number) tm.getParameterValue(2)).floatValue()
                                     ),
               (LinearUnit) Unit.find(unitSuffix),
               ((Number) tm.getParameterValue(5)).doubleValue(),
               ((Number) tm.getParameterValue(6)).doubleValue(),
               ((Number) tm.getParameterValue(4)).doubleValue());
         } else {
            // Before throwing, each parameter's schema, value and value class are printed to
            // standard error, showing what the unsupported projection holds.
            com.esri.mo2.cs.geod.Projection p = refCoordSys.getProjection();

            ProjectionSchema schema = p.getFactory();
            for (int i = 0; i < schema.getNumberOfParameters(); i++) {
               System.err.println(schema.getParameterSchema(i) + " " + p.getParameterValue(i) + " (" + p.getParameterValue(i).getClass().getName() + ")");
            }

            throw new IOException("unsupported projection '" + refCoordSys.getProjection().getDescription() + "'");
         }

      } else {
         throw new IOException("unsupported coordinate system '" + coordSys.getPECoordSysString() + "'");
      }
   }

}
