/*
 * Builds the settings panel for feature-relation selections: a labelled menu of FeatureOperation
 * choices tied to a fixed source and target selection. The description methods and getWorker all
 * read the operation currently chosen in that menu and pass it both source names. As a result, the
 * user's last pick drives both the texts and the worker. Each menu change is passed on through
 * fireChange so listeners can refresh.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.FeatureOperation;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SelectByFeatureOperationPanel 
extends AnalysisOperationPanel
implements ActionListener {
	private SelectionSource _source;
	private SelectionSource _target;
	private JComboBox _operationMenu;
	
	public SelectByFeatureOperationPanel(SelectionSource source, SelectionSource target,
			FeatureOperation[] options) {
		super(BoxLayout.Y_AXIS);
		
		_source = source;
		_target = target;
		
		Box row = new Box(BoxLayout.LINE_AXIS);
		
		JLabel label = new JLabel(I18n.getString("createselection.feature.label.operation"));
		_operationMenu = new MyJComboBox(options);
		_operationMenu.addActionListener(this);
		label.setLabelFor(_operationMenu);
		
		// The 12-pixel gap indents the row, the 6-pixel gap separates label and menu, and the
		// trailing glue absorbs any extra width after them.
		row.add(Box.createRigidArea(new Dimension(12, 0)));
		row.add(label);
		row.add(Box.createRigidArea(new Dimension(6, 0)));
		row.add(_operationMenu);
		row.add(Box.createHorizontalGlue());
		
		add(row);
	}
	

	public boolean isSelectOperation() { return true; }
	public boolean alwaysUseDefaultName() { return false; }
	
    /**
     * Returns whether or not the current selection is valid for
     * this operation.<p>
     *
     * Always returns <code>true</code>.
     */
	public boolean isSelectionValid() {
		return true;
	}
	
	public String getActionDescription() {
		// The cast holds because the menu is built only from the FeatureOperation options array.
		return ((FeatureOperation)_operationMenu.getSelectedItem()).getActionDescription(
				_source.getSourceName(), _target.getSourceName());
	}
	
	public String getResultDescription() {
		return ((FeatureOperation)_operationMenu.getSelectedItem()).getResultDescription(
				_source.getSourceName(), _target.getSourceName());
	}
	
	public String getShortResultDescription() {
		return ((FeatureOperation)_operationMenu.getSelectedItem()).getShortResultDescription(
				_source.getSourceName(), _target.getSourceName());
	}
	
	public Worker getWorker(String name, boolean isLayer) {
		// The result description is computed now, so a worker already created keeps its text if
		// the menu changes later.
		return new SelectByFeatureOperationWorker(_source, _target,
				name, getResultDescription(), isLayer,
				(FeatureOperation)_operationMenu.getSelectedItem());
	}
	
	public void copySettings(AnalysisOperationPanel panel) {
		// Assumes panel is another SelectByFeatureOperationPanel; only the chosen operation is
		// copied, not the source or target.
		_operationMenu.setSelectedItem(
				((SelectByFeatureOperationPanel)panel)._operationMenu.getSelectedItem());
	}
	
	public void actionPerformed(ActionEvent e) {
		fireChange();
	}
}
