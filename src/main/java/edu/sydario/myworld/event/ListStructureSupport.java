package edu.sydario.myworld.event;

import java.util.EventListener;

/**
 * ListStructureSupport is a convenience class that deals with the
 * firing of ListStructureEvents to all the managed listeners.
 */
public class ListStructureSupport extends AbstractEventSupport {
  /**
   * Create a new ListStructureSupport with has the given source object.
   */
  public ListStructureSupport(Object source) {
    super(source);
  }


  /**
   * Creates an INSERT type ListStructureEvent.
   */
  public void fireInsert(int index) {
    // Insert and delete events carry a single index; their new index is -1.
    fireEvent(new ListStructureEvent(
        getSource(), ListStructureEvent.INSERT, index));
  }


  /**
   * Creates a DELETE type ListStructureEvent.
   */
  public void fireDelete(int index) {
    fireEvent(new ListStructureEvent(
        getSource(), ListStructureEvent.DELETE, index));
  }


  /**
   * Creates a MOVE type ListStructureEvent.
   */
  public void fireMove(int fromIndex, int toIndex) {
    // fromIndex becomes getIndex() and toIndex becomes getNewIndex().
    fireEvent(new ListStructureEvent(
        getSource(), ListStructureEvent.MOVE,
        fromIndex, toIndex));
  }


  /**
   * Internal method, propagates the given event to all listeners.
   */
  private void fireEvent(ListStructureEvent evt) {
    // A copy of the listeners, so a listener may unregister during the loop. Each must be a
    // ListStructureListener.
    EventListener[] listeners = getListeners();

    for (int i = 0; i < listeners.length; i++) {
      ((ListStructureListener) listeners[i]).listStructureChanged(evt);
    }
  }

}
