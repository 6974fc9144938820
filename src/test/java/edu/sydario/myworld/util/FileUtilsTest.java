package edu.sydario.myworld.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileUtilsTest {

  /** A long name whose only dot is near its start is cut at its end to the longest allowed. */
  @Test
  public void longNameWithEarlyDotIsShortened() {
    String name = "St. Lawrence river and lake gauges from the hydrography surveys of 2020";

    assertEquals(name.substring(0, 63), FileUtils.makeSafeFilename(name));
  }
}
