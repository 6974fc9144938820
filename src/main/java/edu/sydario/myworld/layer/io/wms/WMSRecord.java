package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.StringUtils;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * <p>
 *
 * The record of a wms layer.
 *
 */
public final class WMSRecord {
  /**
   * These names are both the child element names read by the XML constructor and the names written
   * by marshal, so changing one changes the stored format.
   */
  public static final String URL_PROPERTY          = "url";
  public static final String PARAMS_PROPERTY       = "params";
  public static final String LAYERS_PROPERTY       = "layers";
  public static final String SRS_PROPERTY          = "srs";
  public static final String XMIN_PROPERTY         = "xMin";
  public static final String XMAX_PROPERTY         = "xMax";
  public static final String YMIN_PROPERTY         = "yMin";
  public static final String YMAX_PROPERTY         = "yMax";
  public static final String FIXED_WIDTH_PROPERTY  = "fixedWidth";
  public static final String FIXED_HEIGHT_PROPERTY = "fixedHeight";
  
  // The wms server's URL.
  private String _serverURL;
  
  // The names of the layers the server contains.
  private String[] _layers;
  
  // The spatial reference system which the server uses to represent locations on maps.
  private SRS _srs;
  
  // The bounds the wms layer's map coverage.
  private Rectangle2D _bounds;
  
  // The fixed size of the wms layer. If it is null, the wmslayer can be zoomed in or out.
  private Dimension _fixedSize;
  
  /**
   * Constructs a wms record with the given server url, all the layer names, the spatial reference 
   * system used, the map coverage bounds of the layer and its fixed size.
   */
  public WMSRecord(String serverURL, String[] layers, SRS srs, Rectangle2D bounds, Dimension fixedSize) {
    _serverURL = serverURL;
    _layers    = layers;
    _srs       = srs;
    _bounds    = bounds;
    _fixedSize = fixedSize;
  }

  /*
   * Constructs a wms record using the information stored in the xml element.
   */
  public WMSRecord(Element element) throws IOException {
    // Gets the URL of the WMS server.
    _serverURL = JDOMUtils.getChildContentAsString(element, URL_PROPERTY, "");
    
    // Gets the information about the srs and the layers of the wms layer from the params
    // element, if there is one.
    Element paramsElement = element.getChild(PARAMS_PROPERTY);
    if (paramsElement != null) {
      // Parameters are split on "&" and matched by case-insensitive prefix. A later pair with the
      // same key overrides an earlier one. If a key is absent, its field stays null.
      StringTokenizer tk = new StringTokenizer(paramsElement.getText(), "&");
      while (tk.hasMoreTokens()) {
        String nvPair = tk.nextToken();
        if (StringUtils.startsWithIgnoreCase(nvPair, "Layers")) {
          int index = nvPair.indexOf("=");
          if (index >= 0) {
            // StringTokenizer drops empty tokens, so "Layers=a,,b" yields two names, and "Layers="
            // yields an empty array.
            StringTokenizer tk1 = new StringTokenizer(nvPair.substring(index + 1), ",");
            _layers = new String[tk1.countTokens()];
            for (int i = 0; i < _layers.length; ++i) {
              _layers[i] = tk1.nextToken();
            }
          }
        } else if (StringUtils.startsWithIgnoreCase(nvPair, "SRS")) {
          int index = nvPair.indexOf("=");
          if (index >= 0) {
            _srs = new SRS(nvPair.substring(index + 1));
          }
        }
      }
    } 
    
    // Gets the information about the layers directly from the element, if there are no params.
    else {
      // Without params, both the layers and srs children must be present. getChild returns null
      // for a missing child, which makes this line throw.
      List layerElements = element.getChild(LAYERS_PROPERTY).getChildren();
      _layers  = new String[layerElements.size()];
      for (int i = 0; i < layerElements.size(); ++i) {
        _layers[i] = ((Element)layerElements.get(i)).getText();
      }
      
      // gets the srs information directly from the xml element, if there is no params.
      _srs = new SRS(element.getChild(SRS_PROPERTY));
    }
    
    // Gets the bounds information from the xml.
    float xMin = JDOMUtils.getChildContentAsfloat(element, XMIN_PROPERTY, -180);
    float yMin = JDOMUtils.getChildContentAsfloat(element, YMIN_PROPERTY, -90);
    float xMax = JDOMUtils.getChildContentAsfloat(element, XMAX_PROPERTY, 180);
    float yMax = JDOMUtils.getChildContentAsfloat(element, YMAX_PROPERTY, 90);
    // Bounds are stored as origin plus size. With all defaults this is x -180, y -90, width 360,
    // height 180.
    _bounds = new Rectangle2D.Float(xMin, yMin, xMax - xMin, yMax - yMin);
    
    // Gets the fixed size information of the wmslayer.
    Integer fixedWidth = JDOMUtils.getChildContentAsInteger(element, FIXED_WIDTH_PROPERTY, null);
    Integer fixedHeight = JDOMUtils.getChildContentAsInteger(element, FIXED_HEIGHT_PROPERTY, null);
    // A fixed size is kept only when both values are positive. Otherwise the layer stays zoomable.
    if (fixedWidth != null && fixedWidth.intValue() > 0 && fixedHeight != null && fixedHeight.intValue() > 0) {
      _fixedSize = new Dimension(fixedWidth.intValue(), fixedHeight.intValue());
    } else {
      _fixedSize = null;
    }
  }
  
  /**
   * Gets the server url.
   */
  public String getServerURL() {
    return _serverURL;
  }
  
  /**
   * Gets the layer names.
   */
  public String[] getLayerNames() {
    return _layers;
  }
  
  /**
   * Gets the srs.
   */
  public SRS getSRS() {
    return _srs;
  }
  
  /**
   * Gets the projection associated with the spatial reference system.
   */
  public Projection getProjection() {
    // Requires an SRS. A params text without an SRS pair leaves it null.
    return _srs.getProjection();
  }

  /**
   * Gets the boundry of the wms layer.
   */
  public Rectangle2D getBounds() {
    return _bounds;
  }
  
  /**
   * Gets the fixedSize of the layer.
   */
  public Dimension getFixedSize() {
    return _fixedSize;
  }
  
  /**
   * Marshals the wms record to the given xml element.
   */
  public Element marshal(Element element) {
    // The layers and SRS are always written as separate children, never as params, so reading this
    // output takes the non-params branch of the XML constructor.
    element.addContent(JDOMUtils.createElement(URL_PROPERTY, _serverURL));
    Element layers = new Element(LAYERS_PROPERTY);
    for (int i = 0; i < _layers.length; ++i) {
      layers.addContent(JDOMUtils.createElement("layer", _layers[i]));
    }
    element.addContent(layers);
    element.addContent(_srs.marshal(new Element(SRS_PROPERTY)));
    element.addContent(JDOMUtils.createElement(XMIN_PROPERTY, _bounds.getMinX()));
    element.addContent(JDOMUtils.createElement(YMIN_PROPERTY, _bounds.getMinY()));
    element.addContent(JDOMUtils.createElement(XMAX_PROPERTY, _bounds.getMaxX()));
    element.addContent(JDOMUtils.createElement(YMAX_PROPERTY, _bounds.getMaxY()));
    
    // Marshals the fixed size informatoin of the layer to xml.
    if (_fixedSize != null) {
      element.addContent(JDOMUtils.createElement(FIXED_WIDTH_PROPERTY, _fixedSize.width));
      element.addContent(JDOMUtils.createElement(FIXED_HEIGHT_PROPERTY, _fixedSize.height));
    }
    
    return element;
  }
  
  /**
   * Returns the string representation of this record.
   */
  public String toString() {
    // <server url>?SRS=<srs>&Layers=<layer1>,<layer2>&BBOX=<xMin>,<yMin>,<xMax>,<yMax>
    StringBuffer sb = new StringBuffer();
    sb.append(_serverURL);
    // Avoids a doubled "?" when the stored URL already ends with one.
    if (_serverURL.endsWith("?") == false) {
      sb.append("?");
    }
    sb.append("SRS="); sb.append(_srs.getName()); sb.append("&");
    sb.append("Layers="); 
    for (int i = 0; i < _layers.length; ++i) {
      if (i > 0) sb.append(",");
      sb.append(_layers[i]);
    }
    sb.append("&");
    // Bounds are doubles here. The default bounds print as "BBOX=-180.0,-90.0,180.0,90.0".
    sb.append("BBOX="); sb.append(_bounds.getMinX());
    sb.append(","); sb.append(_bounds.getMinY());
    sb.append(","); sb.append(_bounds.getMaxX());
    sb.append(","); sb.append(_bounds.getMaxY());
    return sb.toString();
  }
  
  /**
   * Returns true if the given object represents the same wms record as this record.
   */
  public boolean equals(Object obj) {
    // Fixed size is not part of equality, so two records differing only in fixed size are equal.
    if (obj == null || obj instanceof WMSRecord == false) {
      return false;
    }
    
    WMSRecord wmsRecord = (WMSRecord)obj;
    return wmsRecord._serverURL.equals(_serverURL) && 
           Arrays.equals(wmsRecord._layers, _layers) && 
           wmsRecord._srs.equals(_srs) && 
           wmsRecord._bounds.equals(_bounds);
  }
}
