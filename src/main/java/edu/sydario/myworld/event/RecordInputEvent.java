package edu.sydario.myworld.event;

import edu.sydario.myworld.layer.shape.ShapeRecord;

import java.util.EventObject;

/**
 * Carries one ShapeRecord, stored as given without a null check. The source must be non-null.
 */
public class RecordInputEvent extends EventObject {
  //
  //  Instance Variables
  //
  private ShapeRecord       _record;


  /**
   * Create a new RecordInputEvent from source_ca with a payload that is the
   * newly added record.
   */
  public RecordInputEvent(Object source_ca, ShapeRecord record_ca) {
    super(source_ca);
    _record = record_ca;
  }


  /**
   * Get the record contained in this event.
   */
  public ShapeRecord getRecord() {
    return _record;
  }
}
