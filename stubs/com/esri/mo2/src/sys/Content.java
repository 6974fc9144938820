// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// an entry of an ArcIMS site: a service (Folder), or a layer that it offers.
package com.esri.mo2.src.sys;

public class Content {

	private final String _name;
	private final Object _data;

	/** @param data the layer this entry offers, or null */
	public Content(String name, Object data) {
		_name = name;
		_data = data;
	}

	public String getName() {
		return _name;
	}

	/** @param className name of a class, such as that of FeatureLayer */
	public boolean isContentTypeAvailable(String className) {
		try {
			return _data != null && Class.forName(className).isInstance(_data);
		} catch (ClassNotFoundException ex) {
			return false;
		}
	}

	/** The data as an instance of the class, or null if it is none. */
	public Object getData(String className) {
		return isContentTypeAvailable(className) ? _data : null;
	}

}
