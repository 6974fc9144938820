// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// an ArcIMS service. Its contents come from an ArcXML GET_SERVICE_INFO request: an image service holds
// one entry offering the whole service as an ImageServerLayer, a feature service one entry per
// feature class layer offering a FeatureLayer.
package com.esri.mo2.src.sys;

import com.esri.mo2.client.aims.ArcIms4Connection;
import com.esri.mo2.cs.geod.CoordinateSystem;
import com.esri.mo2.cs.geom.Envelope;
import com.esri.mo2.data.feat.Dataset;
import com.esri.mo2.data.feat.FeatureClass;
import com.esri.mo2.data.feat.Field;
import com.esri.mo2.data.feat.Fields;
import com.esri.mo2.map.dpy.FeatureLayer;
import com.esri.mo2.map.img.ImageServerLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class Folder extends Content {

	private static final String[] FEATURE_TYPES = {"point", "line", "polygon"};

	private final ArcIms4Connection _connection;
	private final boolean _isImageService;
	private Content[] _contents;

	public Folder(ArcIms4Connection connection, String service, boolean isImageService) {
		super(service, null);
		_connection = connection;
		_isImageService = isImageService;
	}

	public Content[] getContents() throws IOException {
		if (_contents == null) _contents = load();
		return _contents;
	}

	private Content[] load() throws IOException {
		String service = getName();
		Element document = new Element("ARCXML").setAttribute("version", "1.1");
		document.addContent(new Element("REQUEST").addContent(new Element("GET_SERVICE_INFO")
		  .setAttribute("fields", "true")
		  .setAttribute("envelope", "true")
		  .setAttribute("renderer", "false")
		  .setAttribute("extensions", "false")));
		Element info = _connection.send(service, document).getChild("SERVICEINFO");
		if (info == null) throw new IOException("no SERVICEINFO in the response of " + service);

		Element properties = info.getChild("PROPERTIES");
		Element coordSys = properties == null ? null : properties.getChild("FEATURECOORDSYS");
		CoordinateSystem cs = CoordinateSystem.create(
		  coordSys == null ? null : coordSys.getAttributeValue("id"),
		  coordSys == null ? null : coordSys.getAttributeValue("string"));
		Envelope extent = envelope(properties, null);

		List layers = new ArrayList();
		List ids = new ArrayList();
		List contents = new ArrayList();
		List layerInfos = info.getChildren("LAYERINFO");
		for (int i = 0; i < layerInfos.size(); i++) {
			Element layerInfo = (Element) layerInfos.get(i);
			String id = layerInfo.getAttributeValue("id");
			String name = layerInfo.getAttributeValue("name", id);
			boolean visible = !"false".equalsIgnoreCase(layerInfo.getAttributeValue("visible"));
			Element fclass = layerInfo.getChild("FCLASS");
			if ("featureclass".equalsIgnoreCase(layerInfo.getAttributeValue("type")) && fclass != null) {
				List fields = new ArrayList();
				List fieldList = fclass.getChildren("FIELD");
				for (int j = 0; j < fieldList.size(); j++) {
					Element field = (Element) fieldList.get(j);
					fields.add(new Field(field.getAttributeValue("name"),
					  Integer.parseInt(field.getAttributeValue("type").trim())));
				}
				int type = -1;
				for (int j = 0; j < FEATURE_TYPES.length; j++)
					if (fclass.getAttributeValue("type", "").toLowerCase().endsWith(FEATURE_TYPES[j]))
						type = j;
				FeatureLayer layer = new FeatureLayer(_connection, service, id, name, visible,
				  new FeatureClass(service, cs, new Fields(fields), type),
				  envelope(fclass, envelope(layerInfo, extent)));
				layers.add(layer);
				ids.add(id);
				contents.add(new Content(name, layer));
			} else if ("image".equalsIgnoreCase(layerInfo.getAttributeValue("type"))) {
				layers.add(new ImageServerLayer(_connection, service, id, name, visible,
				  new ArrayList(), new ArrayList(), envelope(layerInfo, extent), new Dataset(service, cs)));
				ids.add(id);
			}
		}

		if (_isImageService)
			return new Content[] {new Content(service, new ImageServerLayer(_connection, service, null,
			  service, true, layers, ids, extent, new Dataset(service, cs)))};
		return (Content[]) contents.toArray(new Content[contents.size()]);
	}

	/** The first ENVELOPE child of the element, or the default. */
	private static Envelope envelope(Element parent, Envelope dflt) {
		Element e = parent == null ? null : parent.getChild("ENVELOPE");
		if (e == null) return dflt;
		return new Envelope(
		  Double.parseDouble(e.getAttributeValue("minx")), Double.parseDouble(e.getAttributeValue("miny")),
		  Double.parseDouble(e.getAttributeValue("maxx")), Double.parseDouble(e.getAttributeValue("maxy")));
	}

}
