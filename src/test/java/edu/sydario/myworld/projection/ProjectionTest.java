/*
 * Checks projection families against expected coordinates and round trips, then the clipping and
 * line handling of forwardPoly. assertProjects is the shared check: forward from degrees to within
 * 1 m in x and y, then inverse back to within 1e-5 degrees. Later tests cover isPlotable, NaN from
 * inverting points outside a projection's domain, splitting polygons at the seam, closing rings
 * around a pole, and densifying great circle lines.
 */
package edu.sydario.myworld.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.Point2D;
import java.util.ResourceBundle;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each family projects a known point to its published coordinates (Snyder's worked examples,
 * the EPSG polar stereographic example) and inverts it back.
 */
public class ProjectionTest {

  @BeforeClass
  public static void initialize() {
    if (Platform.getInstance() == null)
      Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    if (!I18n.isInitialized())
      I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /** Projects (lon, lat) in degrees, checks x and y within 1 m, and checks the inverse. */
  private static void assertProjects(Projection p, double lon, double lat, double x, double y) {
    // forwardPoint takes longitude before latitude, as floats.
    Point2D xy = p.forwardPoint((float) lon, (float) lat, AngularUnit.DEGREE);
    assertEquals(x, xy.getX(), 1.0);
    assertEquals(y, xy.getY(), 1.0);
    // The computed point is inverted, not the expected one, so the round trip is checked apart
    // from the 1 m tolerance.
    LatLonPoint back = p.inversePoint(xy);
    assertEquals(lat, back.getLatitude(AngularUnit.DEGREE), 1e-5);
    assertEquals(lon, back.getLongitude(AngularUnit.DEGREE), 1e-5);
  }

  private static LatLonPoint degrees(double lat, double lon) {
    return new LatLonPoint.Double(lat, lon, AngularUnit.DEGREE);
  }

  @Test
  public void cylindricalMercatorOnClarke1866() throws Exception {
    Mercator m = new Mercator(new Element("default"));
    m.setEllipsoid(Ellipsoid.NAD_1927);
    // With the central meridian at -180, lon -75 lies 105 degrees east of it, so x comes out
    // positive.
    m.setCenterLongitude(new Double(-180));
    assertProjects(m, -75, 35, 11688673.7, 4139145.6);
  }

  @Test
  public void conicLambertWithTwoStandardParallels() {
    // The center is given in degrees, but the two standard parallels, 33 and 45, are given in
    // radians.
    Projection lcc = new LambertConformalConic(Ellipsoid.NAD_1927, degrees(23, -96),
        LinearUnit.METER, 0, 0, Math.toRadians(33), Math.toRadians(45));
    assertProjects(lcc, -75, 35, 1894410.9, 1564649.5);
  }

  @Test
  public void azimuthalPolarStereographic() {
    Projection ups = new Stereographic(Ellipsoid.WGS_84, degrees(90, 0), LinearUnit.METER,
        2000000, 2000000, 0.994);
    assertProjects(ups, 44, 73, 3320416.75, 632668.43);
    // the antipode of the center is not drawn, the center's own hemisphere is
    assertFalse(ups.isPlotable(degrees(-89, 0)));
    assertTrue(ups.isPlotable(degrees(10, 120)));
  }

  @Test
  public void utmZoneIsEllipsoidalTransverseMercator() {
    Projection utm = UTM.getProjection(Ellipsoid.NAD_1927, 18, UTM.NORTHERN);
    assertTrue(UTM.isUTM(utm));
    assertEquals(new Integer(18), utm.getProperty(UTM.ZONE_PROPERTY));
    assertProjects(utm, -73.5, 40.5, 627106.5, 4484124.4);
    Projection south = UTM.getProjection(Ellipsoid.WGS_84, 33, UTM.SOUTHERN);
    // Lon 15 is the central meridian of zone 33, so a point on it at the equator in the southern
    // hemisphere gives easting 500000 and northing 10000000.
    assertProjects(south, 15, 0, 500000, 10000000);
  }

  @Test
  public void statePlaneZoneFromTheZoneFile() {
    SPCS.Zone zone = SPCS.getZone("Texas", "Central");
    Projection meters = zone.getProjection(SPCS.NAD_1983, SPCS.METERS);
    assertTrue(SPCS.isStatePlane(meters));
    // the origin of the zone lies at the false easting and northing
    assertProjects(meters, -100 - 20 / 60.0, 29 + 40 / 60.0, 700000, 3000000);
    Point2D m = meters.forwardPoint(-97.7f, 30.3f, AngularUnit.DEGREE);
    LatLonPoint back = meters.inversePoint(m);
    assertEquals(30.3, back.getLatitude(AngularUnit.DEGREE), 1e-5);
    // in feet the false easting keeps its place on the ground
    Point2D ft = zone.getProjection(SPCS.NAD_1983, SPCS.FEET)
        .forwardPoint(-97.7f, 30.3f, AngularUnit.DEGREE);
    // Converting the feet coordinates to meters gives the meter coordinates within 1 cm.
    assertEquals(m.getX(), LinearUnit.FOOT.toMeters(ft.getX()), 0.01);
    assertEquals(m.getY(), LinearUnit.FOOT.toMeters(ft.getY()), 0.01);
    // the Alaska zone 1 oblique Mercator is centered on its false easting and northing
    Projection alaska = SPCS.getZone("Alaska", "1").getProjection(SPCS.NAD_1983, SPCS.METERS);
    assertProjects(alaska, -133 - 40 / 60.0, 57, 5000000, -5000000);
  }

  @Test
  public void geographicIsTheIdentityInItsUnits() {
    Projection g = new Geographic(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, AngularUnit.DEGREE);
    assertProjects(g, -120.5, 45.25, -120.5, 45.25);
    // A y of 100 degrees is past the pole, so the inverse has no latitude.
    assertTrue(Double.isNaN(g.inversePoint(0, 100).getLatitude()));
  }

  @Test
  public void pointsOutsideTheDomainInvertToNaN() {
    Projection ortho = new Orthographic(new Element("default"));
    // An x of twice the earth radius lies outside the visible disc, so neither coordinate exists.
    LatLonPoint p = ortho.inversePoint((float) (2 * Ellipsoid.WGS_84.radius), 0);
    assertTrue(Double.isNaN(p.getLatitude()));
    assertTrue(Double.isNaN(p.getLongitude()));
  }

  @Test
  public void polygonAcrossTheSeamIsSplit() {
    // Radian lon, lat pairs; the box runs from lon 170 to -170 and so crosses the 180 meridian.
    float[] box = {rad(170), rad(10), rad(-170), rad(10), rad(-170), rad(20), rad(170), rad(20)};
    Projection miller = new Miller(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, LinearUnit.METER, 0, 0);
    Poly poly = miller.forwardPoly(box, MapLineType.STRAIGHT, true);
    assertEquals(2, poly.getRingCount());
    // one piece on each side of the map, none across it
    double halfWidth = Math.PI * Ellipsoid.WGS_84.radius;
    for (int i = 0; i < 2; i++) {
      double x = poly.getRing(i).getPoint(0).getX();
      // Each ring starts beyond 90% of the half width π·R, so both pieces sit at the map's edges.
      assertTrue(Math.abs(x) > 0.9 * halfWidth);
    }
    // centered on the seam, the same box is one piece
    Projection pacific = new Miller(Ellipsoid.WGS_84, degrees(0, 180), LinearUnit.METER, 0, 0);
    assertEquals(1, pacific.forwardPoly(box, MapLineType.STRAIGHT, true).getRingCount());
  }

  @Test
  public void polygonAroundAPoleIsClosedAlongThePole() {
    float[] ring = new float[16];
    for (int i = 0; i < 8; i++) {
      // Eight vertices at lat -70, 45 degrees apart from lon -170 to 145, encircle the south pole;
      // the closing edge back to -170 crosses the seam.
      ring[2 * i] = rad(-170 + 45 * i);
      ring[2 * i + 1] = rad(-70);
    }
    Projection miller = new Miller(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, LinearUnit.METER, 0, 0);
    Poly poly = miller.forwardPoly(ring, MapLineType.STRAIGHT, true);
    // The ring's lowest y equals the projected pole, so the ring was closed along the pole line.
    assertEquals(miller.forwardPoint(0f, -90f, AngularUnit.DEGREE).getY(), poly.getBounds2D().getMinY(), 1);
    assertTrue(poly.contains(miller.forwardPoint(170f, -80f, AngularUnit.DEGREE)));
    assertTrue(poly.contains(miller.forwardPoint(-175f, -80f, AngularUnit.DEGREE)));
    // Lat -60 is north of the ring at -70, so it lies outside.
    assertFalse(poly.contains(miller.forwardPoint(170f, -60f, AngularUnit.DEGREE)));
  }

  @Test
  public void greatCircleLinesAreDensified() {
    float[] line = {rad(-100), rad(40), rad(0), rad(40)};
    Projection g = new Geographic(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, AngularUnit.DEGREE);
    Poly straight = g.forwardPoly(line, MapLineType.STRAIGHT, false);
    Poly greatCircle = g.forwardPoly(line, MapLineType.GREATCIRCLE, false);
    // The straight line keeps only its two endpoints, while the great circle version gains points
    // in between.
    assertEquals(2, straight.getRing(0).getPointCount());
    // the great circle between two points of a parallel bulges toward the pole
    assertTrue(greatCircle.getBounds2D().getMaxY() > 50);
  }

  private static float rad(double degrees) {
    return (float) Math.toRadians(degrees);
  }
}
