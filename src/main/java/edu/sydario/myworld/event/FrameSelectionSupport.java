package edu.sydario.myworld.event;

import edu.sydario.myworld.util.window.OpaqueFrame;

import java.util.EventListener;

/**
 * FrameSelectionSupport is a helper support class that handles the
 * management of FrameSelectionListeners and the firing of the
 * FrameSelectionEvents to those listeners.
 */
public class FrameSelectionSupport extends AbstractEventSupport {
  /**
   * Create a new FrameSelectionSupport with source.
   */
  public FrameSelectionSupport(Object source) {
    super(source);
  }


  /**
   * Generates the FrameSelectionEvent and forwards it to all listeners.
   */
  public void fireSelection(OpaqueFrame frame) {
    // One event instance is shared by all listeners of this fire.
    FrameSelectionEvent e = new FrameSelectionEvent(getSource(), frame);

    // A copy of the list. Every entry must be a FrameSelectionListener or the cast throws.
    EventListener[] items = getListeners();

    for (int i = 0; i < items.length; i++) {
      ((FrameSelectionListener) items[i]).frameSelected(e);
    }
  }

}
