/*
 * Lets the user enter a server address, optionally with a username and password, connect to it and
 * browse its contents as a tree whose layer nodes can be turned into a LayerInputMethod. Pressing
 * Connect builds a ServiceNode root that lists the top-level contents at once. Folder contents
 * load only when first expanded: the expansion is vetoed, the children are loaded later on the
 * event thread, and the path is expanded again. Editing the address or toggling authentication
 * discards the tree and re-enables Connect. Each tree selection fires the shared change support,
 * so callers then ask hasInputMethod and getLayerInputMethod; under a trial licence a notice panel
 * is shown instead.
 */
package edu.sydario.myworld.gui.importer;

import com.esri.mo2.client.aims.ArcIms4Connection;
import com.esri.mo2.map.dpy.FeatureLayer;
import com.esri.mo2.map.dpy.Layer;
import com.esri.mo2.map.img.ImageServerLayer;
import com.esri.mo2.src.sys.Content;
import com.esri.mo2.src.sys.Folder;
import com.esri.mo2.src.sys.Source;
import com.esri.mo2.src.sys.SourceCache;

import edu.sydario.myworld.app.LicenseKey;
import edu.sydario.myworld.app.LicenseManager;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.event.DocumentChangeListener;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.arcims.ArcIMSFactory;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class provides a tree pane from which an ArcIMS layer may be selected.
 */
public class ArcIMSLayerImporter extends AbstractLayerImporter implements ActionListener {
	private JComboBox _serverMenu;
	private JButton _connectButton;
	private JCheckBox _authenticateButton;
	private JComponent _authenticationParamsPanel;
	private JTextField _usernameField;
	private JPasswordField _passwordField;

	private JTree _tree;
	private JScrollPane _treeContainer;
	
	/**
	 * Shown in place of this panel by getEditorComponent when the licence is a trial.
	 */
	private JComponent _unlicensedPanel;


	//-------------------------------------------------------------------------
	// PUBLIC METHODS
	//-------------------------------------------------------------------------

	/**
	 * Constructs an ArcIMSLayerImporter.
	 */
	public ArcIMSLayerImporter() {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setSourceName(I18n.getString("layer.importer.arcims.source"));
		setActionName(I18n.getString("layer.importer.arcims.action"));
		setIcon(ImageFactory.getImageIcon("files/ArcIMSFolder18.gif"));

		// create the server option pane
		Box serverPane = new Box(BoxLayout.X_AXIS);
		JLabel serverLabel = new JLabel(I18n.getString("layer.importer.arcims.label.serverurl"));
		_serverMenu = new JComboBox(SciViz.getInstance().getPreferences().getArcIMSServers());
		_serverMenu.setFont(UIManager.getFont("TextField.font"));
		_serverMenu.setEditable(true);
		// Keeps the address box at least 400 pixels wide even when the saved server entries are
		// short.
		_serverMenu.setPreferredSize(new Dimension(
				Math.max(_serverMenu.getPreferredSize().width, 400),
				_serverMenu.getPreferredSize().height));

		// changing the server specification should force the tree to blank
		_serverMenu.setMaximumSize(new Dimension(
				Short.MAX_VALUE, _serverMenu.getPreferredSize().height));
		// The reset listener is attached only when the editor is a JTextField; with any other
		// editor, typing does not clear the tree.
		Component editor = _serverMenu.getEditor().getEditorComponent();
		if (editor instanceof JTextField) {
			((JTextField) editor).getDocument().addDocumentListener(
				new DocumentChangeListener(editor, new ChangeListener() {
					public void stateChanged(ChangeEvent event) {
				    	// This refers to _tree, _treeContainer and _connectButton, which are
				    	// created further down; that is fine because it runs only after the user
				    	// edits the address, once construction is complete.
				    	_tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("")));
				    	_treeContainer.setVisible(false);
						_connectButton.setEnabled(true);
				    }
				})
			);
		}
		_connectButton = new JButton(I18n.getString("layer.importer.arcims.button.connect"));
		_connectButton.addActionListener(this);
		serverPane.add(serverLabel);
		serverPane.add(Box.createRigidArea(new Dimension(6, 0)));
		serverPane.add(_serverMenu);
		serverPane.add(Box.createRigidArea(new Dimension(10, 0)));
		serverPane.add(_connectButton);
		serverPane.add(Box.createHorizontalGlue());

		// create the authentication sub-panel
		Box authenticationPanel = new Box(BoxLayout.X_AXIS);
		_authenticateButton =
			new JCheckBox(I18n.getString("layer.importer.arcims.button.authenticate"), false);
		_authenticateButton.addActionListener(this);
		_authenticationParamsPanel = new Box(BoxLayout.Y_AXIS);
		Box usernamePanel = new Box(BoxLayout.X_AXIS);
		JLabel usernameLabel = new JLabel(I18n.getString("layer.importer.arcims.label.username"));
		_usernameField = new JTextField(8);
		_usernameField.setMaximumSize(new Dimension(
				Short.MAX_VALUE, _usernameField.getPreferredSize().height));
		usernamePanel.add(usernameLabel);
		usernamePanel.add(Box.createRigidArea(new Dimension(6, 0)));
		usernamePanel.add(_usernameField);
		Box passwordPanel = new Box(BoxLayout.X_AXIS);
		JLabel passwordLabel = new JLabel(I18n.getString("layer.importer.arcims.label.password"));
		_passwordField = new JPasswordField(8);
		_passwordField.setMaximumSize(new Dimension(
				Short.MAX_VALUE, _passwordField.getPreferredSize().height));
		passwordPanel.add(passwordLabel);
		passwordPanel.add(Box.createRigidArea(new Dimension(6, 0)));
		passwordPanel.add(_passwordField);
		_authenticationParamsPanel.add(usernamePanel);
		_authenticationParamsPanel.add(Box.createRigidArea(new Dimension(0, 2)));
		_authenticationParamsPanel.add(passwordPanel);
		// The checkbox starts unselected, so the credential fields start hidden; actionPerformed
		// later reads this visibility to decide whether to send credentials.
		_authenticationParamsPanel.setVisible(_authenticateButton.isSelected());
		authenticationPanel.add(Box.createHorizontalGlue());
		authenticationPanel.add(_authenticationParamsPanel);
		authenticationPanel.add(Box.createRigidArea(new Dimension(12, 0)));
		authenticationPanel.add(_authenticateButton);
		authenticationPanel.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));

		// create the tree pane
		_tree = new JTree(new DefaultMutableTreeNode(""));
		_tree.setRowHeight(20);
		_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
		    public void treeWillCollapse(TreeExpansionEvent event) { }
		    
		    // Expansion happens in two passes: the first throws ExpandVetoException and schedules
		    // the load; the later expandPath call re-enters here, and because childrenLoaded is
		    // now true the expansion goes through.
		    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		    	final TreePath path = event.getPath();
		    	final TreeNode node = (TreeNode) path.getLastPathComponent();
		    	if (node instanceof ContentNode && !((ContentNode) node).childrenLoaded()) {
		    		// the metadata is not yet loaded for this node, so abort
		    		//     the expansion and load the metadata now
		    		_tree.setSelectionPath(path);
		    		// Running the load after this event returns lets the veto finish first. If
		    		// loadChildren throws, _children stays null, so the next expansion attempt
		    		// queries the server again.
		    		SwingUtilities.invokeLater(new Runnable() {
		    			public void run() {
		    				// use wait cursor while server is being queried
		    				try {
				    			WindowManager.getInstance()
				    					.getFrameAncestor(ArcIMSLayerImporter.this).useWaitCursor();
		    					((ContentNode) node).loadChildren();
		    					_tree.expandPath(path);
		    				} catch (IOException exception) {
				    			ErrorReporter.getInstance().reportFileReadException(
				    					I18n.getString("error.action.reading.arcims.server"),
				    					_serverMenu.getSelectedItem(), exception);
		    				} finally {
				    			WindowManager.getInstance()
				    					.getFrameAncestor(ArcIMSLayerImporter.this).restoreCursor();
		    				}
		    			}
		    		});
		    		throw new ExpandVetoException(event);
		    	}
		    }

		});
		_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				// Fires on every selection change, including moves to folder nodes; listeners then
				// check hasInputMethod.
				_changeSupport.fireChange();
			}
		});
		_tree.setCellRenderer(new ArcIMSCellRenderer());
		_treeContainer = new JScrollPane(_tree);
		_treeContainer.setVisible(false);

		add(serverPane);
		add(authenticationPanel);
		add(_treeContainer);
		add(Box.createVerticalGlue());
		setPreferredSize(new Dimension(500, 350));

		// create the unlicensed panel
		_unlicensedPanel = new JPanel();
		_unlicensedPanel.setLayout(new BoxLayout(_unlicensedPanel, BoxLayout.Y_AXIS));
		Box unlicensedPane = new Box(BoxLayout.X_AXIS);
		JLabel unlicensedLabel = new JLabel(I18n.getString("preferences.label.arcimsnotavailable"));
		unlicensedPane.add(unlicensedLabel);
		unlicensedPane.add(Box.createHorizontalGlue());
		_unlicensedPanel.add(unlicensedPane);
		_unlicensedPanel.add(Box.createVerticalGlue());
	}
	
	
	//-- LayerImporter methods ----------------------------------------------------
	
	public JComponent getEditorComponent() {
		// Trial licences get the notice panel; all others get this panel through the superclass.
		if (LicenseManager.getInstance().getLicenseKey().getLicenseType() == LicenseKey.TRIAL) {
			return _unlicensedPanel;
		} else {
			return super.getEditorComponent();
		}
	}
	
	public boolean hasInputMethod() {
		// Only LayerNode selections, meaning image server or feature layers, yield an input
		// method; the service root and folder nodes do not.
		Object object = _tree.getLastSelectedPathComponent();
		if (object == null || !(object instanceof LayerNode)) {
			return false;
		} else {
			return true;
		}
	}

	public LayerInputMethod getLayerInputMethod() {
		// Call this only after hasInputMethod returns true, because a null or non-layer selection
		// cannot be used here.
		LayerNode node = (LayerNode) _tree.getLastSelectedPathComponent();
		try {
			// The path is built by getPath: the connection string, then each folder name, then the
			// layer index at each level, for example [connection, "Parcels", 2].
			return ArcIMSFactory.getInputMethod(node.getLayer(), node.getPath());
		} catch (IOException exception) {
			ErrorReporter.getInstance().reportFileReadException(
					I18n.getString("error.action.reading.arcims.dataset"),
					node.toString(), exception);
			return null;
		}
	}
	
	
	//-- ActionListener methods ---------------------------------------------------
	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == _authenticateButton) {
			_authenticationParamsPanel.setVisible(_authenticateButton.isSelected());
	    	// Changing the authentication choice discards the current tree, because it was fetched
	    	// with the other credentials.
	    	_tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("")));
	    	_treeContainer.setVisible(false);
			_connectButton.setEnabled(true);
		} else if (event.getSource() == _connectButton) {
			// use wait cursor while server is being queried
			try {
	    		WindowManager.getInstance().getFrameAncestor(this).useWaitCursor();

	    		String serverURL = (String) _serverMenu.getSelectedItem();
	    		ServiceNode root;
	    		// The panel's visibility mirrors the checkbox, so credentials are sent only when
	    		// authentication is ticked.
	    		if (_authenticationParamsPanel.isVisible()) {
	    			root = new ServiceNode(serverURL, _usernameField.getText(),
	    					new String(_passwordField.getPassword()));
	    		} else {
	    			root = new ServiceNode(serverURL);
	    		}
	        	// The ServiceNode constructor queries the server, so if it throws, the model is
	        	// not replaced here and the catch block resets the tree instead.
	        	_tree.setModel(new DefaultTreeModel(root));

	        	// add server to list, if not already there
	        	boolean found = false;
	        	// Matches by String equality against the existing entries, so reconnecting to the
	        	// same address adds no duplicate.
	        	for (int i = 0; i < _serverMenu.getItemCount(); i++) {
	        		if (serverURL.equals(_serverMenu.getItemAt(i))) {
	        			found = true;
	        			break;
	        		}
	        	}
	        	// The cast requires the combo box model created in the constructor to be a
	        	// DefaultComboBoxModel.
	        	if (!found) {
		        	((DefaultComboBoxModel) _serverMenu.getModel()).addElement(serverURL);
	        	}
	        	_treeContainer.setVisible(true);
	        	// Revalidate so that the layout makes room for the scroll pane that has just
	        	// become visible.
	        	revalidate();
				// Connect stays disabled until the address or the authentication choice changes,
				// since each of those resets the tree and re-enables it.
				_connectButton.setEnabled(false);
	    	} catch (IOException exception) {
    			ErrorReporter.getInstance().reportFileReadException(
    					I18n.getString("error.action.reading.arcims.server"),
    					_serverMenu.getSelectedItem(), exception);
		    	// A failed connection leaves a blank hidden tree and re-enables Connect so the
		    	// user can retry.
		    	_tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("")));
		    	_treeContainer.setVisible(false);
				_connectButton.setEnabled(true);
	    	} finally {
    			WindowManager.getInstance().getFrameAncestor(this).restoreCursor();
	    	}
		}
	}


	//-------------------------------------------------------------------------
	// INTERNAL CLASSES
	//-------------------------------------------------------------------------
	
	/** Represents a service node of the ArcIMS tree. */
	private static class ServiceNode extends ArcIMSNode {

		/**
		 * This string from the connection is the first element of every node path, and
		 * ArcIMSFactory uses the path to locate the layer.
		 */
		private String _connectionString;
		
		public ServiceNode(String serverURL) throws IOException {
			this(serverURL, null, null);
		}
		
		public ServiceNode(String serverURL, String username, String password) throws IOException {
			super(null, serverURL);
			// The root lists its top-level contents at once, so it never goes through the lazy
			// loading that ContentNode uses.
			_children = new MyArrayList();
			ArcIms4Connection connection = new ArcIms4Connection(serverURL, username, password);
			_connectionString = connection.toString();
			// The source is connected only while the roots are read; the finally block disconnects
			// it even when getRoots throws.
			Source source = SourceCache.getSource(connection);
			source.connect();
			try {
				Content[] contents = source.getRoots();
				for (int i = 0; i < contents.length; i++) {
					_children.add(new ContentNode(this, contents[i]));
				}
			} finally {
				source.disconnect();
			}
		}
		
		public List getPath() {
			List path = new MyArrayList();
			path.add(_connectionString);
			return path;
		}
	}

	/** Represents a directory node of the ArcIMS tree. */
	private static class ContentNode extends ArcIMSNode {

		private Content _content;
		
		public ContentNode(ArcIMSNode parent, Content content) {
			super(parent, content.getName());
			_content = content;
		}
		
		/**
		 * Expandability follows the content type rather than _children, so an unloaded folder
		 * still shows an expand handle that triggers the lazy load.
		 */
		public boolean getAllowsChildren() {
			return _content instanceof Folder;
		}
		
		public boolean isLeaf() {
			return !(_content instanceof Folder);
		}
		
		/**
		 * Stays false until loadChildren completes for a folder; a failed load leaves it false so
		 * the load can be retried.
		 */
		public boolean childrenLoaded() {
			return _children != null;
		}
		
		public void loadChildren() throws IOException {
			// Non-folder content gets no children, but such nodes are leaves and are never
			// expanded.
			if (_content instanceof Folder) {
				Content[] contents = ((Folder) _content).getContents();
				// Each entry adds one node per layer type it offers and keeps its position i as
				// the index. For example, contents [image, neither, feature] give two children
				// with indices 0 and 2, and an entry offering both types gives two nodes with the
				// same index.
				_children = new MyArrayList(contents.length);
				for (int i = 0; i < contents.length; i++) {
					if (contents[i].isContentTypeAvailable(ImageServerLayer.class.getName())) {
						_children.add(new ImageServerLayerNode(this,
								(ImageServerLayer) contents[i].getData(ImageServerLayer.class.getName()), i));
					}
					if (contents[i].isContentTypeAvailable(FeatureLayer.class.getName())) {
						_children.add(new FeatureLayerNode(this,
								(FeatureLayer) contents[i].getData(FeatureLayer.class.getName()), i));
					}
				}
			}
		}
		
		public List getPath() {
			// Each call builds a new list from the parents upward and then appends this node's
			// part, so callers may change the result.
			List path = ((ArcIMSNode) getParent()).getPath();
			path.add(_content.getName());
			return path;
		}
	}

	/** Represents a layer node of the ArcIMS tree. */
	private abstract static class LayerNode extends ArcIMSNode {
		
		private Integer _index;

		public LayerNode(ArcIMSNode parent, String name, int index) {
			super(parent, name);
			_index = new Integer(index);
		}
		
		/**
		 * Layers are identified in the path by their position within the parent, not by name.
		 */
		public List getPath() {
			List path = ((ArcIMSNode) getParent()).getPath();
			path.add(_index);
			return path;
		}
		
		/** Returns the actual layer. */
		public abstract Layer getLayer();
	}

	/** Stores the actual ImageServerLayer instance. */
	private static class ImageServerLayerNode extends LayerNode {

		private ImageServerLayer _layer;
		
		public ImageServerLayerNode(ArcIMSNode parent, ImageServerLayer layer, int index) {
			super(parent, layer.getName(), index);
			_layer = layer;
			
			// Sub-layers of an image server layer are built eagerly and recursively, each indexed
			// by its position in the parent layer; children of any other layer type are skipped.
			// The list is never null, so even a layer with no sub-layers counts as non-leaf.
			_children = new MyArrayList(layer.size());
			for (int i = 0; i < layer.size(); i++) {
				Layer child = layer.layerAt(i);
				if (child instanceof ImageServerLayer) {
					_children.add(new ImageServerLayerNode(this, (ImageServerLayer) child, i));
				} else if (child instanceof FeatureLayer) {
					_children.add(new FeatureLayerNode(this, (FeatureLayer) child, i));
				}
			}
		}
		
		public Layer getLayer() {
			return _layer;
		}
	}

	/** Stores the actual FeatureLayer instance. */
	private static class FeatureLayerNode extends LayerNode {

		private FeatureLayer _layer;
		
		public FeatureLayerNode(ArcIMSNode parent, FeatureLayer layer, int index) {
			// The shown title is formatted from the layer name, the dataset name and the numeric
			// feature type.
			super(parent,
			      I18n.getString("layer.importer.arcims.layer.feature.title",
			                     layer.getName(), layer.getDataset().getName(),
			                     new Integer(layer.getFeatureClass().getFeatureType())),
			      index);
			_layer = layer;
		}
		
		public Layer getLayer() {
			return _layer;
		}
	}
	
	/** This class provides a cell with nicer folder and layer icons. */
	private final static class ArcIMSCellRenderer extends DefaultTreeCellRenderer {
		
		/**
		 * The renderer is reused for every cell and setters change its icons permanently, so each
		 * branch sets the icons it needs before the superclass call, and the last branch restores
		 * the defaults.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded,	boolean leaf, int row, boolean hasFocus) {
			if (value instanceof FeatureLayerNode) {
				setLeafIcon(ImageFactory.getImageIcon("files/ShapefileLeaf18.gif"));
			} else if (value instanceof ImageServerLayerNode) {
				// Image server layer nodes always have a non-null child list, so they are drawn as
				// folders and their leaf icon is never used.
				setOpenIcon(ImageFactory.getImageIcon("files/ArcIMSFolder18.gif"));
				setClosedIcon(ImageFactory.getImageIcon("files/ArcIMSFolder18.gif"));
			} else {
				setOpenIcon(getDefaultOpenIcon());
				setClosedIcon(getDefaultClosedIcon());
				setLeafIcon(getDefaultLeafIcon());
			}
			return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		}
	}

	/** Defines a generic type of tree node. */
	private abstract static class ArcIMSNode implements TreeNode {

		private String _name;
		private ArcIMSNode _parent;
		/**
		 * A null list means "not loaded" or "no children"; the default isLeaf, getAllowsChildren,
		 * getChildCount and children all derive from it.
		 */
		protected List _children;
		
		public ArcIMSNode(ArcIMSNode parent, String name) {
			_name = name;
			_parent = parent;
			_children = null;
		}
		
		public String toString() {
			return _name;
		}
		
		public abstract List getPath();
		
		public TreeNode getChildAt(int i) {
			// Relies on the tree asking only nodes with a nonzero child count, because a null list
			// cannot be indexed.
			return (TreeNode) _children.get(i);
		}
		
		public int getChildCount() {
			return _children == null ? 0 : _children.size();
		}
		
		public TreeNode getParent() {
			return _parent;
		}
		
		public int getIndex(TreeNode node) {
			return _children == null ? -1 : _children.indexOf(node);
		}
		
		public boolean getAllowsChildren() {
			return _children != null;
		}
		
		public boolean isLeaf() {
			return _children == null;
		}
		
		public Enumeration children() {
			// A null list is returned as an empty enumeration rather than null.
			return _children == null ? Collections.enumeration(MyArrayList.EMPTY_LIST)
					: Collections.enumeration(_children);
		}
	}
}
