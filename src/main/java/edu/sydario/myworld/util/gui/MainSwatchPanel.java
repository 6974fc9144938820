package edu.sydario.myworld.util.gui;

import java.awt.Color;

/**
 * The fixed palette of the swatch colour chooser: a top row of greys from white to black, then
 * one column per hue, running from light tints through the full colour to dark shades.
 */
class MainSwatchPanel extends SwatchPanel {

    private static final int HUES = 24;
    private static final int SHADES = 8;


    MainSwatchPanel() {
        super(HUES, SHADES + 1, "ColorChooser.swatchesSwatchSize");
        for (int column = 0; column < HUES; column++) {
            float grey = 1f - column / (float) (HUES - 1);
            _colors[column] = new Color(grey, grey, grey);
            float hue = column / (float) HUES;
            for (int shade = 0; shade < SHADES; shade++) {
                // The first half lightens towards the full colour, the second darkens from it.
                float saturation = Math.min(1f, (shade + 1) / (SHADES / 2f));
                float brightness = Math.min(1f, (SHADES - shade) / (SHADES / 2f + 1));
                _colors[(shade + 1) * HUES + column] = Color.getHSBColor(hue, saturation, brightness);
            }
        }
    }
}
