/*
 * Builds WMS 1.1.1 request URLs and converts bounding boxes between Rectangle2D and BoundingBox
 * XML elements. Both URL builders pass the server URL to the nested WMSUrl, which splits it into a
 * base and a map of query parameters. They then set their request parameters in that map and turn
 * it back into one encoded string. Coordinates always pass through the shared NUMBER_FORMAT, so
 * what makeGetMapURL and marshalBBOX write is in the dot-decimal form that unmarshalBBOX parses.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.util.StringUtils;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;

public final class WMSUtils {
    /**
     * Holds a URL split into scheme, authority and path plus a mutable map of query parameters, so
     * request parameters can be added or replaced before the URL is rebuilt.
     */
    private static final class WMSUrl {
        private String baseUrl;
        private Map queryVars;
        public WMSUrl(String url) {
            try {
                URI uri = new URI(url);
                // Rebuilding from scheme, authority and path drops the query and fragment, so only
                // the parameters held in queryVars reappear in the output.
                baseUrl = new URI(uri.getScheme(), uri.getAuthority(),
                    uri.getPath(), null, null).toString();
                queryVars = new HashMap();
                if( uri.getQuery()!= null && uri.getQuery().length() > 0 ) {
                    String[] vars = uri.getQuery().split("&");
                    for( int i=0; i < vars.length; i++ ) {
                        // The limit of 2 keeps any further '=' inside the value, and a bare name
                        // such as "flag" maps to the empty string. A repeated name keeps only its
                        // last value.
                        String[] data = vars[i].split("=", 2);
                        queryVars.put(data[0], data.length > 1 ? data[1] : "");
                    }
                }
            } catch( URISyntaxException use ) {
                // A malformed server URL surfaces as an unchecked IllegalArgumentException that
                // carries the URISyntaxException as its cause.
                IllegalArgumentException iae = new IllegalArgumentException();
                iae.initCause(use);
                throw iae;
            }
        }
        
        public void setParameter(String name, String value) {
            // Keys match exactly, so a parameter already in the server URL with the same name and
            // case is replaced rather than duplicated.
            queryVars.put(name, value);
        }
        
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(baseUrl);
            sb.append("?");
            // Parameters come out in HashMap iteration order, not in the order they were set. '&'
            // goes only between pairs, so there is no trailing separator.
            for(Iterator it=queryVars.keySet().iterator(); it.hasNext(); ) {
                String key = (String)it.next();
                sb.append(key);
                sb.append("=");
                sb.append(queryVars.get(key));
                if( it.hasNext() ) sb.append("&");
            }
            // The whole assembled string, not each value separately, goes through
            // StringUtils.encodeURL.
            return StringUtils.encodeURL(sb.toString());
        }
        
        
    }
    /**
     * No grouping and at most five fraction digits, so 12.3456789 becomes "12.34568". The symbols
     * are fixed to Locale.US, so the decimal separator is always a dot.
     */
    private static final NumberFormat NUMBER_FORMAT = new DecimalFormat("#########0.#####",
        new DecimalFormatSymbols(Locale.US));
    
    /**
     * Sets the GetMap parameters on top of any already in the record's server URL and returns the
     * encoded URL string.
     */
    public static String makeGetMapURL(WMSRecord record, Rectangle2D bounds, Dimension size, ImageFormat format) {
        WMSUrl url = new WMSUrl(record.getServerURL());
        url.setParameter("Service", "wms");
        url.setParameter("Version", "1.1.1");
        url.setParameter("Request", "GetMap");
        url.setParameter("SRS", record.getSRS().getName());
        
        // Layer names are joined with commas in the record's order, so {"roads","rivers"} gives
        // "roads,rivers". An empty array gives an empty Layers value.
        StringBuffer layers = new StringBuffer();
        String[] layerNames = record.getLayerNames();
        for(int i=0; i < layerNames.length; i++) {
            if( i > 0 ) layers.append(",");
            layers.append(layerNames[i]);
        }
        url.setParameter("Layers", layers.toString());
        
        StringBuffer bbox = new StringBuffer();
        // BBOX is minx,miny,maxx,maxy, so a rectangle at (-10, 40) of size 30 by 5 gives
        // "-10,40,20,45".
        bbox.append(NUMBER_FORMAT.format(bounds.getMinX()));
        bbox.append(",");
        bbox.append(NUMBER_FORMAT.format(bounds.getMinY()));
        bbox.append(",");
        bbox.append(NUMBER_FORMAT.format(bounds.getMaxX()));
        bbox.append(",");
        bbox.append(NUMBER_FORMAT.format(bounds.getMaxY()));
        url.setParameter("BBOX", bbox.toString());
        
        int width  = size.width;
        int height = size.height;
        // Without a fixed size, each side of the requested pixel size is clamped to 50..2000, so
        // 3000 by 20 becomes 2000 by 50. With a fixed size, the passed size is used unchanged.
        if( record.getFixedSize() == null ) {
            width  = Math.min(Math.max(size.width,  50), 2000);
            height = Math.min(Math.max(size.height, 50), 2000);
        }
        
        url.setParameter("Width",  Integer.toString(width));
        url.setParameter("Height", Integer.toString(height));
        url.setParameter("Format", format.mimeType);
        url.setParameter("Styles", "");
        url.setParameter("Transparent", "TRUE");
        
        return url.toString();
    }
    
    /**
     * Only Version, Request and Service are set, and any other query parameters in serverURL are
     * kept.
     */
    public static String makeGetCapabilitiesURL(String serverURL) {
        WMSUrl url = new WMSUrl(serverURL);
        url.setParameter("Version", "1.1.1");
        url.setParameter("Request", "GetCapabilities");
        url.setParameter("Service", "wms");
        return url.toString();
    }
    
    /**
     * Returns null when any of the four attributes is missing or a value fails to parse; the parse
     * error is only printed. Width and height are max minus min, so minx=-10 and maxx=20 give
     * x=-10 and width 30. All values are narrowed to float.
     */
    public static Rectangle2D unmarshalBBOX(Element bbox) {
        String minx = bbox.getAttributeValue("minx");
        String miny = bbox.getAttributeValue("miny");
        String maxx = bbox.getAttributeValue("maxx");
        String maxy = bbox.getAttributeValue("maxy");
        if( minx != null && miny != null && maxy != null && maxx != null ) {
            try {
                Number minX = NUMBER_FORMAT.parse(minx);
                Number minY = NUMBER_FORMAT.parse(miny);
                Number maxX = NUMBER_FORMAT.parse(maxx);
                Number maxY = NUMBER_FORMAT.parse(maxy);
                return new Rectangle2D.Float(minX.floatValue(), minY.floatValue(),
                    maxX.floatValue()-minX.floatValue(), maxY.floatValue()-minY.floatValue());
            } catch( ParseException pe ) {
                pe.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes the rectangle's min and max corners, not its x, y, width and height, which is the
     * form unmarshalBBOX reads back.
     */
    public static Element marshalBBOX(Rectangle2D rect) {
        Element bbox = new Element("BoundingBox");
        bbox.setAttribute("minx", NUMBER_FORMAT.format(rect.getMinX()));
        bbox.setAttribute("miny", NUMBER_FORMAT.format(rect.getMinY()));
        bbox.setAttribute("maxx", NUMBER_FORMAT.format(rect.getMaxX()));
        bbox.setAttribute("maxy", NUMBER_FORMAT.format(rect.getMaxY()));
        return bbox;
    }

}
