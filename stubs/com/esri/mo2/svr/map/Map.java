// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a map of image service layers, drawn by their servers.
package com.esri.mo2.svr.map;

import com.esri.mo2.cs.geod.CoordinateSystem;
import com.esri.mo2.cs.geom.Envelope;
import com.esri.mo2.map.dpy.Layer;
import com.esri.mo2.map.img.ImageServerLayer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Map {

	private final List _layers = new ArrayList();
	private Envelope _extent;
	private CoordinateSystem _coordSys;

	public Map() {
	}

	public void addLayer(Layer layer) {
		_layers.add(layer);
	}

	/** The extent drawn when getImage is given none. */
	public void setExtent(Envelope extent) {
		_extent = extent;
	}

	public void setCoordinateSystem(CoordinateSystem coordSys) {
		_coordSys = coordSys;
	}

	/**
	 * Draws the image layers, in the order they were added, into one image.
	 */
	public BufferedImage getImage(Dimension size, Envelope extent) throws IOException {
		if (extent == null) extent = _extent;
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			for (int i = 0; i < _layers.size(); i++)
				if (_layers.get(i) instanceof ImageServerLayer)
					g.drawImage(((ImageServerLayer) _layers.get(i)).draw(size, extent, _coordSys),
					  0, 0, size.width, size.height, null);
		} finally {
			g.dispose();
		}
		return image;
	}

}
