/*
 * Builds the appearance editor for a day/night layer view, holding the layer's time,
 * use-current-time flag, update interval and update flag plus the view's shadow color in Swing
 * controls. The constructor fills the controls from the layer and view and registers this panel as
 * listener on both check boxes. actionPerformed keeps the enabled states of dependent controls in
 * step with those boxes. needsSaving compares every control with the stored values, and
 * saveChanges writes them all back, with the interval shown as the layer value divided by 60 and
 * stored as the shown value times 60.
 */
package edu.sydario.myworld.layer.daynight;

import edu.sydario.myworld.gui.AbstractLayerEditorPanel;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.ColorEditorPanel;
import edu.sydario.myworld.util.gui.DateEditorPanel;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DayNightLayerEditorPanel
		extends AbstractLayerEditorPanel {

	/**
	 * The edited view; its layer supplies the initial values and receives them again in
	 * saveChanges.
	 */
	private DayNightLayerView _view;

	private DateEditorPanel _datePanel;

	private JCheckBox _useCurrentTimeCheckBox;
	private JCheckBox _updateCheckBox;
	private IntegerValueEditorPanel _updateIntervalEditor;

	private ColorEditorPanel _shadowColorPanel;

	public DayNightLayerEditorPanel(DayNightLayerView view) {
		super(view);
		_view = view;

		// ****** Settings Section ****** //

		Box settingsBox = new Box(BoxLayout.Y_AXIS);

		Box row;

		// Time
		row = new Box(BoxLayout.LINE_AXIS);		
		JLabel label = new JLabel(I18n.getString("layer.daynight.label.time"));		
		// The date editor starts at the layer's stored time and is enabled only when the layer is
		// not set to use the current time, the same rule actionPerformed applies later.
		_datePanel = new DateEditorPanel(new Date(_view.getDayNightLayer().getTime()));
		_datePanel.setEnabled(!_view.getDayNightLayer().getUseCurrentTime());
		_useCurrentTimeCheckBox = new JCheckBox(I18n.getString("layer.daynight.button.usecurrent"), _view.getDayNightLayer().getUseCurrentTime());
		// Registering this panel lets actionPerformed re-enable or disable the date and update
		// controls when the box is toggled.
		_useCurrentTimeCheckBox.addActionListener(this);
		row.add(label);
		row.add(Box.createRigidArea(new Dimension(8, 0)));
		row.add(_datePanel);
		row.add(Box.createRigidArea(new Dimension(10, 0)));
		row.add(_useCurrentTimeCheckBox);
		row.add(Box.createHorizontalGlue());		
		settingsBox.add(row);

		// Update interval
		settingsBox.add(Box.createRigidArea(new Dimension(0, 10)));
		_updateCheckBox = new JCheckBox(I18n.getString("layer.daynight.checkbox.update"), _view.getDayNightLayer().getUpdateAutomatically());
		_updateCheckBox.addActionListener(this);
		// Automatic updating is offered only while the current time is used.
		_updateCheckBox.setEnabled(_view.getDayNightLayer().getUseCurrentTime());
		// The editor shows the stored interval divided by 60, limited to 1..120; a stored 300
		// shows 5, but a stored 90 truncates to 1, and needsSaving then sees 60 != 90 and reports
		// a change.
		_updateIntervalEditor = new IntegerValueEditorPanel(_view.getDayNightLayer().getUpdateInterval() / 60, 1, 120, true);
		_updateIntervalEditor.getRightLabel().setText(" " + I18n.getString("layer.daynight.label.updateunits"));
		_updateIntervalEditor.setEnabled(_view.getDayNightLayer().getUseCurrentTime() && _view.getDayNightLayer().getUpdateAutomatically());
		// Inserting at index 0 and then 1 places a spacer and then the update check box ahead of
		// the editor's own components in the same row.
		_updateIntervalEditor.add(Box.createRigidArea(new Dimension(10, 0)), 0);
		_updateIntervalEditor.add(_updateCheckBox, 1);		
		settingsBox.add(_updateIntervalEditor);

		settingsBox.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(4, 4, 4, 4)
			));

		// ****** Shadow Color Section ****** //

		_shadowColorPanel = new ColorEditorPanel(
				_view.getShadowColor(), I18n.getString("layer.daynight.label.nighttimecolor"), 
				I18n.getString("layer.daynight.dialog.nighttimecolor.title"),
				ColorEditorPanel.EDIT_ALPHA_WITH_SLIDER, SwingConstants.LEFT);
		_shadowColorPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(4, 4, 4, 4)
			));

		// ****** Assemble Our GUI ****** //

		add(Box.createRigidArea(new Dimension(0, 1)));
		// The settings box and the color panel are stacked with 1-pixel gaps between them.
		add(settingsBox);
		add(Box.createRigidArea(new Dimension(0, 1)));
		add(_shadowColorPanel);
		add(ComponentUtils.createVerticalSuperGlue());
	}

	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == _useCurrentTimeCheckBox) {
			// Turning on use-current-time resets the date editor to the clock; turning it off
			// keeps whatever time was last shown.
			if (_useCurrentTimeCheckBox.isSelected())
				_datePanel.setTimeInMillis(System.currentTimeMillis());
			_datePanel.setEnabled(!_useCurrentTimeCheckBox.isSelected());
			_updateCheckBox.setEnabled(_useCurrentTimeCheckBox.isSelected());
			// The interval editor needs both boxes selected; unchecking use-current-time disables
			// it while the update box keeps its checked state.
			_updateIntervalEditor.setEnabled(_useCurrentTimeCheckBox.isSelected() && _updateCheckBox.isSelected());
		} else
		if (ev.getSource() == _updateCheckBox)
			_updateIntervalEditor.setEnabled(_useCurrentTimeCheckBox.isSelected() && _updateCheckBox.isSelected());
		else
			super.actionPerformed(ev);
	}

	/**
	 * Returns true at the first difference found. The date is compared only when use-current-time
	 * is off, whereas the interval and update flag are compared even while their controls are
	 * disabled.
	 */
	public boolean needsSaving() {
		if (super.needsSaving()) {
			return true;
		} else if (_useCurrentTimeCheckBox.isSelected() != _view.getDayNightLayer().getUseCurrentTime()) {
			return true;
		} else if (!_useCurrentTimeCheckBox.isSelected() && _datePanel.getTimeInMillis() != _view.getDayNightLayer().getTime()) {
			return true;
		} else if (_updateIntervalEditor.getValue() * 60 != _view.getDayNightLayer().getUpdateInterval()) {
			return true;
		} else if (_updateCheckBox.isSelected() != _view.getDayNightLayer().getUpdateAutomatically()) {
			return true;
		} else if (!_shadowColorPanel.getColor().equals(_view.getShadowColor())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every value is written regardless of the check boxes, so the date editor's time is stored
	 * even when the current time is in use.
	 */
	public void saveChanges() {
		super.saveChanges();

		_view.getDayNightLayer().setTime(_datePanel.getTimeInMillis());
		_view.getDayNightLayer().setUseCurrentTime(_useCurrentTimeCheckBox.isSelected());
		_view.getDayNightLayer().setUpdateInterval(_updateIntervalEditor.getValue() * 60);
		_view.getDayNightLayer().setUpdateAutomatically(_updateCheckBox.isSelected());

		_view.setShadowColor(_shadowColorPanel.getColor());
	}

}
