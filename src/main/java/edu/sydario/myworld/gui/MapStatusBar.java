package edu.sydario.myworld.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionComboBoxModel;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Status bar for a map: a queued status message, and a details panel holding the measurement
 * readout, the mouse position, the projection menu and the scale editor. It passes user edits of
 * the scale on to its own change listeners.
 */
public class MapStatusBar extends Box
                          implements ActionListener, ChangeListener, PropertyChangeListener {

  /**
   * Each status message stays visible for at least this long. The value is also the timer period.
   */
  private final static int MINIMUM_STATUS_MESSAGE_DISPLAY_TIME = 500; // ms

  private MapComponent _map;
  /**
   * Holds messages that arrive while the timer runs. Each timer tick removes one, oldest first.
   */
  private List _messageQueue;
  private ChangeSupport _changeSupport;

  private JComponent _statusPanel;
  private JComponent _detailsPanel;
  private JLabel _statusLabel;
  private JLabel _positionLabel;
  private JComboBox _projectionMenu;
  private JComponent _measurementPanel;
  private JLabel _segmentMeasurementLabel;
  private JLabel _totalMeasurementLabel;
  private DoubleValueEditorPanel _scaleEditor;

  private Timer _timer;

  public MapStatusBar(MapComponent map) {
    super(BoxLayout.X_AXIS);
    
    _map = map;

    _messageQueue = new MyArrayList();
    _changeSupport = new ChangeSupport(this);

    // Create the status display panel
    _statusPanel = new Box(BoxLayout.LINE_AXIS);
    JLabel l = new JLabel(I18n.getString("map.status.label.status"));
    l.setFont(l.getFont().deriveFont(Font.BOLD));
    _statusLabel = new JLabel("");
    _statusLabel.setFont(_statusLabel.getFont().deriveFont(Font.PLAIN));
    _statusPanel.add(l);
    _statusPanel.add(Box.createRigidArea(new Dimension(4, 0)));
    _statusPanel.add(_statusLabel);
    _statusPanel.add(Box.createRigidArea(new Dimension(20, 0)));
    _statusPanel.add(Box.createHorizontalGlue());
    
    // Create the details panel
    _detailsPanel = new Box(BoxLayout.X_AXIS);
    
    // Create the measurement panel
    _measurementPanel = new Box(BoxLayout.LINE_AXIS);
    JLabel ml1 = new JLabel(I18n.getString("map.status.label.measurement.segment"));
    ml1.setFont(ml1.getFont().deriveFont(Font.BOLD));
    _segmentMeasurementLabel = new JLabel("");
    _segmentMeasurementLabel.setFont(_segmentMeasurementLabel.getFont().deriveFont(Font.PLAIN));
    JLabel ml2 = new JLabel(I18n.getString("map.status.label.measurement.total"));
    ml2.setFont(ml2.getFont().deriveFont(Font.BOLD));
    _totalMeasurementLabel = new JLabel("");
    _totalMeasurementLabel.setFont(_totalMeasurementLabel.getFont().deriveFont(Font.PLAIN));
    _measurementPanel.add(ml1);
    _measurementPanel.add(Box.createRigidArea(new Dimension(4, 0)));
    _measurementPanel.add(_segmentMeasurementLabel);
    _measurementPanel.add(Box.createRigidArea(new Dimension(6, 0)));
    _measurementPanel.add(ml2);
    _measurementPanel.add(Box.createRigidArea(new Dimension(4, 0)));
    _measurementPanel.add(_totalMeasurementLabel);
    _measurementPanel.setVisible(false);
    
    // Create the projection menu
    Box projbox = new Box(BoxLayout.LINE_AXIS);
    JLabel pl = new JLabel(I18n.getString("toolbar.menu.projection.title"));
    _projectionMenu = new MyJComboBox(new ProjectionComboBoxModel(ProjectionList.getInstance()));
    pl.setLabelFor(_projectionMenu);
    _projectionMenu.setToolTipText(I18n.getString("toolbar.menu.projection.tooltip"));
    // Matches by name rather than by identity, because the map is given a clone of the list entry
    // (see actionPerformed).
    for (int i = 0; i < _projectionMenu.getItemCount(); i++) {
      Object o = _projectionMenu.getItemAt(i);
      if ((o instanceof Projection) && 
          ((Projection)o).getName().equals(_map.getProjection().getName())) {
        _projectionMenu.setSelectedIndex(i);
        break;
      }
    }
    _projectionMenu.addActionListener(this);
    pl.setFont(pl.getFont().deriveFont(Font.BOLD));
    ComponentUtils.reduceFontsize(_projectionMenu);
    // Fixes the combo box at its minimum width so the box layout cannot stretch it.
    _projectionMenu.setPreferredSize(_projectionMenu.getMinimumSize());
    _projectionMenu.setMaximumSize(_projectionMenu.getPreferredSize());
    projbox.add(pl);
    projbox.add(Box.createRigidArea(new Dimension(3, 0)));
    projbox.add(_projectionMenu);
    _map.addPropertyChangeListener(this);
    
    // Create the mouse position display
    JComponent posPanel = new Box(BoxLayout.LINE_AXIS);
    JLabel ll = new JLabel(I18n.getString("map.status.label.mouseposition"));
    ll.setFont(ll.getFont().deriveFont(Font.BOLD));
    // The label first gets a sample coordinate so the preferred size fixed below fits a typical
    // position. The panel then keeps its width as the text changes.
    _positionLabel = new JLabel(I18n.format(
          new LatLonPoint.Float(88.0625f, -100.0625f, AngularUnit.DEGREE)));
    _positionLabel.setFont(_positionLabel.getFont().deriveFont(Font.PLAIN));
    posPanel.add(ll);
    posPanel.add(Box.createRigidArea(new Dimension(4, 0)));
    posPanel.add(_positionLabel);
    posPanel.setPreferredSize(posPanel.getPreferredSize());
    _positionLabel.setText("");
    
    // Create the map scale control
    _scaleEditor = new DoubleValueEditorPanel(1, 1, 100000);
    // Raising the maximum to Integer.MAX_VALUE keeps getScale's cast to int in range.
    _scaleEditor.setMaximum(Integer.MAX_VALUE);
    _scaleEditor.getLeftLabel().setText(I18n.getString("map.status.label.scale"));
    _scaleEditor.getLeftLabel().setFont(
        _scaleEditor.getLeftLabel().getFont().deriveFont(Font.BOLD));
    _scaleEditor.addChangeListener(this);
    
    // Build the details panel from components
    _detailsPanel.add(Box.createHorizontalGlue());
    _detailsPanel.add(_measurementPanel);
    _detailsPanel.add(Box.createRigidArea(new Dimension(4, 0)));
    _detailsPanel.add(posPanel);
    _detailsPanel.add(Box.createRigidArea(new Dimension(4, 0)));
    _detailsPanel.add(projbox);
    _detailsPanel.add(Box.createRigidArea(new Dimension(16, 0)));
    _detailsPanel.add(_scaleEditor);

    add(_statusPanel);
    // This zero-width strut has the details panel's height, so the bar keeps its height when the
    // details are hidden.
    add(Box.createRigidArea(new Dimension(0, _detailsPanel.getPreferredSize().height)));
    add(_detailsPanel);
    setBorder(BorderFactory.createEmptyBorder(3, 10, 1, 16));
    
    // The timer runs only while a message is being held. displayStatus starts it, and a tick with
    // an empty queue stops it.
    _timer = new Timer(MINIMUM_STATUS_MESSAGE_DISPLAY_TIME, this);
    _timer.stop();
      
  }

  /**
   * Displays a status message.  Each status message is displayed for at least
   * half a second; messages issued in the meantime are queued and shown in turn.
   * 
   * @param status the status message
   */
  public void displayStatus(final String status) {
    // Swing components are touched only on the event dispatch thread. Calls from other threads are
    // re-posted to it, and the other display methods follow the same rule.
    if (SwingUtilities.isEventDispatchThread()) {
      // While the timer runs, the shown message has not had a full period yet, so the new one
      // waits in the queue.
      if (_timer.isRunning()) {
        _messageQueue.add(status);
      } else {
        _statusLabel.setText(status);
        // A null or empty message hides the whole status panel.
        _statusPanel.setVisible((_statusLabel.getText() != null) 
                                && (_statusLabel.getText().length() > 0));
        _timer.start();
      }
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          displayStatus(status);
        }
      });
    }
  }

  /**
   * Displays the mouse cursor location position.
   * 
   * @param  pos the mouse cursor location, or <code>null</code> to clear the display
   */
  public void displayPosition(final LatLonPoint pos) {
    if (SwingUtilities.isEventDispatchThread()) {
      if (pos == null) {
        _positionLabel.setText("");
      } else {
        _positionLabel.setText(I18n.format(pos));
      }
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          displayPosition(pos);
        }
      });
    }
  }
  
  /**
   * Displays measurements for the current simple measure drag.
   * 
   * @param seg the current segment length
   * @param total the total of current and previous segment lengths
   * @param units the length measurement units
   */
  public void displayMeasurement(final Double seg, final Double total,
                                 final Unit units) {
    if (SwingUtilities.isEventDispatchThread()) {
      // If either value is null the panel is hidden. The units are only read when both values are
      // present.
      if ((seg == null) || (total == null)) {
        _measurementPanel.setVisible(false);
      } else {
        _measurementPanel.setVisible(true);
        _segmentMeasurementLabel.setText(I18n.format(seg.doubleValue()) + " " + units.getSymbol());
        _totalMeasurementLabel.setText(I18n.format(total.doubleValue()) + " " + units.getSymbol());
      }
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          displayMeasurement(seg, total, units);
        }
      });
    }
  }
  
  /**
   * Displays the specified map scale.  The scale specifies the denominator of
   * a map's linear scale ratio, i.e 100000 implies a scale of 1:100000.
   * 
   * @param scale the current map scale denominator
   */
  public void displayScale(final Integer scale) {
    if (SwingUtilities.isEventDispatchThread()) {
      // The listener is detached while the value is set, so a scale coming from the map is not
      // fired back to change listeners as a user edit.
      _scaleEditor.removeChangeListener(this);
      _scaleEditor.setValue(scale.intValue());
      _scaleEditor.addChangeListener(this);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          displayScale(scale);
        }
      });
    }
  }
  
  /**
   * Returns true if additional status elements are visible.
   * 
   * @return <code>true</code> if additional status elements are visible
   */
  public boolean showDetails() {
    return _detailsPanel.isVisible();
  }
  
  /**
   * Determines if additional status elements are shown or hidden.
   * 
   * @param b <code>true</code> if additional status elements are to be visible
   */
  public void setShowDetails(boolean b) {
    _detailsPanel.setVisible(b);
  }

  /**
   * Adds a change listener to the status bar.  This listener receives change
   * notifications when the user changes the scale with the scale editor.
   * 
   * @param l the new listener
   */
  public void addChangeListener(ChangeListener l) {
    _changeSupport.addListener(l);
  }

  /**
   * Removes a change listener from the status bar.
   * 
   * @param l the listener to remove
   */
  public void removeChangeListener(ChangeListener l) {
    _changeSupport.removeListener(l);
  }
  
  /**
   * Returns the current map scale setting.
   * @return the current map scale setting
   */
  public int getScale() {
    // The cast drops any fractional part of the editor value.
    return (int)_scaleEditor.getValue();
  }

  /**
   * Internal helper routine.
   * 
   * @param evt the event caused by the timer or the projection menu
   */
  public void actionPerformed(ActionEvent evt) {
    // After showing the last queued message the timer keeps running for one more tick. Every
    // message therefore gets at least one full period before the timer stops.
    if (evt.getSource() == _timer) {
      if (_messageQueue.isEmpty()) {
        _timer.stop();
      } else {
        _statusLabel.setText((String)_messageQueue.remove(0));
        _statusPanel.setVisible((_statusLabel.getText() != null) 
                                && (_statusLabel.getText().length() > 0));
      }
    } else if (evt.getSource() == _projectionMenu) {
      Projection proj = (Projection)_projectionMenu.getSelectedItem();
      // The map receives a clone, so the instance held in the projection list is never the map's
      // own.
      _map.setProjection((Projection)proj.clone());
    }
  }

  /**
   * Internal helper routine.
   * 
   * @param evt the event caused by the map scale editor.
   */
  public void stateChanged(ChangeEvent evt) {
    _changeSupport.fireChange();
  }
  
  /**
   * Internal helper routine.
   * Listens to the map for any projection changes that may have occured.
   * Updates the projection combobox to reflect the new projection of the map.
   * 
   * @param e the property change event
   */
  public void propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equals("projectionType")) {
      Projection proj = (Projection)e.getNewValue();
      // This stays -1 if no entry matches. Setting index -1 clears the combo selection.
      int index = -1;
      for (int i = 0; i < _projectionMenu.getItemCount(); i++) {
        if (proj.getName().equals(_projectionMenu.getItemAt(i).toString())) {
          index = i;
          break;
        }
      }
      if (_projectionMenu.getSelectedIndex() != index) {
        // The listener is removed so this selection does not run actionPerformed and set a
        // projection on the map again.
        _projectionMenu.removeActionListener(this);
        _projectionMenu.setSelectedIndex(index);
        _projectionMenu.addActionListener(this);
      }
    }
  }
}
