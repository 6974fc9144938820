/*
 * Builds a Swing panel where the user picks a layer source from a tree, then imports either one
 * layer or a data collection from that source. Tree selection goes through valueChanged to
 * setImporter. setImporter swaps the chosen importer's editor into the right-hand holder and
 * re-routes that importer's change events into the shared ChangeSupport. doImport shows the panel
 * in an option dialog whose buttons follow the current importer's state through that
 * ChangeSupport. For a chosen layer, it then loads the layer on a background worker and puts it at
 * the front of the map's layer list; for a collection, it opens a floating frame.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.gui.dataset.DataCollectionPanel;
import edu.sydario.myworld.gui.importer.ArcIMSLayerImporter;
import edu.sydario.myworld.gui.importer.LayerImporter;
import edu.sydario.myworld.gui.importer.NWISLayerImporter;
import edu.sydario.myworld.gui.importer.ServerLayerImporter;
import edu.sydario.myworld.gui.importer.ThreddsLayerImporter;
import edu.sydario.myworld.gui.importer.WMSLayerImporter;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.ThreadedWorker;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;
import edu.sydario.myworld.util.worker.WorkerProgressPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ImportLayerPanel extends JPanel
        implements TreeSelectionListener {
    /**
     * Its model's layer list receives imported layers, and its frame ancestor is the parent of
     * collection frames.
     */
    private LayerContainer _map;
    /**
     * Registered as the change listener of the current importer, and also fired directly by
     * setImporter, so one listener here sees both importer edits and importer swaps.
     */
    private ChangeSupport _changeSupport;
    /**
     * Null while nothing is selected or while a category node is selected.
     */
    private LayerImporter _importer;
    private JTree _importerTree;
    /**
     * Holds at most the current importer's editor component; it is emptied on every swap.
     */
    private JComponent _importerContainer;

    protected ImportLayerPanel(LayerContainer container) {
        // Initialize.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        _map = container;
        _changeSupport = new ChangeSupport(this);
        // setImporter compares by identity against this, so the first non-null selection always
        // triggers a swap.
        _importer = null;

        // Create tree description of layer importer choices.
        Box mainBox = new Box(BoxLayout.Y_AXIS);
        Box headerBox = new Box(BoxLayout.X_AXIS);
        headerBox.add(new JLabel("Import Layer From:"));
        headerBox.add(Box.createHorizontalGlue());
        ImporterCategoryNode rootNode = new ImporterCategoryNode("root");
        rootNode.add(new LayerImporterNode(new WMSLayerImporter()));
        // Optional importers are gated by preferences read once, here; changing the preference
        // later does not alter an existing tree.
        if (SciViz.getInstance().getPreferences().isArcIMSEnabled())
            rootNode.add(new LayerImporterNode(new ArcIMSLayerImporter()));
        if (SciViz.getInstance().getPreferences().isThreddsEnabled())
            rootNode.add(new LayerImporterNode(new ThreddsLayerImporter()));
        ImporterCategoryNode projectNode =
                new ImporterCategoryNode("Project-Specific");
        projectNode.add(new LayerImporterNode(new ServerLayerImporter()));
        projectNode.add(new LayerImporterNode(new NWISLayerImporter(container)));
        rootNode.add(projectNode);
        // Row height -1 lets each row take its height from the renderer, and reapplying the label
        // font here keeps both settings after a look-and-feel change.
        _importerTree = new JTree(new DefaultTreeModel(rootNode)) {
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("Label.font"));
                setRowHeight(-1);
            }
        };

        // Configure the tree and set its renderer.
        _importerTree.setRootVisible(false);
        _importerTree.setShowsRootHandles(false);
        _importerTree.setEditable(false);
        _importerTree.addTreeSelectionListener(this);
        _importerTree.setCellRenderer(new LayerImporterCellRenderer());
        // Expanding everything up front shows the project-specific importers at once, because the
        // category has no handle to click.
        ComponentUtils.expandAll(_importerTree);
        _importerTree.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        mainBox.add(headerBox);
        mainBox.add(Box.createRigidArea(new Dimension(0, 2)));
        mainBox.add(new JScrollPane(_importerTree));

        // Create holder panel for the importer's editor to go in.
        Box previewBox = new Box(BoxLayout.Y_AXIS);
        _importerContainer = new Box(BoxLayout.X_AXIS);
        previewBox.add(Box.createRigidArea(new Dimension(0, 8)));
        previewBox.add(_importerContainer);
        // The glue pushes the editor to the top of the 650x450 preview area.
        previewBox.add(ComponentUtils.createVerticalSuperGlue());
        previewBox.setPreferredSize(new Dimension(650, 450));
        previewBox.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(mainBox);
        add(previewBox);
    }

    /**
     * Returns once the dialog closes; a layer import keeps running on its worker after this method
     * returns.
     */
    public void doImport() {
        final JButton importLayerButton = new JButton(I18n.getString("layer.importer.button.importlayer"));
        importLayerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Closing the dialog with the button itself makes the returned choice that
                // button's index in the options array.
                WindowManager.getInstance().returnFromDialog(importLayerButton);
            }
        });
        // The initial button state is set by hand because no change event fires when the dialog
        // opens.
        importLayerButton.setEnabled(_importer != null && _importer.hasInputMethod());
        final JButton importCollectionButton = new JButton(I18n.getString("layer.importer.button.importcollection"));
        importCollectionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                WindowManager.getInstance().returnFromDialog(importCollectionButton);
            }
        });
        importCollectionButton.setVisible(_importer != null && _importer.producesCollections());
        importCollectionButton.setEnabled(_importer != null && _importer.hasCollection());
        // Reads _importer at event time, because tree selection can replace the importer while the
        // dialog is open.
        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                importLayerButton.setEnabled(_importer != null && _importer.hasInputMethod());
                importCollectionButton.setVisible(_importer != null && _importer.producesCollections());
                importCollectionButton.setEnabled(_importer != null && _importer.hasCollection());
            }
        };
        _changeSupport.addListener(changeListener);
        int choice = WindowManager.getInstance().
                showOptionDialog(this,
                        I18n.getString("layer.importer.frametitle"),
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        new Object[]{
                                importCollectionButton,
                                importLayerButton,
                                I18n.getString("dialog.button.cancel")},
                        importLayerButton);
        // Removing the listener after the dialog keeps repeated doImport calls from piling up
        // listeners bound to old buttons.
        _changeSupport.removeListener(changeListener);
        // Options are ordered collection button (0), layer button (1), Cancel (2); any value other
        // than 0 or 1 does nothing.
        if (choice == 1) // importLayerButton
        {
            // Reached only through the layer button, which is enabled only while a non-null
            // importer reports an input method.
            final LayerInputMethod input = _importer.getLayerInputMethod();
            if (input != null) {
                Worker worker = new ThreadedWorker() {
                    // construct runs off the event thread, and LayerFactory reports progress
                    // through the worker's status.
                    public Object construct() {
                        return LayerFactory.getLayer(input, getStatus());
                    }
                };
                worker.addCompletionListener(new WorkerCompletionListener() {
                    public void workerComplete(Worker completedWorker) {
                        Object result = completedWorker.get();
                        // A null or non-Layer result, for example from a failed load, is dropped
                        // without adding anything.
                        if ((result != null) && (result instanceof Layer)) {
                            // New layers go to the front of the list.
                            _map.getModel().getLayers().add(
                                    0, (Layer) result);
                        }
                    }
                });
                // The progress frame is shown before start, so it is already on screen when the
                // worker begins reporting.
                OpaqueFrame frame = WorkerProgressPanel.createFrame(
                        I18n.getString("layer.importer.progress.title"),
                        I18n.getString("layer.importer.progress.message", input.getLayerName()),
                        worker);
                WindowManager.getInstance().showFrame(frame, WindowManager.CENTER);
                worker.start();
            }
        } else if (choice == 0) // importCollectionButton
        {
            // getDataCollection runs on the calling thread under a wait cursor; the finally block
            // restores the cursor even if it throws.
            try {
                WindowManager.getInstance().useWaitCursor();
                DataCollection dataCollection = _importer.getDataCollection();
                if (dataCollection != null) {
                    DataCollectionPanel dataCollectionPanel =
                            new DataCollectionPanel(dataCollection, _map);
                    OpaqueFrame mapFrame =
                            WindowManager.getInstance().getFrameAncestor(_map);
                    // Floats over the map's own frame rather than over the import dialog.
                    OpaqueFrame collectionFrame =
                            WindowManager.getInstance().createFloatingFrame(
                                    mapFrame,
                                    dataCollectionPanel,
                                    I18n.getString("layer.importer.collection.frametitle"),
                                    true,
                                    true);
                    WindowManager.getInstance().showFrame(collectionFrame, WindowManager.CENTER);
                }
            } finally {
                WindowManager.getInstance().restoreCursor();
            }
        }
    }

    private void setImporter(LayerImporter importer) {
        // Reselecting the same importer keeps its editor in place and fires nothing.
        if (importer != _importer) {
            _importerContainer.removeAll();
            // The old importer is detached before it is replaced, so it stops driving the dialog's
            // buttons.
            if (_importer != null)
                _importer.removeChangeListener(_changeSupport);
            _importer = importer;
            if (_importer != null) {
                JComponent editorComponent = _importer.getEditorComponent();
                // Gives the editor the panel's component orientation, so right-to-left layouts
                // carry through.
                editorComponent.applyComponentOrientation(getComponentOrientation()); // GUI Bidi.
                _importerContainer.add(editorComponent);
                _importer.addChangeListener(_changeSupport);
            }
            // The children of the holder changed after layout, so the panel must be laid out and
            // painted again.
            revalidate();
            repaint();
            // Fires even when the new importer is null, so an open dialog disables its buttons
            // when the selection is cleared.
            _changeSupport.fireChange();
        }
    }

    ///// Interface TreeSelectionListener /////

    public void valueChanged(TreeSelectionEvent event) {
        // A cleared selection (null lead path) and a category node both lead to a null importer.
        LayerImporter importer = null;
        TreePath newLeadSelectionPath = event.getNewLeadSelectionPath();
        if (newLeadSelectionPath != null) {
            // The cast holds because the model is built only from ImportLayerTreeNode instances.
            importer = ((ImportLayerTreeNode) newLeadSelectionPath.getLastPathComponent()).getImporter();
        }
        setImporter(importer);
    }

    ///// Nested Types /////

    private static abstract class ImportLayerTreeNode implements TreeNode {
        /**
         * Set by ImporterCategoryNode.add; it stays null for the root.
         */
        protected ImportLayerTreeNode _parent;

        public abstract LayerImporter getImporter();

        public TreeNode getParent() {
            return _parent;
        }
    }

    /**
     * A branch node that groups other nodes and has no importer of its own.
     */
    private static class ImporterCategoryNode extends ImportLayerTreeNode {
        private String _name;
        private List _children;

        public ImporterCategoryNode(String name) {
            _name = name;
            _children = new MyArrayList(4);
        }

        /**
         * No duplicate check is made: a node added twice is listed twice, and getIndex returns its
         * first position.
         */
        public void add(ImportLayerTreeNode node) {
            _children.add(node);
            node._parent = this;
        }

        /**
         * The default renderer uses this text as the row label.
         */
        public String toString() {
            return _name;
        }

        public LayerImporter getImporter() {
            return null;
        }

        ///// Interface TreeNode /////

        public boolean getAllowsChildren() {
            return true;
        }

        public TreeNode getChildAt(int index) {
            return (TreeNode) _children.get(index);
        }

        public int getChildCount() {
            return _children.size();
        }

        public int getIndex(TreeNode node) {
            return _children.indexOf(node);
        }

        /**
         * Always a branch, even with no children, so the renderer gives it folder icons rather
         * than the leaf icon.
         */
        public boolean isLeaf() {
            return false;
        }

        public Enumeration children() {
            return Collections.enumeration(_children);
        }
    }

    /**
     * A leaf wrapping one importer, labelled with that importer's source name.
     */
    private static class LayerImporterNode extends ImportLayerTreeNode {
        private LayerImporter _importer;

        public LayerImporterNode(LayerImporter importer) {
            _importer = importer;
        }

        public String toString() {
            return _importer.getSourceName();
        }

        public LayerImporter getImporter() {
            return _importer;
        }

        ///// Interface TreeNode /////

        public boolean getAllowsChildren() {
            return false;
        }

        public TreeNode getChildAt(int index) {
            // Has no children, so every index yields null.
            return null;
        }

        public int getChildCount() {
            return 0;
        }

        public int getIndex(TreeNode node) {
            return -1;
        }

        public boolean isLeaf() {
            return true;
        }

        public Enumeration children() {
            return Collections.enumeration(MyArrayList.EMPTY_LIST);
        }
    }

    /**
     * Sets the leaf icon on every call, because one renderer instance paints all rows and would
     * otherwise keep the previous row's icon.
     */
    private final static class LayerImporterCellRenderer extends javax.swing.tree.DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus) {
            ImportLayerTreeNode node = (ImportLayerTreeNode) value;
            if (node.getImporter() != null)
                setLeafIcon(node.getImporter().getIcon());
            else
                setLeafIcon(UIManager.getIcon("Tree.leafIcon"));
            return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }

        /**
         * Re-reads icons and colours from the current look and feel each time the UI is updated.
         */
        public void updateUI() {
            super.updateUI();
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
}
