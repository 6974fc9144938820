package edu.sydario.myworld.gui.analyze;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.analysis.AnalysisOperation;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

final class AnalysisTreeModel implements TreeModel {
	
	/** List of TreeModelListener */
	private List _treeListeners = null;
	
	/** The root node of the analysis tree. */
	private Node _root = new Node();

	/** A node in the analysis tree data model. */
	final class Node {
		private String _title;			// The node's title
		final boolean _expandByDefault;	// Whether it should start expanded or contracted
		final AnalysisOperation _operation;	// nonnull for leaf nodes; null for internal ones
		private List _children;	// List<Node>
		private TreePath _path;	// The full path from the root, 
		// or null if this node is not attached to the tree.
		private boolean _isEnabled;		// If the node is a leaf, whether the operation is enabled.
		// (Unused for non-leaf nodes.)
		
		/** Construct the root node. */
		public Node() {
			_title = "";
			_expandByDefault = true;
			_operation = null;
			_children = null;
			// The root's path holds only itself, so children added to it get paths straight away.
			_path = new TreePath(this);
		}
		
		/** Construct a new internal node. */
		public Node(String title, boolean expandByDefault) {
			_title = title;
			_expandByDefault = expandByDefault;
			_operation = null;
			_children = null;
			_path = null;
		}
		
		/** Construct a leaf node. */
		public Node(String title, AnalysisOperation operation) {
			_title = title;
			_expandByDefault = false;
			_operation = operation;
			_children = null;
			_path = null;
		}
		
		/** Add a node as a child of this one. */
		void add(Node node) {
			if (_children == null)
				_children = new MyArrayList(5);
			_children.add(node);
			
			// If this node is attached to the root node, set up the child's path.
			if (_path != null) {
				// Every child's path is reset on each add, not only the new one's; a detached
				// parent skips this, and its children get paths later through setParentPath.
				for (int i = 0; i < _children.size(); i++)
					((Node) _children.get(i)).setParentPath(_path);
			}
		}

		// Methods needed for TreeModel. ////////////////////////////
		
		protected int getChildCount() {
			if (_children == null)
				return 0;
			return _children.size();
		}
		
		/**
		 * Returns null when this node has no children, whatever the index.
		 */
		protected Object getChild(int index) {
			if (_children == null)
				return null;
			return _children.get(index);
		}
		
		protected int getIndexOfChild(Object child) {
			if (_children == null)
				return -1;
			return _children.indexOf(child);
		}

		// Methods needed for updating the node themselves. ////////////////////////////
		
		/** Whether this node is currently enabled.
		 *  If it is not a leaf node, it is always enabled.
		 */
		protected boolean isEnabled() {
			// Internal nodes are always enabled; _isEnabled is only kept for leaves.
			if (_operation == null)
				return true;
			else
				return _isEnabled;
		}
		
		/** To be called before any analysis is run.
		 *  If the node becomes newly enabled or disabled,
		 *  add it to the <b>changed</b> list.
		 */
		protected void update(LayerList layers, List changed) {
			if (_operation != null) {
				boolean hasValidArgumentsIn = _operation.hasValidArgumentsIn(layers);
				// _isEnabled starts false, so a leaf whose arguments are valid on the first update
				// is reported as changed.
				if (hasValidArgumentsIn != _isEnabled)
					changed.add(this);
				_isEnabled = hasValidArgumentsIn;
				// A disabled operation loses its arguments on every update, not just when it first
				// becomes disabled.
				if (!_isEnabled)
					_operation.clearArguments();
			}
			if (_children != null) {
				for (int i = 0; i < _children.size(); i++)
					((Node) _children.get(i)).update(layers, changed);
			}
		}
		
		/** Set the path to this node, given the path to its parent.
		 *  Also, recursively update children, as well. */
		protected void setParentPath(TreePath path) {
			// Rebuilds this node's path and every descendant's, so a subtree built while detached
			// gets valid paths once its top node is added under an attached parent.
			_path = path.pathByAddingChild(this);
			// Recursively update children, as well.
			if (_children != null) {
				for (int i = 0; i < _children.size(); i++)
					((Node) _children.get(i)).setParentPath(_path);
			}
		}
		
		/** The title or name of this node.
		 *  If this is set as the tree cell renderer,
		 *  the title will appear in the tree.
		 */
		public String toString() {
			return _title;
		}
	}
	
	// Cell renderer. ////////////////////////////////////////////////////////////
	
	/** How the tree should display nodes. */
	private static final class AnalysisCellRenderer extends DefaultTreeCellRenderer {

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The renderer is shared by all cells, so the leaf icon and text colors are set on
			// every call and never carry over from the previous cell.
			Node node = (Node) value;
			if (node._operation != null) {
				setLeafIcon(node._operation.getIcon());
			} else {
				// restore the L&F default.
				setLeafIcon(UIManager.getIcon("Tree.leafIcon"));
			}
			if (node.isEnabled()) {
				// restore L&F defaults.
				setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
				setTextNonSelectionColor(UIManager.getColor("Tree.textForeground"));
			} else {
				// make the operation appear disabled.
				setTextSelectionColor(UIManager.getColor("textInactiveText"));
				setTextNonSelectionColor(UIManager.getColor("textInactiveText"));
				Icon icon = getLeafIcon();
				// Only ImageIcon leaf icons are grayed; any other icon type is shown unchanged for
				// a disabled node. A new grayed icon is built on every call.
				if (icon instanceof ImageIcon) {
					ImageIcon iicon = (ImageIcon) icon;
					setLeafIcon(new ImageIcon(GrayFilter.createDisabledImage(iicon.getImage())));
				}
			}
			return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		}

		public void updateUI() {
			// Runs on each look-and-feel change, so these overrides are reapplied after the
			// superclass resets its defaults.
			super.updateUI();
			// Override some L&F defaults.
			setBorder(BorderFactory.createEmptyBorder(1, 0, 2, 0));
			setClosedIcon(UIManager.getIcon("Tree.closedIcon"));
			setOpenIcon(UIManager.getIcon("Tree.openIcon"));
			setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
			setTextNonSelectionColor(UIManager.getColor("Tree.textForeground"));
			setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
			setBackgroundNonSelectionColor(UIManager.getColor("Tree.textBackground"));
			setBorderSelectionColor(UIManager.getColor("Tree.selectionBorderColor"));
		}
	}
	
	// Model. ////////////////////////////////////////////////

	public AnalysisTreeModel() {
	}

	/** Returns the root of the analysis tree. */
	public Node getRootNode() {
		return _root;
	}
	
	/**
	 * The node has no path until it is added under an attached node; until then getPathForNode
	 * returns null.
	 */
	public Node makeNode(String title, boolean expandByDefault) {
		return new Node(title, expandByDefault);
	}
	
	public Node makeNode(String title, AnalysisOperation operation) {
		return new Node(title, operation);
	}
	
	/** Whether it is enabled to apply the marked layers to <b>path</b>. */
	public boolean isPathEnabled(TreePath path) {
		if (path == null)
			return false;
		else
			return ((Node) path.getLastPathComponent()).isEnabled();
	}
	
	/** Returns the AnalysisOperation object associated with this TreePath. */
	public AnalysisOperation getOperationForPath(TreePath path) {
		if (path == null)
			return null;
		else
			return ((Node) path.getLastPathComponent())._operation;
	}
	
	/** Returns the tree path to <b>node</b>. */
	public TreePath getPathForNode(Node node) {
		return node._path;
	}
	
	/** Setup the tree properly. */
	public void setupTree(JTree tree) {
		// Setup tree properly.
		tree.setCellRenderer(new AnalysisCellRenderer());
		ComponentUtils.expandAll(tree);
		tree.setPreferredSize(null);
		// With every row expanded, the recomputed preferred size fits all titles; fixing it now
		// keeps that width after rows are collapsed below. Clearing it first forces a fresh
		// computation instead of returning an earlier fixed size.
		tree.setPreferredSize(tree.getPreferredSize());
		contractUnexpandedNodes(tree);
	}
	
	/** Contracts the nodes in the tree marked _expandByDefault = false */
	private void contractUnexpandedNodes(JTree tree) {
		// Walks bottom-up because collapsing row i removes only rows below it, so rows still to be
		// visited keep their numbers.
		for (int i = tree.getRowCount() - 1; i >= 0; i--) {
			if (!((Node) tree.getPathForRow(i).getLastPathComponent())._expandByDefault)
				tree.collapseRow(i);
		}
	}
	
	/** Called before analysis to update the enabling/disabling of items. */
	public void update(LayerList layers) {
		List changed = new MyArrayList(10);
		_root.update(layers, changed);
		if (changed.size() > 0) {
			fireNodesChanged(changed);
		}
	}
	
	private void fireNodesChanged(List nodes) {
		if (_treeListeners == null)
			return;
		
		// Make a copy of the listener list in case anyone adds/removes listeners
		// while we are iterating through it.
		TreeModelListener[] listeners;
		// Same lock as add/removeTreeModelListener, so the copy never sees a list in mid-change.
		synchronized(this) {
			listeners = new TreeModelListener[_treeListeners.size()];
			_treeListeners.toArray(listeners);
		}
		
		// Process events for each node.
		// However, if three nodes changed with the same parent,
		// fire only one event with all three nodes.
		
		// Parents and corresponding indices.
		// key = Node (parent), value = IntegerList
		HashMap map = new HashMap();
		
		// Fill the map with the events to process.
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node) nodes.get(i);
			// Each changed node must be attached, since its _path is read here. Only leaves are
			// ever reported, so the root, which has no parent path, never reaches this line.
			Node parent = (Node) node._path.getParentPath().getLastPathComponent();
			IntegerList indices = (IntegerList) map.get(parent);
			if (indices == null)
				indices = new IntegerList();
			indices.add(parent.getIndexOfChild(node));
			map.put(parent, indices);
		}
		
		// Now fire the events.
		for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
			// Construct the event.
			Node node = (Node) it.next();
			IntegerList indices = (IntegerList) map.get(node);
			// Sorting first keeps the children array below in step with the indices; listeners
			// read them in ascending order.
			indices.sort();
			Object[] children = new Object[indices.size()];
			for (int i = 0; i < indices.size(); i++)
				children[i] = node.getChild(indices.get(i));
			TreeModelEvent event = new TreeModelEvent(this, node._path, indices.toArray(), children);
			// Fire the event to all listeners.
			for (int i = 0; i < listeners.length; i++)
				listeners[i].treeNodesChanged(event);
		}
	}
	
	/** TreeModelListener listener management: */
	
	public synchronized void addTreeModelListener(TreeModelListener listener) {
		if (_treeListeners == null)
			_treeListeners = new MyArrayList(5);
		// A listener already registered is not added again, so it receives each event once.
		if (!_treeListeners.contains(listener))
			_treeListeners.add(listener);
	}
	
	public synchronized void removeTreeModelListener(TreeModelListener listener) {
		if (_treeListeners != null)
			_treeListeners.remove(listener);
	}
	
	/** TreeModel required methods: */
	
	public Object getChild(Object parent, int index) {
		return ((Node) parent).getChild(index);
	}
	
	public int getChildCount(Object parent) {
		return ((Node) parent).getChildCount();
	}
	
	public int getIndexOfChild(Object parent, Object child) {
		return ((Node) parent).getIndexOfChild(child);
	}
	
	public Object getRoot() {
		return _root;
	}
	
	public boolean isLeaf(Object node) {
		// An internal node with no children is still not a leaf, so it shows the folder icons.
		return ((Node) node)._operation != null;
	}
	
	/** Tree editing is not supported; edits are ignored. */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}
	
}
