package edu.sydario.myworld.event;

import java.util.EventObject;

/**
 * ListStructureEvents occur when there is a change in the dimensionality
 * of the list that is managed by the source object.  There are movement
 * forwardings from one index to another, deletion, & insertion.
 */
public class ListStructureEvent extends EventObject {
  //
  // Constants
  //
  public final static int INSERT = 0;
  public final static int DELETE = 1;
  public final static int MOVE = 2;

  //
  // Instance Variables
  //
  private final int _type;
  private final int _index;
  private final int _newIndex;


  /**
   * Create a new ListStructure event based on DELETE or INSERT type.
   * The index should be proper for the inserted or deleted item.
   */
  public ListStructureEvent(Object source, int type, int index) {
    super(source);
    _type = type;
    _index = index;
    // -1 marks no destination; getNewIndex returns it for events built by this constructor.
    _newIndex = -1;
  }


  /**
   * Create a new ListStructure event based on MOVE type.
   */
  public ListStructureEvent(Object source, int type, int fromIndex, int toIndex) {
    super(source);
    // Neither constructor checks type. Which constructor is used, not the type, decides whether a
    // new index is kept.
    _type = type;
    _index = fromIndex;
    // E.g. moving the item at 2 to 5 gives getIndex() 2 and getNewIndex() 5.
    _newIndex = toIndex;
  }

  /**
   * Get the change type. See constants.
   */
  public int getType() {
    return _type;
  }


  /**
   * Get the only index or the moved from index of the change.
   */
  public int getIndex() {
    return _index;
  }


  /**
   * Get the index that this only index was forwarded to if the struture
   * change was a movement event.
   */
  public int getNewIndex() {
    return _newIndex;
  }
}
