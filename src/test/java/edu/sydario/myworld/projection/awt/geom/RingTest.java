package edu.sydario.myworld.projection.awt.geom;

import static org.junit.Assert.assertNull;

import java.awt.geom.Point2D;

import org.junit.Test;

public class RingTest {

  /** A ring of collinear points has no inside, so it gives no points rather than sampling forever. */
  @Test(timeout = 5000)
  public void collinearRingGeneratesNoPoints() {
    Ring ring = new Ring();
    ring.add(0f, 0f);
    ring.add(1f, 1f);
    ring.add(2f, 2f);
    ring.add(0f, 0f);
    Point2D[] points = new Point2D[2];
    ring.generatePoints(points, 0, 2);
    assertNull(points[0]);
  }
}
