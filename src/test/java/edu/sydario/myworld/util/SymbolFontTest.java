/*
 * Loads the symbol font and checks that each listed character draws a glyph whose outline has
 * non-zero width and height at 72 points.
 */
package edu.sydario.myworld.util;

import static org.junit.Assert.assertTrue;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class SymbolFontTest {

  /** UnitShapeGenerator stretches the outline of each symbol character to a square. */
  @Test
  public void symbolCharactersHaveOutlines() {
    assertTrue(SymbolFont.load());
    // No transform, no antialiasing, fractional metrics on.
    FontRenderContext frc = new FontRenderContext(null, false, true);
    for (char c : "<7E6B:A5;".toCharArray()) {
      Rectangle2D bounds = SymbolFont.getInstance().deriveFont(72.0f)
          .createGlyphVector(frc, String.valueOf(c)).getOutline().getBounds2D();
      // The character itself is the assertion message, so a failure names the glyph.
      assertTrue(String.valueOf(c), bounds.getWidth() > 0 && bounds.getHeight() > 0);
    }
  }
}
