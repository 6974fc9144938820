package edu.sydario.myworld.util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/** A color chooser component that also supports transparency. */

public final class MyColorChooser {
    /** Keeps this object a singleton */
    private static final MyColorChooser instance = new MyColorChooser();

    /** The color chooser used for non alpha support. */
    private static final JColorChooser normalChooser = new JColorChooser();

    /** The color chooser used for alpha support. */
    private static final JColorChooser alphaChooser = new JColorChooser();

    /** The current chosen color. */
    private Color _color = null;

    static {
        // Applies the default locale's orientation once. Each call to chooseColor then reapplies
        // the parent's orientation.
        alphaChooser.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
        // Only the alpha chooser gets these panels. The normal chooser keeps the JColorChooser
        // defaults.
        alphaChooser.setChooserPanels(new AbstractColorChooserPanel[] {
            new AlphaSwatchColorChooserPanel(), new HSBAColorChooserPanel(), new ARGBColorChooserPanel()});
    }

    /**
     * Brings up a dialog to pick a color without alpha transparency support.
     *
     * @param parent the parent component to the dialog window.
     * @param title the title of the dialog window.
     * @param color the initial start color.
     *
     * @return the chosen color.
     */

    public static Color chooseColor(final Component parent, final String title, Color color) {
        // Without alpha support, any transparency in the initial color is dropped.
        return chooseColor(parent, title, color, false);
    }

    /**
     * Brings up a dialog to pick a color with or without alpha transparency
     * support.
     *
     * @param parent the parent component to the dialog window.
     * @param title the title of the dialog window.
     * @param color the initial start color.
     * @param alphaSupport indicates whether or not to support alpha transparency.
     *
     * @return the chosen color.
     */

    public static Color chooseColor(final Component parent, final String title, Color color, boolean alphaSupport) {
        // Both choosers are static, so every caller shares them, and settings carry over from one
        // call to the next.
        JColorChooser chooser;

        // get the appropriate color chooser
        if (alphaSupport == true) {
            chooser = alphaChooser;
        } else {
            chooser = normalChooser;

            // the normal chooser has no alpha support, so drop the
            // transparency from the initial color
            if (color.getAlpha() < 255) {
                // create an opaque copy of the color
                Integer rValue = new Integer(color.getRed());
                Integer gValue = new Integer(color.getGreen());
                Integer bValue = new Integer(color.getBlue());
                // The three-argument Color constructor gives alpha 255, so only the red, green and
                // blue values are kept.
                color =
                    new Color(rValue.intValue(), gValue.intValue(), bValue.intValue());
            }
        }

        // set up the chooser with the color
        chooser.setColor(color);

        // match the component orientation of the parent
        if (parent != null) {
            chooser.applyComponentOrientation(parent.getComponentOrientation());
        }

        // create the chooser
        JDialog dialog = JColorChooser.createDialog(parent, title, true, chooser,
                                                   new ActionListener() {
            // The dialog is modal, so show() blocks until a button runs one of these listeners.
            // chooseColor then reads the stored result.
            public void actionPerformed(ActionEvent e) {
                instance.setColor(chooser.getColor());
            }
        }, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel stores null, so chooseColor returns null when the dialog is cancelled.
                instance.setColor(null);
            }
        });

        // display the chooser
        dialog.show();

        // return the chosen color
        return instance.getColor();
    }

    /** Private constructor to keep it singleton. */
    private MyColorChooser() {
    }

    /** Gets the chosen color. */
    protected Color getColor() {
        // Holds the result of the latest dialog. It is shared by all calls because the instance is
        // a singleton.
        return _color;
    }

    /** Sets the chosen color. */
    protected void setColor(Color color) {
        _color = color;
    }

}
