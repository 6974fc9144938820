/*
 * Exercises the shared ProjectionList singleton: writing it to a folder and reading it back,
 * resolving projections from marshalled map settings, and rejecting an unknown class. The tests
 * add entries to the shared list and remove them again, so the size comparisons here and in other
 * tests hold. Setup initializes Platform and I18n only when they are not already set, since other
 * tests in the same JVM may have done so.
 */
package edu.sydario.myworld.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectionListTest {

  @BeforeClass
  public static void initialize() {
    if (Platform.getInstance() == null)
      Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    if (!I18n.isInitialized())
      I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /** A projection written to the projections folder is read back equal, properties and all. */
  @Test
  public void savedProjectionReadsBackEqual() throws IOException {
    ProjectionList list = ProjectionList.getInstance();
    Projection utm = UTM.getProjection(Ellipsoid.NAD_1983, 14, UTM.SOUTHERN);
    Projection layerContent = (Projection) utm.clone();
    layerContent.setName("layer content");
    // Marked this way, layerContent is left out by write, so reading the folder brings back only
    // utm; hence size + 1 below.
    layerContent.setProperty(ProjectionList.DONT_SAVE_PROPERTY, Boolean.TRUE);
    list.add(utm);
    list.add(layerContent);
    File dir = FileUtils.createTempDirectory("projections");
    try {
      list.write(dir);
      // Both are removed before reading, so the entry read back must be a new object, which
      // assertNotSame checks.
      list.remove(utm);
      list.remove(layerContent);
      int size = list.getSize();

      list.read(dir);

      assertEquals(size + 1, list.getSize());
      // The entry read is appended, so it sits at index size.
      Projection read = (Projection) list.getElementAt(size);
      assertNotSame(utm, read);
      assertEquals(utm, read);
      assertEquals(new Integer(14), read.getProperty(UTM.ZONE_PROPERTY));
      assertTrue(UTM.isUTM(read));
      list.remove(read);
    } finally {
      FileUtils.recursiveDelete(dir);
    }
  }

  /** Map settings find projections by name, add unknown ones, and fall back to the default. */
  @Test
  public void settingsFindTheirProjection() throws IOException {
    ProjectionList list = ProjectionList.getInstance();
    Projection miller = new Miller(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, LinearUnit.METER, 0, 0);
    // With no settings, the list gives its default, equal to a Miller on WGS 84 at the default
    // center.
    assertEquals(miller, list.getProjection(null));
    // The marshalled default resolves to the list's own instance, not an equal copy.
    assertSame(list.getProjection(null), list.getProjection(miller.marshal(new Element("projectionType"))));

    Projection polyconic = new Polyconic(new Element("default"));
    polyconic.setName("my polyconic");
    int size = list.getSize();
    // The polyconic is not yet listed, so getProjection adds it and the list grows by one.
    Projection found = list.getProjection(polyconic.marshal(new Element("projectionType")));
    assertEquals(polyconic, found);
    assertEquals(size + 1, list.getSize());
    list.remove(found);
  }

  /** A description naming no projection class is an IOException, not a crash. */
  @Test
  public void unknownClassIsAnIOException() {
    Element e = new Element("projection");
    e.addContent(JDOMUtils.createElement("class", "edu.sydario.myworld.projection.NoSuchProjection"));
    try {
      ProjectionList.unmarshal(e);
      // Reaching fail means unmarshal returned instead of throwing.
      fail();
    } catch (IOException expected) {
    }
  }
}
