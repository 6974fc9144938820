/*
 * Builds the top of a layer editor: a bordered row with a label and a text field that starts with
 * the layer's name, in a vertical BoxLayout so subclasses can add rows below it. Pressing Enter in
 * the field calls actionPerformed, which writes the text to the layer as its new name at once. A
 * focus listener built from this panel and the field is also attached. Because the rename is
 * applied immediately, needsSaving reports false and saveChanges has nothing to do.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.I18n;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractLayerEditorPanel
	extends JPanel
	implements ActionListener, EditorPanel {

	private Layer _layer;
	private JTextField _layerNameField;
	
	public AbstractLayerEditorPanel(LayerView layer) {
		_layer = layer.getLayer();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		Box nameBox = new Box(BoxLayout.LINE_AXIS);
		JLabel nameLabel = new JLabel(I18n.getString("layer.dialog.editinfo.label.layername"));
		_layerNameField = new JTextField(_layer.getName());
		nameLabel.setLabelFor(_layerNameField);
		_layerNameField.addActionListener(this);
		_layerNameField.addFocusListener(new ActionFocusLostListener(this, _layerNameField));
		// The maximum width is effectively unbounded but the height is fixed at the preferred
		// height, so the row can stretch the field sideways without letting it grow taller.
		_layerNameField.setMaximumSize(
			new Dimension(Short.MAX_VALUE, _layerNameField.getPreferredSize().height));
		nameBox.add(nameLabel);
		nameBox.add(Box.createRigidArea(new Dimension(6, 0)));
		nameBox.add(_layerNameField);
		nameBox.add(Box.createHorizontalGlue());
		nameBox.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		
		add(nameBox);
	}
	
	/**
	 * Responds to the layer name text field action by renaming the layer.
	 */
	public void actionPerformed(ActionEvent evt) {
		// This panel is the field's action listener, so it checks the source and renames only for
		// events from the name field.
		if (evt.getSource() == _layerNameField) {
				_layer.setName(_layerNameField.getText());
		}
	}

	/**
	 * Always false, because edits reach the layer directly and nothing is held back for a later
	 * save.
	 */
	public boolean needsSaving() {
		return false;
	}
	
	public String getConfirmSaveChangesMessage() {
		return I18n.getString("layer.dialog.confirmsavechanges.message");
	}
	
	public void saveChanges() {
		// nothing to do
	}
}
