package edu.sydario.myworld.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The ImageServiceLayerModel class defines the API for a tree model of image
 * service layers, where each layer can be enabled or disabled and has a
 * tristate selection state.  The model can be shown in a JTree using the
 * supplied checkbox cell renderer and mouse listener.
 *
 */
public abstract class ImageServiceLayerModel implements TreeModel {

    // -------------------------
    // --  Class constants    --
    // -------------------------
    public static final TreeCellRenderer CELL_RENDERER = new CheckRenderer();
    /**
     * A single shared instance serves any JTree, since it reads the model from the clicked tree;
     * that model must be an ImageServiceLayerModel or the cast fails.
     */
    public static final MouseListener MOUSE_LISTENER = new MouseListener();
    /**
     * Its root is the model object itself, with no children, so a tree shows one disabled,
     * deselected node.
     */
    public static final ImageServiceLayerModel BLANK_MODEL = new ImageServiceLayerModel() {
        public Object getRootLayer() { return this; }
        public List getSubLayers(Object node) { return MyArrayList.EMPTY_LIST; }
        public boolean isLayerEnabled(Object node) { return false; }
        public int getLayerState(Object node) { return DESELECTED; }
        public void setLayerSelected(Object node, boolean selected) { }
        };
    
    public static final int DESELECTED = 0, CHILD_SELECTED = 1, SELECTED = 2;


    // -------------------------
    // --  Abstract methods   --
    // -------------------------
    /**
     * Return the object that represents the root layer of this tree.
     * @return the root node of this tree model
     */
    public abstract Object getRootLayer();


    /**
     * Given a particular node in the tree (i.e, an object that identifies a
     * layer), return all of that node's immediate child nodes. 
     * @param layer the layer for which to retrieve children
     * @return All of the layers that are "children" of the given layer.  If the
     *          Layer has no children, an empty list should be returned (not null).
     */
    public abstract List getSubLayers(Object layer);


    /**
     * Determine if a particular layer can be selected at all.
     * @param layer the layer to test
     * @return True if the layer can be selected.
     */
    public abstract boolean isLayerEnabled(Object layer);


    /**
     * For a given layer identification object, determine its current selection
     * state.  The supported states are listed in the constants for this class,
     * since this model uses a tristate behavior (i.e., sometimes leaves
     * within a particular subtree are selected, which we want the user to notice
     * so he knows that he might want to fully open that subtree and explore the
     * true nature of the selection state).
     *
     * @param layer the layer for operation
     * @return one of the defined CheckBox states
     */
    public abstract int getLayerState(Object layer);


    /**
     * Indicate that a particular layer should be (or should not be)
     * selected.
     *
     * @param layer the layer for operation
     * @param enable <code>true</code> if the layer should be selected
     */
    public abstract void setLayerSelected(Object layer, boolean enable);



    /**
     * Determine if any enabled layer in the model is currently selected.
     * @return Any layer selected?
     */
    public boolean isLayerSelected() {
        // Breadth-first search that stops at the first enabled and SELECTED layer. Children are
        // searched only below layers that do not match. getSubLayers must describe a tree without
        // cycles, or this loop never ends.
        List unvisited = new MyArrayList();
        unvisited.add(getRootLayer());

        while (unvisited.size() > 0) {
            // Removing from the front gives first-in, first-out order, so shallower layers are
            // checked first.
            Object layer = unvisited.remove(0);
            if (isLayerEnabled(layer) && (getLayerState(layer) == SELECTED)) {
                return true;
            } else {
                unvisited.addAll(getSubLayers(layer));
            }
        }

        return false;
    }



    // --------------------------------------------
    // --  Data fields for listener information  --
    // --------------------------------------------
    private List _treeListeners = new MyArrayList(3);
    private ChangeSupport _changeSupport = new ChangeSupport(this);




    // -------------------------
    // --  Listener methods   --
    // -------------------------

    /**
     * Add a listener to be notified when the selection state of any layer is changed.
     * @param listener the listener to add
     */
    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addListener(listener);
    }


    /**
     * Remove a listener to be notified when the selection state of any layer is changed.
     * @param listener the listener to remove
     */
    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeListener(listener);
    }


    /**
     * Notify all listeners that the selection state of an item in the layer tree
     * has been changed.
     */
    protected void firePathChanged(TreePath path) {
        // Notify the Swing tree view.
        TreeModelListener [] listeners;
        // The listeners are copied under the same lock as add and remove, so a listener can add or
        // remove listeners during notification without disturbing the loop.
        synchronized (this) {
            listeners = new TreeModelListener[_treeListeners.size()];
            _treeListeners.toArray(listeners);
        }
        // A structure change rooted at the clicked path makes the JTree reread that node and its
        // subtree, whose states may have changed with it.
        TreeModelEvent evt = new TreeModelEvent(this, path, null, null);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].treeStructureChanged(evt);
        }

        // Notify the change listeners.
        _changeSupport.fireChange();
    }



    // ------------------------------------------------------
    // --  Implementation of the TreeModel interface      --
    // ------------------------------------------------------
    public Object getChild(Object parent, int index) {
        // The sublayers are fetched again on every call, so the model must return them in a stable
        // order for indexes to stay consistent.
        return getSubLayers(parent).get(index);
    }

    
    public int getChildCount(Object parent) {
        return getSubLayers(parent).size();
    }

    
    public int getIndexOfChild(Object parent, Object child) {
        return getSubLayers(parent).indexOf(child);
    }

    
    public Object getRoot() {
        return getRootLayer();
    }

    
    public boolean isLeaf(Object node) {
        // Relies on getSubLayers returning an empty list for leaves; a null list would throw here.
        return (getChildCount(node) == 0);
    }

    
    public void valueForPathChanged(TreePath path, Object newValue) {
        // Values are not editable through the tree.
    }

    
    public synchronized void addTreeModelListener(TreeModelListener listener) {
        // A listener added twice is stored once, so it is notified only once per change.
        if (!_treeListeners.contains(listener)) {
            _treeListeners.add(listener);
        }
    }

    
    public synchronized void removeTreeModelListener(TreeModelListener listener) {
        _treeListeners.remove(listener);
    }




    /**
     * Defines a tree cell renderer that adds a checkbox to the tree to show the
     * state of the underlying data model.
     */
    private static final class CheckRenderer extends JCheckBox
                                                implements TreeCellRenderer {

        public CheckRenderer() {
            // Set up the default icons.
            setIcon(ImageFactory.getImageIcon("CheckBoxDeselected16.gif"));
            setSelectedIcon(ImageFactory.getImageIcon("CheckBoxSelected16.gif"));
        }

        public Component getTreeCellRendererComponent(JTree tree, Object node, 
                boolean sel, boolean expanded, boolean leaf, int row, 
                boolean hasFocus) {

            // Test if the underlying layer is enabled (i.e., should be seen as selectable.)
            // If not, then change the text to be inactive text.
            boolean enabled = ((ImageServiceLayerModel)tree.getModel()).isLayerEnabled(node);
            // Layers that are not enabled are drawn greyed out with the inactive text colour.
            if (enabled) {
                setEnabled(true);
                setForeground(UIManager.getColor("Tree.textForeground"));
            } else {
                setEnabled(false);
                setForeground(UIManager.getColor("textInactiveText"));
            }
            setBackground(UIManager.getColor("Tree.textBackground"));
            
            // Determine the underlying node's selection state.
            int selectedValue = ((ImageServiceLayerModel)tree.getModel()).getLayerState(node);
            // One renderer is reused for every row, so a state outside the three constants leaves
            // the check mark of the previously rendered row.
            if (selectedValue == DESELECTED) {
                setSelected(false);
            } else if (selectedValue == CHILD_SELECTED) {
                setSelectedIcon(ImageFactory.getImageIcon("CheckBoxChildSelected16.gif"));
                setSelected(true);
            } else if (selectedValue == SELECTED) {
                if (enabled) {
                    setSelectedIcon(ImageFactory.getImageIcon("CheckBoxSelected16.gif"));
                } else {
                    // A selected but disabled layer shows the child-selected icon, which sets it
                    // apart from an enabled selection.
                    setSelectedIcon(ImageFactory.getImageIcon("CheckBoxChildSelected16.gif"));
                }
                setSelected(true);
            }
            
            setFont(tree.getFont());
            setText(tree.convertValueToText(node, sel, expanded, leaf, row, hasFocus));

            return this;
        }

        // Overridden to do nothing, since this component is only used for rendering.
        public void validate() {}
        public void revalidate() {}
        public void repaint(long tm, int x, int y, int width, int height) {}
        public void repaint(Rectangle r) {}

    }

    private static final class MouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent evt) {
            JTree tree = (JTree)evt.getComponent();
            ImageServiceLayerModel model = (ImageServiceLayerModel)tree.getModel();
            // Clicks below the last row give -1, for which getPathForRow returns null, so they are
            // ignored.
            int row = tree.getRowForLocation(evt.getX(), evt.getY());
            TreePath path = tree.getPathForRow(row);
            if (path != null) {
                Object node = path.getLastPathComponent();
                boolean enabled = model.isLayerEnabled(node);
                // Clicks on layers that are not enabled change nothing and notify no one.
                if (enabled) {
                    // Toggles the state: a SELECTED layer is deselected, and anything else,
                    // including CHILD_SELECTED, becomes selected.
                    boolean changeSelected = model.getLayerState(node) != SELECTED;
                    model.setLayerSelected(node, changeSelected);
                    // Tree and change listeners are told only after the model has been updated.
                    model.firePathChanged(path);
                }
            }
        }
    }


}
