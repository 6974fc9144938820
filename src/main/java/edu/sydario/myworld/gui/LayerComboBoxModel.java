package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.EmptyIcon;
import edu.sydario.myworld.util.gui.InternalComboBoxModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A class to represent the collection of <link>Layer</link>s and
 * <link>Selection</link>s in a combo box.
 */
public class LayerComboBoxModel
	extends AbstractListModel
	implements InternalComboBoxModel,
		ListStructureListener,
		PropertyChangeListener,
		Runnable {
		
	/**
	 * An object to render both <link>Layer</link>s and <link>Selection</link>s.
	 */
	public static final class Renderer
		extends JLabel
		implements ListCellRenderer {
		
		/**
		 * The icon to use for the left side of the cell for a layer.
		 */
		private Icon layerIcon;
		
		/**
		 * The icon to use for the left side of the cell for a selection.
		 */
		private Icon selectionIcon;
		
		private Border noFocusBorder;
		private Border focusBorder;

		/**
		 * Construct a new <code>Renderer</code>.
		 */
		public Renderer() {
			super();
			// Layers get a zero-width icon and selections a 16-pixel one, which indents selections
			// beneath their layer.
			layerIcon = new EmptyIcon(new Dimension(0, 0));
			selectionIcon = new EmptyIcon(new Dimension(16, 0));
			noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
			focusBorder =
				UIManager.getBorder("List.focusCellHighlightBorder");
			// Opaque so the background colours set per cell are actually painted.
			setOpaque(true);
			setBorder(noFocusBorder);
		}
		
		/**
		 * Return a component that has been configured to display the
		 * specified value.
		 *
		 * @param list the <link>JList</link> we're painting.
		 * @param value the value returned by
		 * <code>list.getModel().getElementAt(index)</code>.
		 * @param index the cell's index.
		 * @param isSelected true if the specified cell was selected.
		 * @param cellHasFocus true if the specified cell has the focus.
		 * @return Component whose <link>paint</link> method renders the
		 * specified value.  In this case, a <code>Renderer</code>, which is
		 * a subclass of <code>JLabel</code>.
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
			if (value != null) {
				setText(value.toString());
				// The indent applies only when the selection's own layer is also in the list; a
				// selection whose layer was filtered out is drawn flush, like a layer. The cast
				// requires the list's model to be a LayerComboBoxModel.
				if (value instanceof Selection &&
					((LayerComboBoxModel)list.getModel()).contains(
						((Selection)value).getLayer())) {
					setIcon(selectionIcon);
				} else {
					setIcon(layerIcon);
				}
			} else {
				setText("");
				setIcon(null);
			}
			
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			
			if (cellHasFocus) {
				setBorder(focusBorder);
			} else {
				setBorder(noFocusBorder);
			}
			
			return this;
		}

		/**
		 * Prevent revalidation during painting.
		 */
		public void validate() {
		}

		/**
		 * Prevent revalidation during painting.
		 */
		public void revalidate() {
		}

		/**
		 * Prevent repainting during rendering.
		 */
		public void repaint(long tm, int x, int y, int width, int height) {
		}

		/**
		 * Prevent repainting during rendering.
		 */
		public void repaint(Rectangle r) {
		}
	}	
	
	/**
	 * The Layer and Selection container.
	 */
	private LayerContainer _map;
	
	/**
	 * A flag indicating if we're actually in use (ie, part of a real ComboBox)
	 * or not.
	 */
	private boolean _onScreen;
	
	/**
	 * A flag indicating if we should present selections of layers or only
	 * layers.
	 */
	private boolean _includeSelections;
	
	/**
	 * A filter used to include only certain layers/selections in the model.
	 * If <code>null</code>, accept all layers/selections.
	 */
	private ListFilter _filter;
	
	/**
	 * The contents of the combo box. Should always be kept in sync with the
	 * map, if possible.
	 */
	private List _items;
	
	/**
	 * Additional items to add always, not subject to the above rules.
	 */
	private List _appendedItems;
	
	/**
	 * The currently-selected item. Used in lieu of the Swing selection model
	 * - this way, we don't have to propagate selections up to whoever's
	 * using us, and we can turn off the screen-related bits when we're not
	 * actually visible, while keeping the selection synchronized.
	 */
	private Object _selectedItem;

	/**
	 * Construct a new <code>LayerComboBoxModel</code> to wrap a
	 * <link>LayerContainer</link>'s layers.
	 *
	 * @param map the <link>LayerContainer</link> whose layers and
	 * selections we'll wrap.
	 */
	public LayerComboBoxModel(LayerContainer map) {
		super();
		
		_map = map;
		_onScreen = false;
		_includeSelections = false;
		_filter = null;
		_items = new MyArrayList();
		_appendedItems = new MyArrayList(1);
		_selectedItem = null;
		// Filled once at construction, before any listeners are registered.
		rebuild();
	}
	
	/**
	 * Determine if the <code>LayerComboBoxModel</code> includes
	 * <link>Selection</link>s, or just <link>Layer</link>s.
	 *
	 * @return a flag indicating if the model includes
	 * <code>Selection</code>s.
	 */
	public boolean includeSelections() {
		return _includeSelections;
	}
	
	/**
	 * Set whether the model will include <link>Selection</link>s as well
	 * as <link>Layer</link>s in the itemized list.
	 *
	 * @param include a flag indicating whether <code>Selection</code>s
	 * should be included as well as <code>Layer</code>s.
	 */
	public void setIncludeSelections(boolean include) {
		if (include != _includeSelections) {
			_includeSelections = include;
			// Off screen, nothing is rebuilt or registered here; addNotify does both later using
			// the new flag.
			if (_onScreen) {
				rebuild();
			
				// Set or remove ourselves as listeners to Layers in our model.
				LayerList layers = _map.getModel().getLayers();
				Layer layer;
				for (int l = 0; l < layers.getSize(); l++) {
					layer = layers.getLayer(l);
					if (layer instanceof DatabaseLayer) {
						if (_includeSelections) {
							((DatabaseLayer)layer).getSelections().addListStructureListener(this);
						} else {
							((DatabaseLayer)layer).getSelections().removeListStructureListener(this);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Retrieve the current <link>ListFilter</link>.
	 *
	 * @return our current filter.
	 */
	public ListFilter getFilter() {
		return _filter;
	}
	
	/**
	 * Set the current filter.
	 *
	 * @param filter the new <link>ListFilter</link>, or <code>null</code>
	 * to accept all objects in the list.
	 */
	public void setFilter(ListFilter filter) {
		// Compared by identity, so passing an equal but distinct filter still rebuilds.
		if (filter != _filter) {
			_filter = filter;
			rebuild();
		}
	}
	
	/**
	 * Add an appended item to the model. The item is not subject to filtering
	 * or any other rules, and <code>appendedItem</code> will always appear
	 * after the <code>Layer</code>s and <code>Selection</code>s in the model.
	 *
	 * @param appendedItem the item to append to the model.
	 */
	public void addAppendedItem(Object appendedItem) {
		// Duplicates are ignored. The item shows only after the next rebuild, since this method
		// does not rebuild.
		if (!_appendedItems.contains(appendedItem)) {
			_appendedItems.add(appendedItem);
		}
	}
	
	/**
	 * Remove an appended item from the model.
	 *
	 * @param appendedItem the item to remove.
	 */
	public void removeAppendedItem(Object appendedItem) {
		_appendedItems.remove(appendedItem);
	}
	
	/**
	 * Determine if the list contains <code>item</code>.
	 *
	 * @param item the object whose containment we're testing.
	 * @return true if <code>item</code> is in the list, false if not.
	 */
	public boolean contains(Object item) {
		return _items.contains(item);
	}
	
	/**
	 * Rebuild the internal list of objects using the container model's
	 * <link>LayerList</link>.
	 */
	public void rebuild() {
		// The old size is kept to bound the change notification below.
		int oldCount = _items.size();
		_items.clear();
		
		LayerList layers = _map.getModel().getLayers();
		SelectionList selections;
		Layer layer;
		Selection selection;
		for (int l = 0; l < layers.getSize(); l++) {
			layer = layers.getLayer(l);
			if (_filter == null || _filter.accept(layer)) {
				_items.add(layer);
			}
			// The filter is applied to layers and selections independently, so a layer's
			// selections can appear even when the layer itself is rejected. Selections always
			// follow their layer's position.
			if (_includeSelections &&
				layer instanceof DatabaseLayer) {
				selections = ((DatabaseLayer)layer).getSelections();
				for (int s = 0; s < selections.getSize(); s++) {
					selection = selections.getSelection(s);
					if (_filter == null || _filter.accept(selection)) {
						_items.add(selection);
					}
				}
			}
		}
		
		// Appended items bypass the filter and always come after all layers and selections.
		for (int a = 0; a < _appendedItems.size(); a++) {
			_items.add(_appendedItems.get(a));
		}
		
		boolean changeSelection = false;
			
		// If we had no selection and the list isn't empty, select the
		// top item.
		if (_selectedItem == null && !_items.isEmpty()) {
			changeSelection = true;
			_selectedItem = _items.get(0);
		} else if (_selectedItem != null && !_items.contains(_selectedItem)) {
			// If the selection is no longer in the list, select the top
			// item, or nothing if the list is empty.
			changeSelection = true;
			_selectedItem = (_items.isEmpty()) ? null : _items.get(0);
		}
		
		// Notify our listeners, flagging a selection change with -1.
		if (!changeSelection) {
			fireContentsChanged(this, 0, Math.max(oldCount, _items.size()));
		} else {
			// A start index of -1 flags a selection change for the combo box. The upper bound uses
			// the larger of the old and new sizes, so rows that disappeared are covered too.
			fireContentsChanged(this, -1, Math.max(oldCount, _items.size()));
		}
	}

	/**
	 * Called by a client of this model (like the JComboBox that uses us) when
	 * it becomes visible or when we're otherwise no longer empty and might
	 * have listeners. Subclasses may override this method as needed.
	 */
	public void addNotify() {
		LayerList layers = _map.getModel().getLayers();

		layers.addListStructureListener(this);
		_map.addPropertyChangeListener(this);

		if (_includeSelections) {
			for (int l = 0; l < layers.getSize(); l++) {
				if (layers.getLayer(l) instanceof DatabaseLayer) {
					((DatabaseLayer)layers.getLayer(l)).getSelections().addListStructureListener(this);
				}
			}
		}
		
		// Rehydrate the selected item.
		if (_selectedItem != null &&
			_selectedItem instanceof Reference) {
			// The soft reference may already be cleared, leaving no selection. The rebuild below
			// then selects the first item, if there is one.
			_selectedItem = ((Reference)_selectedItem).get();
		}
		
		_onScreen = true;
		
		rebuild();
	}
	 
	/**
	 * Called by a client of this model (like the JComboBox that uses us) when
	 * it becomes hidden or empty and about to lose listeners. Subclasses may
	 * override this method as needed.
	 */
	public void removeNotify() {
		_map.removePropertyChangeListener(this);
		LayerList layers = _map.getModel().getLayers();
		
		layers.removeListStructureListener(this);
		
		if (_includeSelections) {
			for (int l = 0; l < layers.getSize(); l++) {
				if (layers.getLayer(l) instanceof DatabaseLayer) {
					((DatabaseLayer)layers.getLayer(l)).getSelections().removeListStructureListener(this);
				}
			}
		}

		_onScreen = false;
		
		// Emptied without notifying listeners, so getSize returns 0 until addNotify rebuilds.
		_items.clear();
		
		// Hold the selected item only as a soft reference, in case we
		// don't have it anymore.
		if (_selectedItem != null) {
			// While off screen the selection is held softly and may be collected. getSelectedItem
			// then returns null, and addNotify restores either a plain reference or null.
			_selectedItem = new SoftReference(_selectedItem);
		}
	}

	/**
	 * Get the object at the specified index.
	 *
	 * @param index an address into the internal <code>List</code>.
	 * @return the <code>Layer</code>, or <code>Selection</code> at
	 * <code>index</code>.
	 */
	public Object getElementAt(int index) {
		return _items.get(index);
	}
	
	/**
	 * Return the model's currently-selected item.
	 *
	 * @return the <code>Layer</code> or <code>Selection</code> that is
	 * currently selected.
	 */
	public Object getSelectedItem() {
		// Unwraps the soft reference held while off screen; returns null if it was cleared.
		if (_selectedItem instanceof Reference) {
			return ((Reference)_selectedItem).get();
		} else {
			return _selectedItem;
		}
	}
	
	/**
	 * Return the model's current size - ie, number of layers and selections.
	 *
	 * @return the number of <link>Layer</link>s and/or <link>Selection</link>s
	 * in the model.
	 */
	public int getSize() {
		return _items.size();
	}
	
	/**
	 * Set the model's currently-selected item.
	 *
	 * @param anObject the <code>Layer</code> or <code>Selection</code> to
	 * set as selected.
	 */
	public void setSelectedItem(Object anObject) {
		if (anObject != _selectedItem) {
			_selectedItem = anObject;
			// Only the -1 selection flag is fired, because the list contents are unchanged.
			fireContentsChanged(this, -1, -1);
		}
	}
	
	/**
	 * Respond to structural changes in the layers or selections in the model.
	 *
	 * @param evt an <link>ListStructureEvent</link>.
	 */
	public void listStructureChanged(ListStructureEvent evt) {
		// Start or stop listening to the selections of the layer at the
		// event's index.
		if (evt.getSource() instanceof LayerList &&
			evt.getType() != ListStructureEvent.MOVE &&
			_includeSelections) {
			// The layer is looked up while the event is being delivered, before the deferred
			// rebuild runs.
			Layer layer = ((LayerList)evt.getSource()).getLayer(evt.getIndex());
			if (layer instanceof DatabaseLayer) {
				if (evt.getType() == ListStructureEvent.INSERT) {
					((DatabaseLayer)layer).getSelections().addListStructureListener(this);
				} else {
					((DatabaseLayer)layer).getSelections().removeListStructureListener(this);
				}
			}
		}
		
		// Rebuild later, on the event thread.
		SwingUtilities.invokeLater(this);
	}

	/**
	 * Listen to property changes on the <link>LayerContainer</link> - in
	 * particular, the switch between different <link>LayerViewList</link>s.
	 *
	 * @param evt <link>PropertyChangeEvent</link> describing the change
	 * which occurred.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the container's model switch matters. The layer list listener moves to the new
		// model only while on screen, since addNotify attaches to whichever model is current.
		if (evt.getPropertyName().equals("mapComponentModel")) {
			if (_onScreen) {
				// If we're being displayed, move our layer list listener
				// to the new model.
				((LayerViewList)evt.getOldValue()).getLayers().removeListStructureListener(this);
				((LayerViewList)evt.getNewValue()).getLayers().addListStructureListener(this);
				if (_includeSelections) {
					LayerList oldLayers = ((LayerViewList)evt.getOldValue()).getLayers();
					LayerList newLayers = ((LayerViewList)evt.getNewValue()).getLayers();
					for (int l = 0; l < oldLayers.getSize(); l++) {
						if (oldLayers.getLayer(l) instanceof DatabaseLayer) {
							((DatabaseLayer)oldLayers.getLayer(l)).getSelections().removeListStructureListener(this);
						}
					}
					for (int l = 0; l < newLayers.getSize(); l++) {
						if (newLayers.getLayer(l) instanceof DatabaseLayer) {
							((DatabaseLayer)newLayers.getLayer(l)).getSelections().addListStructureListener(this);
						}
					}
				}
			}
			
			// Rebuild later, on the event thread.
			SwingUtilities.invokeLater(this);
		}
	}
	
	/**
	 * Utility method to enable event handling after a change in the
	 * <link>LayerList</link>.
	 */
	public void run() {
		// Target of the invokeLater calls. Each queued structural or model change triggers its own
		// full rebuild on the event thread.
		rebuild();
	}
}
