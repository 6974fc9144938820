/*
 * Lets the user pick a database layer view and one of its fields as the annotation source, laid
 * out side by side. A private combo box model keeps its items in step with the container's view
 * list. It always puts the no-source item first, then the views that pass its filter, and rebuilds
 * whenever the list structure changes. Choosing a view refills the field menu, and every action
 * from either menu reaches the change listeners.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.InternalComboBoxModel;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class AnnotationSourceViewPanel extends JPanel implements ActionListener, SwingConstants {
    private static final String NO_LAYER_ITEM = I18n.getString("layer.annotation.menuitem.nosource");

    /**
     * Combo model over a LayerViewList. Its items are rebuilt from the list rather than edited in
     * place, and the selection is held apart in _selectedItem.
     */
    private static class LayerViewComboBoxModel extends AbstractListModel implements InternalComboBoxModel, ListStructureListener {
	private LayerViewList _list;
	private ListFilter _filter;
	private List _items;
	private Object _selectedItem;

	public LayerViewComboBoxModel(LayerViewList list) {
	    super();

	    _list = list;
	    _filter = null;
	    _items = new MyArrayList(list.getSize());
	    _selectedItem = null;
	}

	/**
	 * Rebuilds the items from scratch, then repairs the selection. For example, with three views
	 * of which two are DatabaseLayerViews, a first build with nothing selected gives no-source,
	 * v1, v2; it then selects the no-source item and fires a change from -1 to 3.
	 */
	private void rebuild() {
	    int oldSize = _items.size();
	    _items.clear();
	    
	    _items.add(NO_LAYER_ITEM); //append it
	    
	    for(int i = 0; i < _list.getSize(); i ++) {
		LayerView view = _list.getView(i);
		if(_filter == null || _filter.accept(view)) _items.add(view);
	    }

	    // -1 signals a selection change as well
	    int change0 = 0;

	    // Because the no-source item is always added, the list is never empty here, and an unset
	    // or vanished selection falls back to that item.
	    if(_selectedItem == null && !_items.isEmpty()) {
		_selectedItem = _items.get(0);
		change0 = -1;
	    } else if(_selectedItem != null && !_items.contains(_selectedItem)) {
		_selectedItem = _items.isEmpty() ? null : _items.get(0);
		change0 = -1;
	    }

	    // The range runs to the larger of the old and new sizes so that rows removed from a
	    // shrinking list are covered too.
	    fireContentsChanged(this, change0, Math.max(oldSize, _items.size()));
	}

	public int getSize() { return _items.size(); }
	public Object getElementAt(int i) { return _items.get(i); }

	public Object getSelectedItem() { return _selectedItem; }
	/**
	 * Index -1 as both bounds reports only a selection change.
	 */
	public void setSelectedItem(Object item) { _selectedItem = item; fireContentsChanged(this, -1, -1); }

	/**
	 * Setting a filter rebuilds at once; this is how the items are first filled, since the
	 * constructor leaves them empty.
	 */
	public void setFilter(ListFilter f) { _filter = f; rebuild(); }

	/** Implementation of InternalComboBoxModel. */

	public void addNotify() {
	    _list.addListStructureListener(this);
	    rebuild();
	}

	public void removeNotify() {
	    _list.removeListStructureListener(this);
	    rebuild();
	}

	/** Implementation of ListStructureListener. */

	public void listStructureChanged(ListStructureEvent e) { rebuild(); }
    }

    private JComboBox _viewMenu;
    private JComboBox _fieldMenu;
    private ChangeSupport _changeSupport = new ChangeSupport(this);

    public AnnotationSourceViewPanel(LayerContainer container) {
	super();

	setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

	Box bar = new Box(BoxLayout.LINE_AXIS);

	JLabel label = new JLabel(I18n.getString("layer.annotation.label.layer"));

	LayerViewComboBoxModel layerModel = new LayerViewComboBoxModel(container.getModel());
	layerModel.setFilter(new ListFilter() {
	    public boolean accept(Object o) {
		return o instanceof DatabaseLayerView;
	    }
	});
	
	_viewMenu = new MyJComboBox(layerModel);
	// Starts on the no-source item, so getSource is null and the field menu is empty until a view
	// is picked.
	_viewMenu.setSelectedItem(NO_LAYER_ITEM);
	_viewMenu.addActionListener(this);

	bar.add(label);
	bar.add(Box.createRigidArea(new Dimension(6, 0)));
	bar.add(_viewMenu);

	Box bar2 = new Box(BoxLayout.LINE_AXIS);

	JLabel label2 = new JLabel(I18n.getString("layer.annotation.label.field"));
	_fieldMenu = new MyJComboBox();
	label2.setLabelFor(_fieldMenu);
	_fieldMenu.addActionListener(this);
	
	bar2.add(label2);
	bar2.add(Box.createRigidArea(new Dimension(6, 0)));
	bar2.add(_fieldMenu);

	add(bar);
	add(Box.createRigidArea(new Dimension(12, 6)));
	add(bar2);
	add(Box.createHorizontalGlue());

	setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }

    public void addChangeListener(ChangeListener l) { _changeSupport.addListener(l); }
    public void removeChangeListener(ChangeListener l) { _changeSupport.removeListener(l); }

    public DatabaseLayerView getSource() {
	if(_viewMenu.getSelectedItem() instanceof DatabaseLayerView) return (DatabaseLayerView)_viewMenu.getSelectedItem();
	else return null;
    }

    public int getFieldIndex() {
	DatabaseLayerView source = getSource();
	// Returns -1 when no view is chosen; otherwise the view's database layer maps the selected
	// field item to an index.
	return source == null ? -1 : source.getDatabaseLayer().getFieldIndex(_fieldMenu.getSelectedItem());
    }

    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	_viewMenu.setEnabled(enabled);
	_fieldMenu.setEnabled(enabled);
    }

    /** Implementation of java.awt.event.ActionListener. */

    public void actionPerformed(ActionEvent e) {
	// Changing the view swaps the field menu model, using an empty model for the no-source item.
	// The change event then fires for either menu.
	if(e.getSource() == _viewMenu) {
	    DatabaseLayerView source = getSource();

	    if(source != null) {
		_fieldMenu.setModel(new DatabaseFieldComboBoxModel(source.getDatabaseLayer()));
	    } else _fieldMenu.setModel(new DefaultComboBoxModel()); // clear menu
	}

	_changeSupport.fireChange();
    }
}

/* eof */
