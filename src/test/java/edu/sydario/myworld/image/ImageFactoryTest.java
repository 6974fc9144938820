/*
 * Reflects over ImageFactory's public fields. Each static String is loaded as a class-relative
 * image resource, and each CursorFamily has both its images loaded and its hotspots checked. Any
 * size written in a name is checked against the image. More than 150 images must load, which keeps
 * the test from passing when the reflection finds nothing.
 */
package edu.sydario.myworld.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageFactoryTest {

  /**
   * A trailing number with an optional xNumber before the extension: arrow16.png means 16 by 16
   * and bar24x8.gif means 24 wide and 8 high.
   */
  private static final Pattern SIZE = Pattern.compile("(\\d+)(?:x(\\d+))?\\.\\w+$");

  /** Every image and cursor ImageFactory names loads, in the size its name gives. */
  @Test
  public void everyDeclaredImageLoads() throws Exception {
    int count = 0;
    for (Field field : ImageFactory.class.getFields()) {
      // field.get(null) works only on static fields, so instance fields are skipped.
      if (!Modifier.isStatic(field.getModifiers())) {
        continue;
      }
      Object value = field.get(null);
      if (value instanceof String) {
        load((String) value);
        count++;
      } else if (value instanceof ImageFactory.CursorFamily) {
        ImageFactory.CursorFamily cursor = (ImageFactory.CursorFamily) value;
        assertInside(cursor.largeCursorImageName, load(cursor.largeCursorImageName), cursor.largeCursorHotspot);
        assertInside(cursor.smallCursorImageName, load(cursor.smallCursorImageName), cursor.smallCursorHotspot);
        // A cursor family counts twice, once for each image loaded.
        count += 2;
      }
    }
    assertTrue("found only " + count, count > 150);
  }

  private static BufferedImage load(String name) throws Exception {
    URL url = ImageFactory.class.getResource(name);
    assertNotNull("missing " + name, url);
    BufferedImage image = ImageIO.read(url);
    assertNotNull("unreadable " + name, image);
    Matcher size = SIZE.matcher(name);
    if (size.find()) {
      int width = Integer.parseInt(size.group(1));
      // A single number means a square image.
      int height = (size.group(2) == null) ? width : Integer.parseInt(size.group(2));
      assertEquals(name, width, image.getWidth());
      assertEquals(name, height, image.getHeight());
    }
    return image;
  }

  private static void assertInside(String name, BufferedImage image, Point hotspot) {
    // The bounds check must come first, since getRGB throws outside the image.
    assertTrue(name, hotspot.x < image.getWidth() && hotspot.y < image.getHeight());
    // The pointer must stay visible: the hotspot pixel is drawn.
    assertTrue(name, (image.getRGB(hotspot.x, hotspot.y) >>> 24) != 0);
  }
}
