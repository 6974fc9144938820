/*
 * Builds a panel where the user picks two layers or selections as the arguments of a binary
 * analysis operation. Each argument comes from a combo box backed by a LayerComboBoxModel that the
 * operation filters. actionPerformed stores each selection change in the shared operation object.
 * Once both arguments are set, it installs the operation's own settings panel in the inherited
 * container through setOperationPanel. Choosing a first argument, or any change in the first
 * model's contents, rebuilds the second model and copies its new selection into the operation.
 */
package edu.sydario.myworld.gui.analyze;

import edu.sydario.myworld.analysis.BinaryAnalysisOperation;
import edu.sydario.myworld.gui.LayerComboBoxModel;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class BinaryOperationPanel extends OperationPanel
	implements ActionListener, ListDataListener {
	
	private BinaryAnalysisOperation _operation;
	private JComboBox _firstArgumentMenu;
	private JComboBox _secondArgumentMenu;
	
	public BinaryOperationPanel (BinaryAnalysisOperation operation, MapComponent mapComponent) {
		_operation = operation;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		Box line1 = new Box(BoxLayout.X_AXIS);
		JLabel firstArgumentLabel = new JLabel(_operation.getFirstArgumentLabel());
		LayerComboBoxModel cbm1 = new LayerComboBoxModel(mapComponent);
		cbm1.setIncludeSelections(true);
		cbm1.setFilter(operation.getFirstArgumentFilter());
		// Only the first model is watched, and its contentsChanged events start the deferred
		// rebuild of the second menu.
		cbm1.addListDataListener(this);
		_firstArgumentMenu = new MyJComboBox(cbm1);
		_firstArgumentMenu.setRenderer(new LayerComboBoxModel.Renderer());
		// The menu is cleared before the listener is attached, so this reset never reaches
		// actionPerformed; the real first choice is made at the end of the constructor.
		_firstArgumentMenu.setSelectedItem(null);
		_firstArgumentMenu.addActionListener(this);
		firstArgumentLabel.setLabelFor(_firstArgumentMenu);
		line1.add(firstArgumentLabel);
		line1.add(Box.createRigidArea(new Dimension(6, 0)));
		line1.add(_firstArgumentMenu);
		line1.add(Box.createHorizontalGlue());
		
		Box line2 = new Box(BoxLayout.X_AXIS);
		JLabel secondArgumentLabel = new JLabel(_operation.getSecondArgumentLabel());
		LayerComboBoxModel cbm2 = new LayerComboBoxModel(mapComponent);
		cbm2.setIncludeSelections(true);
		cbm2.setFilter(_operation.getSecondArgumentFilter());
		_secondArgumentMenu = new MyJComboBox(cbm2);
		_secondArgumentMenu.setRenderer(new LayerComboBoxModel.Renderer());
		_secondArgumentMenu.setSelectedItem(null);
		_secondArgumentMenu.addActionListener(this);
		secondArgumentLabel.setLabelFor(_secondArgumentMenu);
		line2.add(Box.createRigidArea(new Dimension(10, 0)));
		line2.add(secondArgumentLabel);
		line2.add(Box.createRigidArea(new Dimension(6, 0)));
		line2.add(_secondArgumentMenu);
		line2.add(Box.createHorizontalGlue());
		
		// The rows run top to bottom: the first argument, the operation's settings, the second
		// argument, then the create-layer checkbox.
		add(line1);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(_operationPanelContainer);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(line2);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(_createLayerPanel);
		
		// Keep the operation's previous first argument if the filtered model still lists it, else
		// take the first entry, else clear it. Selecting fires actionPerformed, which stores the
		// argument and installs the settings panel.
		if (_operation.getFirstArgument() != null &&
				cbm1.contains(_operation.getFirstArgument())) {
			_firstArgumentMenu.setSelectedItem(_operation.getFirstArgument());
		} else if (_firstArgumentMenu.getItemCount() > 0) {
			_firstArgumentMenu.setSelectedIndex(0);
		} else {
			_operation.setFirstArgument(null);
		}
		if (_operation.getSecondArgument() != null &&
				cbm2.contains(_operation.getSecondArgument())) {
			_secondArgumentMenu.setSelectedItem(_operation.getSecondArgument());
		} else if (_secondArgumentMenu.getItemCount() > 0) {
			_secondArgumentMenu.setSelectedIndex(0);
		} else {
			_operation.setSecondArgument(null);
		}
	}
	
	/**
	 * The item is set on the menu, so it passes through actionPerformed like a user choice and
	 * updates the operation and the settings panel.
	 */
	public void selectArgument(Object arg1) {
		_firstArgumentMenu.setSelectedItem(arg1);
	}
	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == _firstArgumentMenu) {
			Object arg1 = _firstArgumentMenu.getSelectedItem();
			// Re-selecting the same argument is ignored unless no settings panel is installed yet,
			// so the first selection is handled even when the operation already held that
			// argument.
			if (arg1 != _operation.getFirstArgument() || getOperationPanel() == null) {
				_operation.setFirstArgument(arg1);
				if (arg1 != null) {
					// The listener is detached while the second model rebuilds, so selection
					// changes made by the rebuild do not re-enter actionPerformed. The second
					// menu's resulting item is then copied into the operation by hand.
					_secondArgumentMenu.removeActionListener(this);
					((LayerComboBoxModel)_secondArgumentMenu.getModel()).rebuild();
					_secondArgumentMenu.addActionListener(this);
					_operation.setSecondArgument(_secondArgumentMenu.getSelectedItem());
					setOperationPanel(_operation.getSecondArgument() != null
							? _operation.getOperationPanel() : null);
				} else {
					setOperationPanel(null);
				}
				revalidate();
			}
		} else if (event.getSource() == _secondArgumentMenu) {
			Object arg2 = _secondArgumentMenu.getSelectedItem();
			if (arg2 != _operation.getSecondArgument() || getOperationPanel() == null) {
				_operation.setSecondArgument(arg2);
				if (arg2 != null) {
					setOperationPanel(_operation.getOperationPanel());
				} else {
					setOperationPanel(null);
				}
				revalidate();
			}
		}
	}

	public void intervalAdded(ListDataEvent event) {
		// Ignore
	}

	public void intervalRemoved(ListDataEvent event) {
		// Ignore
	}

	/**
	 * The work is deferred with invokeLater so the second model is rebuilt after the first model's
	 * update has finished. The settings panel is shown only if both arguments are still set after
	 * the rebuild.
	 */
	public void contentsChanged(ListDataEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Fix selections
				if (_secondArgumentMenu != null) {
					_secondArgumentMenu.removeActionListener(BinaryOperationPanel.this);
					((LayerComboBoxModel)_secondArgumentMenu.getModel()).rebuild();
					_secondArgumentMenu.addActionListener(BinaryOperationPanel.this);
					_operation.setSecondArgument(_secondArgumentMenu.getSelectedItem());
					setOperationPanel(_operation.getFirstArgument() != null
							&& _operation.getSecondArgument() != null
							? _operation.getOperationPanel() : null);
				}
			}
		});
	}

}
