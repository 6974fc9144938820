package edu.sydario.myworld.event;

import java.util.EventListener;

/**
 * ListStructureListener is an interface that deals with listening to
 * ListStructureEvents.
 */
public interface ListStructureListener extends EventListener {
  /**
   * Called when there is a change in the index assignment of list items.
   * Items can be inserted, deleted, and moved.
   */
  public void listStructureChanged(ListStructureEvent e);
}
