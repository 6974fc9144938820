package edu.sydario.myworld.util;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Static helpers for marshalling values to and from JDOM elements.
 * 
 * A value is stored as the text of an element: <code>createElement(name, value)</code> makes a
 * new element holding it, and <code>getChildContentAsX(parent, name, default)</code> reads the
 * text of the named child back. Readers whose suffix is a primitive type name
 * (<code>Asint</code>, <code>Asdouble</code>, ...) return a primitive; the capitalised ones
 * (<code>AsInteger</code>, <code>AsColor</code>, ...) return an object and accept a null
 * default. Every reader returns its default when the element, child or attribute is missing or
 * its text cannot be parsed.
 */
public final class JDOMUtils {

  /**
   * Shared empty element used as default marshalled data. It must not be changed.
   */
  public static final Element EMPTY_ELEMENT
  = new Element("empty");

  /**
   * Attribute that records the class of a value written by createElement(String, Object), so
   * getContent can restore it. Strings are written without it.
   */
  private static final String TYPE_ATTRIBUTE
  = "type";

  private static final String NULL_TYPE     = "null";
  private static final String INTEGER_TYPE  = "int";
  private static final String LONG_TYPE     = "long";
  private static final String FLOAT_TYPE    = "float";
  private static final String DOUBLE_TYPE   = "double";
  private static final String BOOLEAN_TYPE  = "boolean";
  private static final String COLOR_TYPE    = "color";
  private static final String DATE_TYPE     = "date";
  private static final String TAG_TYPE      = "tag";

  /**
   * Children of an embedded file element read by decodeFile.
   */
  private static final String FILE_NAME_PROPERTY = "name";
  private static final String FILE_DATA_PROPERTY = "data";

  private static final String[] FONT_STYLES
  = { "PLAIN", "BOLD", "ITALIC", "BOLDITALIC" };


  // Reading and Writing Documents

  /**
   * Reads an XML document and returns its root element, detached from the document so that it
   * can be added to another element. External DTDs are not fetched.
   */
  public static Element read(Reader reader) throws IOException {
    SAXBuilder builder = new SAXBuilder(false);
    builder.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
    try {
      return builder.build(reader).detachRootElement();
    } catch (JDOMException e) {
      IOException cause = new IOException(e.getMessage());
      cause.initCause(e);
      throw cause;
    }
  }

  /**
   * Writes the element as an XML document in UTF-8 and closes the writer. The element keeps its
   * parent, if it has one.
   */
  public static void write(Element root, Writer writer) throws IOException {
    Format format = Format.getPrettyFormat();
    // Whitespace is trimmed only from text that holds nothing else, so values keep their spaces.
    format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
    format.setEncoding("UTF-8");
    XMLOutputter outputter = new XMLOutputter(format);
    try {
      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.write(format.getLineSeparator());
      outputter.output(root, writer);
      writer.write(format.getLineSeparator());
    } finally {
      writer.close();
    }
  }

  /**
   * Writes a file embedded in an element (its name and its Base64-encoded data as the children
   * "name" and "data") into the given directory.
   * 
   * @return the file written
   */
  public static File decodeFile(File directory, Element fileElement) throws IOException {
    String name = getChildContentAsString(fileElement, FILE_NAME_PROPERTY, null);
    String data = getChildContentAsString(fileElement, FILE_DATA_PROPERTY, null);
    if (name == null || data == null) {
      throw new IOException("embedded file element \"" + fileElement.getName() +
                            "\" has no name or data");
    }
    // Only the last part of the name is used, so the file stays inside the directory.
    File file = new File(directory, new File(name).getName());
    OutputStream out = new FileOutputStream(file);
    try {
      out.write(Base64.decodeBase64(data.trim().getBytes("US-ASCII")));
    } finally {
      out.close();
    }
    return file;
  }


  // Element Creation

  public static Element createElement(String name, String value) {
    Element e = new Element(name);
    if (value != null) {
      e.setText(value);
    }
    return e;
  }

  public static Element createElement(String name, boolean value) {
    return createElement(name, String.valueOf(value));
  }

  public static Element createElement(String name, int value) {
    return createElement(name, String.valueOf(value));
  }

  public static Element createElement(String name, long value) {
    return createElement(name, String.valueOf(value));
  }

  public static Element createElement(String name, float value) {
    return createElement(name, String.valueOf(value));
  }

  public static Element createElement(String name, double value) {
    return createElement(name, String.valueOf(value));
  }

  /**
   * Writes the number's own text; null gives an empty element, which reads back as the default.
   */
  public static Element createElement(String name, Number value) {
    return createElement(name, (value == null) ? null : value.toString());
  }

  public static Element createElement(String name, Color value) {
    return createElement(name, (value == null) ? null : I18n.format(value));
  }

  /**
   * Font as "name-STYLE-size", the form Font.decode reads.
   */
  public static Element createElement(String name, Font value) {
    return createElement(name, (value == null) ? null :
                         value.getName() + "-" + FONT_STYLES[value.getStyle() & 3] + "-" +
                         value.getSize());
  }

  public static Element createElement(String name, File value) {
    return createElement(name, (value == null) ? null : value.getPath());
  }

  /**
   * The integers separated by spaces; getContentAsIntegerCollection reads them back.
   */
  public static Element createElement(String name, IntegerList value) {
    StringBuffer buf = new StringBuffer(value.size() * 6);
    for (int i = 0; i < value.size(); i++) {
      if (i > 0) {
        buf.append(' ');
      }
      buf.append(value.get(i));
    }
    return createElement(name, buf.toString());
  }

  /**
   * Writes a value of any of the kinds getContent restores: a String is written as plain text,
   * null, Integer, Long, Float, Double, Boolean, Color, DateValue and HTMLTagValue are marked with a
   * type attribute, and any other object is written as its toString text.
   */
  public static Element createElement(String name, Object value) {
    if (value == null) {
      Element e = new Element(name);
      e.setAttribute(TYPE_ATTRIBUTE, NULL_TYPE);
      return e;
    } else if (value instanceof Integer) {
      return typedElement(name, INTEGER_TYPE, value.toString());
    } else if (value instanceof Long) {
      return typedElement(name, LONG_TYPE, value.toString());
    } else if (value instanceof Float) {
      return typedElement(name, FLOAT_TYPE, value.toString());
    } else if (value instanceof Double) {
      return typedElement(name, DOUBLE_TYPE, value.toString());
    } else if (value instanceof Boolean) {
      return typedElement(name, BOOLEAN_TYPE, value.toString());
    } else if (value instanceof Color) {
      return typedElement(name, COLOR_TYPE, I18n.format((Color)value));
    } else if (value instanceof DateValue) {
      return typedElement(name, DATE_TYPE, value.toString());
    } else if (value instanceof HTMLTagValue) {
      return typedElement(name, TAG_TYPE, I18n.format((HTMLTagValue)value));
    } else {
      return createElement(name, value.toString());
    }
  }

  private static Element typedElement(String name, String type, String text) {
    Element e = createElement(name, text);
    e.setAttribute(TYPE_ATTRIBUTE, type);
    return e;
  }


  // Writers

  public static void setAttribute(Element e, String attribute, String value) {
    e.setAttribute(attribute, value);
  }

  public static void setAttribute(Element e, String attribute, int value) {
    e.setAttribute(attribute, String.valueOf(value));
  }

  public static void setAttribute(Element e, String attribute, boolean value) {
    e.setAttribute(attribute, String.valueOf(value));
  }

  public static void setAttribute(Element e, String attribute, float value) {
    e.setAttribute(attribute, String.valueOf(value));
  }

  public static void setContents(Element e, Color value) {
    e.setText(I18n.format(value));
  }

  public static void setContents(Element e, float value) {
    e.setText(String.valueOf(value));
  }

  public static void setContents(Element e, Float value) {
    e.setText((value == null) ? "" : value.toString());
  }


  // Element Content

  /**
   * Restores a value written by createElement(String, Object).
   */
  public static Object getContent(Element e) {
    String type = e.getAttributeValue(TYPE_ATTRIBUTE);
    String text = e.getText();
    if (type == null) {
      return text;
    } else if (type.equals(NULL_TYPE)) {
      return null;
    }
    try {
      text = text.trim();
      if (type.equals(INTEGER_TYPE)) {
        return Integer.valueOf(text);
      } else if (type.equals(LONG_TYPE)) {
        return Long.valueOf(text);
      } else if (type.equals(FLOAT_TYPE)) {
        return Float.valueOf(text);
      } else if (type.equals(DOUBLE_TYPE)) {
        return Double.valueOf(text);
      } else if (type.equals(BOOLEAN_TYPE)) {
        return Boolean.valueOf(text);
      } else if (type.equals(COLOR_TYPE)) {
        return I18n.parseColor(text);
      } else if (type.equals(DATE_TYPE)) {
        return DateValue.parse(text);
      } else if (type.equals(TAG_TYPE)) {
        return I18n.parseTag(text);
      }
    } catch (NumberFormatException ex) {
      // an unreadable value comes back as its text
    } catch (ParseException ex) {
      // an unreadable value comes back as its text
    }
    return text;
  }

  private static String getContentAsString(Element e, String defaultValue) {
    return (e == null) ? defaultValue : e.getText();
  }

  public static boolean getContentAsboolean(Element e, boolean defaultValue) {
    String text = trimmedText(e);
    if (text == null) {
      return defaultValue;
    } else if (text.equalsIgnoreCase("true")) {
      return true;
    } else if (text.equalsIgnoreCase("false")) {
      return false;
    } else {
      return defaultValue;
    }
  }

  public static int getContentAsint(Element e, int defaultValue) {
    String text = trimmedText(e);
    if (text != null) {
      try {
        return Integer.parseInt(text);
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  private static long getContentAslong(Element e, long defaultValue) {
    String text = trimmedText(e);
    if (text != null) {
      try {
        return Long.parseLong(text);
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  public static float getContentAsfloat(Element e, float defaultValue) {
    String text = trimmedText(e);
    if (text != null) {
      try {
        return Float.parseFloat(text);
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  public static double getContentAsdouble(Element e, double defaultValue) {
    String text = trimmedText(e);
    if (text != null) {
      try {
        return Double.parseDouble(text);
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  private static Integer getContentAsInteger(Element e, Integer defaultValue) {
    String text = trimmedText(e);
    if (text != null) {
      try {
        return Integer.valueOf(text);
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  public static Float getContentAsFloat(Element e, Float defaultValue) {
    String text = trimmedText(e);
    if (text != null) {
      try {
        return Float.valueOf(text);
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  private static Double getContentAsDouble(Element e, Double defaultValue) {
    String text = trimmedText(e);
    if (text != null) {
      try {
        return Double.valueOf(text);
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  public static Color getContentAsColor(Element e, Color defaultValue) {
    String text = trimmedText(e);
    if (text != null) {
      try {
        return I18n.parseColor(text);
      } catch (ParseException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  private static Font getContentAsFont(Element e, Font defaultValue) {
    String text = trimmedText(e);
    return (text == null) ? defaultValue : Font.decode(text);
  }

  public static File getContentAsFile(Element e, File defaultValue) {
    String text = trimmedText(e);
    return (text == null) ? defaultValue : new File(text);
  }

  /**
   * Reads the space-separated integers written by createElement(String, IntegerList).
   */
  public static IntegerCollection getContentAsIntegerCollection(Element e) {
    String text = trimmedText(e);
    if (text == null) {
      return IntegerCollection.EMPTY_COLLECTION;
    }
    String[] tokens = text.split("\\s+");
    int[] values = new int[tokens.length];
    try {
      for (int i = 0; i < tokens.length; i++) {
        values[i] = Integer.parseInt(tokens[i]);
      }
    } catch (NumberFormatException ex) {
      return IntegerCollection.EMPTY_COLLECTION;
    }
    return new IntegerCollection.Array(values);
  }

  /**
   * Text of the element without surrounding whitespace; null for a missing element or empty
   * text.
   */
  private static String trimmedText(Element e) {
    if (e == null) {
      return null;
    }
    String text = e.getTextTrim();
    return (text.length() == 0) ? null : text;
  }


  // Child Content

  public static String getChildContentAsString(Element parent, String child, String defaultValue) {
    return getContentAsString(parent.getChild(child), defaultValue);
  }

  public static boolean getChildContentAsboolean(Element parent, String child, boolean defaultValue) {
    return getContentAsboolean(parent.getChild(child), defaultValue);
  }

  public static int getChildContentAsint(Element parent, String child, int defaultValue) {
    return getContentAsint(parent.getChild(child), defaultValue);
  }

  public static long getChildContentAslong(Element parent, String child, long defaultValue) {
    return getContentAslong(parent.getChild(child), defaultValue);
  }

  public static float getChildContentAsfloat(Element parent, String child, float defaultValue) {
    return getContentAsfloat(parent.getChild(child), defaultValue);
  }

  public static double getChildContentAsdouble(Element parent, String child, double defaultValue) {
    return getContentAsdouble(parent.getChild(child), defaultValue);
  }

  public static Integer getChildContentAsInteger(Element parent, String child, Integer defaultValue) {
    return getContentAsInteger(parent.getChild(child), defaultValue);
  }

  public static Float getChildContentAsFloat(Element parent, String child, Float defaultValue) {
    return getContentAsFloat(parent.getChild(child), defaultValue);
  }

  public static Double getChildContentAsDouble(Element parent, String child, Double defaultValue) {
    return getContentAsDouble(parent.getChild(child), defaultValue);
  }

  public static Color getChildContentAsColor(Element parent, String child, Color defaultValue) {
    return getContentAsColor(parent.getChild(child), defaultValue);
  }

  public static Font getChildContentAsFont(Element parent, String child, Font defaultValue) {
    return getContentAsFont(parent.getChild(child), defaultValue);
  }

  /**
   * The child elements of the named child; an empty list when that child is missing.
   */
  public static List getChildContentAsList(Element parent, String child) {
    Element e = parent.getChild(child);
    return (e == null) ? Collections.EMPTY_LIST : e.getChildren();
  }


  // Attributes

  public static String getAttribute(Element e, String attribute, String defaultValue) {
    String value = e.getAttributeValue(attribute);
    return (value == null) ? defaultValue : value;
  }

  public static boolean getAttributeAsboolean(Element e, String attribute, boolean defaultValue) {
    String value = e.getAttributeValue(attribute);
    if (value == null) {
      return defaultValue;
    }
    value = value.trim();
    if (value.equalsIgnoreCase("true")) {
      return true;
    } else if (value.equalsIgnoreCase("false")) {
      return false;
    } else {
      return defaultValue;
    }
  }

  public static int getAttributeAsint(Element e, String attribute, int defaultValue) {
    String value = e.getAttributeValue(attribute);
    if (value != null) {
      try {
        return Integer.parseInt(value.trim());
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  public static float getAttributeAsfloat(Element e, String attribute, float defaultValue) {
    String value = e.getAttributeValue(attribute);
    if (value != null) {
      try {
        return Float.parseFloat(value.trim());
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  public static Integer getAttributeAsInteger(Element e, String attribute, Integer defaultValue) {
    String value = e.getAttributeValue(attribute);
    if (value != null) {
      try {
        return Integer.valueOf(value.trim());
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }

  public static Double getAttributeAsDouble(Element e, String attribute, Double defaultValue) {
    String value = e.getAttributeValue(attribute);
    if (value != null) {
      try {
        return Double.valueOf(value.trim());
      } catch (NumberFormatException ex) {
        // default below
      }
    }
    return defaultValue;
  }


  // Navigation

  /**
   * Follows the path of child names from the element, in the element's namespace.
   * 
   * @return the element at the end of the path, or null when a step is missing
   */
  public static Element getDescendent(Element e, String[] path) {
    for (int i = 0; e != null && i < path.length; i++) {
      e = e.getChild(path[i], e.getNamespace());
    }
    return e;
  }

  /**
   * Looks a key up in a property-list dictionary, where each &lt;key&gt; element is followed by
   * its value element.
   * 
   * @return the value element, or null when the key is missing
   */
  public static Element getDictionaryValue(Element dictionary, String key) {
    if (dictionary == null) {
      return null;
    }
    List children = dictionary.getChildren();
    for (int i = 0; i < children.size() - 1; i++) {
      Element child = (Element)children.get(i);
      if (child.getName().equals("key") && child.getTextTrim().equals(key)) {
        return (Element)children.get(i + 1);
      }
    }
    return null;
  }


  // Object Constructor

  private JDOMUtils() {
    // Enforce Private Constructor
  }

}
