package edu.sydario.myworld.event;

import edu.sydario.myworld.util.window.OpaqueFrame;

import java.util.EventObject;

/**
 * FrameSelectionEvent is a EventObject implementaion that carries a
 * OpaqueFrame.
 */
public class FrameSelectionEvent extends EventObject {
  //
  // Instance Variables
  //
  private OpaqueFrame _frame;


  /**
   * Creates a new FrameSelectionEvent with the given source and OpaqueFrame.
   */
  public FrameSelectionEvent(Object source, OpaqueFrame frame) {
    super(source);
    // The frame is stored as given and may be null. The source must be non-null for EventObject.
    _frame = frame;
  }


  /**
   * Get the OpaqueFrame stored in this event.
   */
  public OpaqueFrame getFrame() {
    return _frame;
  }
};
