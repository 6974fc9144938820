package edu.sydario.myworld.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.util.unit.AngularUnit;

import org.junit.Test;

public class LatLonRectTest {

  /** The whole world ends at 180 E, not at 180 W: the NWIS importer and MapRect show this edge. */
  @Test
  public void wholeWorldEndsAtTheDateLine() {
    LatLonRect world = new LatLonRect.Float(-90, -180, 180, 360, AngularUnit.DEGREE);
    assertEquals(-180, world.getLeft(AngularUnit.DEGREE), 1e-4);
    assertEquals(180, world.getRight(AngularUnit.DEGREE), 1e-4);
  }

  /** A rect added over both sides of a narrower one gives the sum its whole span, and contains it. */
  @Test
  public void addedRectOverBothSidesGivesItsWholeSpan() {
    LatLonRect sum = new LatLonRect.Float(0, 10, 10, 10, AngularUnit.DEGREE);
    LatLonRect around = new LatLonRect.Float(0, 0, 10, 40, AngularUnit.DEGREE);
    sum.add(around);
    assertEquals(0, sum.getLeft(AngularUnit.DEGREE), 1e-4);
    assertEquals(40, sum.getRight(AngularUnit.DEGREE), 1e-4);
    assertTrue(sum.contains(around));
  }
}
