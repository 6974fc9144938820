package edu.sydario.myworld.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

/**
 * ActionSupport is a support class for working with ActionEvents and
 * ActionListeners.  ActionSupport handles managing the event listeners and
 * firing events.
 */
public class ActionSupport extends AbstractEventSupport {
  /**
   * Create a new ActionSupport with source _source as the original
   * generator of the events this object broadcasts.
   */
  public ActionSupport(Object source) {
    super(source);
  }


  /**
   * Generates the ActionEvent and forwards it to all listeners.  The event
   * is basically forwarded from _source and has an ID of
   * ActionEvent.ACTION_PERFORMED.
   */
  public void fireAction(String cmd) {
    // Zero modifiers: the event reports no modifier keys held.
    fireAction(cmd, 0x00);
  }


  /**
   * Generates the ActionEvent and forwards it to all listeners.  The event
   * is basically forwarded from _source and has an ID of
   * ActionEvent.ACTION_PERFORMED.
   */
  public void fireAction(String cmd, int mods) {
    // getSource() must be non-null here, because EventObject rejects a null source.
    fireAction(new ActionEvent(
        getSource(), ActionEvent.ACTION_PERFORMED, cmd, mods));
  }


  /**
   * Forwards the given ActionEvent to all the listeners.
   */
  public void fireAction(ActionEvent evt) {
    // Iterates over a copy, so a listener may add or remove listeners inside actionPerformed.
    // Every registered listener must be an ActionListener or the cast throws.
    EventListener[] listeners = getListeners();

    for (int i = 0; i < listeners.length; i++) {
      ((ActionListener) listeners[i]).actionPerformed(evt);
    }
  }

}
