// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a layer made of sublayers.
package com.esri.mo2.map.dpy;

import java.util.List;

public class GroupLayer extends Layer {

	private final Layer[] _layers;

	public GroupLayer(String name, boolean visible, List layers) {
		super(name, visible);
		_layers = (Layer[]) layers.toArray(new Layer[layers.size()]);
	}

	public int size() {
		return _layers.length;
	}

	public Layer layerAt(int index) {
		return _layers[index];
	}

}
