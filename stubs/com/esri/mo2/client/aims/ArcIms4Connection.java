// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a connection to an ArcIMS site that sends ArcXML requests over HTTP (commons-httpclient) and reads
// the responses (JDOM). toString() gives "url" or "url|user|password"; setConnection reads it back.
package com.esri.mo2.client.aims;

import com.esri.mo2.client.io.Protocol;
import com.esri.mo2.src.sys.Connection;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ArcIms4Connection implements Connection {

	/** Path of the ArcXML servlet below the server URL. */
	private static final String SERVLET = "/servlet/com.esri.esrimap.Esrimap";

	private String _url;
	private String _user;
	private String _password;

	public ArcIms4Connection() {
	}

	/**
	 * @param url server URL, such as http://127.0.0.1:8399
	 * @param user user name, or null or "" for none
	 * @param password password of the user
	 */
	public ArcIms4Connection(String url, String user, String password) {
		_url = url.trim();
		_user = (user == null || user.length() == 0) ? null : user;
		_password = password;
	}

	public void setConnection(String connection) {
		String[] parts = connection.split("\\|", 3);
		_url = parts[0];
		_user = parts.length > 1 ? parts[1] : null;
		_password = parts.length > 2 ? parts[2] : null;
	}

	public String toString() {
		return _user == null ? _url : _url + "|" + _user + "|" + (_password == null ? "" : _password);
	}

	/**
	 * Posts an ArcXML document to a service.
	 * @param serviceName service to ask, "catalog" for the list of services
	 * @param document root element of the request
	 * @return the RESPONSE element of the answer
	 * @throws IOException if the request fails or the server answers with an ERROR
	 */
	public Element send(String serviceName, Element document) throws IOException {
		String url = _url.indexOf("://") < 0 ? "http://" + _url : _url;
		if (url.indexOf("/servlet/") < 0) {
			while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
			url += SERVLET;
		}
		url += (url.indexOf('?') < 0 ? "?" : "&")
		  + "ServiceName=" + URLEncoder.encode(serviceName, "UTF-8") + "&ClientVersion=4.0";

		PostMethod post = new PostMethod(url);
		post.setRequestEntity(new StringRequestEntity(
		  new XMLOutputter().outputString(new Document(document)), "text/xml", "UTF-8"));
		Element root;
		try {
			InputStream in = execute(post);
			root = new SAXBuilder().build(in).getRootElement();
		} catch (JDOMException ex) {
			IOException iex = new IOException("invalid ArcXML response from " + url);
			iex.initCause(ex);
			throw iex;
		} finally {
			post.releaseConnection();
		}

		Element response = root.getName().equals("RESPONSE") ? root : root.getChild("RESPONSE");
		if (response == null) throw new IOException("no ArcXML response from " + url);
		Element error = response.getChild("ERROR");
		if (error != null) throw new IOException("ArcIMS error: " + error.getTextTrim());
		return response;
	}

	/**
	 * Fetches and decodes an image that the server made.
	 */
	public BufferedImage getImage(String url) throws IOException {
		GetMethod get = new GetMethod(url);
		try {
			BufferedImage image = ImageIO.read(execute(get));
			if (image == null) throw new IOException("unreadable image at " + url);
			return image;
		} finally {
			get.releaseConnection();
		}
	}

	private InputStream execute(HttpMethodBase method) throws IOException {
		HttpClient client = new HttpClient();
		Protocol.configure(client);
		if (_user != null) {
			client.getParams().setAuthenticationPreemptive(true);
			client.getState().setCredentials(AuthScope.ANY,
			  new UsernamePasswordCredentials(_user, _password == null ? "" : _password));
		}
		int status = client.executeMethod(method);
		if (status != HttpStatus.SC_OK)
			throw new IOException("HTTP " + status + " from " + method.getURI());
		return method.getResponseBodyAsStream();
	}

}
