// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// an ArcIMS site. connect() reads its image and feature services (ArcXML GETCLIENTSERVICES to the
// catalog); each becomes a root Folder.
package com.esri.mo2.src.sys;

import com.esri.mo2.client.aims.ArcIms4Connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class Source {

	private final ArcIms4Connection _connection;
	private Content[] _roots = new Content[0];

	public Source(ArcIms4Connection connection) {
		_connection = connection;
	}

	public void connect() throws IOException {
		Element services = _connection.send("catalog", new Element("GETCLIENTSERVICES")).getChild("SERVICES");
		if (services == null) throw new IOException("no SERVICES in the catalog of " + _connection);
		List roots = new ArrayList();
		List list = services.getChildren("SERVICE");
		for (int i = 0; i < list.size(); i++) {
			Element service = (Element) list.get(i);
			String type = service.getAttributeValue("TYPE", service.getAttributeValue("type", ""));
			String name = service.getAttributeValue("NAME", service.getAttributeValue("name"));
			if (type.equalsIgnoreCase("ImageServer") || type.equalsIgnoreCase("ArcMapServer"))
				roots.add(new Folder(_connection, name, true));
			else if (type.equalsIgnoreCase("FeatureServer"))
				roots.add(new Folder(_connection, name, false));
		}
		_roots = (Content[]) roots.toArray(new Content[roots.size()]);
	}

	/** HTTP keeps no session open, so there is nothing to close. */
	public void disconnect() {
	}

	public Content[] getRoots() {
		return _roots;
	}

}
