/*
 * Checks that a time window saved to XML and read back keeps its start and end and still tests
 * membership. A start whose text cannot be parsed reads back as a date of type NONE.
 */
package edu.sydario.myworld.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.jdom.Element;
import org.junit.Test;

public class TimeWindowTest {

  /** A saved window reads back with the same bounds, and bounds it cannot read become NONE. */
  @Test
  public void marshalledWindowReadsBack() throws Exception {
    DateValue start = DateValue.parse("2001-02-03 04:05:06");
    // The end is one hour (3,600,000 ms) after the start.
    DateValue end = new DateValue(new Date(start.getTime() + 3600000L), DateValue.DATE_TIME);
    TimeWindow window = new TimeWindow(start, end);

    TimeWindow copy = new TimeWindow(window.marshal(new Element("window")));

    assertEquals(start, copy.getStart());
    assertEquals(end, copy.getEnd());
    // A time one second after the start lies inside the copy, while the end itself lies outside
    // it.
    assertTrue(copy.contains(new Date(start.getTime() + 1000L)));
    assertFalse(copy.contains(end));

    Element bad = new Element("window");
    // Month 13 and day 45 make this start text unparsable.
    bad.addContent(JDOMUtils.createElement(TimeWindow.START_PROPERTY, "2001-13-45"));
    assertSame(DateValue.NONE, new TimeWindow(bad).getStart().getType());
  }

}
