/*
 * Checks that UnprojectionWorker turns a UTM shapefile back into longitude and latitude. Two
 * points are projected forward with UTM zone 33 north on WGS 84 and written as a single polyline
 * part. A small .dbf file is placed beside the shapefile. The worker's construct is called
 * directly on the test thread, and the output must hold one polyline record whose vertices match
 * the starting degrees within 1e-4, plus the .dbf copied byte for byte.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.shapefile.ShapefileReader;
import edu.sydario.myworld.layer.io.shapefile.ShapefileWriter;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.UTM;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnprojectionPanelTest {

  /**
   * Each test gets a fresh folder, which is removed afterwards.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @BeforeClass
  public static void initialize() {
    // Sets up the platform paths and the message bundle that the worker code may use, without
    // starting the whole application.
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * A polyline written in UTM zone 33 north comes back in degrees of longitude and latitude, and
   * its attribute table is copied beside it.
   */
  @Test
  public void utmShapefileComesBackInLonLat() throws Exception {
    Projection utm = UTM.getProjection(Ellipsoid.WGS_84, 33, UTM.NORTHERN);
    // Longitude and latitude pairs: 15, 45 and 16.5, 47.25.
    double[] lonLat = {15, 45, 16.5, 47.25};
    double[] projected = new double[lonLat.length];
    for (int i = 0; i < lonLat.length; i += 2) {
      // Each pair is projected as floats; this loss of precision is why the check below allows
      // 1e-4 degrees.
      Point2D p = utm.forwardPoint((float)lonLat[i], (float)lonLat[i + 1], AngularUnit.DEGREE);
      projected[i] = p.getX();
      projected[i + 1] = p.getY();
    }
    File input = _folder.newFile("roads.shp");
    ShapefileWriter writer = new ShapefileWriter(input, ShapeType.POLYLINE);
    // One part holding both projected vertices.
    writer.writeParts(new double[][] {projected});
    writer.close();
    // The content only has to come back unchanged; it is compared byte for byte at the end.
    byte[] table = {3, 1, 2, 3, 0x0d, 0x1a};
    Files.write(new File(_folder.getRoot(), "roads.dbf").toPath(), table);
    // A separate subfolder lets the output keep the name roads.shp without overwriting the input.
    File output = new File(_folder.newFolder("lonlat"), "roads.shp");

    UnprojectionPanel.UnprojectionWorker worker = new UnprojectionPanel.UnprojectionWorker(
      new File[] {input}, new File[] {output}, utm);
    // construct runs the conversion on this thread and returns the array of files it wrote.
    Object result = worker.construct();

    assertArrayEquals(new File[] {output}, (File[])result);
    ShapefileReader reader = new ShapefileReader(output);
    assertSame(ShapeType.POLYLINE, reader.getShapeType());
    double[][] parts = reader.nextParts();
    // The single polyline must be the only record.
    assertFalse(reader.hasMoreRecords());
    reader.close();
    assertEquals(1, parts.length);
    // the projected coordinates were floats of about a metre's precision
    assertArrayEquals(lonLat, parts[0], 1e-4);
    assertArrayEquals(table, Files.readAllBytes(new File(output.getParentFile(), "roads.dbf").toPath()));
  }
}
