package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.stats.NumericClassificationMethod;
import edu.sydario.myworld.database.stats.NumericFieldRangeEditorPanel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ChangeEvent;

/**
 * Java User Interface class for editing and viewing the properties of a
 * NumericDataMap.
 */
public class NumericDataMapEditorPanel extends DataMapEditorPanel
	implements ActionListener
{
	// The numeric data map edited by this panel
	private NumericDataMap _model;

	// An editor that allows the user to choose the number of classes
	// in the map
	private IntegerValueEditorPanel _classCountEditor;

	// A checkbox that allows the user to choose if the map is reversed
	private JCheckBox _reverseCheckBox;

	// A menu that allows the user to select the classification method
	private JComboBox _classificationMenu;

	// A numeric field range editor used by the data map
	private NumericFieldRangeEditorPanel _rangeEditor;

	/**
	 * Creates a new numeric data map editor panel for the specified
	 * numeric data map.
	 */
	public NumericDataMapEditorPanel(NumericDataMap m)
	{
		super(m);

		_model = m;

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(getResultEditorPanel());

		add(Box.createRigidArea(new Dimension(0, 10)));

		Box p = new Box(BoxLayout.LINE_AXIS);

		JLabel classificationLabel = new JLabel(I18n.getString("database.maps.numeric.label.classification"));

		_classificationMenu = new MyJComboBox(NumericClassificationMethod.getAllClassificationMethods());
		classificationLabel.setLabelFor(_classificationMenu);
		_classificationMenu.setRenderer(new ClassificationMethodComboBoxRenderer());
		_classificationMenu.setSelectedItem(m.getClassificationMethod());
		_classificationMenu.setToolTipText(m.getClassificationMethod().getToolTip());
		_classificationMenu.addActionListener(this);

		p.add(classificationLabel);
		p.add(Box.createRigidArea(new Dimension(8, 0)));
		p.add(_classificationMenu);
		p.add(Box.createHorizontalGlue());

		// Set up the editor for the class count
		_classCountEditor = new IntegerValueEditorPanel(m.getClassCount(), 1, 512);
		// The editor allows 1 to 512 classes; changes reach the model through stateChanged.
		_classCountEditor.getLeftLabel().setText(I18n.getString("database.maps.numeric.label.count", m.getResultType().getName()));
		_classCountEditor.addChangeListener(this);

		// Check box for reversing the map
		_reverseCheckBox = new JCheckBox(I18n.getString("database.maps.numeric.checkbox.reverse"), m.getMapReversed());
		_reverseCheckBox.setAlignmentY(0.5f);
		_reverseCheckBox.addActionListener(this);

		// Add a spacer between the class count editor and checkbox.
		_classCountEditor.add(Box.createRigidArea(new Dimension(30, 0)));
		// Non-reversible result types get no checkbox, so the map's reversed flag cannot change
		// from this panel.
		if (m.getResultType().isReversible())
			_classCountEditor.add(_reverseCheckBox);

		// The map is passed twice, as it implements both NumericFieldRangeModel and
		// DatabaseValueFormat. The field type is read once, here.
		_rangeEditor = new NumericFieldRangeEditorPanel(m, m.getFieldType(), m);

		add(_classCountEditor);

		add(Box.createRigidArea(new Dimension(0, 10)));

		add(getTablePanel());

		add(Box.createRigidArea(new Dimension(0, 10)));

		add(_rangeEditor);

		add(Box.createRigidArea(new Dimension(0, 10)));

		// The classification row goes last, below the range editor.
		add(p);

		// Fill the remaining vertical space of the panel
		add(Box.createVerticalGlue());
	}

	// @see java.awt.event.ActionListener#actionPerformed
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == _reverseCheckBox)
			_model.setMapReversed(_reverseCheckBox.isSelected());
		else if (e.getSource() == _classificationMenu)
		{
			NumericClassificationMethod item = (NumericClassificationMethod)_classificationMenu.getSelectedItem();

			// The model returns early when the selected method is unchanged.
			_model.setClassificationMethod(item);
			_classificationMenu.setToolTipText(item.getToolTip());
		}
	}

	// @see javax.swing.event.ChangeListener#stateChanged
	public void stateChanged(ChangeEvent e)
	{
		// Other change events go to the superclass.
		if (e.getSource() == _classCountEditor)
			_model.setClassCount(_classCountEditor.getValue());
		else
			super.stateChanged(e);
	}

	// @see edu.sydario.myworld.database.maps.DataMapEditorPanel#propertyChange
	public void propertyChange(PropertyChangeEvent e)
	{
		// Boundary edits in the table switch the model to CUSTOM; this keeps the menu and its
		// tooltip in step. Other property names are not handled here.
		if (e.getPropertyName().equals(NumericDataMap.CLASSIFICATION_METHOD_PROPERTY))
		{
			NumericClassificationMethod method = (NumericClassificationMethod)e.getNewValue();

			// Any action event this selection raises reaches setClassificationMethod with an
			// unchanged method, which returns early.
			_classificationMenu.setSelectedItem(method);
			_classificationMenu.setToolTipText(method.getToolTip());
		}
	}


	// Custom cell renderer for drop down menu to display tool tips
	private static final class ClassificationMethodComboBoxRenderer
		extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Every menu item must be a NumericClassificationMethod, or this cast throws.
			list.setToolTipText(((NumericClassificationMethod)value).getToolTip());

			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
}
