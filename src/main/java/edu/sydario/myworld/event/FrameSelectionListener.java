package edu.sydario.myworld.event;

import java.util.EventListener;

/**
 * FrameSelectionListener is an EventListener interface for dealing with
 * FrameSelectionEvents.  These are fired when a certain frame is selected.
 */
public interface FrameSelectionListener extends EventListener {
  /**
   * Callback to the listener when the frame is selectd.
   */
  public void frameSelected(FrameSelectionEvent e);
}
