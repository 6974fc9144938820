package edu.sydario.myworld.event;

import edu.sydario.myworld.util.MyArrayList;

import java.util.EventListener;
import java.util.List;

/**
 * Provides helper methods for objects that support a certain type of event.
 * In particular, provides methods for managing the list of listeners.
 */
public abstract class AbstractEventSupport {
  /**
   * Shared zero-length result for the no-listener case, so firing with no listeners allocates
   * nothing.
   */
  private static final EventListener[] EMPTY_LISTENER_ARRAY
      = new EventListener[0];

  private Object           _source;    // Generator of events
  /**
   * Created on the first add. Null means no listener was ever added.
   */
  private List _listeners;  // Listeners


  /**
   * Construct a new support object with _source as the originator of the
   * events.
   */
  public AbstractEventSupport(Object source) {
    // The source may be null here, but subclasses that build event objects from it need it to be
    // non-null when they fire.
    _source = source;
    _listeners = null;
  }


  /**
   * Gets the source of the events that this support class handles (the
   * object that fires the events).
   */
  public Object getSource() {
    return _source;
  }

  /**
   * Sets the source of the events that this support class handles (the
   * object that fires the events).
   */
  public void setSource(Object source) {
    _source = source;
  }


  /**
   * Adds a listener to the end of the internal list, unless the same
   * listener instance is already registered.
   */
  public synchronized void addListener(EventListener lsr) {
    if (_listeners == null) {
      _listeners = new MyArrayList(3);
    }

    // For each item in list, check to see if current item is equal to
    // listener & return if true.
    for (int i = 0; i < _listeners.size(); i++) {
      // Duplicates are judged by identity (==), not equals. Two equal but distinct listeners are
      // both kept and each is notified.
      if (_listeners.get(i) == lsr) {
        return;
      }
    }

    _listeners.add(lsr);
  }


  /**
   * Remove the specified listener
   */
  public synchronized void removeListener(EventListener lsr) {
    if (_listeners == null) {
      return;
    }

    // Removes only the first instance identical to lsr. A listener that is not registered is
    // ignored.
    for (int i = 0; i < _listeners.size(); i++) {
      if (_listeners.get(i) == lsr) {
        _listeners.remove(i);
        return;
      }
    }
  }


  /**
   * Returns true if there are any listeners for this event.  This is useful
   * for creation of events, since the event is only created if there are
   * listeners.
   */
  public boolean hasListeners() {
    return _listeners == null ? false : !_listeners.isEmpty();
  }


  /**
   * Ckecks if the specified object is a listener.
   */
  public synchronized boolean isListener(EventListener lsr) {
    return (_listeners != null && _listeners.contains(lsr));
  }


  /**
   * Returns an array of <code>EventListeners</code> objects for this broadcaster.
   * If there are no listeners, this method returns a reference to a
   * constant empty listener array.
   */
  public synchronized EventListener[] getListeners() {
    if (_listeners == null || _listeners.size() == 0) {
      return EMPTY_LISTENER_ARRAY;
    }

    // Create and fill the array of listeners
    //
    EventListener[] arr = new EventListener[_listeners.size()];
    // The result is a fresh copy. Firing loops may run while listeners add or remove listeners,
    // and such changes take effect from the next fire.
    _listeners.toArray(arr);
    return arr;
  }

}
