package edu.sydario.myworld.event;

import java.util.EventListener;

/**
 * Listeners are used to receive update notifications when the Database is
 * manipulated.
 */
public interface DatabaseListener extends EventListener {
  /**
   * Called when a change has occurred to one or more fields. The field
   * indices that have changed are returned with the event.
   */
  public void fieldsChanged(DatabaseEvent e);

  /**
   * Called when a change has occurred to one or more records. The record
   * indices that have changed are returned with the event. Field indices may
   * also be present, which denotes that only certain fields in the list of
   * records have changed.
   */
  public void recordsChanged(DatabaseEvent e);

}
