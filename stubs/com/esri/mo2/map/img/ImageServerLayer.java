// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// an ArcIMS image service, or one image layer of it, whose maps the server draws (ArcXML GET_IMAGE).
package com.esri.mo2.map.img;

import com.esri.mo2.client.aims.ArcIms4Connection;
import com.esri.mo2.cs.geod.CoordinateSystem;
import com.esri.mo2.cs.geom.Envelope;
import com.esri.mo2.data.feat.Dataset;
import com.esri.mo2.map.dpy.GroupLayer;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import org.jdom.Element;

public class ImageServerLayer extends GroupLayer {

	private final ArcIms4Connection _connection;
	private final String _service;
	private final String _id;
	private final String[] _layerIds;
	private final Envelope _extent;
	private final Dataset _dataset;

	/**
	 * @param id id of the layer in the service; null for the whole service
	 * @param layers sublayers, one for each entry of layerIds
	 * @param layerIds service ids of the sublayers
	 */
	public ImageServerLayer(ArcIms4Connection connection, String service, String id, String name,
							boolean visible, List layers, List layerIds, Envelope extent,
							Dataset dataset) {
		super(name, visible, layers);
		_connection = connection;
		_service = service;
		_id = id;
		_layerIds = (String[]) layerIds.toArray(new String[layerIds.size()]);
		_extent = extent;
		_dataset = dataset;
	}

	public Envelope getExtent() {
		return _extent;
	}

	public Dataset getDataset() {
		return _dataset;
	}

	/**
	 * Asks the server for an image of the visible layers and fetches it.
	 * @param coordSys coordinate system of the envelope, or null for the service's own
	 */
	public BufferedImage draw(Dimension size, Envelope envelope, CoordinateSystem coordSys)
	  throws IOException {
		Element properties = new Element("PROPERTIES");
		properties.addContent(new Element("ENVELOPE")
		  .setAttribute("minx", Double.toString(envelope.getMinX()))
		  .setAttribute("miny", Double.toString(envelope.getMinY()))
		  .setAttribute("maxx", Double.toString(envelope.getMaxX()))
		  .setAttribute("maxy", Double.toString(envelope.getMaxY())));
		properties.addContent(new Element("IMAGESIZE")
		  .setAttribute("width", Integer.toString(size.width))
		  .setAttribute("height", Integer.toString(size.height)));

		Element layerList = new Element("LAYERLIST").setAttribute("nodefault", "true");
		if (size() == 0 && _id != null)
			layerList.addContent(layerDef(_id, isVisible()));
		for (int i = 0; i < size(); i++)
			layerList.addContent(layerDef(_layerIds[i], isVisible() && layerAt(i).isVisible()));
		properties.addContent(layerList);

		if (coordSys != null) {
			String cs = coordSys.getPECoordSysString();
			String attribute = cs.matches("\\d+") ? "id" : "string";
			properties.addContent(new Element("FEATURECOORDSYS").setAttribute(attribute, cs));
			properties.addContent(new Element("FILTERCOORDSYS").setAttribute(attribute, cs));
		}

		Element document = new Element("ARCXML").setAttribute("version", "1.1");
		document.addContent(new Element("REQUEST").addContent(
		  new Element("GET_IMAGE").addContent(properties)));
		Element image = _connection.send(_service, document).getChild("IMAGE");
		Element output = image == null ? null : image.getChild("OUTPUT");
		if (output == null || output.getAttributeValue("url") == null)
			throw new IOException("no image OUTPUT in the response of " + _service);
		return _connection.getImage(output.getAttributeValue("url"));
	}

	private static Element layerDef(String id, boolean visible) {
		return new Element("LAYERDEF")
		  .setAttribute("id", id)
		  .setAttribute("visible", Boolean.toString(visible));
	}

}
