package edu.sydario.myworld.geom;

import static org.junit.Assert.assertEquals;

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
}
