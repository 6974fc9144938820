package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Composite GUI widget that can be used to let end-users edit a particular
 * color.  The component shows a label describing what color is being edited,
 * a label that shows a swatch of the selected color, and an "Edit..." button
 * that brings up a dialog containing a color chooser when clicked.
 *
 */
public class ColorEditorPanel extends Box
    implements ActionListener, ChangeListener, SwingConstants {
/* Static constants. */
  public static final int DONT_EDIT_ALPHA = 0;
  public static final int EDIT_ALPHA_WITH_SLIDER = 1;
  public static final int EDIT_ALPHA_IN_DIALOG = 2;
  
/* Instance fields. */
  private Color _color = null;
  private JLabel _textLabel;
  private JLabel _colorLabel;
  private JButton _editButton;
  private IntegerValueEditorPanel _alphaEditor;
  private boolean _editAlphaInDialog;
  private String _frameTitle;
  private ChangeSupport _changeSupport;

/* Constructors. */
  /**
   * Standard constructor.
   *
   * @param initialColor    starting value of the color chooser
   * @param label           a string describing the color being edited
   * @param frameTitle      the title to use for the color chooser's dialog
   * @param alphaMode       how the widget is to edit alpha
   * @param colorChooserSet determines where horizontal glue is placed around the edit button
   */
  public ColorEditorPanel(Color initialColor, String label, String frameTitle,
                          int alphaMode, int colorChooserSet) {
    super(BoxLayout.Y_AXIS);
    
    _frameTitle = frameTitle;
    _changeSupport = new ChangeSupport(this);
    _editAlphaInDialog = (alphaMode == EDIT_ALPHA_IN_DIALOG);
    
    Box subBox = new Box(BoxLayout.LINE_AXIS);
    _editButton = new JButton(I18n.getString("editcolorpanel.button.edit"));
    _editButton.setAlignmentY(CENTER_ALIGNMENT);
    _editButton.addActionListener(this);
    _editButton.setEnabled(isEnabled());
    // The swatch is a square 4 pixels shorter than the button, so it fits within the row's height.
    final int swatchSize = _editButton.getPreferredSize().height - 4;
    
    _textLabel = new JLabel(label);
    _colorLabel = new JLabel();
    _textLabel.setLabelFor(_colorLabel);
    _colorLabel.setIcon(new ColorSwatchIcon(Color.black, new Dimension(swatchSize, swatchSize)));
    _colorLabel.setBorder(BorderFactory.createLineBorder(Color.black));
    _colorLabel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        _editButton.doClick();
      }
    });
    
    subBox.add(_textLabel);
    subBox.add(Box.createRigidArea(new Dimension(10,0)));
    subBox.add(_colorLabel);
    subBox.add(Box.createRigidArea(new Dimension(10,0)));
    // colorChooserSet CENTER puts glue on both sides of the button, RIGHT only before it, and LEFT
    // only after it. Any other value adds no glue.
    if (colorChooserSet == CENTER || colorChooserSet == RIGHT) {
      subBox.add(Box.createHorizontalGlue());
    }
    subBox.add(_editButton);
    if (colorChooserSet == LEFT || colorChooserSet == CENTER) {
      subBox.add(Box.createHorizontalGlue());
    }
    
    add(Box.createRigidArea(new Dimension(0, 4)));
    add(subBox);
    if (alphaMode == EDIT_ALPHA_WITH_SLIDER) {
      // The slider shows transparency as a percentage from 0 to 100, not alpha.
      _alphaEditor = new IntegerValueEditorPanel(0, 0, 100, true);
      _alphaEditor.getLeftLabel().setText(I18n.getString("database.maps.color.factoryeditor.alpha.label"));
      _alphaEditor.getRightLabel().setText("%");
      _alphaEditor.addChangeListener(this);
      add(Box.createRigidArea(new Dimension(0, 10)));
      add(_alphaEditor);
    } else {
      _alphaEditor = null;
    }
    add(Box.createRigidArea(new Dimension(0, 4)));
    
    setColor(initialColor);
  }

/* Basic properties. */
  public Color getColor() {
    return _color;
  }
  
  public void setColor(Color c) {
    _color = c;
    if (c == null) {
      // A null color is drawn as fully transparent black. _color itself stays null, and the alpha
      // editor is disabled.
      c = new Color(0, 0, 0, 0);
    }
    ((ColorSwatchIcon) _colorLabel.getIcon()).setColor(c);
    if (_alphaEditor != null) {
      // Converts alpha to transparency percent. Alpha 255 gives 0, alpha 0 gives 100, and alpha
      // 128 gives 100-50.2, truncated to 49.
      _alphaEditor.setValue((int) (100 - c.getAlpha()/2.55));
      _alphaEditor.setEnabled(_color != null);
    }
    _colorLabel.repaint();
    // Fires on every call, including the constructor's initial call and each slider change.
    _changeSupport.fireChange();
  }
  
/* Inherited methods. */
  public void setEnabled(boolean b) {
    super.setEnabled(b);
    _editButton.setEnabled(b);
    if (_alphaEditor != null) {
      // Alpha can only be edited while the panel is enabled and a color is set.
      _alphaEditor.setEnabled(b && _color != null);
    }
  }

/* Public instance methods. */
  public void changeFontsize(float dSize) {
    _textLabel.setFont(_textLabel.getFont().deriveFont(_textLabel.getFont().getSize()+dSize));
    _editButton.setFont(_editButton.getFont().deriveFont(_editButton.getFont().getSize()+dSize));
    if (_alphaEditor != null) {
      _alphaEditor.changeFontsize(dSize);
    }
  }
  
/* Implementation methods. */
  private void setColorWithoutAlpha(Color c) {
    // Keeps the current alpha when the dialog does not edit it. Coming from a null color, the
    // result is opaque.
    int alpha = (_color != null) ? _color.getAlpha() : 255;
    setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
    if (_alphaEditor != null) {
      if (alpha == 0) {
        _alphaEditor.setValue(0);
      }
      _alphaEditor.setEnabled(_color != null);
    }
  }
  
  private void setAlpha(int newValue) {
    // Does nothing while no color is set.
    if (_color != null) {
      setColor(new Color(_color.getRed(),
                         _color.getGreen(),
                         _color.getBlue(),
                         newValue));
    }
  }

/* Listener methods. */
  /**
   * Add a listener that will be notified whenever the value of the
   * <code>ColorEditorPanel</code> is updated.
   */
  public void addChangeListener(ChangeListener listener) {
    _changeSupport.addListener(listener);
  }
  
  /**
   * Remove a registered listener.
   */
  public void removeChangeListener(ChangeListener listener) {
    _changeSupport.removeListener(listener);
  }
  
/* ActionListener methods. */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == _editButton) {
      Color newColor = MyColorChooser.chooseColor(this, _frameTitle,
                                                  _color != null ? _color : Color.black,
                                                  _editAlphaInDialog);
      if (newColor != null) {
        if (_editAlphaInDialog) {
          setColor(newColor);
        } else {
          setColorWithoutAlpha(newColor);
        }
      }
    }
  }
  
/* ChangeListener methods. */
  public void stateChanged(ChangeEvent e) {
    // Converts transparency percent back to alpha, for example 50% to 127.5, truncated to 127.
    // Truncation can shift a round trip by one step.
    setAlpha((100 - _alphaEditor.getValue()) * 255 / 100);
  }
  
}
