// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves).
// Each call gives a new Source, so that layer visibility set on one imported layer does not reach
// another layer of the same service.
package com.esri.mo2.src.sys;

import com.esri.mo2.client.aims.ArcIms4Connection;

public final class SourceCache {

	private SourceCache() {
	}

	/** @param connection an ArcIms4Connection */
	public static Source getSource(Connection connection) {
		return new Source((ArcIms4Connection) connection);
	}

}
