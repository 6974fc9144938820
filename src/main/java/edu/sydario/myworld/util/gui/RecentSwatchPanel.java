package edu.sydario.myworld.util.gui;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.UIManager;

/**
 * The colours picked last in the swatch colour chooser, newest first.
 */
class RecentSwatchPanel extends SwatchPanel {

    private static final int COLUMNS = 5;
    private static final int ROWS = 7;


    RecentSwatchPanel() {
        super(COLUMNS, ROWS, "ColorChooser.swatchesRecentSwatchSize");
        Color initial = UIManager.getColor("ColorChooser.swatchesDefaultRecentColor");
        Arrays.fill(_colors, (initial == null) ? Color.white : initial);
    }


    /**
     * Puts the colour in front of the others; the oldest one drops out.
     */
    public void setMostRecentColor(Color color) {
        System.arraycopy(_colors, 0, _colors, 1, _colors.length - 1);
        _colors[0] = color;
        repaint();
    }


    /**
     * Puts the colour in place of the newest one.
     */
    public void replaceMostRecentColor(Color color) {
        _colors[0] = color;
        repaint();
    }
}
