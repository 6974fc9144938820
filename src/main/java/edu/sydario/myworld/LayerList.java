package edu.sydario.myworld;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.event.ListStructureSupport;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.StructuredList;
import edu.sydario.myworld.util.UserCancelledException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * LayerList is a class for maintaining a list of (heterogeneous)
 * Layer objects. As the underlying single-threaded list
 * implementation is not synchronized, clients should execute any
 * modifications to the list on Swing's Event Dispatch Thread, which
 * guarantees atomicity of modifications.
 */
public class LayerList implements PropertyChangeListener, StructuredList {

    /**
     * Internal array list, where each element is a Layer object.
     */
    private MyArrayList _layers = new MyArrayList();
    
    
    /**
     * Registered deletion listeners.
     */
    private List _deletionListeners =
                                             new MyArrayList(2);


    /**
     * ListStructureSupport (i.e., insert/delete event listener) support.
     */
    private ListStructureSupport _listSupport = new ListStructureSupport(this);


    /**
     * Modification count, used for tracking unsaved changes.
     */
    private int _modCount = 0;


    /**
     * Returns the i'th Layer object.
     */
    public Layer getLayer(int i) { return (Layer)_layers.get(i); }


    /**
     * Appends a Layer object to the end of this list.
     *
     * @param lay Layer object to append.
     */
    public void add(Layer lay) { add(getSize(), lay); }


    /**
     * Inserts a Layer object at the specified index in this list.
     *
     * @param index Location to insert the Layer object.
     * @param lay Layer object to insert.
     */
    public void add(int index, Layer lay) {
        // The layer is stored before any listener runs, so fireInsert(index) refers to a layer
        // that is already at that index.
        _layers.add(index, lay);

        // if the layer has a content projection, add it to the ProjectionList
        if (lay.getContentProjection() != null)
            ProjectionList.getInstance().add(lay.getContentProjection());
        
        // connect the layer's selection events to the undo manager if
        // it is a database layer
        if (lay instanceof DatabaseLayer) {
            ((DatabaseLayer)lay).getSelections().
                              addUndoableEditListener(SciViz.getInstance().
                                                         getUndoManager());
        }

        // listen for changes to the layer's contents projection
        lay.addPropertyChangeListener(this);

        // notify listeners of addition
        _listSupport.fireInsert(index);

        // Every structural change, including add, remove and move, counts toward unsaved state.
        ++_modCount;
    }
    
    
    /**
     * Removes the first occurrence of the specified Layer object from this
     * list.
     *
     * @param lay Layer object to remove.
     */
    public void remove(Layer lay) {
        // Only the first occurrence is removed. An absent layer gives -1 and is ignored.
        int ind = indexOf(lay);
        if (ind >= 0)
            remove(ind);
    }
    

    /**
     * Removes the specified Layer object from this list.
     *
     * @param ind Index in the list of the object to remove.
     * @return The removed object, or null if the index is out of range or
     *         a deletion listener vetoed the removal.
     */
    public Layer remove(int ind) {
        // ignore if layer does not exist
        if (ind < 0 || ind >= _layers.size())
            return null;
        
        Layer layer = getLayer(ind);

        // notify deletion listeners
        try {
            // Order: deletion listeners may veto first, then the delete event fires while the
            // layer is still at ind, then cleanup, removal and dispose. Listeners run in
            // registration order.
            for (int i=0; i<_deletionListeners.size(); i++)
                ((DeletionListener)_deletionListeners.get(i)).deletingLayer(layer);
        }
        catch (UserCancelledException e) {
            // A veto stops the loop, and nothing is removed. Listeners that ran before the veto
            // were already told about the deletion.
            return null;
        }
        
        // notify registered change listeners of the removal
        _listSupport.fireDelete(ind);
        
        // remove the content projection from the projection list
        if (layer.getContentProjection() != null)
            ProjectionList.getInstance().remove(layer.getContentProjection());
        
        // remove the layer's undo manager connection if it exists
        if (layer instanceof DatabaseLayer) {
            ((DatabaseLayer)layer).getSelections().
                              removeUndoableEditListener(SciViz.getInstance().
                                                             getUndoManager());
        }
        // Edits that refer to this layer are dropped, because the layer is disposed below.
        SciViz.getInstance().getUndoManager().discardLayerEdits(layer);


        // no longer listen for changes to the layer's contents projection
        layer.removePropertyChangeListener(this);
        
        // remove the layer
        _layers.remove(ind);

        // dispose of the layer
        layer.dispose();
        
        ++_modCount;

        // The returned layer is already disposed.
        return layer;
    }

    
    /**
     * Moves the Layer object at the specified start index to be at the
     * specified end index.
     *
     * @param startIndex Layer index of plane to move.
     * @param endIndex The destination Layer index.
     */
    public void move(int startIndex, int endIndex) {

        // Listeners hear of the move before the elements move, so they still see the old order. No
        // bounds check is made here.
        _listSupport.fireMove(startIndex, endIndex);
        
        _layers.moveElement(startIndex, endIndex);

        ++_modCount;
    }


    /**
     * Returns true if there are any changed (unsaved) layers.
     *
     * @return True if there are any changed (unsaved) layers.
     */
    public boolean needsSaving() {
        // Any change counts, even a move that is later reversed.
        return _modCount > 0;
    }


    /**
     * Method to notify object that changes have been saved.
     */
    public void savedNotify() {
        _modCount = 0;
    }


    /**
     * Dispose of all the layers contained in this list.
     */
    public void dispose() {
        // Walking from the end keeps the remaining indexes valid while removing. A vetoed layer
        // stays in the list, so the list can be non-empty afterwards.
        for (int i=_layers.size()-1; i>=0; i--)
            remove(i);
    }


    /**
     * Adds a new listener interested in deletion events.
     *
     * @param l New listener.
     */
    public void addDeletionListener(DeletionListener l) {
        // A listener registered twice is kept once.
        if (!_deletionListeners.contains(l))
            _deletionListeners.add(l);
    }
    
    
    /**
     * Removes a listener interested in deletion events.
     *
     * @param l Listener to remove.
     */
    public void removeDeletionListener(DeletionListener l) {
        _deletionListeners.remove(l);
    }


    /**
     * Method called when the contents projection of any layer in this
     * list changes. The new projection is added to the projection list
     * and the old one is removed later on the Event Dispatch Thread.
     *
     * @param evt Event indicating what changed.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Other property names are ignored.
        if (evt.getPropertyName().equals("layerContentProjection")) {
            // add the new projection to the list
            final Projection n = (Projection)evt.getNewValue();
            ProjectionList.getInstance().add(n);

            // asynchronously remove the old projection context from the list
            // (if there is one)
            final Projection o = (Projection)evt.getOldValue();
            // The old projection stays in the list until a later Event Dispatch Thread task runs.
            // Until then both the old and the new projection are present.
            if (o != null) {
                SwingUtilities.invokeLater(new Runnable () {
                        public void run() {
                            ProjectionList.getInstance().remove(o);
                        }
                    });
            }
        }
    }


    /**
     * Getter for the number of elements (layers) in the list.
     */
    public int getSize() { return _layers.size(); }


    /**
     * Returns a Layer object at the specified index.
     *
     * @param i Index of Layer object to return.
     */
    public Object getElementAt(int i) { return _layers.get(i); }


    /**
     * Returns the (single) index of the specified object in the list.
     *
     * @param o Object to get the index of.
     */
    public int indexOf(Object o) { return _layers.indexOf(o); }
    
    
    /**
     * Registers an object interested in insert/delete/move events.
     */
    public void addListStructureListener(ListStructureListener l) {
        _listSupport.addListener(l);
    }
    
    
    /**
     * Removes an object interested in structural changes.
     */
    public void removeListStructureListener(ListStructureListener l) {
        _listSupport.removeListener(l);
    }


    /**
     * Interface for a listener interested in deletion events.
     */
    public interface DeletionListener extends EventListener {

        /**
         * Called when a Layer object is about to be deleted. The
         * deletion may be vetoed by throwing a UserCancelledException.
         *
         * @param layer Layer object about to be deleted.
         */
        void deletingLayer(Layer layer) throws UserCancelledException;
    }

}
