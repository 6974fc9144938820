/*
 * Builds a vertical form for editing one gradient: a name field, an editor for the color stops and
 * their positions, and three single-color editors for the missing-value, positive-infinity and
 * negative-infinity colors. The constructors fill the widgets from explicit values, from a
 * Gradient, or from a default black-to-white Gradient. getGradient reads the widgets back into a
 * fresh Gradient, so the panel never changes the Gradient it was given.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.ColorEditorPanel;
import edu.sydario.myworld.util.gui.ColorIntervalsEditorPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel used for editing a gradient.
 */
public class GradientEditorPanel extends JPanel {

  protected JTextField nameField;
  protected ColorIntervalsEditorPanel gradientPanel;
  protected ColorEditorPanel nanColorPanel;
  protected ColorEditorPanel posInfColorPanel;
  protected ColorEditorPanel negInfColorPanel;

  /**
   * Basic constructor.
   */
  public GradientEditorPanel(String name, Color[] colors, float[] positions,
                             Color nanColor, Color posInfColor,
                             Color negInfColor) {

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    Box nameBox = new Box(BoxLayout.LINE_AXIS);
    JLabel nameLabel = new JLabel(I18n.getString("editgradientpanel.label.name"));
    nameField = new JTextField(32);
    nameField.setText(name);
    // Setting the minimum to the preferred size and capping the maximum height at the preferred
    // height lets the box layout widen the field as the panel grows, but never squash it or
    // stretch it vertically.
    nameField.setMinimumSize(nameField.getPreferredSize());
    nameField.setMaximumSize(new Dimension(Short.MAX_VALUE,
        nameField.getPreferredSize().height));
    nameBox.add(nameLabel);
    nameBox.add(Box.createRigidArea(new Dimension(6, 0)));
    nameBox.add(nameField);
    nameBox.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    gradientPanel = new ColorIntervalsEditorPanel(colors, positions);
    gradientPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    nanColorPanel = new ColorEditorPanel(nanColor,
        I18n.getString("editgradientpanel.label.nancolor"),
        I18n.getString("editgradientpanel.dialog.editnancolor.title"),
        ColorEditorPanel.DONT_EDIT_ALPHA, SwingConstants.LEFT);
    nanColorPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    posInfColorPanel = new ColorEditorPanel(posInfColor,
        I18n.getString("editgradientpanel.label.posinfcolor"),
        I18n.getString("editgradientpanel.dialog.editposinfcolor.title"),
        ColorEditorPanel.DONT_EDIT_ALPHA, SwingConstants.LEFT);
    posInfColorPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    negInfColorPanel = new ColorEditorPanel(negInfColor,
        I18n.getString("editgradientpanel.label.neginfcolor"),
        I18n.getString("editgradientpanel.dialog.editneginfcolor.title"),
        ColorEditorPanel.DONT_EDIT_ALPHA, SwingConstants.LEFT);
    negInfColorPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    // Because of the Y_AXIS box layout, components stack top to bottom in this add order.
    add(nameBox);
    add(gradientPanel);
    add(nanColorPanel);
    add(posInfColorPanel);
    add(negInfColorPanel);

  }

  /**
   * Creates a panel initialized from the given gradient.
   */
  public GradientEditorPanel(Gradient g) {
    // getColors and getColorPositions return copies, so edits made in the color intervals editor
    // never reach the arrays inside g.
    this(g.getName(), g.getColors(), g.getColorPositions(),
        g.getMissingValueColor(), g.getPositiveInfinityColor(),
        g.getNegativeInfinityColor());
  }

  /**
   * Defaults.
   */
  public GradientEditorPanel() {
    this(new Gradient());
  }

  /**
   * Gets the Gradient defined by this panel.
   */
  public Gradient getGradient() {
    // The Gradient constructor takes negative infinity, positive infinity, then missing value, so
    // the panels are passed in that order; the result has isDefault false and keeps the name
    // exactly as typed, even if it is empty.
    return new Gradient(nameField.getText(), gradientPanel.getColors(),
        gradientPanel.getColorPositions(), negInfColorPanel.getColor(),
        posInfColorPanel.getColor(), nanColorPanel.getColor());
  }
  
} // end GradientEditorPanel
