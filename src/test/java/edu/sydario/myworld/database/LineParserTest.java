/*
 * Tests LineParser in three ways: guessing each column's type from sample lines, splitting a line
 * into strings, and turning a line into typed values. I18n.formatObject must write those values
 * back as the original text. Platform paths and the message bundle are set once for the class. The
 * link test swaps the I18n base URI and restores it afterwards.
 */
package edu.sydario.myworld.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URI;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class LineParserTest {

  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * Two rows, each with a date, a date-time, a time, a year and a link. The link is an anchor tag
   * in one row and a bare URL in the other, and both rows make that column HTML.
   */
  private static final String LINES =
    "1999-12-31,1999-12-31 23:59:58,08:30:00,1999,<a href=\"docs/a.html\">A &amp; B</a>\n" +
    "2000-02-29,2000-01-01 00:00:00,17:45:10,2000,http://localhost/b.html\n";

  /** Date, date-time and time columns of a text file are found, parsed and formatted back. */
  @Test
  public void dateFieldsParseAndFormat() throws Exception {
    LineParser parser = new LineParser(new char[] { ',' });
    FieldType[] types = parser.parseTypes(new LineNumberReader(new StringReader(LINES)), 5);
    assertArrayEquals(new FieldType[] { FieldType.DATE, FieldType.DATE_TIME, FieldType.TIME,
        FieldType.NUMBER, FieldType.HTML }, types);

    List values = parser.parseValues("2000-02-29,2000-01-01 00:00:00,17:45:10,2000,x", types);
    assertEquals(DateValue.DATE, ((DateValue)values.get(0)).getType());
    // A date is held in seconds. 11016 is the number of days from 1970-01-01 to 2000-02-29 (10957
    // to the start of 2000, plus 31 and 28), and it is multiplied by 86400.
    assertEquals(11016L * 86400L, ((DateValue)values.get(0)).longValue());
    // A time is held as seconds since midnight, so 17:45:10 gives 63910.
    assertEquals(17 * 3600 + 45 * 60 + 10, ((DateValue)values.get(2)).longValue());
    for (int i = 0; i < 3; i++) {
      // Each formatted value must equal the text it was parsed from.
      assertEquals(parser.parseStrings("2000-02-29,2000-01-01 00:00:00,17:45:10")[i],
                   I18n.formatObject(values.get(i)));
    }
    // February 30 and hour 25 are not valid, so both values come back null; the date-time field
    // between them is empty.
    assertNull(parser.parseValues("2000-02-30,,25:00:00", types).get(0));
    assertNull(parser.parseValues("2000-02-30,,25:00:00", types).get(2));
  }

  /** A link column resolves relative links against the base and writes them back relative. */
  @Test
  public void linkFieldsResolveAndFormat() throws Exception {
    URI oldBase = I18n.getBaseURI();
    // Relative links in the column resolve against this base; the finally block puts the old base
    // back for later tests.
    I18n.setBaseURI(new URI("file:/data/project/"));
    try {
      LineParser parser = new LineParser(new char[] { ',' });
      // Only the first line is parsed. The first four columns are given FieldType.NULL and are not
      // checked.
      List values = parser.parseValues(LINES.substring(0, LINES.indexOf('\n')),
          new FieldType[] { FieldType.NULL, FieldType.NULL, FieldType.NULL, FieldType.NULL,
                            FieldType.HTML });
      HTMLTagValue tag = (HTMLTagValue)values.get(4);
      assertEquals(new URI("file:/data/project/docs/a.html"), tag.getURI());
      // toString gives the link text with its entity decoded, while formatting writes the tag back
      // with the relative href and the escaped ampersand.
      assertEquals("A & B", tag.toString());
      assertEquals("<a href=\"docs/a.html\">A &amp; B</a>", I18n.formatObject(tag));
    } finally {
      I18n.setBaseURI(oldBase);
    }
  }

  /** A space after a closing quote, a last field of one quote and the smallest long read plainly. */
  @Test
  public void quotedFieldsAndTheSmallestLongReadBack() {
    LineParser parser = new LineParser(new char[] { ',' });
    // The quoted comma stays in the first field and the space after its closing quote is dropped.
    // The final lone quote gives an empty field.
    assertArrayEquals(new String[] { "a,b", "c", "" }, parser.parseStrings("\"a,b\" ,c,\""));
    // The result must be a Long equal to Long.MIN_VALUE, not a Double.
    assertEquals(new Long(Long.MIN_VALUE), parser.parseValues("-9223372036854775808",
        new FieldType[] { FieldType.NUMBER }).get(0));
  }

}
