// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a layer of an ArcIMS service (an ArcXML LAYERINFO, or the whole image service).
package com.esri.mo2.map.dpy;

public abstract class Layer {

	private final String _name;
	private boolean _visible;

	protected Layer(String name, boolean visible) {
		_name = name;
		_visible = visible;
	}

	public String getName() {
		return _name;
	}

	public boolean isVisible() {
		return _visible;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

}
