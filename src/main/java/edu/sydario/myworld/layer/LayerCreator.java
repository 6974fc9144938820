package edu.sydario.myworld.layer;

import edu.sydario.myworld.layer.io.LayerInputMethod;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * LayerCreator is the interface for objects used to collect information from
 * the user to create new layers with.
 *
 * LayerCreators report through isComplete whether there is enough
 * information to attempt to create a layer.
 */
public interface LayerCreator {

  /** Gets the name of this creator. */
  public String getCreatorName();
  /** Gets the icon for the editor component. */
  public Icon getCreatorIcon();
  /** Gets the editor component for collecting information from the user. */
  public JComponent getEditorComponent();
  /** Whether there is enough information to attempt to create a layer. */
  public boolean isComplete();
  /** Creates the input method for a new layer from the collected information. */
  public LayerInputMethod createLayer();

  /** Adds a listener to this creator. */
  public void addChangeListener(ChangeListener listener);
  /** Removes a listener from this creator. */
  public void removeChangeListener(ChangeListener listener);
}
