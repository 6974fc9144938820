/*
 * Builds a panel where the user picks one layer or selection as the argument of a unary analysis
 * operation, from a combo box that the operation filters. actionPerformed stores each selection
 * change in the shared operation object. A non-null argument installs the operation's settings
 * panel through the inherited setOperationPanel, and a null one removes it.
 */
package edu.sydario.myworld.gui.analyze;

import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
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

public class UnaryOperationPanel extends OperationPanel implements ActionListener {
	
	private UnaryAnalysisOperation _operation;
	private JComboBox _argumentMenu;
	
	public UnaryOperationPanel (UnaryAnalysisOperation operation, MapComponent mapComponent) {
		_operation = operation;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		Box line1 = new Box(BoxLayout.X_AXIS);
		JLabel argumentLabel = new JLabel(_operation.getArgumentLabel());
		LayerComboBoxModel cbm1 = new LayerComboBoxModel(mapComponent);
		cbm1.setIncludeSelections(true);
		cbm1.setFilter(_operation.getArgumentFilter());
		_argumentMenu = new MyJComboBox(cbm1);
		_argumentMenu.setRenderer(new LayerComboBoxModel.Renderer());
		// The menu is cleared before the listener is attached, so this reset does not reach
		// actionPerformed.
		_argumentMenu.setSelectedItem(null);
		_argumentMenu.addActionListener(this);
		argumentLabel.setLabelFor(_argumentMenu);
		line1.add(argumentLabel);
		line1.add(Box.createRigidArea(new Dimension(6, 0)));
		line1.add(_argumentMenu);
		line1.add(Box.createHorizontalGlue());
		
		add(line1);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(_operationPanelContainer);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(_createLayerPanel);
		
		// Reuse the operation's previous argument if the model still lists it, else take the first
		// entry, else clear it. The selection fires actionPerformed, which installs the settings
		// panel.
		if (_operation.getArgument() != null &&
				cbm1.contains(_operation.getArgument())) {
			_argumentMenu.setSelectedItem(_operation.getArgument());
		} else if (_argumentMenu.getItemCount() > 0) {
			_argumentMenu.setSelectedIndex(0);
		} else {
			_operation.setArgument(null);
		}
	}
	
	public void selectArgument(Object arg1) {
		_argumentMenu.setSelectedItem(arg1);
	}
	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == _argumentMenu) {
			Object arg1 = _argumentMenu.getSelectedItem();
			// The code acts when the argument changed or no settings panel exists yet, so the
			// initial selection is handled even if the operation already held that argument.
			if (arg1 != _operation.getArgument() || getOperationPanel() == null) {
				_operation.setArgument(arg1);
				if (arg1 != null) {
					setOperationPanel(_operation.getOperationPanel());
				} else {
					setOperationPanel(null);
				}
				revalidate();
			}
		}
	}
	
}
