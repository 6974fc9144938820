package edu.sydario.myworld.util.unit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConversionTest {

  /** A right angle is 100 gons: 400 gons make a full turn. */
  @Test
  public void gonsConvertToDegrees() {
    assertEquals(90, AngularUnit.DEGREE.convert(100, AngularUnit.GON), 1e-9);
  }

}
