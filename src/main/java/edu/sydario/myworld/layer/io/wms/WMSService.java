/*
 * Holds one WMS server's settings and its tree of layers. The tree is built either from a GetMap
 * capabilities document through parse, or from this class's own saved XML through the Element
 * constructors, and marshal writes it back. The nested Layer nodes carry a title, a name, SRSs,
 * bounds keyed by SRS name and a selection flag, and they climb to ancestors for missing bounds
 * and SRS support. The selected SRS and the selected layers decide what getRecord builds: the
 * names of the topmost selected named layers, the union of their bounds and the first fixed size
 * found. The model methods at the end expose the same tree to the base class.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.gui.ImageServiceLayerModel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.jdom.Element;
import org.jdom.Namespace;

public class WMSService extends ImageServiceLayerModel implements Cloneable
{
	/**
	 * Child element names shared by marshal and the Element constructors; both sides must use the
	 * same names or a saved service can't be read back.
	 */
	private static final String SERVER_URL_PROPERTY = "serverURL";
	private static final String TITLE_PROPERTY = "title";
	private static final String SRS_PROPERTY = "srs";
	private static final String FORMAT_PROPERTY = "format";
	private static final String LAYER_PROPERTY = "layer";
	
	private static final String LAYER_TITLE_PROPERTY = "title";
	private static final String LAYER_NAME_PROPERTY = "name";
	private static final String LAYER_SRS_LIST_PROPERTY = "srsList";
	private static final String LAYER_SUBLAYERS_PROPERTY = "subLayers";
	private static final String LAYER_BOUNDS_PROPERTY = "bounds";
	private static final String FIXED_WIDTH_PROPERTY = "fixedWidth";
	private static final String FIXED_HEIGHT_PROPERTY = "fixedHeight";
	private static final String LAYER_SELECTED_PROPERTY = "selected";
	
	/**
	 * A node of the layer tree. Only addSubLayer sets _parent, and getBounds, supportsSRS and
	 * deselection in setSelected follow those links toward the root.
	 */
	private static class Layer implements Cloneable
	{
		private Layer _parent = null;
		
		private String _title;
		private String _name;
		/**
		 * Holds only this layer's own SRSs; supportsSRS adds the ones inherited from ancestors.
		 */
		private List _srsList;
		/**
		 * Stays null when the layer has no sub-layers; getSubLayers then returns a shared empty
		 * list.
		 */
		private List _subLayers;
		/**
		 * Keyed by SRS name. The null key holds bounds used for any SRS that has no entry of its
		 * own.
		 */
		private Map _boundsMap;
		/**
		 * Null unless both width and height are positive.
		 */
		private Dimension _fixedSize;
		private boolean _isSelected;
		
		public Layer()
		{
			_title = "(not specified)";
			_name = null;
			_srsList = new MyArrayList();
			_subLayers = null;
			_boundsMap = new HashMap();
			_fixedSize = null;
			_isSelected = false;
		}
		
		/**
		 * Reads the layout that marshal writes. The srsList, subLayers and bounds child elements
		 * are expected to be present, because marshal always writes them, even when they are
		 * empty.
		 */
		public Layer(Element element) throws IOException
		{
			// parse title property
			_title = JDOMUtils.getChildContentAsString(element, LAYER_TITLE_PROPERTY, "(not specified)");
			
			// parse name property
			_name = JDOMUtils.getChildContentAsString(element, LAYER_NAME_PROPERTY, null);
			
			// parse list of supported SRSs
			List children = element.getChild(LAYER_SRS_LIST_PROPERTY).getChildren();
			_srsList = new MyArrayList(children.size());
			for(int i = 0; i < children.size(); i++)
			{
				_srsList.add(new SRS((Element)children.get(i)));
			}
			
			// parse sub-layer list
			List grandChildren = element.getChild(LAYER_SUBLAYERS_PROPERTY).getChildren();
			// An empty subLayers element leaves the field null, as the no-arg constructor does, so
			// equals compares null with null rather than an empty list with null.
			if(grandChildren.size() > 0)
			{
				_subLayers = new MyArrayList(grandChildren.size());
				for(int i = 0; i < grandChildren.size(); i++)
				{
					// addSubLayer also sets each child's parent, which the recursive getBounds and
					// supportsSRS depend on.
					addSubLayer(new Layer((Element)grandChildren.get(i)));
				}
			}
			else
			{
				_subLayers = null;
			}
			
			// parse bounds-per-SRS map
			children = element.getChild(LAYER_BOUNDS_PROPERTY).getChildren();
			_boundsMap = new HashMap();
			for(int i = 0; i < children.size(); i++)
			{
				Element boundsElement = (Element)children.get(i);
				// A bounds element without an srs attribute is stored under the null fallback key.
				// marshal omits the attribute for that key, so the fallback survives a round trip.
				_boundsMap.put(boundsElement.getAttributeValue(SRS_PROPERTY), WMSUtils.unmarshalBBOX(boundsElement));
			}
			
			// parse fixed size
			Integer fixedWidth = JDOMUtils.getChildContentAsInteger(element, FIXED_WIDTH_PROPERTY, null);
			Integer fixedHeight = JDOMUtils.getChildContentAsInteger(element, FIXED_HEIGHT_PROPERTY, null);
			// If either value is missing or not positive, both are dropped; for example, width 256
			// with height 0 gives no fixed size.
			if(fixedWidth == null || fixedWidth.intValue() <= 0 || fixedHeight == null || fixedHeight.intValue() <= 0)
			{
				_fixedSize = null;
			}
			else
			{
				_fixedSize = new Dimension(fixedWidth.intValue(), fixedHeight.intValue());
			}
			
			// determine selection state
			_isSelected = JDOMUtils.getChildContentAsboolean(element, LAYER_SELECTED_PROPERTY, false);
		}
		
		private void setParent(Layer parent)
		{
			_parent = parent;
		}
		
		public String toString()
		{
			return _title;
		}
		
		private void setTitle(String title)
		{
			_title = title;
		}
		
		public String getName()
		{
			return _name;
		}
		
		private void setName(String name)
		{
			_name = name;
		}
		
		private void addSRS(SRS srs)
		{
			_srsList.add(srs);
		}
		
		private List getSRSs()
		{
			// This read-only view is what the service's getSRSs scans.
			return Collections.unmodifiableList(_srsList);
		}
		
		/**
		 * Lookup order is bounds for this SRS name, then bounds under the null key, then the same
		 * lookup on the parent. It returns null when the root has neither.
		 */
		private Rectangle2D getBounds(SRS srs)
		{
			Rectangle2D bounds = (Rectangle2D)_boundsMap.get(srs.getName());
			if(bounds != null)
			{
				return bounds;
			}
			else
			{
				bounds = (Rectangle2D)_boundsMap.get(null);
				if(bounds != null)
				{
					return bounds;
				}
				else if(_parent != null)
				{
					return _parent.getBounds(srs);	
				}
				else
				{
					return null;
				}
			}
		}
		
		private void setBounds(String srsName, Rectangle2D bounds)
		{
			_boundsMap.put(srsName, bounds);
		}
		
		public List getSubLayers()
		{
			if(_subLayers != null)
			{
				return Collections.unmodifiableList(_subLayers);
			}
			else
			{
				// Callers such as getSRSs and getRecord can pass the result straight to addAll
				// without checking for null.
				return MyArrayList.EMPTY_LIST;
			}
		}
		
		/**
		 * The list is created on first use. This is the only place a parent is set, which is why
		 * clone rebuilds children through it.
		 */
		private void addSubLayer(Layer subLayer)
		{
			if(_subLayers == null)
			{
				_subLayers = new MyArrayList(5);
			}
			_subLayers.add(subLayer);
			subLayer.setParent(this);
		}
		
		public Dimension getFixedSize()
		{
			return _fixedSize;
		}
		
		private void setFixedSize(Dimension size)
		{
			_fixedSize = size;
		}
		
		public boolean isSelected()
		{
			return _isSelected;
		}
		
		/**
		 * Depth-first search that stops at the first selected node.
		 */
		public boolean isSelectedOrSubLayerSelected()
		{
			if(_isSelected)
			{
				return true;
			}
			else
			{
				if(_subLayers != null)
				{
					for(int i = 0; i < _subLayers.size(); i++)
					{
						if(((Layer)_subLayers.get(i)).isSelectedOrSubLayerSelected())
						{
							return true;
						}
					}
				}
				return false;
			}
		}
		
		/**
		 * Selection cascades to every descendant. Deselecting also clears the own flag of every
		 * ancestor without recursing into them, so their other descendants keep their state.
		 */
		public void setSelected(boolean isSelected)
		{
			_isSelected = isSelected;
			if(_subLayers != null)
			{
				for(int i = 0; i < _subLayers.size(); i++)
				{
					((Layer)_subLayers.get(i)).setSelected(isSelected);
				}
			}
			// For example, deselecting a leaf under a selected parent P clears P's own flag while
			// P's other children stay selected, so getLayerState then reports P as CHILD_SELECTED.
			if(_parent != null && isSelected == false)
			{
				for(Layer ancestor = _parent; ancestor != null; ancestor = ancestor._parent)
				{
					ancestor._isSelected = false;
				}
			}
		}
		
		public boolean supportsSRS(SRS srs)
		{
			// Membership uses SRS.equals. A child that lists nothing still supports whatever any
			// ancestor lists.
			return _srsList.contains(srs) || (_parent != null && _parent.supportsSRS(srs));
		}
		
		/**
		 * Always writes the srsList, subLayers and bounds elements, even when they are empty.
		 * Fixed size is written only when it is set, and the reading constructor treats it as
		 * absent otherwise.
		 */
		public Element marshal(Element element)
		{
			// marshal title
			element.addContent(JDOMUtils.createElement(LAYER_TITLE_PROPERTY, _title));
			
			// marshal name
			element.addContent(JDOMUtils.createElement(LAYER_NAME_PROPERTY, _name));
			
			// marshal list of supported SRSs
			Element listParent = new Element(LAYER_SRS_LIST_PROPERTY);
			for(int i = 0; i < _srsList.size(); i++)
			{
				listParent.addContent(((SRS)_srsList.get(i)).marshal(new Element(SRS_PROPERTY)));
			}
			element.addContent(listParent);
			
			// marshal sub-layer list
			listParent = new Element(LAYER_SUBLAYERS_PROPERTY);
			if(_subLayers != null)
			{
				for(int i = 0; i < _subLayers.size(); i++)
				{
					listParent.addContent(((Layer)_subLayers.get(i)).marshal(new Element(LAYER_PROPERTY)));
				}
			}
			element.addContent(listParent);
			
			// marshal bounds-per-SRS map
			listParent = new Element(LAYER_BOUNDS_PROPERTY);
			Iterator iterator = _boundsMap.keySet().iterator();
			while(iterator.hasNext())
			{
				String srsName = (String)iterator.next();
				Element boundsElement = WMSUtils.marshalBBOX((Rectangle2D)_boundsMap.get(srsName));
				// The null fallback key is written as a bounds element with no srs attribute.
				if(srsName != null)
				{
					boundsElement.setAttribute(SRS_PROPERTY, srsName);
				}
				listParent.addContent(boundsElement);
			}
			element.addContent(listParent);
			
			// marshal fixed size
			if(_fixedSize != null)
			{
				element.addContent(JDOMUtils.createElement(FIXED_WIDTH_PROPERTY, _fixedSize.width));
				element.addContent(JDOMUtils.createElement(FIXED_HEIGHT_PROPERTY, _fixedSize.height));
			}
			
			// marshal selection state
			element.addContent(JDOMUtils.createElement(LAYER_SELECTED_PROPERTY, _isSelected));
			
			return element;
		}
		
		/**
		 * Compares title, name, SRS list, sub-layers (recursively through list equals), bounds and
		 * the layer's own flag. Fixed size and parent take no part.
		 */
		public boolean equals(Object obj)
		{
			if(obj != null && obj instanceof Layer)
			{
				Layer layer2 = (Layer)obj;
				return (layer2._title.equals(_title)
					&& ((layer2._name == null)? _name == null : layer2._name.equals(_name))
					&& layer2._srsList.equals(_srsList)
					&& ((layer2._subLayers == null)? _subLayers == null : layer2._subLayers.equals(_subLayers))
					&& layer2._boundsMap.equals(_boundsMap)
					&& layer2._isSelected == _isSelected);
			}
			else
			{
				return false;
			}
		}
		
		/**
		 * super.clone is shallow, so the copy shares _srsList and _boundsMap with the original.
		 * Only the sub-layer list is rebuilt from cloned children, and addSubLayer points each
		 * cloned child's parent at the copy.
		 */
		public Object clone()
		{
			try
			{
				Layer theClone = (Layer)super.clone();
				
				if(_subLayers != null)
				{
					// A fresh list is needed here; otherwise addSubLayer would append to the list
					// the shallow copy still shares with the original.
					theClone._subLayers = new MyArrayList(_subLayers.size());
					for(int i = 0; i < _subLayers.size(); i++)
					{
						theClone.addSubLayer((Layer)((Layer)_subLayers.get(i)).clone());
					}
				}
				
				return theClone;
			}
			catch(CloneNotSupportedException e)
			{
				// Layer implements Cloneable, so Object.clone does not throw here; the catch only
				// satisfies the checked exception.
				InternalError error = new InternalError("this should never happen");
				error.initCause(e);
				throw error;
			}
		}
	}
	
	/**
	 * Throws IOException when the document lacks a GetMap request or its online resource. Title,
	 * layer tree and format are each optional; a missing one keeps the constructor's default.
	 */
	public static WMSService parse(Element capabilityDoc) throws IOException
	{
		Element getMapElement = JDOMUtils.getDescendent(capabilityDoc, new String[]{"Capability", "Request", "GetMap"});
		if(getMapElement != null)
		{
			// find supported image formats
			List formatElements = getMapElement.getChildren("Format");
			List formatList = new MyArrayList(formatElements.size());
			for(int i = 0; i < formatElements.size(); i++)
			{
				formatList.add(((Element)formatElements.get(i)).getText());
			}
			
			// find service URL
			Namespace xlink = Namespace.getNamespace("xlink", "http://www.w3.org/1999/xlink");
			Element onlineResource = JDOMUtils.getDescendent(getMapElement,
				new String[]{"DCPType", "HTTP", "Get", "OnlineResource"});
			if(onlineResource != null)
			{
				String serviceURL = onlineResource.getAttributeValue("href", xlink);
				WMSService service = new WMSService(serviceURL);
				
				// set title
				Element titleElement = JDOMUtils.getDescendent(capabilityDoc, new String[]{"Service", "Title"});
				if(titleElement != null)
				{
					service.setTitle(titleElement.getText());
				}
				
				// create layer tree
				Element layerElement = JDOMUtils.getDescendent(capabilityDoc, new String[]{"Capability", "Layer"});
				if(layerElement != null)
				{
					// setLayer also chooses the first SRS found in getSRSs order as the selected
					// SRS.
					service.setLayer(parseLayer(layerElement));
				}
				
				// set image format
				if(formatList.contains(ImageFormat.PNG.mimeType))
				{
					service.setPreferredFormat(ImageFormat.PNG);
				}
				else if(formatList.contains(ImageFormat.GIF.mimeType))
				{
					service.setPreferredFormat(ImageFormat.GIF);
				}
				else if(formatList.contains(ImageFormat.JPEG.mimeType))
				{
					service.setPreferredFormat(ImageFormat.JPEG);
				}
				
				return service;
			}
			else
			{
				throw new IOException("service URL not specified");
			}
		}
		else
		{
			throw new IOException("server does not support GetMap request");
		}
	}
	
	/**
	 * Recurses through nested Layer elements in document order. A missing Title keeps the default
	 * title, and a missing Name leaves the name null, which getRecord and rootLayerEnabled treat
	 * as a layer that can't be requested by itself.
	 */
	private static Layer parseLayer(Element layerElement)
	{
		Layer layer = new Layer();
		
		// extract title
		Element titleElement = layerElement.getChild("Title");
		if(titleElement != null)
		{
			layer.setTitle(titleElement.getText());
		}
		
		// extract name
		Element nameElement = layerElement.getChild("Name");
		if(nameElement != null)
		{
			layer.setName(nameElement.getText());
		}
		
		// extract fixed size
		Integer fixedWidth = JDOMUtils.getAttributeAsInteger(layerElement, FIXED_WIDTH_PROPERTY, null);
		Integer fixedHeight = JDOMUtils.getAttributeAsInteger(layerElement, FIXED_HEIGHT_PROPERTY, null);
		if(fixedWidth != null && fixedWidth.intValue() > 0 && fixedHeight != null && fixedHeight.intValue() > 0)
		{
			layer.setFixedSize(new Dimension(fixedWidth.intValue(), fixedHeight.intValue()));
		}
		
		// extract children
		List children = layerElement.getChildren();
		for(int i = 0; i < children.size(); i++)
		{
			Element child = (Element)children.get(i);
			if(child.getName().equals("SRS"))
			{
				try
				{
					layer.addSRS(new SRS(child.getText()));
				}
				catch(IOException e)
				{
					// An SRS that fails to parse is printed and skipped, so a single bad entry
					// doesn't abort the whole layer.
					System.err.println(e.toString());
				}
			}
			else if(child.getName().equals("BoundingBox") || child.getName().equals("LatLonBoundingBox"))
			{
				Rectangle2D bounds = WMSUtils.unmarshalBBOX(child);
				// When the SRS attribute is absent, getAttributeValue returns null, and the box
				// becomes this layer's fallback bounds for every SRS.
				layer.setBounds(child.getAttributeValue("SRS"), bounds);
			}
			else if(child.getName().equals("Layer"))
			{
				layer.addSubLayer(parseLayer(child));
			}
		}
		
		return layer;
	}
	
	private String _serverURL;
	private String _title;
	private ImageFormat _format;
	private Layer _rootLayer;
	/**
	 * Null when no layer lists any SRS; hasRecord is then false.
	 */
	private SRS _selectedSRS;
	
	/**
	 * parse uses this constructor and fills in title, layer tree and format afterward; until
	 * setLayer runs, the root layer is null.
	 */
	public WMSService(String serverURL)
	{
		_serverURL = serverURL;
		_title = "(not specified)";
		_format = null;
		_rootLayer = null;
		_selectedSRS = null;
	}
	
	/**
	 * Reads what marshal writes. The layer and srs children are expected to be present; elements
	 * are found by name, so their order doesn't matter.
	 */
	public WMSService(Element element) throws IOException
	{
		// parse server URL
		_serverURL = JDOMUtils.getChildContentAsString(element, SERVER_URL_PROPERTY, "");
		
		// parse service title
		_title = JDOMUtils.getChildContentAsString(element, TITLE_PROPERTY, "");
		
		// parse image format
		_format = ImageFormat.unmarshal(element.getChild(FORMAT_PROPERTY));
		
		// parse layers
		_rootLayer = new Layer(element.getChild(LAYER_PROPERTY));
		
		// parse selected SRS
		_selectedSRS = new SRS(element.getChild(SRS_PROPERTY));
	}
	
	public String getServerURL()
	{
		return _serverURL;
	}
	
	public String getTitle()
	{
		return _title;
	}
	
	private void setTitle(String title)
	{
		_title = title;
	}
	
	public boolean rootLayerEnabled()
	{
		// The root node can be requested only when it has a name; the editor panel hides it
		// otherwise.
		return _rootLayer.getName() != null;
	}
	
	/**
	 * Replacing the tree resets the selected SRS to the first one in getSRSs order, or to null if
	 * none is listed.
	 */
	private void setLayer(Layer layer)
	{
		_rootLayer = layer;
		SRS[] srss = getSRSs();
		if(srss.length > 0)
		{
			_selectedSRS = srss[0];
		}
		else
		{
			_selectedSRS = null;
		}
	}
	
	public ImageFormat getPreferredFormat()
	{
		return _format;
	}
	
	private void setPreferredFormat(ImageFormat format)
	{
		_format = format;
	}
	
	public SRS getSelectedSRS()
	{
		return _selectedSRS;
	}
	
	public void setSelectedSRS(SRS srs)
	{
		// The null-aware check means listeners are told only of a real change. The path starts at
		// the root because isLayerEnabled for every layer depends on the selected SRS.
		if(_selectedSRS == null ? srs != null : ! _selectedSRS.equals(srs))
		{
			_selectedSRS = srs;
			firePathChanged(new TreePath(_rootLayer));
		}
	}
	
	/**
	 * Breadth-first scan from the root that keeps distinct SRSs in first-seen order. For example,
	 * root [A] with children [B, A] and [C] yields A, B, C.
	 */
	public SRS[] getSRSs()
	{
		List srsList = new MyArrayList();
		List layersToScan = new MyArrayList();
		layersToScan.add(_rootLayer);
		while(layersToScan.size() > 0)
		{
			Layer layer = (Layer)layersToScan.remove(0);
			List layerSRSList = layer.getSRSs();
			for(int i = 0; i < layerSRSList.size(); i++)
			{
				SRS srs = (SRS)layerSRSList.get(i);
				if(!srsList.contains(srs))
				{
					srsList.add(srs);
				}
			}
			layersToScan.addAll(layer.getSubLayers());
		}
		return (SRS[])srsList.toArray(new SRS[srsList.size()]);
	}
	
	public boolean hasRecord()
	{
		return (_selectedSRS != null && isLayerSelected());
	}
	
	/**
	 * Breadth-first scan. A selected named layer is taken whole and not descended, since selection
	 * already cascades to its children; an unselected or unnamed layer is descended. A taken layer
	 * without bounds for the selected SRS triggers an error dialog and is left out of the names.
	 */
	public WMSRecord getRecord()
	{
		List layersToScan = new MyArrayList();
		List layerNames = new MyArrayList();
		Rectangle2D bounds = null;
		Dimension fixedSize = null;
		layersToScan.add(_rootLayer);
		while(layersToScan.size() > 0)
		{
			Layer layer = (Layer)layersToScan.remove(0);
			if(layer.isSelected() && layer.getName() != null)
			{
				Rectangle2D layerBounds = layer.getBounds(_selectedSRS);
				if(layerBounds != null)
				{
					layerNames.add(layer.getName());
					if(bounds == null)
					{
						// Copying keeps the later add calls from growing the rectangle stored in
						// the layer's map. For example, (0,0,10,10) and then (5,5,10,10) as
						// x,y,w,h union to (0,0,15,15).
						bounds = (Rectangle2D)layerBounds.clone();
					}
					else
					{
						bounds.add(layerBounds);
					}
				}
				else
				{
					WindowManager.getInstance().showMessageDialog(
						I18n.getString("layer.wms.dialog.nobounds.message", layer),
						I18n.getString("layer.wms.dialog.nobounds.title"),
						JOptionPane.ERROR_MESSAGE);
				}
				// The first fixed size in scan order wins, and it is taken even when that layer's
				// bounds were missing.
				if(fixedSize == null && layer.getFixedSize() != null)
				{
					fixedSize = layer.getFixedSize();
				}
			}
			else
			{
				layersToScan.addAll(layer.getSubLayers());
			}
		}
		return new WMSRecord(_serverURL, (String[])layerNames.toArray(new String[layerNames.size()]), _selectedSRS, bounds, fixedSize);
	}
	
	/**
	 * Writes the layout the Element constructor reads. It expects both a selected SRS and a format
	 * to be set.
	 */
	public Element marshal(Element element)
	{
		// marshal server URL
		element.addContent(JDOMUtils.createElement(SERVER_URL_PROPERTY, _serverURL));
		
		// marshal service title
		element.addContent(JDOMUtils.createElement(TITLE_PROPERTY, _title));
		
		// marshal layers
		element.addContent(_rootLayer.marshal(new Element(LAYER_PROPERTY)));
		
		// marshal selected SRS
		element.addContent(_selectedSRS.marshal(new Element(SRS_PROPERTY)));
		
		// marshal image format
		element.addContent(_format.marshal(new Element(FORMAT_PROPERTY)));
		
		return element;
	}
	
	public boolean equals(Object obj)
	{
		if(obj != null && obj instanceof WMSService)
		{
			WMSService service2 = (WMSService)obj;
			// Format takes no part in the comparison.
			return (service2._serverURL.equals(_serverURL)
				&& service2._title.equals(_title)
				&& service2._rootLayer.equals(_rootLayer)
				&& (service2._selectedSRS == null ? _selectedSRS == null : service2._selectedSRS.equals(_selectedSRS)));
		}
		else
		{
			return false;
		}
	}
	
	public Object clone()
	{
		try
		{
			WMSService theClone = (WMSService)super.clone();
			// The layer tree is deep-copied, so selection changes on either service don't reach
			// the other; SRS and format objects are shared.
			theClone._rootLayer = (Layer)_rootLayer.clone();
			return theClone;
		}
		catch(CloneNotSupportedException e)
		{
			InternalError error = new InternalError("this should never happen");
			error.initCause(e);
			throw error;
		}
	}
	
	// layer tree node model implementation methods
	
	/**
	 * Returns the root of the layer tree.
	 */
	public Object getRootLayer()
	{
		return _rootLayer;
	}
	
	/**
	 * Returns the sub layers of a particular layer.
	 */
	public List getSubLayers(Object layer)
	{
		return ((Layer)layer).getSubLayers();
	}
	
	/**
	 * Determines whether the given layer is enabled.
	 */
	public boolean isLayerEnabled(Object layer)
	{
		// A layer is enabled when it or any ancestor lists the selected SRS.
		return ((Layer)layer).supportsSRS(_selectedSRS);
	}
	
	/**
	 * Determines the state of the given layer: SELECTED if selected, CHILD_SELECTED if only a sub
	 * layer is selected, DESELECTED otherwise.
	 */
	public int getLayerState(Object layer)
	{
		if(((Layer)layer).isSelected())
		{
			return SELECTED;
		}
		else if(((Layer)layer).isSelectedOrSubLayerSelected())
		{
			return CHILD_SELECTED;
		}
		else
		{
			return DESELECTED;
		}
	}
	
	/**
	 * Sets the selected state of the given layer.
	 */
	public void setLayerSelected(Object layer, boolean isSelected)
	{
		((Layer)layer).setSelected(isSelected);
	}
}
