/*
 * Shows the map's mouse modes as a row of buttons that stay in sync with the map's current mode in
 * both directions. A click sets the mode on the map. The map's "mouseMode" property change then
 * re-selects the matching button. Each mode's "enabled" change can move the map off a mode that
 * has become disabled. The first component is always a hidden-by-default button with a null
 * action, which stands for "no mode". A mode's "highlight" property switches its button's border
 * between a plain outline and the animated marching-ants border.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.util.gui.MarchingAntsBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class MouseModeChooserPanel extends Box implements ActionListener, PropertyChangeListener {
  
  private static final class MouseModeButtonBorder extends MarchingAntsBorder {
    
    private JComponent _component;
    private boolean _highlight;
    
    public MouseModeButtonBorder(JComponent component) {
      super(Color.red, Color.orange, 2);
      _component = component;
      _highlight = false;
    }
    
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
      // The highlighted look is left to the inherited border. The plain look is drawn here in
      // black.
      if (_highlight) {
        super.paintBorder(c, g, x, y, w, h);
      } else {
        Color oldColor = g.getColor();
        g.setColor(Color.black);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        // Only the last button in the row draws its right edge
        if ((c == c.getParent().getComponent(c.getParent().getComponentCount() - 1))) {
          g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        }
        g.setColor(oldColor);
      }
    }
    
    public void setHighlight(boolean highlighted) {
      _highlight = highlighted;
      // The button is handed to the inherited border's addComponent or removeComponent, following
      // the highlight state.
      if (_highlight) {
        addComponent(_component);
      } else {
        removeComponent(_component);
      }
    }
  }
  
  protected static final class MouseModeButton extends ToolbarButton {
    
    protected class MouseModeActionPropertyChangeListener extends ActionPropertyChangeListener {
      
      public MouseModeActionPropertyChangeListener(AbstractButton button, Action action) {
        super(button, action);
      }
      
      public void propertyChange(PropertyChangeEvent e) {
        // The inherited handling of the action's properties still runs. The highlight flag is then
        // passed on to the border, which the MouseModeButton constructor always sets to a
        // MouseModeButtonBorder.
        super.propertyChange(e);
        AbstractButton button = (AbstractButton)_target.get();
        if ((button != null) && e.getPropertyName().equals("highlight")) {
          ((MouseModeButtonBorder)MouseModeButton.this.getBorder()).setHighlight(
              ((Boolean)e.getNewValue()).booleanValue());
        }
      }
    }
    
    public MouseModeButton(Action action) {
      super(action);
      setBorder(new MouseModeButtonBorder(this));
    }
    
    protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
      return new MouseModeActionPropertyChangeListener(this, action);
    }
  }
  
  private final MapComponent _map;
  private MouseModeButton _noModeButton;
  private MapMouseMode[] _mouseModes;

  public MouseModeChooserPanel(MapComponent map) {
    super(BoxLayout.X_AXIS);
    _map = map;
    // Initialize the mouse modes
    _mouseModes = new MapMouseMode[0];
    _map.addPropertyChangeListener(this);
    
    _noModeButton = new MouseModeButton(null);
    _noModeButton.addActionListener(this);
    _noModeButton.setVisible(false);
    _noModeButton.setSelected(_map.getMouseMode() == null);
        
    // Validate the selected mouse mode whenever the panel is added to a hierarchy
    addAncestorListener(new AncestorListener() {
      public void ancestorAdded(AncestorEvent e) {
        validateMouseMode();
      }
      public void ancestorRemoved(AncestorEvent event) { }
      public void ancestorMoved(AncestorEvent event) { }
    });
  }
  
  /**
   * Associates the specified mouse modes with the element.  The mouse mode icons
   * are made into buttons and associated with this element.
   * 
   * @param modes the new mouse modes which are handled by this panel
   */
  public void setMouseModes(MapMouseMode[] modes) {
    // Stops listening to the old modes, so their "enabled" changes no longer reach this panel
    // after they are replaced.
    for (int i = 0; i < _mouseModes.length; i++) {
      _mouseModes[i].removePropertyChangeListener(this);
    }
    _mouseModes = modes;
    for (int i = 0; i < _mouseModes.length; i++) {
      _mouseModes[i].addPropertyChangeListener(this);
    }
    
    removeAll();
    // Added first, so the "no mode" button always sits before the mode buttons.
    add(_noModeButton);
    for (int i = 0; i < _mouseModes.length; i++) {
      AbstractButton button = new MouseModeButton(modes[i]);
      button.setSelected(_map.getMouseMode() == modes[i]);
      button.addActionListener(this);
      add(button);
    }
    
    // When the panel is not yet showing, the check waits for ancestorAdded instead.
    if (isShowing()) {
      validateMouseMode();
    }
  }
  
  public void setNoMouseModeVisible(boolean b) {
    _noModeButton.setVisible(b);
  }
  
  public void setNoMouseModeIcon(Icon icon) {
    _noModeButton.setIcon(icon);
  }
  
  /**
   * If the map's mode is not among these modes, it becomes null when the no-mode button is
   * visible or there are no modes, otherwise the first mode.
   */
  private void validateMouseMode() {
    // Validate the mouse mode selected
    MapMouseMode mode = _map.getMouseMode();
    boolean found = false;
    for (int i = 0; i < _mouseModes.length; i++) {
      if (_mouseModes[i] == mode) {
        found = true;
        break;
      }
    }
    if (!found) {
      // A visible "no mode" button makes null a valid choice. Otherwise the map falls back to the
      // first offered mode.
      if (_noModeButton.isVisible() || _mouseModes.length == 0) {
        _map.setMouseMode(null);
      } else {
        _map.setMouseMode(_mouseModes[0]);
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    AbstractButton button = (AbstractButton)e.getSource();
    // For the "no mode" button the action is null, so clicking it clears the map's mouse mode.
    MapMouseMode mode = (MapMouseMode)button.getAction();
    _map.setMouseMode(mode); 
    button.setSelected(true);
  }

  public void propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equals("mouseMode")) {
      MapMouseMode mode = (MapMouseMode)e.getNewValue();
      for (int i = 0; i < getComponentCount(); i++) {
        AbstractButton button = (AbstractButton)getComponent(i);
        // The "no mode" button has a null action, so it is selected exactly when the new mode is
        // null.
        button.setSelected(mode == button.getAction());
      }
    } else if (e.getPropertyName().equals("enabled") && isShowing()) {
      MapMouseMode mode = (MapMouseMode)e.getSource();
      boolean enabled = ((Boolean)e.getNewValue()).booleanValue();
      if ((mode == _map.getMouseMode()) && (!enabled)) {
        int index = 0;
        for (int i = 0; i < _mouseModes.length; i++) {
          if (_mouseModes[i] == mode) {
            index = i;
            // Steps through the modes cyclically from the one after the disabled mode, stopping at
            // the first enabled one or on wrapping back. Example: with modes A, B, C, current B
            // and C both disabled, the index goes 2, then 0, and A is chosen. If every other mode
            // is disabled, the loop returns to B and the map gets null.
            do {
              index = (index + 1) % _mouseModes.length;
            } while ((!_mouseModes[index].isEnabled()) && (_mouseModes[index] != mode));
            break;
          }
        }
        if (_mouseModes[index].isEnabled()) {
          _map.setMouseMode(_mouseModes[index]);
        } else {
          _map.setMouseMode(null);
        }
      }
    }
  }
}
