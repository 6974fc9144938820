/*
 * Stand-in for thredds.catalog.ui.CatalogTreeView of the netcdf-java UI module, which no registry
 * serves. It shows a THREDDS catalog as a tree of its datasets, reading catalog references when
 * they are opened, and fires the "Selection" property change when a dataset is selected.
 */
package thredds.catalog.ui;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import thredds.catalog.InvCatalog;
import thredds.catalog.InvCatalogRef;
import thredds.catalog.InvDataset;

/** A tree of the datasets of one catalog. */
public class CatalogTreeView extends JPanel {

    /** A tree node holding a dataset; its children are made when it is first opened. */
    private static final class DatasetNode extends DefaultMutableTreeNode {
        private boolean _loaded;

        DatasetNode(InvDataset dataset) {
            super(dataset);
        }

        InvDataset getDataset() {
            return (InvDataset) getUserObject();
        }

        public boolean isLeaf() {
            return !(getDataset() instanceof InvCatalogRef) && !getDataset().hasNestedDatasets();
        }

        void load() {
            if (!_loaded) {
                _loaded = true;
                addDatasets(this, getDataset().getDatasets());
            }
        }

        public String toString() {
            return getDataset().getName();
        }
    }

    private final JTree _tree;
    private InvDataset _selected;

    public CatalogTreeView() {
        super(new BorderLayout());
        _tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        _tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) {
                Object node = e.getPath().getLastPathComponent();
                if (node instanceof DatasetNode) {
                    ((DatasetNode) node).load();
                    ((DefaultTreeModel) _tree.getModel()).nodeStructureChanged((DatasetNode) node);
                }
            }

            public void treeWillCollapse(TreeExpansionEvent e) {
            }
        });
        _tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath path = _tree.getSelectionPath();
                Object node = path == null ? null : path.getLastPathComponent();
                InvDataset old = _selected;
                _selected = node instanceof DatasetNode ? ((DatasetNode) node).getDataset() : null;
                firePropertyChange("Selection", old, _selected);
            }
        });
        add(new JScrollPane(_tree), BorderLayout.CENTER);
    }

    /** Shows the datasets of the catalog, or an empty tree for null. */
    void setCatalog(InvCatalog catalog) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(
                catalog == null ? "" : catalog.getName());
        if (catalog != null) {
            addDatasets(root, catalog.getDatasets());
        }
        _tree.setModel(new DefaultTreeModel(root));
        for (int i = 0; i < root.getChildCount(); i++) {
            _tree.expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
        }
    }

    private static void addDatasets(DefaultMutableTreeNode parent, List datasets) {
        for (int i = 0; i < datasets.size(); i++) {
            parent.add(new DatasetNode((InvDataset) datasets.get(i)));
        }
    }

    /** Returns the selected dataset, or null if none is selected. */
    public InvDataset getSelectedDataset() {
        return _selected;
    }
}
