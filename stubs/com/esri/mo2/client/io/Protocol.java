// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// the HTTP proxy that the ArcIMS client's requests go through.
package com.esri.mo2.client.io;

import org.apache.commons.httpclient.HttpClient;

public final class Protocol {

	private static String _proxyHost = "";
	private static String _proxyPort = "";

	private Protocol() {
	}

	/** @param host proxy host name, "" for no proxy */
	public static void setHttpProxyHost(String host) {
		_proxyHost = host == null ? "" : host.trim();
	}

	/** @param port proxy port number, "" for the default port 80 */
	public static void setHttpProxyPort(String port) {
		_proxyPort = port == null ? "" : port.trim();
	}

	/** Points the client at the proxy, if one is set. */
	public static void configure(HttpClient client) {
		if (_proxyHost.length() > 0)
			client.getHostConfiguration().setProxy(
			  _proxyHost, _proxyPort.length() > 0 ? Integer.parseInt(_proxyPort) : 80);
	}

}
