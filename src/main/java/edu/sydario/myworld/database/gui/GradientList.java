/*
 * Holds the application's single list model of gradients, filled with the built-in set when the
 * class loads. The list can later be replaced from, or saved to, a directory of .csm XML files,
 * each holding one Gradient marshalled under a Colorscheme root. The isDefault flag written into
 * each file records which gradient sits first, and read uses it to put that gradient back at index
 * 0. getGradient matches a serialized gradient to the list by name and adds it when unknown; clone
 * copies each gradient so a copy can be edited apart from the shared list.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.MyArrayListModel;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.jdom.Element;

/**
 * Singleton collection of known gradients.  The list starts with the
 * built-in gradients and can be read from and written to a directory of
 * color scheme files.
 */
public final class GradientList extends MyArrayListModel {

  /**
   * A gradient defined out of red, white, and blue.
   */
  public static final transient Gradient RED_WHITE_BLUE_GRADIENT =
      new Gradient(I18n.getString("gradient.redwhiteblue.name"), new Color[] {
                   new Color(200, 17, 17), new Color(255, 255, 255),
                   new Color(17, 17, 200) },
                   new float[] { 0f, 0.5f, 1f },
                   new Color(180, 0, 0), new Color(0, 0, 180),
                   new Color(100, 100, 100));

  /**
   * write appends this extension to each file name, and the file filter below uses it to choose
   * the files that read loads.
   */
  public static final transient String GRADIENT_FILE_EXTENSION = "csm";

  public static final transient AbstractFileFilter GRADIENT_FILE_FILTER =
      new ExtensionFileFilter("", 0, new String[] {
                              GRADIENT_FILE_EXTENSION });
  public static final transient String GRADIENT_FILE_DOCTYPE = "Colorscheme";

  // A very small epsilon to distinguish different position values in a
  // non-homogeneous gradient

  private final transient static float EPSILON = 0.0000001f;

  /**
   * Created during static initialization, after RED_WHITE_BLUE_GRADIENT; if this line were moved
   * above that field, setDefaults would run while the constant is still null and would add null to
   * the list.
   */
  private static final GradientList _instance = new GradientList();

  public static GradientList getInstance() {
    return _instance;
  }

  // singleton constructor
  protected GradientList() {
    setDefaults();
  }

  /**
   * Returns the entry whose name equals the element's gradientName, so an element naming a known
   * gradient yields that shared instance and its stored colors are ignored. An element with no
   * name child gives null, which matches nothing, so it always produces a new entry.
   */
  public Gradient getGradient(Element e) {
    String gradName = JDOMUtils.getChildContentAsString(e,
        Gradient.NAME_PROPERTY, null);
    for (int i = 0; i < size(); i++) {
      Gradient g = (Gradient) get(i);
      if (g.getName().equals(gradName)) {
        return g;
      }
    }

    //else create a new one and return it
    Gradient newGradient = new Gradient();
    // An unknown name is decoded into a new Gradient and appended, so a later call with the same
    // name returns this same object.
    newGradient.unmarshal(e);
    add(newGradient);
    return newGradient;
  }

  /**
   * Replaces the contents of the list with the built-in gradients.
   */
  public void setDefaults() {
    // Clearing first makes this a full reset: gradients read from files or added by getGradient
    // are dropped.
    clear();
    add(new Gradient(
        I18n.getString("gradient.gray.name"),
        new Color[] { new Color(242, 242, 242), new Color(13, 13, 13) },
        new float[] { 0f, 1f },
        new Color(255, 255, 255), new Color(0, 0, 0), new Color(0, 0, 155) ));

    add(new Gradient(
        I18n.getString("gradient.blue.name"),
        new Color[] { new Color(242, 242, 255), new Color(17, 17, 200) },
        new float[] { 0f, 1f },
        new Color(255, 255, 255), new Color(0, 0, 180),
        new Color(100, 100, 100) ));

    add(new Gradient(
        I18n.getString("gradient.cyanyellow.name"),
        new Color[] { new Color(0, 204, 204), new Color(255, 245, 0) },
        new float[] { 0f, 1f },
        new Color(0, 177, 179), new Color(255, 255, 85),
        new Color(100, 100, 100) ));

    // The stops at 0.5 - EPSILON and 0.5 make a near-vertical step. At 0.25, getColor picks the
    // first pair and interpolates about halfway from (242,24,12) toward (248,255,169). From 0.5
    // upward it blends starting at (160,239,207), so the color jumps at the midpoint instead of
    // fading.
    add(new Gradient(
        I18n.getString("gradient.dryrainbow.name"),
        new Color[] { new Color(242, 24, 12), new Color(248, 255, 169),
                      new Color(160, 239, 207), new Color(12, 24, 242) },
        new float[] { 0f, 0.5f - EPSILON, 0.5f, 1f },
        new Color(255, 12, 0), new Color(0, 12, 255),
        new Color(100, 100, 100) ));

    add(new Gradient(
        I18n.getString("gradient.dividedgray.name"),
        new Color[] { new Color(10, 10, 10), new Color(86, 86, 86),
                      new Color(140, 140, 140), new Color(222, 222, 222) },
        new float[] { 0f, 0.5f - EPSILON, 0.5f, 1f },
        new Color(0, 0, 0), new Color(232, 232, 232), new Color(255, 0, 0) ));

    add(new Gradient(
        I18n.getString("gradient.green.name"),
        new Color[] { new Color(242, 255, 242), new Color(26, 128, 26) },
        new float[] { 0f, 1f },
        new Color(255, 255, 255), new Color(0, 115, 0),
        new Color(100, 100, 100) ));

    add(new Gradient(
        I18n.getString("gradient.bathymetry.name"),
        new Color[] { new Color(1, 16, 108), new Color(197, 231, 202) },
        new float[] { 0f, 1f },
        new Color(0, 0, 54), new Color(255, 255, 255),
        new Color(100, 100, 100) ));

    add(new Gradient(
        I18n.getString("gradient.elevation.name"),
        new Color[] { new Color(27, 102, 0), new Color(163, 162, 11),
                      new Color(174, 124, 27), new Color(182, 145, 79),
                      new Color(189, 179, 146), new Color(253, 255, 255) },
        new float[] { 0f, 0.08f, 0.16f, 0.24f, 0.5f, 1f },
        new Color(153, 153, 255),
        new Color(255, 255, 255),
        new Color(100, 100, 100) ));

    // Two stops spaced EPSILON apart just below 0.5 end the first half at (197,231,202) and start
    // the second half at (27,102,0), so the two palettes meet with a jump rather than a blend.
    add(new Gradient(
        I18n.getString("gradient.elevationandbathymetry.name"),
        new Color[] { new Color(1, 16, 108), new Color(197, 231, 202),
                      new Color(27, 102, 0), new Color(163, 162, 11),
                      new Color(174, 124, 27), new Color(182, 145, 79),
                      new Color(189, 179, 146), new Color(253, 255, 255) },
        new float[] { 0f, 0.5f - 2 * EPSILON, 0.5f - EPSILON, 0.54f, 0.58f, 0.62f, 0.75f, 1f },
        new Color(0, 0, 54), new Color(255, 255, 255),
        new Color(100, 100, 100) ));

    // Gradient.isRandom() recognizes this gradient by its name
    add(new Gradient(
        I18n.getString("gradient.random.name"),
        new Color[] {}, new float[] {},
        new Color(255, 255, 255), new Color(0, 0, 0),
        new Color(100, 100, 100) ));

    add(new Gradient(
        I18n.getString("gradient.rainbow.name"),
        new Color[] { new Color(255, 0, 0), new Color(255, 255, 0),
                      new Color(0, 255, 0), new Color(0, 255, 255),
                      new Color(0, 0, 255), new Color(255, 0, 255) },
        new float[] { 0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f },
        new Color(200, 0, 0), new Color(200, 0, 200),
        new Color(100, 100, 100) ));

    add(new Gradient(
        I18n.getString("gradient.red.name"),
        new Color[] { new Color(255, 242, 242), new Color(242, 14, 14) },
        new float[] { 0f, 1f },
        new Color(255, 255, 255), new Color(218, 0, 0),
        new Color(100, 100, 100) ));

    add(RED_WHITE_BLUE_GRADIENT);

    add(new Gradient(
        I18n.getString("gradient.soiltexture.name"),
        new Color[] { new Color(255, 255, 118), new Color(96, 0, 0) },
        new float[] { 0f, 1f },
        new Color(255, 255, 200), new Color(48, 0, 0),
        new Color(100, 100, 100) ));

    // Three stops within EPSILON of 0.5 put a sharp break on each side of the midpoint, so values
    // just below and just above 0.5 fall in different color bands.
    add(new Gradient(
        I18n.getString("gradient.temperature.name"),
        new Color[] { new Color(74, 41, 107), new Color(82, 231, 255),
                      new Color(255, 231, 82), new Color(255, 255, 82),
                      new Color(225, 24, 16) },
        new float[] { 0f, 0.5f - EPSILON, 0.5f, 0.5f + EPSILON, 1f },
        new Color(37, 20, 53), new Color(128, 12, 8),
        new Color(100, 100, 100) ));

    add(new Gradient(
        I18n.getString("gradient.vegetation.name"),
        new Color[] { new Color(0, 49, 24), new Color(239, 255, 0) },
        new float[] { 0f, 1f },
        new Color(0, 24, 12), new Color(247, 255, 128),
        new Color(100, 100, 100) ));

    add(new Gradient(
        I18n.getString("gradient.yellowred.name"),
        new Color[] { new Color(255, 225, 0), new Color(205, 0, 0) },
        new float[] { 0f, 1f },
        new Color(255, 255, 0), new Color(155, 0, 0),
        new Color(100, 100, 100) ));

  }

  /**
   * Get the color schemes from the filesystem.
   */
  public void read(File colorSchemeDir) throws IOException {
    // Each accepted file is read as UTF-8 XML and unmarshalled into a new Gradient; if any read
    // throws, replaceAll is never reached and the list keeps its old contents.
    File[] files = colorSchemeDir.listFiles(GRADIENT_FILE_FILTER.FILE);
    List l = new MyArrayList(files.length);

    for (int i = 0; i < files.length; i++) {
      Gradient g = new Gradient();
      g.unmarshal(JDOMUtils.read(FileUtils.createReader(files[i],
          Charset.forName("UTF-8"))));

      // A default gradient goes to the front. When several are flagged, the one read last ends at
      // index 0, because each insert pushes the earlier ones back; the other files keep the order
      // that listFiles returns, which the platform does not fix.
      if (g.isDefault()) {
        l.add(0, g); // at index 0
      }
      else {
        l.add(g);
      }
    }

    // An empty directory leaves the current list, such as the built-in defaults, in place rather
    // than clearing it.
    if (l.size() > 0) {
      replaceAll(l);
    }
  }

  /**
   * Writes the gradients to the filesystem.
   */
  public void write(File colorSchemeDir) throws IOException {
    for (int i = 0; i < size(); i++) {
      Gradient g = (Gradient) get(i);
      // Only the first gradient is flagged default, so a later read restores it to index 0.
      g.setIsDefault(i == 0);
      JDOMUtils.write(
          /*root element*/
          g.marshal(new Element(GRADIENT_FILE_DOCTYPE)),
          /*writer*/
          FileUtils.createUTFWriter(new File(
              colorSchemeDir, FileUtils.makeSafeFilename(g.getName()) + "." +
              GRADIENT_FILE_EXTENSION)) );
    }
  }

  public Object clone() {
    GradientList copy = (GradientList)super.clone();
    // Each of the first _elementCount entries is replaced by its own Gradient clone, so gradients
    // in the copy can be renamed or recolored without altering the ones held by the singleton.
    for (int i = 0; i < copy._elementCount; i++) {
      copy._elementData[i] = ((Gradient)copy._elementData[i]).clone();
    }
    return copy;
  }

} // end GradientList
