package edu.sydario.myworld.util;

import java.awt.Color;
import java.util.Random;

/**
 * Static color helpers.
 */
public final class ColorUtils {

  /**
   * A fully transparent color
   */
  public static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

  private static final Random RANDOM = new Random();

  /**
   * Blend two colors channel by channel, alpha included.
   * 
   * @param a         the color at fraction 0
   * @param b         the color at fraction 1
   * @param fraction  the position between the two colors, from 0 to 1
   * @return the blended color
   */
  public static Color interpolateColorsRGB(Color a, Color b, double fraction) {
    return new Color(interpolate(a.getRed(), b.getRed(), fraction),
                     interpolate(a.getGreen(), b.getGreen(), fraction),
                     interpolate(a.getBlue(), b.getBlue(), fraction),
                     interpolate(a.getAlpha(), b.getAlpha(), fraction));
  }

  private static int interpolate(int a, int b, double fraction) {
    int value = (int)Math.round(a + (b - a) * fraction);
    return Math.max(0, Math.min(255, value));
  }

  /**
   * @return an opaque color chosen at random
   */
  public static Color randomColor() {
    return new Color(RANDOM.nextInt(0x1000000));
  }

  private ColorUtils() {
    // Enforce Private Constructor
  }

}
