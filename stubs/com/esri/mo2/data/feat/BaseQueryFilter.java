// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// which fields a search returns.
package com.esri.mo2.data.feat;

public class BaseQueryFilter {

	private Fields _subFields;

	public BaseQueryFilter() {
	}

	/** Fields the features of a search hold, all fields of the layer if never set. */
	public void setSubFields(Fields fields) {
		_subFields = fields;
	}

	public Fields getSubFields() {
		return _subFields;
	}

	/** The cursor fetches every page from the server and keeps none, so this changes nothing. */
	public void setUseCache(boolean useCache) {
	}

}
