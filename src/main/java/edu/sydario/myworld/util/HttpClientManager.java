package edu.sydario.myworld.util;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.ProxyHost;

/**
 * The one HTTP client that SciViz uses, shared by all threads, with the proxy chosen in the
 * preferences.
 */
public final class HttpClientManager {

  private static final HttpClientManager INSTANCE
  = new HttpClientManager();

  private final HttpClient _client;

  public static HttpClientManager getInstance() {
    return INSTANCE;
  }

  /**
   * A message for a request that did not succeed.
   * 
   * @param status  the HTTP status code
   * @param url     the URL requested
   * @return the message
   */
  public static String errorMsg(int status, String url) {
    String text = HttpStatus.getStatusText(status);
    return "HTTP status " + status + ((text != null) ? " (" + text + ")" : "") + " for " + url;
  }

  /**
   * Set the proxy that requests go through.
   * 
   * @param proxy  the proxy, or null for none
   */
  public void setProxy(ProxyHost proxy) {
    _client.getHostConfiguration().setProxyHost(proxy);
  }

  /**
   * Execute a request. The caller reads the response from the method and releases its
   * connection.
   * 
   * @param method  the request
   * @return the HTTP status code
   */
  public int execute(HttpMethod method) throws IOException {
    return _client.executeMethod(method);
  }

  private HttpClientManager() {
    _client = new HttpClient(new MultiThreadedHttpConnectionManager());
  }

}
