package edu.sydario.myworld.database.maps;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.util.DateValue;

import org.junit.Test;

/** A numeric map classes the values of a date field between its range ends. */
public class NumericDataMapTest {

  /** A range from 22:15:00 to 23:15:00 on 14 November 2023 puts a record at 22:15:00 in the first class. */
  @Test
  public void recordAtTheMinimumDateIsInTheFirstClass() throws Exception {
    StartedSciViz.start();
    NumericDataMap map = new NumericDataMap(new ColorResultType("colour", "color"));
    map.setMaximum(1700003700);
    map.setMinimum(1700000100);

    assertEquals(map.getClassResultValue(0), map.mapDatum(new DateValue(DateValue.DATE_TIME, 1700000100L)));
  }
}
