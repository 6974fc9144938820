package edu.sydario.myworld.event;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeSupport is a convenience class that handles event firing &
 * management who's listeners listen for javax.swing.event.ChangeEvent.  It
 * is also a ChangeListener so it's able to forward other such events.
 */
public class ChangeSupport extends AbstractEventSupport
    implements ChangeListener {
  /**
   * One event instance is reused for every fire, so it must be rebuilt whenever the source
   * changes.
   */
  private transient ChangeEvent _changeEvent;


  /**
   * Create a new ChangeSupport object that fires ChangeEvents when asked
   * and forwards any other events that come to its ChangeListener interface
   * to its listeners.
   */
  public ChangeSupport(Object source) {
    super(source);
    // The superclass constructor assigns the source directly and does not call setSource, so the
    // event is built here as well. The source must be non-null.
    _changeEvent = new ChangeEvent(source);
  }


  /**
   * Sets the source of the ChangeEvents we forward.
   */
  public void setSource(Object source) {
    super.setSource(source);
    _changeEvent = new ChangeEvent(source);
  }


  /**
   * Fires a ChangeEvent to all our listeners.
   */
  public void fireChange() {
    EventListener[] listeners = getListeners();

    for (int i = 0; i < listeners.length; i++) {
      ((ChangeListener) listeners[i]).stateChanged(_changeEvent);
    }
  }


  /**
   * Implementation of ChangeListener that simply forwards the _changeEvent
   * to all the listeners.
   */
  public void stateChanged(ChangeEvent e) {
    // The incoming event is not passed on. Listeners get this object's own event with its own
    // source.
    fireChange();
  }

}
