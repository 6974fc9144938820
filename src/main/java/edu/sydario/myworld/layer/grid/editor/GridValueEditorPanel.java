package edu.sydario.myworld.layer.grid.editor;

import edu.sydario.myworld.analysis.field.FieldResult;
import edu.sydario.myworld.analysis.field.FieldsResult;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.NewFieldPanel;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Header row with a field menu and delete/new field buttons, above a container holding one value
 * selector for slot 0 of the appearance map. Changes from that selector are passed on to this
 * panel's own listeners.
 */
public class GridValueEditorPanel extends JPanel implements ActionListener,
																														ChangeListener {
	
	/** The layer we're editing. */
	private GridLayer _layer;
	
	/** The appearance map we're editing. */
	private AppearanceMap _appearanceMap;
	
	protected final ChangeSupport _changeSupport;
	
	private JComboBox _fieldMenu;
	
	private JButton _addFieldButton;
	
	private JButton _deleteFieldButton;
	
	private JComponent _selectorContainer;
	
	private GridValueSelectorPanel _selector;
	
	/**
	 * Constructs a new <code>GridValueEditorPanel</code> that displays and
	 * allows editing of the specified appearance map.
	 *
	 * @param layer the layer whose values we're editing
	 * @param appearanceMap the appearance map to edit
	 */
	public GridValueEditorPanel(GridLayer layer, AppearanceMap appearanceMap) {
		super();
		
		_layer = layer;
		_appearanceMap = appearanceMap;
		
		_changeSupport = new ChangeSupport(this);
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// construct the header.
		Box header = new Box(BoxLayout.X_AXIS);
		
		// construct the field menu.
		JLabel fieldMenuLabel = new JLabel(I18n.getString("layer.grid.editor.label.field"));
		_fieldMenu = new MyJComboBox(new DatabaseFieldComboBoxModel(_layer));
		fieldMenuLabel.setLabelFor(_fieldMenu);
		// The menu starts with no selection. The action listener is added only after this, so this
		// call does not build a selector.
		_fieldMenu.setSelectedItem(null);
		_fieldMenu.addActionListener(this);
		
		// construct the buttons.
		_deleteFieldButton = new JButton(I18n.getString("layer.grid.editor.button.deletefield"));
		_deleteFieldButton.addActionListener(this);
		_addFieldButton = new JButton(I18n.getString("layer.grid.editor.button.newfield"));
		_addFieldButton.addActionListener(this);
		
		// populate the header.
		header.add(fieldMenuLabel);
		header.add(Box.createRigidArea(new Dimension(6, 0)));
		header.add(_fieldMenu);
		header.add(Box.createRigidArea(new Dimension(12, 0)));
		header.add(_deleteFieldButton);
		header.add(Box.createRigidArea(new Dimension(6, 0)));
		header.add(_addFieldButton);
		header.add(Box.createHorizontalGlue());
		
		// add the selector container, which will initially be empty.
		_selectorContainer = new Box(BoxLayout.Y_AXIS);
		// Stays null until a field with a non-negative index is chosen, so getValue and setValue
		// must allow for null.
		_selector = null;
		
		// populate!
		add(header);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(_selectorContainer);
		add(ComponentUtils.createVerticalSuperGlue());
		
		setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		
		// if the appearance map already has a field selected, show it
		// in the field menu so that we're displaying ourself correctly.
		if (_appearanceMap.getSelectedFieldIndex(0) >= 0) {
			// The action listener is already registered, so this selection runs setSelectedField
			// and builds the matching selector.
			_fieldMenu.setSelectedItem(_layer.getFieldInformation(_appearanceMap
					.getSelectedFieldIndex(0)));
		}
	}
	
	public void addChangeListener(ChangeListener l) {
		_changeSupport.addListener(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		_changeSupport.removeListener(l);
	}
	
	/**
	 * Returns the current descriptor for this selector.
	 *
	 * <p>The descriptor might be null.
	 *
	 * @return the current descriptor for this selector
	 */
	public Object getValue() {
		return (_selector == null) ? null : _selector.getValue();
	}
	
	/**
	 * Sets the descriptor for this selector.
	 *
	 * @param descriptor the descriptor for this selector
	 */
	public void setValue(Object descriptor) {
		// propagate the value to the active selector, assuming we have one.
		if (_selector != null) {
			_selector.setValue(descriptor);
		}
	}
	
	/**
	 * Sets the specified field information as our current field information.
	 *
	 * @param fi the desired field information
	 */
	private void setSelectedField(FieldInformation fi) {
		int field = _layer.getFieldIndex(fi);
		
		// update the field combo box, if necessary.
		if (_fieldMenu.getSelectedItem() == null ? fi != null : !_fieldMenu.getSelectedItem().equals(fi)) {
			_fieldMenu.setSelectedItem(fi);
		}
		
		// update the appearance map (which we'll use to create a value selector).
		_appearanceMap.setSelectedFieldIndex(0, field);
		
		// remove the current selector from the container.
		if (_selector != null) {
			// Detach the old selector first so that a discarded panel can no longer fire changes
			// through this one.
			_selector.removeChangeListener(this);
			_selectorContainer.remove(_selector);
		}
		
		// create a value selector for the specified field.
		if (field >= 0) {
			if (_layer.getFieldInformation(field).getType().isNumeric()) {
				_selector = new NumericValueSelectorPanel(_layer, _appearanceMap);
			} else {
				_selector = new CategoricalValueSelectorPanel(_layer, _appearanceMap);
			}
			// The new child is added after orientation was applied to this panel, so it has to
			// copy the orientation itself.
			_selector.applyComponentOrientation(getComponentOrientation());
			_selector.addChangeListener(this);
			_selectorContainer.add(_selector);
		}
		
		_selectorContainer.revalidate();
		
		_changeSupport.fireChange();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _fieldMenu) {
			setSelectedField((FieldInformation)_fieldMenu.getSelectedItem());
		} else if (e.getSource() == _deleteFieldButton) {
			// If nothing matches the selected item, the index is negative and the button does
			// nothing.
			int field = _layer.getFieldIndex(_fieldMenu.getSelectedItem());
			if (field >= 0) {
				if (WindowManager.getInstance().showConfirmDialog(
						I18n.getString("database.editingpanel.dialog.confirmdeletefield.message"),
						I18n.getString("database.editingpanel.dialog.confirmdeletefield.title"),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
					_layer.deleteField(field);
				}
			}
		} else if (e.getSource() == _addFieldButton) {
			FieldResult fr = NewFieldPanel.getNewField(_layer, true);
			// A null result returns here, so the delete button's state is not recomputed.
			if (fr == null) {
				return;
			}
			final FieldInformation fi = fr.getFieldInformation();
			FieldsResult fsr = new FieldsResult(_layer, new FieldResult[] { fr });
			((MyWorldWindowManager)WindowManager.getInstance()).fieldsCreated(fsr);
			// select the new field once its creation has been processed.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setSelectedField(fi);
				}
			});
		}
		
		// Runs after every menu or button action. The button is enabled only while the menu shows
		// a field.
		_deleteFieldButton.setEnabled(_fieldMenu.getSelectedItem() != null);
	}
	
	public void stateChanged(ChangeEvent e) {
		_changeSupport.fireChange();
	}
	
}
