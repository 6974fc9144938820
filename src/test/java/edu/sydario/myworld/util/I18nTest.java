package edu.sydario.myworld.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class I18nTest {

  /** An infinite value printed by the number formatter is read back as infinite. */
  @Test
  public void formattedInfinityParsesBack() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    String text = I18n.format(Double.POSITIVE_INFINITY);

    assertEquals(new Double(Double.POSITIVE_INFINITY), I18n.parseNumber(text));
  }
}
