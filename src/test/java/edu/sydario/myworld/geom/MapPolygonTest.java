package edu.sydario.myworld.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.projection.Ellipsoid;

import org.junit.Test;

public class MapPolygonTest {

  private static float rad(double degrees) {
    return (float) Math.toRadians(degrees);
  }

  /** A closed, clockwise (outer) ring for the box, in radians. */
  private static float[] box(double west, double south, double east, double north) {
    return new float[] {rad(west), rad(south), rad(west), rad(north), rad(east), rad(north),
                        rad(east), rad(south), rad(west), rad(south)};
  }

  private static float[] reversed(float[] ring) {
    float[] result = new float[ring.length];
    for (int i = 0; i < ring.length; i += 2) {
      result[ring.length - 2 - i] = ring[i];
      result[ring.length - 1 - i] = ring[i + 1];
    }
    return result;
  }

  private static MapPolygon polygon(float[][] rings) {
    LatLonRect extents = new LatLonRect.Float();
    for (int r = 0; r < rings.length; r++)
      for (int i = 0; i < rings[r].length; i += 2)
        extents.add(rings[r][i + 1], rings[r][i], edu.sydario.myworld.util.unit.AngularUnit.RADIAN);
    return new MapPolygon(extents, rings);
  }

  /** The area of a one-degree cell at 60 N on the sphere is half what a flat map shows. */
  @Test
  public void areaIsMeasuredOnTheSphere() {
    MapPolygon cell = polygon(new float[][] {box(10, 60, 11, 61)});
    double r = Ellipsoid.WGS_84.radius;
    double expected = r * r * Math.toRadians(1) * (Math.sin(Math.toRadians(61)) - Math.sin(Math.toRadians(60)));

    assertEquals(expected, cell.getArea(CalculationMethod.DEFAULT), expected * 1e-4);
    assertEquals(expected, cell.getArea(new CalculationMethod.Spherical(Ellipsoid.WGS_84)), expected * 1e-4);
  }

  /** A hole, wound against its outer ring, is cut from the area and from the inside. */
  @Test
  public void holeIsNotPartOfThePolygon() {
    MapPolygon ring = polygon(new float[][] {box(0, 0, 10, 10), reversed(box(4, 4, 6, 6))});
    double r = Ellipsoid.WGS_84.radius;
    double outer = Math.toRadians(10) * Math.sin(Math.toRadians(10));
    double hole = Math.toRadians(2) * (Math.sin(Math.toRadians(6)) - Math.sin(Math.toRadians(4)));

    assertEquals((outer - hole) * r * r, ring.getArea(CalculationMethod.DEFAULT), outer * r * r * 1e-4);
    assertTrue(ring.contains(rad(2), rad(2)));
    assertFalse(ring.contains(rad(5), rad(5)));
    assertFalse(ring.contains(rad(12), rad(5)));
  }

  /** A square in the hole of a ring and the ring do not meet, whichever is asked. */
  @Test
  public void polygonInAHoleDoesNotIntersectTheRing() {
    MapPolygon ring = polygon(new float[][] {box(0, 0, 10, 10), reversed(box(4, 4, 6, 6))});
    MapPolygon island = polygon(new float[][] {box(4.5, 4.5, 5.5, 5.5)});

    assertFalse(ring.intersects(island));
    assertFalse(island.intersects(ring));
    assertTrue(ring.intersects(polygon(new float[][] {box(1, 1, 2, 2)})));
  }

  /**
   * A clockwise box across 180 degrees and rings along 70 S running east and 70 N running west
   * measure what the map draws: the 20 degree box and the polar caps.
   */
  @Test
  public void areaAcrossTheDatelineAndRoundAPoleIsWhatTheMapDraws() {
    double r = Ellipsoid.WGS_84.radius;
    double box = r * r * Math.toRadians(20) * (Math.sin(Math.toRadians(20)) - Math.sin(Math.toRadians(10)));
    double cap = r * r * 2 * Math.PI * (1 - Math.sin(Math.toRadians(70)));
    float[] south = new float[10];
    for (int i = 0; i < 5; i++) {
      south[2 * i] = rad(-180 + 90 * i);
      south[2 * i + 1] = rad(-70);
    }
    float[] north = reversed(south);
    for (int i = 1; i < north.length; i += 2)
      north[i] = rad(70);

    assertEquals(box, polygon(new float[][] {box(170, 10, -170, 20)}).getArea(CalculationMethod.DEFAULT), box * 1e-4);
    assertEquals(cap, polygon(new float[][] {south}).getArea(CalculationMethod.DEFAULT), cap * 1e-4);
    assertEquals(cap, polygon(new float[][] {north}).getArea(CalculationMethod.DEFAULT), cap * 1e-4);
  }
}
