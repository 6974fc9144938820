/*
 * Records each layer view's appearance from a container's model and writes it to, or reads it
 * from, "layerAppearance" XML elements. Each element is tied to its layer by the data file's name
 * in a DataFileIndex. Unmarshal changes each matching layer's own appearance object in place.
 */
package edu.sydario.myworld.layer;

import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.layer.io.LayerDataFile;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.jdom.Element;

/**
 * LayerAppearanceCollection maintains a collection of LayerAppearance objects for the
 * layers of a LayerContainer.
 *
 */
public class LayerAppearanceCollection {

  private LayerContainer _map;
  /**
   * Keys are LayerView objects held weakly, so an entry is dropped once its view is no longer
   * reachable elsewhere.
   */
  private WeakHashMap _layerAppearances;

  public LayerAppearanceCollection(LayerContainer map) {
    _map = map;
    _layerAppearances = new WeakHashMap();
    for (int i = 0; i < map.getModel().getSize(); i++) {
      LayerView layer = map.getModel().getView(i);
      _layerAppearances.put(layer, layer.getAppearance());
    }
  }

  public LayerAppearance getAppearance(LayerView layer) {
    return (LayerAppearance) _layerAppearances.get(layer);
  }

  public Element marshal(Element e, DataFileIndex fileIndex) {
    Set layers = _layerAppearances.keySet();
    for (Iterator i = layers.iterator(); i.hasNext();) {
      LayerView layer = (LayerView) i.next();
      LayerDataFile file = layer.getLayer().getInputMethod().getFile();
      if (file != null) {
        String name = fileIndex.getName(file);
        // Layers whose file name is not in the index are not written.
        if (fileIndex.contains(name)) {
          LayerAppearance appearance = (LayerAppearance) _layerAppearances.get(layer);
          Element jlayerAppearance = appearance.marshal(new Element("layerAppearance"));
          jlayerAppearance.setAttribute("dataFile", name);
          e.addContent(jlayerAppearance);
        }
      }
    }
    return e;
  }

  public void unmarshal(Element e, DataFileIndex fileIndex) {
    List list = e.getChildren("layerAppearance");
    while (list.size() > 0) {
      // Detaching takes the child out of e, so the list shrinks and the loop ends. An element with
      // no matching layer is still removed.
      Element jLayerAppearance = (Element) ((Element) list.get(0)).detach();
      String name = jLayerAppearance.getAttributeValue("dataFile");
      for (int i = 0; i < _map.getModel().getSize(); i++) {
        LayerView layer = _map.getModel().getView(i);
        LayerDataFile file = layer.getLayer().getInputMethod().getFile();
        if ((file != null) && name.equals(fileIndex.getName(file))) {
          LayerAppearance appearance = layer.getAppearance();
          appearance.unmarshal(jLayerAppearance);
          _layerAppearances.put(layer, appearance);
          // Only the first layer whose file name matches gets this element.
          break;
        }
      }
    }
  }
}
