/*
 * Checks that values written as XML elements by JDOMUtils survive a round trip through text. One
 * case is an annotation record with padded text, an ampersand, a translucent colour and a bold
 * italic font; the other is a list of values of mixed classes ending in null. Each case is
 * marshalled to an Element, written to a string, parsed back and compared. The typed child getters
 * are also checked to give their defaults when a child is missing or unreadable.
 */
package edu.sydario.myworld.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.annotation.AnnotationRecord;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

public class JDOMUtilsTest {

  /**
   * Sets up Platform and then the localized strings once for the class, before any test runs.
   */
  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * Writes the element out as text and parses that text again, so each test sees what saved XML
   * would hold.
   */
  private static Element writeAndRead(Element e) throws Exception {
    StringWriter out = new StringWriter();
    JDOMUtils.write(e, out);
    return JDOMUtils.read(new StringReader(out.toString()));
  }

  /** An annotation layer's record, saved to XML text and read back, is equal to the original. */
  @Test
  public void annotationRecordReadsBackEqual() throws Exception {
    // The spaces around the text and the ampersand check that the content is escaped on writing
    // and kept exactly on reading; the fill colour has alpha 40.
    AnnotationRecord record = new AnnotationRecord("  Mt. Cook & co  ",
        new LatLonPoint.Double(-43.6, 170.1), new Color(10, 20, 30, 40), Color.yellow,
        new Font("Serif", Font.BOLD | Font.ITALIC, 14), 2, new Point2D.Double(1.25, -7.5));

    // The copy is built from the parsed element, not from the one marshal returned.
    AnnotationRecord copy = new AnnotationRecord(writeAndRead(record.marshal(new Element("annotation"))));

    assertEquals(record, copy);
    assertEquals(2, copy.getTextAlignment());
  }

  /** Category values keep their class; missing or unreadable children give the default. */
  @Test
  public void valuesKeepTheirKindAndDefaultsApply() throws Exception {
    // The string "7" and the Integer 7 have the same text, so they read back equal only if the
    // element records each value's class; the final null checks that an absent value reads back as
    // null.
    List values = Arrays.asList(new Object[] { "7", new Integer(7), new Double(2.5),
        Boolean.TRUE, Color.red, new DateValue(DateValue.DATE, 86400L * 3), null });
    Element list = new Element("values");
    for (int i = 0; i < values.size(); i++) {
      list.addContent(JDOMUtils.createElement("value", values.get(i)));
    }
    // The child "bad" holds text that is no integer, so getChildContentAsint returns its default
    // of 5.
    list.addContent(JDOMUtils.createElement("bad", "x1"));
    Element read = writeAndRead(list);

    // getChildren returns only the children named "value", in document order, so index i lines up
    // with values.get(i) and "bad" is left out.
    List children = read.getChildren("value");
    for (int i = 0; i < values.size(); i++) {
      assertEquals(values.get(i), JDOMUtils.getContent((Element)children.get(i)));
    }
    assertEquals(5, JDOMUtils.getChildContentAsint(read, "bad", 5));
    assertNull(JDOMUtils.getChildContentAsColor(read, "missing", null));
    // A missing list child gives an empty list rather than null.
    assertEquals(0, JDOMUtils.getChildContentAsList(read, "missing").size());
  }

}
