package edu.sydario.myworld.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The value of an HTML field: a tag that refers to a document, such as a link. Values are
 * ordered by their display text, which toString returns.
 */
public abstract class HTMLTagValue implements Comparable {

  /**
   * An anchor tag, &lt;a href="..."&gt;text&lt;/a&gt;: a link with a display text.
   */
  public static class Anchor extends HTMLTagValue {

    /**
     * The link target; null when there is none
     */
    private URI _href;

    /**
     * The display text
     */
    private final String _text;

    /**
     * Construct an anchor linking to a URI.
     * 
     * @param href  The link target, or null
     * @param text  The display text
     */
    public Anchor(URI href, String text) {
      _href = href;
      _text = (text == null) ? "" : text;
    }

    /**
     * Construct an anchor linking to a URL. A URL with characters that a URI does not allow is
     * quoted; one that cannot be a URI at all gives no link target.
     * 
     * @param href  The link target, or null
     * @param text  The display text
     */
    public Anchor(URL href, String text) {
      this(toURI(href), text);
    }

    public URI getURI() {
      return _href;
    }

    public void setURI(URI uri) {
      _href = uri;
    }

    /**
     * The tag, with its target relative to the base URI where it lies below it.
     */
    public String toExternalForm(URI baseURI) {
      String href = "";
      if (_href != null) {
        href = ((baseURI != null) ? baseURI.relativize(_href) : _href).toString();
      }
      return "<a href=\"" + escape(href) + "\">" + escape(_text) + "</a>";
    }

    /**
     * The display text.
     */
    public String toString() {
      return _text;
    }

    public boolean equals(Object o) {
      if (!(o instanceof Anchor)) {
        return false;
      }
      Anchor other = (Anchor)o;
      return _text.equals(other._text) &&
        ((_href == null) ? other._href == null : _href.equals(other._href));
    }

    public int hashCode() {
      return _text.hashCode() ^ ((_href == null) ? 0 : _href.hashCode());
    }

  }

  /**
   * An anchor tag; group 2, 3 or 4 holds the target, group 5 the text.
   */
  private static final Pattern ANCHOR_PATTERN = Pattern.compile(
    "\\s*<a\\s[^>]*?href\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))[^>]*>(.*?)</a\\s*>\\s*",
    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  /**
   * Get the document this tag refers to.
   * 
   * @return the URI, or null when there is none
   */
  public abstract URI getURI();

  /**
   * Set the document this tag refers to.
   * 
   * @param uri  The URI
   */
  public abstract void setURI(URI uri);

  /**
   * Get the HTML text of this tag, which parse reads back.
   * 
   * @param baseURI  The URI that relative links are written against, or null
   * @return the HTML text
   */
  public abstract String toExternalForm(URI baseURI);

  /**
   * Parse an anchor tag, or a bare URL, which becomes a link whose text is the URL. Relative
   * links are resolved against the base URI.
   * 
   * @param text     The text to parse
   * @param baseURI  The URI that relative links are resolved against, or null
   * @return the tag value
   * @throws ParseException if the text is neither an anchor tag nor a URI
   */
  public static HTMLTagValue parse(String text, URI baseURI) throws ParseException {
    String href;
    String label;
    Matcher matcher = ANCHOR_PATTERN.matcher(text);
    if (matcher.matches()) {
      href = matcher.group(2);
      if (href == null) {
        href = matcher.group(3);
      }
      if (href == null) {
        href = matcher.group(4);
      }
      href = unescape(href.trim());
      label = unescape(matcher.group(5));
    } else if (text.trim().startsWith("<")) {
      throw new ParseException("not an anchor tag: \"" + text + "\"", 0);
    } else {
      href = text.trim();
      label = href;
    }
    try {
      URI uri = new URI(href);
      if (baseURI != null) {
        uri = baseURI.resolve(uri);
      }
      return new Anchor(uri, label);
    } catch (URISyntaxException e) {
      throw new ParseException(e.getMessage(), 0);
    }
  }

  private static URI toURI(URL url) {
    if (url == null) {
      return null;
    }
    try {
      return url.toURI();
    } catch (URISyntaxException e) {
      try {
        return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                       url.getPath(), url.getQuery(), url.getRef());
      } catch (URISyntaxException e2) {
        return null;
      }
    }
  }

  private static String escape(String text) {
    StringBuffer buf = new StringBuffer(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  private static String unescape(String text) {
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
      .replace("&#39;", "'").replace("&amp;", "&");
  }

  /**
   * Order by display text.
   */
  public int compareTo(Object o) {
    return toString().compareTo(o.toString());
  }

}
