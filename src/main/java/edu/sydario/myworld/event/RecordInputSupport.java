package edu.sydario.myworld.event;

import edu.sydario.myworld.layer.shape.ShapeRecord;

import java.util.EventListener;

import javax.swing.SwingUtilities;

/**
 * RecordInputSupport manages the listeners and firing of
 * RecordInputEvents.
 */
public class RecordInputSupport extends AbstractEventSupport {
  /**
   * Create a new RecordInputSupport with source_ca as the source of the new
   * record events.
   */
  public RecordInputSupport(Object source_ca) {
    super(source_ca);
  }


  /**
   * Fire an event to listeners telling them that there is a newly inserted
   * Record.  Listeners are notified on the event dispatch thread.
   */
  public void fireRecordAdded(ShapeRecord record_ca) {
    final RecordInputEvent e = new RecordInputEvent(getSource(), record_ca);

    // Taken on the calling thread, so a deferred delivery reaches only the listeners registered at
    // call time.
    final EventListener[] listeners = getListeners();
    // On the event dispatch thread, delivery finishes before return. Otherwise it is queued and
    // this method returns first.
    if (SwingUtilities.isEventDispatchThread()) {
      for (int i = 0; i < listeners.length; i++) {
        ((RecordInputListener) listeners[i]).recordAdded(e);
      }
    }
    else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          for (int i = 0; i < listeners.length; i++) {
            ((RecordInputListener) listeners[i]).recordAdded(e);
          }
        }
      });
    }
  }

}
