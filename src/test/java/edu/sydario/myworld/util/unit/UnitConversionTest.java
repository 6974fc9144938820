package edu.sydario.myworld.util.unit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConversionTest {

  /** A right angle is 100 gons: 400 gons make a full turn. */
  @Test
  public void gonsConvertToDegrees() {
    assertEquals(90, AngularUnit.DEGREE.convert(100, AngularUnit.GON), 1e-9);
  }

  /** An are is 100 square meters, so 3 ares are 300. */
  @Test
  public void aresConvertToSquareMeters() {
    assertEquals(300, AreaUnit.SQUARE_METER.convert(3, AreaUnit.ARE), 1e-9);
  }

  /** The unit labelled metric ton is 1000 kilograms. */
  @Test
  public void metricTonsConvertToKilograms() {
    assertEquals(2000, MassUnit.KILOGRAM.convert(2, Unit.find("Metric Ton")), 1e-9);
  }

}
