package edu.sydario.myworld.util;

import edu.sydario.myworld.event.ListStructureListener;

/**
 * A list of elements which provides methods for obtaining elements at
 * specified positions and a change notification interface. This interface
 * has the semantics of a subset of the <code>javax.swing.ListModel</code>
 * interface but without dependencies on the AWT/Swing packages.
 */
public interface StructuredList
{
    /**
     * Returns the size of this list.
     */
    public int getSize();

    /**
     * Returns the element at the specified position.
     */
    public Object getElementAt(int index);

    /**
     * Returns the position of an element in this list, or -1 if the element
     * cannot be found.
     *
     * @param element the element to be found
     */
    public int indexOf(Object element);

    /**
     * Adds a listener to be notified when the structure of this list changes.
     */
    public void addListStructureListener(ListStructureListener listener);

    /**
     * Removes a listener from the set of listeners that will be notified when
     * the structure of this list changes.
     */
    public void removeListStructureListener(ListStructureListener listener);
}
