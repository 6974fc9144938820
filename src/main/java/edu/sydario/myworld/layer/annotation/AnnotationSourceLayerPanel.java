/*
 * Lets the user pick a source layer and one of its fields for annotations. The layer menu lists
 * container entries that are SelectionSources backed by a FeatureDatabaseLayer, and choosing one
 * refills the field menu with that layer's fields. Callers read the choice through getSource and
 * getFieldIndex, and change listeners hear of any action in either menu.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.gui.LayerComboBoxModel;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class AnnotationSourceLayerPanel extends JPanel implements ActionListener, SwingConstants {
    /**
     * Text entry used as the no-source item. Because it is a String rather than a SelectionSource,
     * getSource returns null while it is selected.
     */
    private static final String NO_LAYER_ITEM = I18n.getString("layer.annotation.menuitem.nosource");

    private JComboBox _layerMenu;
    private JComboBox _fieldMenu;
    private ChangeSupport _changeSupport = new ChangeSupport(this);

    public AnnotationSourceLayerPanel(LayerContainer container) {
	super();

	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	Box bar = new Box(BoxLayout.LINE_AXIS);

	JLabel label = new JLabel(I18n.getString("layer.annotation.label.layer"));

	LayerComboBoxModel layerModel = new LayerComboBoxModel(container);
	// Selections are listed as well as layers, and the filter then keeps only entries that are
	// SelectionSources over a feature database layer.
	layerModel.setIncludeSelections(true);
	layerModel.setFilter(new ListFilter() {
	    public boolean accept(Object o) {
		return o instanceof SelectionSource && ((SelectionSource)o).getLayer() instanceof FeatureDatabaseLayer;
	    }
	});
	
	_layerMenu = new MyJComboBox(layerModel);
	// Starts with nothing selected, so the field menu stays empty until a layer is chosen.
	_layerMenu.setSelectedItem(null);
	_layerMenu.addActionListener(this);
	_layerMenu.setRenderer(new LayerComboBoxModel.Renderer());

	bar.add(label);
	bar.add(Box.createRigidArea(new Dimension(6, 0)));
	bar.add(_layerMenu);
	bar.add(Box.createHorizontalGlue());

	Box bar2 = new Box(BoxLayout.LINE_AXIS);

	JLabel label2 = new JLabel(I18n.getString("layer.annotation.label.field"));
	_fieldMenu = new MyJComboBox();
	label2.setLabelFor(_fieldMenu);
	_fieldMenu.addActionListener(this);
	
	bar2.add(label2);
	bar2.add(Box.createRigidArea(new Dimension(6, 0)));
	bar2.add(_fieldMenu);
	bar2.add(Box.createHorizontalGlue());

	add(bar);
	add(Box.createRigidArea(new Dimension(12, 6)));
	add(bar2);

	setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }

    public void setAllowNull(boolean allowed) {
	// Allowing null appends the no-source item and selects it; disallowing only removes it.
	if(allowed) {
	    ((LayerComboBoxModel)_layerMenu.getModel()).addAppendedItem(NO_LAYER_ITEM);
	    _layerMenu.setSelectedItem(NO_LAYER_ITEM);
	} else ((LayerComboBoxModel)_layerMenu.getModel()).removeAppendedItem(NO_LAYER_ITEM);
    }

    public void setIncludeSelections(boolean included) {
	((LayerComboBoxModel)_layerMenu.getModel()).setIncludeSelections(included);
    }

    public void addChangeListener(ChangeListener l) { _changeSupport.addListener(l); }
    public void removeChangeListener(ChangeListener l) { _changeSupport.removeListener(l); }

    public SelectionSource getSource() {
	if(_layerMenu.getSelectedItem() instanceof SelectionSource) return (SelectionSource)_layerMenu.getSelectedItem();
	else return null;
    }

    public int getFieldIndex() {
	SelectionSource source = getSource();
	// Returns -1 when no source is chosen; otherwise the layer maps the selected field item to an
	// index.
	return source == null ? -1 : source.getLayer().getFieldIndex(_fieldMenu.getSelectedItem()); 
    }

    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	_layerMenu.setEnabled(enabled);
	_fieldMenu.setEnabled(enabled);
    }

    /** Implementation of java.awt.event.ActionListener. */

    public void actionPerformed(ActionEvent e) {
	// A new layer means a new field list: the field menu gets a model for the chosen layer, or an
	// empty model when no source is selected.
	if(e.getSource() == _layerMenu) {
	    SelectionSource source = getSource();

	    if(source != null) {
		_fieldMenu.setModel(new DatabaseFieldComboBoxModel(source.getLayer()));
	    } else _fieldMenu.setModel(new DefaultComboBoxModel()); // clear menu
	}

	// Listeners hear of every action from either menu, so a field choice also counts as a change.
	_changeSupport.fireChange();
    }
}

/* eof */
