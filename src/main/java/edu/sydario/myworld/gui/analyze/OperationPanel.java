package edu.sydario.myworld.gui.analyze;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.worker.Worker;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base panel that hosts the operation-specific panel and a "create layer" checkbox. It forwards
 * changes of the hosted panel to its own listeners. While no panel is hosted, the getters return
 * neutral values: empty text, null name and worker, not valid, default name.
 */
public abstract class OperationPanel extends JPanel implements ChangeListener {

	protected final JComponent _operationPanelContainer;
	protected final JComponent _createLayerPanel;
	private AnalysisOperationPanel _operationPanel = null;
	private JCheckBox _createLayerCheckbox = null;
	
	private final ChangeSupport _changeSupport = new ChangeSupport(this);
	
	public OperationPanel() {
		super();
		_operationPanelContainer = new Box(BoxLayout.Y_AXIS);
		_createLayerPanel = new Box(BoxLayout.X_AXIS);
		_createLayerCheckbox = new JCheckBox(I18n.getString("createselection.button.createlayer"));
		_createLayerCheckbox.setSelected(false);
		_createLayerPanel.add(_createLayerCheckbox);
		_createLayerPanel.add(Box.createHorizontalGlue());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	/**
	 * Select an operation argument.
	 * @param arg
	 */
	public abstract void selectArgument(Object arg);
	
	public void addChangeListener(ChangeListener listener) {
		_changeSupport.addListener(listener);
	}
	
	public void removeChangeListener(ChangeListener listener) {
		_changeSupport.removeListener(listener);
	}
	
	/**
	 * Return the description of what this operation will do.
	 */
	public String getActionDescription() {
		return _operationPanel != null ? _operationPanel.getActionDescription() : "";
	}
	
	/**
	 * Return the description of the operation result.
	 */
	public String getResultDescription() {
		return _operationPanel != null ? _operationPanel.getResultDescription() : "";
	}
	
	/**
	 * Return a short description of the operation result.
	 */
	public String getShortResultDescription() {
		return _operationPanel != null ? _operationPanel.getShortResultDescription() : "";
	}
	
	/**
	 * Returns the default name for the new layer, if allowed by the operation.
	 * @return The default name, if allowed by the operation; otherwise null.
	 */
	public String getEditableResultName() {
		return _operationPanel != null ? _operationPanel.getEditableResultName() : null;
	}
	
	public boolean isSelectionValid() {
		return _operationPanel != null ? _operationPanel.isSelectionValid() : false;
	}

	/**
	 * Returns true if the operation always uses a default name for the resulting
	 * layer (e.g., loading operations, when the actual layer name has no meaning).
	 * @return True if the operation always uses the default layer name, false otherwise.
	 */
	public boolean alwaysUseDefaultName() {
		// With no operation panel, the default name is always used.
		return _operationPanel != null ? _operationPanel.alwaysUseDefaultName() : true;
	}
	
	public Worker getWorker(String resultName) {
		// The checkbox value is passed even when the checkbox is hidden, and it stays false unless
		// the user ticks it.
		return _operationPanel != null ? _operationPanel.getWorker(resultName, _createLayerCheckbox.isSelected()) : null;
	}

	protected AnalysisOperationPanel getOperationPanel() {
		return _operationPanel;
	}
	
	/**
	 * Replaces the hosted panel. The old one is detached from the container and from listening
	 * first, so it sends no further changes.
	 */
	protected void setOperationPanel(AnalysisOperationPanel panel) {
		if (_operationPanel != null) {
			_operationPanelContainer.remove(_operationPanel);
			_operationPanel.removeChangeListener(this);
		}
		if (panel != null) {
			// The old panel is kept so its settings can be copied, carrying user input over to the
			// new panel.
			final AnalysisOperationPanel existingOpPanel = _operationPanel;
			_operationPanel = panel;
			if (existingOpPanel != null) {
                _operationPanel.copySettings(existingOpPanel);
			}
			
			_operationPanel.addChangeListener(this);
			// The new panel is added after this panel's orientation was set, so it must inherit
			// the orientation explicitly.
			_operationPanel.applyComponentOrientation(getComponentOrientation());
			_operationPanelContainer.add(_operationPanel);
		} else {
			_operationPanel = null;
		}
		// Fires even when the panel is cleared, so the checkbox visibility and listeners refresh.
		stateChanged(new ChangeEvent(this));
	}
	
	public void stateChanged(ChangeEvent event) {
	    // The create-layer option is shown only for select operations.
	    _createLayerPanel.setVisible(_operationPanel != null && _operationPanel.isSelectOperation());
	    _changeSupport.fireChange();
	}
}
