/*
 * Records which layers of an ArcIMS image service are selected, as a tree of nodes keyed by layer
 * name, and serves that tree to the selection model it extends. The tree is built from a live
 * ImageServerLayer or from XML written by marshal. apply pushes it onto a live layer, matching
 * children by name. setLayerSelected changes only the tree, so the live layer stays as it is until
 * apply runs. clone copies every node, so editing a copy leaves the original unchanged.
 */
package edu.sydario.myworld.layer.io.arcims;

import com.esri.mo2.map.dpy.GroupLayer;
import com.esri.mo2.map.dpy.Layer;
import com.esri.mo2.map.img.ImageServerLayer;

import edu.sydario.myworld.gui.ImageServiceLayerModel;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ImageLayerState extends ImageServiceLayerModel
    implements Cloneable {


    /**
     * XML element names; the selection flag is stored under the element name layerVisible.
     */
    private static final String ROOT_LAYER_PROPERTY = "rootLayer";
    private static final String LAYER_NAME_PROPERTY = "layerName";
    private static final String LAYER_SELECTED_PROPERTY = "layerVisible";
    private static final String CHILD_LAYERS_PROPERTY = "childLayers";


    /**
     * One node per layer name. _children is null when no child map was built, and because it is
     * keyed by name, sibling layers with the same name share one node.
     */
    private class LayerNode implements Cloneable {
        private String _name;
        private boolean _isSelected;
        private Map _children;

        /**
         * Copies the name and visibility; a group layer fills _children through addChildren, while
         * any other layer leaves it null.
         */
        public LayerNode(Layer layer) {
            _name = layer.getName();
            _isSelected = layer.isVisible();
            _children = null;

            if (layer instanceof GroupLayer) {
                addChildren((GroupLayer) layer);
            }
        }

        /**
         * A missing name reads as "" and a missing flag as false. A childLayers element, even an
         * empty one, gives a map, while its absence leaves null. Children with the same name
         * collapse to the last one read.
         */
        public LayerNode(Element layer) {
            _name = JDOMUtils.getChildContentAsString(layer, LAYER_NAME_PROPERTY, "");
            _isSelected = JDOMUtils.getChildContentAsboolean(layer, LAYER_SELECTED_PROPERTY, false);
            Element childLayers = layer.getChild(CHILD_LAYERS_PROPERTY);
            if (childLayers != null) {
                _children = new HashMap();

                List l = childLayers.getChildren();
                for (int i = 0; i < l.size(); i++) {
                    LayerNode childNode = new LayerNode((Element) l.get(i));
                    _children.put(childNode.toString(), childNode);
                }
            } else {
                _children = null;
            }
        }

        public String toString() {
            return _name;
        }

        public boolean isSelected() {
            return _isSelected;
        }

        public void setSelected(boolean isSelected) {
            _isSelected = isSelected;
        }


        /**
         * Returns a new list of the map's values, so the order follows the HashMap and not the
         * server's layer order; a node without a map returns the shared empty list.
         */
        public List getSubLayers() {
            if (_children != null) {
                return new MyArrayList(_children.values());
            } else {
                return MyArrayList.EMPTY_LIST;
            }
        }


        /**
         * Depth-first search that returns true at the first selected node, this one included.
         */
        public boolean isSelectedOrSubLayerSelected() {
            if (_isSelected) {
                return true;
            }

            if (_children != null) {
                for (Iterator iter = _children.values().iterator(); iter.hasNext();) {
                    LayerNode node = (LayerNode) iter.next();
                    if (node.isSelectedOrSubLayerSelected()) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Sets the live layer's visibility. It recurses only into live children whose names are
         * keys in the map, so live children unknown to the tree keep their current visibility.
         */
        public void apply(Layer arcimsLayer) {
            arcimsLayer.setVisible(_isSelected);
            if (arcimsLayer instanceof GroupLayer) {
                if (_children != null) {
                    GroupLayer layer = (GroupLayer) arcimsLayer;
                    for (int i = 0; i < layer.size(); i++) {
                        Layer childArcIMSLayer = layer.layerAt(i);
                        LayerNode childLayerNode = (LayerNode) _children.get(childArcIMSLayer.getName());
                        if (childLayerNode != null) {
                            childLayerNode.apply(childArcIMSLayer);
                        }
                    }
                }
            }
        }


        /**
         * childLayers is written only when the map exists, so reading back through the Element
         * constructor keeps the difference between null and empty children.
         */
        public Element marshal(Element node) {
            node.addContent(JDOMUtils.createElement(LAYER_NAME_PROPERTY, _name));
            node.addContent(JDOMUtils.createElement(LAYER_SELECTED_PROPERTY, _isSelected));

            if (_children != null) {
                Element childNodes = new Element(CHILD_LAYERS_PROPERTY);
                for (Iterator iter = _children.values().iterator(); iter.hasNext();) {
                    LayerNode child = (LayerNode) iter.next();
                    childNodes.addContent(child.marshal(new Element("layer")));
                }
                node.addContent(childNodes);
            }

            return node;
        }


        /**
         * super.clone copies fields shallowly, so the map is rebuilt with cloned children;
         * otherwise both copies would share and change the same child nodes.
         */
        public Object clone() {
            try {
                LayerNode clone = (LayerNode) super.clone();
                if (_children != null) {
                    clone._children = new HashMap();
                    for (Iterator iter = _children.values().iterator(); iter.hasNext();) {
                        LayerNode child = (LayerNode) iter.next();
                        child = (LayerNode) child.clone();
                        clone._children.put(child.toString(), child);
                    }
                }
                return clone;
            } catch (CloneNotSupportedException ex) {
                InternalError iex = new InternalError("this should never happen");
                iex.initCause(ex);
                throw iex;
            }
        }


        /**
         * Compares name and flag, then child maps through Map.equals, which in turn calls this
         * method on each child node.
         */
        public boolean equals(Object o) {
            return (o != null) &&
                (o instanceof LayerNode) &&
                (((LayerNode) o)._name.equals(_name)) &&
                (((LayerNode) o)._isSelected == _isSelected) &&
                (_children == null ? ((LayerNode) o)._children == null : _children.equals(((LayerNode) o)._children));
        }


        /**
         * Merges a group's children into the map. A new name gets a new node, while a repeated
         * name that is a group merges its children into the existing node. A visible layer marks
         * its node selected. For example, two children named Roads, the first hidden and the
         * second visible, give one selected node.
         */
        private void addChildren(GroupLayer l) {
            if (_children == null) {
                _children = new HashMap();
            }
            for (int i = 0; i < l.size(); i++) {
                Layer childLayer = l.layerAt(i);
                LayerNode childNode = (LayerNode) _children.get(childLayer.getName());
                if (childNode == null) {
                    childNode = new LayerNode(childLayer);
                    _children.put(childLayer.getName(), childNode);
                } else {
                    if (childLayer instanceof GroupLayer) {
                        childNode.addChildren((GroupLayer) childLayer);
                    }
                }
                if (childLayer.isVisible()) {
                    childNode._isSelected = true;
                }
            }
        }
    }






    /**
     * Node for the image service layer itself; every public method works through it.
     */
    private LayerNode _root;


    public ImageLayerState(ImageServerLayer layer) {
        _root = new LayerNode(layer);
    }


    /**
     * Reads the tree from the rootLayer child that marshal writes.
     */
    public ImageLayerState(Element state) {
        _root = new LayerNode(state.getChild(ROOT_LAYER_PROPERTY));
    }



    public String getName() {
        return _root.toString();
    }



    /**
     * Wraps the root under a rootLayer element, the shape the Element constructor reads back.
     */
    public Element marshal(Element state) {
        state.addContent(_root.marshal(new Element(ROOT_LAYER_PROPERTY)));
        return state;
    }


    public void apply(ImageServerLayer arcIMSImageLayer) {
        _root.apply(arcIMSImageLayer);
    }


    public boolean equals(Object o) {
        return (o != null) &&
            (o instanceof ImageLayerState) &&
            (((ImageLayerState) o)._root.equals(_root));
    }


    public Object clone() {
        try {
            ImageLayerState clone = (ImageLayerState) super.clone();
            clone._root = (LayerNode) _root.clone();
            return clone;
        } catch (CloneNotSupportedException ex) {
            InternalError iex = new InternalError("this should never happen");
            iex.initCause(ex);
            throw iex;
        }
    }


    //******* ImageServiceLayerModel Implementation ****************************

    public Object getRootLayer() {
        return _root;
    }


    public List getSubLayers(Object layer) {
        return ((LayerNode) layer).getSubLayers();
    }


    public boolean isLayerEnabled(Object layer) {
        // Every layer is reported enabled; no node is ever disabled.
        return true;
    }


    public int getLayerState(Object layer) {
        // Own selection wins over selected sublayers, so SELECTED is returned before CHILD_SELECTED
        // is checked.
        if (((LayerNode) layer).isSelected()) {
            return SELECTED;
        } else if (((LayerNode) layer).isSelectedOrSubLayerSelected()) {
            return CHILD_SELECTED;
        } else {
            return DESELECTED;
        }
    }


    /**
     * Changes this node alone; its children and the live layer stay unchanged until apply runs.
     */
    public void setLayerSelected(Object layer, boolean selected) {
        ((LayerNode) layer).setSelected(selected);
    }

}
