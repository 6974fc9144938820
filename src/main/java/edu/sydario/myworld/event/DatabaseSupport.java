package edu.sydario.myworld.event;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.SortedIntegerList;

import java.util.ConcurrentModificationException;
import java.util.EventListener;

/**
 * DatabaseSupport is a helper class that manages Database listeners and
 * event firing.
 */
public class DatabaseSupport extends AbstractEventSupport {
  /**
   * Field and record adjustment are independent, each with its own flag and accumulator. Record
   * adjustment never delays field events.
   */
  private boolean _fieldsAdjusting;
  /**
   * Non-null only while fields are adjusting and at least one field event has arrived.
   */
  private EventAccumulator _fieldEventAccumulator;

  private boolean _recordsAdjusting;
  private EventAccumulator _recordEventAccumulator;


  /**
   * Utility class used to accumulate events when adjusting is true for
   * batching purposes.
   */
  private class EventAccumulator {
    /**
     * The type of the first event in a batch. An event of another type closes the batch instead of
     * joining it.
     */
    public int eventType;
    public SortedIntegerList fieldIndices;
    public SortedIntegerList recordIndices;

    /**
     * Create a new accumulator whose type is the same as the initial
     * specified event.
     */
    public EventAccumulator(DatabaseEvent dbe) {
      eventType = dbe.getType();
      // The first event's indices seed the lists that later events of the same batch are merged
      // into.
      fieldIndices = new SortedIntegerList(dbe.getFieldIndices());
      recordIndices = new SortedIntegerList(dbe.getRecordIndices());
    }


    /**
     * Accumulate the indices of the events specified event.  Note that
     * the event type has already been checked to ensure it's proper type
     * by the time we are here.
     */
    public void add(DatabaseEvent dbe) {
      // The caller has already matched the type. E.g. field 2 then field 5 yields one batch
      // holding both.
      fieldIndices.addAll(dbe.getFieldIndices());
      recordIndices.addAll(dbe.getRecordIndices());
    }


    /**
     * Create a new DatabaseEvent with all the accumulated indices.
     */
    public DatabaseEvent toEvent() {
      // Uses the enclosing support's database. The event holds the accumulator's own lists, and
      // callers drop the accumulator afterwards.
      DatabaseEvent evt = new DatabaseEvent(getDatabase(), eventType);
      evt.setFieldIndices(fieldIndices);
      evt.setRecordIndices(recordIndices);

      return evt;
    }

  }
  /**
   * Creates a DatabaseSupport support class associated with the given
   * Database.
   */
  public DatabaseSupport(Database db) {
    super(db);

    _fieldsAdjusting = false;
    _fieldEventAccumulator = null;

    _recordsAdjusting = false;
    _recordEventAccumulator = null;
  }


  /**
   * Get the Database that is the origin of the events.
   */
  public Database getDatabase() {
    return (Database) getSource();
  }


  /**
   * Get the current state of the field adjustment flag.
   */
  public boolean getFieldsAreAdjusting() {
    return _fieldsAdjusting;
  }


  /**
   * Sets whether field changes should be collected until there are no more
   * adjustments that effect fields.  Listeners are only notified when no
   * more adjustment events have been received for Fields, even if the
   * adjustment events are for Records.  Clients should be careful not to
   * pass on an adjustment state to this method until _all_ adjustment
   * events have been received.
   */
  public void setFieldsAreAdjusting(boolean adjusting) {
    // Adjustment does not nest: a second true while already true throws. Passing false while
    // already false does nothing.
    if (_fieldsAdjusting && adjusting) {
      throw new ConcurrentModificationException();
    } else if (adjusting != _fieldsAdjusting) {
      // The flag is cleared before the flush so fireFieldsChanged delivers the batch instead of
      // accumulating it again.
      _fieldsAdjusting = adjusting;

      // If no field event arrived during the adjustment, nothing is fired.
      if (!_fieldsAdjusting && _fieldEventAccumulator != null) {
        fireFieldsChanged(_fieldEventAccumulator.toEvent());
        // Cleared after delivery so the next adjustment starts a new batch.
        _fieldEventAccumulator = null;
      }
    }
  }


  /**
   * Generates a DatabaseEvent and forwards it to all field listeners.
   */
  public void fireFieldChanged(int type, int fieldIndex) {
    DatabaseEvent e = new DatabaseEvent(getDatabase(), type);
    // Field events go to every registered listener. There is no separate field listener list.
    e.setFieldIndex(fieldIndex);
    fireFieldsChanged(e);
  }


  /**
   * Generates a DatabaseEvent and forwards it to all field listeners.
   */
  public void fireFieldsChanged(int type, IntegerCollection fieldIndices) {
    DatabaseEvent e = new DatabaseEvent(getDatabase(), type);
    e.setFieldIndices(fieldIndices);
    fireFieldsChanged(e);
  }


  /**
   * Fire off a field change event using an existing DatabaseEvent.
   *
   * If getFieldsAreAdjusting() is true, then no notification is fired.
   * Instead the DatabaseEvent's contents are merged with an accumulated
   * record of the changes. All accumulated changes will be fired once
   * fieldsAdjusting returns to false.
   */
  public void fireFieldsChanged(DatabaseEvent evt) {
    if (_fieldsAdjusting) {
      if (_fieldEventAccumulator == null) {
        //
        // Create a new accumulated event if this is the first event in
        // the batched adjustments.
        //
        _fieldEventAccumulator = new EventAccumulator(evt);
      } else if (evt.getType() != _fieldEventAccumulator.eventType) {
        //
        // A database should not have a mixture of insertions, deletions,
        // and updates batched at once. The existing adjustments are sent
        // on their way and accumulation restarts with the new type.
        //
        DatabaseEvent accumulated = _fieldEventAccumulator.toEvent();
        // This flush goes straight to listeners, bypassing the adjusting flag. E.g. UPDATE,
        // UPDATE, INSERT while adjusting: one combined UPDATE fires when the INSERT arrives, and
        // the INSERT batch fires when adjusting ends.
        EventListener[] fieldListeners = getListeners();

        // Notify the listeners
        for (int i = 0; i < fieldListeners.length; i++) {
          ((DatabaseListener) fieldListeners[i]).fieldsChanged(accumulated);
        }

        // Restart the accumulation process
        _fieldEventAccumulator = new EventAccumulator(evt);
      } else {
        //
        // We have already checked to make sure the type is
        // the same as the accumulator's.  Now we add the item to
        // batch.
        //
        _fieldEventAccumulator.add(evt);
      }
    } else {
      // Fire off the event to all field listeners
      EventListener[] fieldListeners = getListeners();
      // Every listener must be a DatabaseListener or the cast throws.
      for (int i = 0; i < fieldListeners.length; i++) {
        ((DatabaseListener) fieldListeners[i]).fieldsChanged(evt);
      }
    }
  }


  /**
   * Get the current state of the record adjustment flag.
   */
  public boolean getRecordsAreAdjusting() {
    return _recordsAdjusting;
  }


  /**
   * Sets whether record changes should be collected until there are no more
   * adjustments that effect records.  Listeners are only notified once
   * record adjustment has ended.  Clients should be careful not to
   * pass on an adjustment state to this method until _all_ adjustment
   * events have been received.
   */
  public void setRecordsAreAdjusting(boolean adjusting) {
    // Same rules as for fields: no nesting, and false while already false does nothing.
    if (_recordsAdjusting && adjusting) {
      throw new ConcurrentModificationException();
    } else if (adjusting != _recordsAdjusting) {
      // Cleared before the flush so fireRecordsChanged delivers instead of re-accumulating.
      _recordsAdjusting = adjusting;

      if (!_recordsAdjusting && _recordEventAccumulator != null) {
        fireRecordsChanged(_recordEventAccumulator.toEvent());
        _recordEventAccumulator = null;
      }
    }
  }


  /**
   * Generates a DatabaseEvent and forwards it to all record listeners.
   */
  public void fireRecordChanged(int type, int recordIndex) {
    DatabaseEvent e = new DatabaseEvent(getDatabase(), type);
    e.setRecordIndex(recordIndex);
    fireRecordsChanged(e);
  }


  /**
   * Generates a DatabaseEvent and forwards it to all record listeners.
   */
  public void fireRecordChanged(int type, int recordIndex, int fieldIndex) {
    DatabaseEvent e = new DatabaseEvent(getDatabase(), type);
    e.setRecordIndex(recordIndex);
    // The event carries both indices but goes only through the record path, so listeners get it
    // via recordsChanged.
    e.setFieldIndex(fieldIndex);
    fireRecordsChanged(e);
  }


  /**
   * Fire off a record change event using an existing DatabaseEvent.
   *
   * If getRecordsAreAdjusting() is true, then no notification is fired.
   * Instead the DatabaseEvent's contents are merged with an accumulated
   * record of the changes. All accumulated changes will be fired once
   * recordsAdjusting returns to false.
   */
  public void fireRecordsChanged(DatabaseEvent evt) {
    if (_recordsAdjusting) {
      // Record batches also keep field indices, merged across every event in the batch.
      if (_recordEventAccumulator == null) {
        //
        // Create a new accumulated event if this is the first event in
        // the batched adjustments.
        //
        _recordEventAccumulator = new EventAccumulator(evt);
      } else if (evt.getType() != _recordEventAccumulator.eventType) {
        //
        // A database should not have a mixture of insertions, deletions,
        // and updates batched at once. The existing adjustments are sent
        // on their way and accumulation restarts with the new type.
        //
        DatabaseEvent accumulated = _recordEventAccumulator.toEvent();
        // A change of type flushes the current record batch at once, as for fields.
        EventListener[] recordListeners = getListeners();

        // Notify the listeners
        for (int i = 0; i < recordListeners.length; i++) {
          ((DatabaseListener) recordListeners[i]).recordsChanged(accumulated);
        }

        // Restart the accumulation process
        _recordEventAccumulator = new EventAccumulator(evt);
      } else {
        //
        // We have already checked to make sure the type is
        // the same as the accumulator's.  Now we add the item to
        // batch.
        //
        _recordEventAccumulator.add(evt);
      }
    } else {
      // Fire off the event to all record listeners
      EventListener[] recordListeners = getListeners();
      for (int i = 0; i < recordListeners.length; i++) {
        ((DatabaseListener) recordListeners[i]).recordsChanged(evt);
      }
    }
  }
}
