package edu.sydario.myworld.event;

import java.util.EventListener;

/**
 * RecordInputListener is an EventListener interface that deals with the
 * addition of new records.
 */
public interface RecordInputListener extends EventListener {
  /**
   * Tells the listener that a new record has been added.
   */
  public void recordAdded(RecordInputEvent e);

}
