package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.DataLibrary;
import edu.sydario.myworld.DataLibraryEntry;
import edu.sydario.myworld.DataLibraryList;
import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <code>SelectDatasetPanel</code> is a GUI component that presents a view of
 * the available data libraries and allows the user to add a layer, open a
 * data collection or open a map view. In this view, the list of entries in
 * the selected data library is shown in a panel to the right. If one of those
 * is selected, a panel will show information about the entry beside the
 * selected entry. Finally, at the bottom of the view is a button panel with
 * a button to add or open the selected entry, and Cancel to exit.
 * 
 */
public class SelectDatasetPanel extends JPanel
	implements ActionListener, ListSelectionListener {
	//---- CLASS: LibraryCellRenderer ---------------------------------
	/**
	 * An extension of <code>DefaultListCellRenderer</code> that shows a
	 * folder as the icon for data library entries.
	 */
	private class LibraryCellRenderer extends DefaultListCellRenderer {
		// The image icon
		private final Icon _icon =
			ImageFactory.getImageIcon("files/GenericFolder18.gif");

		/**
		 * DefaultListCellRenderer returns itself as the cell component, so this one shared
		 * renderer is set up again for every cell.
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
			// The superclass call resets the icon from the value, so the folder icon must be set
			// after it or it would be overwritten.
			Component c = super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
			setIcon(_icon);
			return c;
		}
	}
	
	// The LayerContainer associated with this panel
	private LayerContainer _map;
	// The DataLibrary list and entry list components
	private JList _libraryList;
	private JList _entryList;
	// The panel container and entry panel to show entry details
	private JComponent _entryPanelContainer;
	private EntryPanel _entryPanel;
	// The Open and Cancel buttons
	private JButton _openButton;
	private JButton _cancelButton;
	/**
	 * Constructor
	 */
	public SelectDatasetPanel(LayerContainer map) {
		super();
		_map = map;
		// Set the layout
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Create the tree section
		Box hbox = new Box(BoxLayout.LINE_AXIS);
		// Create the split pane to hold tree and entry list panes
		JSplitPane treeSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Create the pane for the library list
		Box libraryPane = new Box(BoxLayout.Y_AXIS);
		// Create the label for the library list
		Box libraryLabelBox = new Box(BoxLayout.LINE_AXIS);
		JLabel libraryLabel = new JLabel("Data Library");
		libraryLabelBox.add(Box.createRigidArea(new Dimension(4, 0)));
		libraryLabelBox.add(libraryLabel);
		libraryLabelBox.add(Box.createHorizontalGlue());
		// Now create the data library list itself
		_libraryList = new JList(DataLibraryList.getInstance());
		_libraryList.setFont(UIManager.getFont("Tree.font"));
		_libraryList.setCellRenderer(new LibraryCellRenderer());
		// With single selection, getSelectedValue in valueChanged is the only selected entry.
		_libraryList.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);
		// This listener is registered before the initial setSelectedIndex below, so that selection
		// fills the entry list.
		_libraryList.addListSelectionListener(this);
		// Assemble the components
		libraryPane.add(libraryLabelBox);
		libraryPane.add(Box.createRigidArea(new Dimension(0, 4)));
		libraryPane.add(new JScrollPane(_libraryList));
		// Now the pane for the entry list and description
		JSplitPane entrySplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Create the pane
		Box entryListPane = new Box(BoxLayout.Y_AXIS);
		// Create the label for the entry list
		Box entryListLabelBox = new Box(BoxLayout.LINE_AXIS);
		// Add the label
		JLabel entryListLabel = new JLabel("File");
		entryListLabelBox.add(Box.createRigidArea(new Dimension(4, 0)));
		entryListLabelBox.add(entryListLabel);
		entryListLabelBox.add(Box.createHorizontalGlue());
		// Create the entry list
		_entryList = new JList();
		_entryList.setFont(UIManager.getFont("Tree.font"));
		// Entries take their renderer from DataLibrary, not the folder renderer used for
		// libraries.
		_entryList.setCellRenderer(DataLibrary.LIST_CELL_RENDERER);
		_entryList.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);
		_entryList.addListSelectionListener(this);
		// Add a mouse listener to catch double-click (open entry)
		_entryList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A double-click acts only when the button is enabled, which happens only when the
				// selected entry has something to open.
				if (e.getClickCount() == 2 && _openButton.isEnabled()) {
					_openButton.doClick();
				}
			}
		});
		// Assemble the panel
		entryListPane.add(entryListLabelBox);
		entryListPane.add(Box.createRigidArea(new Dimension(0, 4)));
		entryListPane.add(new JScrollPane(_entryList));
		// Now create the entry panel
		_entryPanelContainer = new Box(BoxLayout.Y_AXIS);
		// A NoEntryPanel placeholder keeps _entryPanel non-null, because updateButtons and
		// actionPerformed call it before any entry is chosen.
		_entryPanel = new NoEntryPanel();
		_entryPanelContainer.add(_entryPanel);
		// Lay these out in a split pane
		entrySplit.setLeftComponent(entryListPane);
		entrySplit.setRightComponent(_entryPanelContainer);
		// Lay out the split panes
		treeSplit.setLeftComponent(libraryPane);
		treeSplit.setRightComponent(entrySplit);
		// Set their initial sizes
		entrySplit.resetToPreferredSizes();
		treeSplit.resetToPreferredSizes();
		// Add the tree panel
		hbox.add(treeSplit);
		add(hbox);
		// Now create the button panel
		Box buttonBox = new Box(BoxLayout.LINE_AXIS);
		// Create the Open button
		_openButton = new JButton("Add Layer");
		// The button stays disabled until updateButtons finds a layer, collection or map view on
		// the entry panel.
		_openButton.setEnabled(false);
		_openButton.addActionListener(this);
		_openButton.addAncestorListener(ComponentUtils.DEFAULT_BUTTON_ANCESTOR_LISTENER);
		// Create the Cancel button
		_cancelButton = new JButton("Cancel");
		_cancelButton.addActionListener(this);
		// Add the buttons to the button box
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(_openButton);
		buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
		buttonBox.add(_cancelButton);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(Box.createVerticalGlue());
		add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
		add(Box.createRigidArea(new Dimension(0, 8)));
		add(buttonBox);
		// Set the selected library to the default library
		int ndx = DataLibraryList.getInstance().indexOf(
						DataLibraryList.getInstance().getDefaultLibrary());
		// If the default library is not in the list, default to the last one
		if (ndx < 0) {
			// An empty library list gives -1 here, which selects nothing, so the entry list stays
			// empty and Open stays disabled.
			ndx = DataLibraryList.getInstance().getSize() - 1;
		}
		// This fires valueChanged, which loads the chosen library's entries into the entry list.
		_libraryList.setSelectedIndex(ndx);
		_libraryList.ensureIndexIsVisible(ndx);
		// Add an empty border
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}
	/**
	 * Updates the button row.
	 */
	private void updateButtons() {
		// Check for a layer entry
		if (_entryPanel.hasLayerInputMethod()) {
			// The checks run in the same order as in actionPerformed, so the button label always
			// names the action a click will take.
			_openButton.setText("Add Layer");
			_openButton.setEnabled(true);
		// Check for a data collection entry		
		} else if (_entryPanel.hasDataCollection()) {
			_openButton.setText("Open Collection");
			_openButton.setEnabled(true);
		// Otherwise check for a map view
		} else if (_entryPanel.hasMapviewFile()) {
			_openButton.setText("Open Project");
			_openButton.setEnabled(true);
		// Otherwise disable the button
		} else {
			_openButton.setText("Open");
			_openButton.setEnabled(false);
		}
	}
	//---- Methods from ActionListener --------------------------------
	/**
	 * Invoked when a button is clicked
	 */
	public void actionPerformed(ActionEvent ev) {
		// Check for the open button
		if (ev.getSource() == _openButton) {
			// Get the entry panel and check for layer information
			if (_entryPanel.hasLayerInputMethod()) {
				try {
					// The wait cursor is set inside the try so the finally block always restores
					// it, even on an early return.
					WindowManager.getInstance().useWaitCursor();
					// Get the model for the map view
					LayerViewList model = _map.getModel();
					// Get the layer input method and file
					LayerInputMethod method =
						_entryPanel.getLayerInputMethod();
					LayerDataFile file = method.getFile();
					// If there is a file, scan the layer list for an entry
					// that points to the same file
					if (file != null) {
						// A confirm dialog appears for every layer in the map that reads the same
						// file; cancelling any of them adds nothing.
						for (int ndx = 0; ndx < model.getSize(); ++ndx) {
							// Get the next layer's method
							Layer layer = model.getView(ndx).getLayer();
							// The file is not null here, so a layer without a file simply does not
							// match.
							if (file.equals(layer.getInputMethod().getFile())) {
								// The user should be warned that this dataset
								// is already loaded in the map
								int answer = WindowManager.getInstance().showConfirmDialog(
									I18n.getString("map.dialog.duplicatelayer.message", layer),
									I18n.getString("map.dialog.duplicatelayer.title"),
									JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.PLAIN_MESSAGE);
								if (answer != JOptionPane.OK_OPTION) {
									// Returning skips the close below, so the panel stays open for
									// another choice.
									return;
								}
							}
						}
					}
					// The factory may return null; then nothing is added, but the panel still
					// closes.
					Layer layer = LayerFactory.getLayer(method);
					// Add the layer, if not null
					if (layer != null) {
						model.getLayers().add(layer);
					}
				} catch (IOException e) {
					// On a read failure the error is reported and the panel still closes.
					ErrorReporter.getInstance().reportSeriousException(
						I18n.getString("error.action.reading.collection"), e);
				} finally {
					WindowManager.getInstance().restoreCursor();
				}
			// Otherwise check for the data collection
			} else if (_entryPanel.hasDataCollection()) {
				try {
					// Get the data collection
					DataCollection collection = _entryPanel.getDataCollection();
					// Create the panel for the collection
					DataCollectionPanel panel =
						new DataCollectionPanel(collection, _map);
					// The collection window floats over the frame that holds the map.
					OpaqueFrame frame =
						WindowManager.getInstance().getFrameAncestor(_map);
					frame = WindowManager.getInstance().createFloatingFrame(
						frame, panel, "Open Collection", true, true);
					WindowManager.getInstance().showFrame(frame, WindowManager.CENTER);
				} catch (IOException e) {
					ErrorReporter.getInstance().reportSeriousException(
						I18n.getString("error.action.reading.collection"), e);
				} finally {
					WindowManager.getInstance().restoreCursor();
				}
			// Otherwise check for a map view
			} else if (_entryPanel.hasMapviewFile()) {
				((MyWorldWindowManager)WindowManager.getInstance()).openMapview(
					_entryPanel.getMapviewFile());
			}
			// Close the frame for this panel
			WindowManager.getInstance().getFrameAncestor(this).close();
		// Otherwise, just cancel by closing the frame
		} else if (ev.getSource() == _cancelButton) {
			// Cancel only closes the frame and leaves the map unchanged.
			WindowManager.getInstance().getFrameAncestor(this).close();
		}
	}
	//---- Methods from ListSelectionListener -------------------------
	/**
	 * Invoked whenever the value field changes
	 */
	public void valueChanged(ListSelectionEvent ev) {
		// Check which list changed
		if (ev.getSource() == _libraryList) {
			// Events fired while the selection is still adjusting are ignored, so the entry list
			// is rebuilt once per final choice.
			if (!ev.getValueIsAdjusting()) {
				// Get the selected library
				DataLibrary library = (DataLibrary)_libraryList.getSelectedValue();
				// Get the list model
				ListModel model =
					(library != null) ? library : new DefaultListModel();
				// Set the new model for the entry list
				_entryList.setModel(model);
				// If an entry was selected, clearing the selection runs the entry-list branch,
				// which puts back a NoEntryPanel before the buttons are updated.
				_entryList.clearSelection();
				// Update the buttons
				updateButtons();
			}
		} else if (ev.getSource() == _entryList) {
			if (!ev.getValueIsAdjusting()) {
				// Remove the old panel from its container
				_entryPanelContainer.removeAll();
				// Get the selected entry
				DataLibraryEntry entry =
					(DataLibraryEntry)_entryList.getSelectedValue();
				// Create the correct entry panel
				if (entry != null) {
					// Map view is checked first, so an entry that is both a map view and a layer
					// gets the map-view panel.
					if (entry.isMapview()) {
						_entryPanel = new MapViewEntryPanel(entry);
					} else if (entry.isLayer()) {
						_entryPanel = new LayerEntryPanel(entry);
					}
				} else {
					_entryPanel = new NoEntryPanel();
				}
				// Fix the component orientation of the panel
				_entryPanel.applyComponentOrientation(this.getComponentOrientation());
				// Add the panel
				_entryPanelContainer.add(_entryPanel);
				// Revalidate and repaint
				_entryPanelContainer.revalidate();
				// Swapping children of a shown container needs revalidate and repaint before the
				// new panel appears.
				_entryPanelContainer.repaint();
				// Update the buttons
				updateButtons();
			}
		}
	}
}
