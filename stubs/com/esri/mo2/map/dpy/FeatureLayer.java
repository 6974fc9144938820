// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a feature class layer of an ArcIMS service, whose features a search fetches from the server.
package com.esri.mo2.map.dpy;

import com.esri.mo2.client.aims.ArcIms4Connection;
import com.esri.mo2.cs.geom.Envelope;
import com.esri.mo2.data.feat.BaseQueryFilter;
import com.esri.mo2.data.feat.Cursor;
import com.esri.mo2.data.feat.FeatureClass;

public class FeatureLayer extends Layer {

	private final ArcIms4Connection _connection;
	private final String _service;
	private final String _id;
	private final FeatureClass _featureClass;
	private final Envelope _extent;

	/**
	 * @param service name of the service holding the layer
	 * @param id id of the layer in the service
	 */
	public FeatureLayer(ArcIms4Connection connection, String service, String id, String name,
						boolean visible, FeatureClass featureClass, Envelope extent) {
		super(name, visible);
		_connection = connection;
		_service = service;
		_id = id;
		_featureClass = featureClass;
		_extent = extent;
	}

	/** The layer's feature class, named after its service. */
	public FeatureClass getDataset() {
		return _featureClass;
	}

	public FeatureClass getFeatureClass() {
		return _featureClass;
	}

	public Envelope getExtent() {
		return _extent;
	}

	/** All features of the layer, holding the filter's fields. */
	public Cursor search(BaseQueryFilter filter) {
		return new Cursor(_connection, _service, _id,
		  filter.getSubFields() != null ? filter.getSubFields() : _featureClass.getFields());
	}

}
