package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.TimeWindow;
import edu.sydario.myworld.util.gui.DateEditorPanel;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A <code>DataSelectionPanel</code> that has two date fields. One field
 * displays the start of the time window and the other displays the end of
 * the time window. You may change the dates shown in either field, as long
 * as the end date is not earlier than the start date. If the dates are
 * altered by the user, they will be reflected in the TimeWindow object which
 * can be obtained by a call to <code>getTimeWindow</code>.
 * 
 */
public class TimeWindowDataSelectionPanel extends DataSelectionPanel
	implements ChangeListener {
	// The start and end times
	private TimeWindow _window;
	// Panels containing the start and end dates
	private DateEditorPanel _start;
	private DateEditorPanel _end;
	/**
	 * Constructor
	 */
	public TimeWindowDataSelectionPanel(TimeWindow window) {
		super();
		// Set the start and end times
		_window = window;
		// Layout the panel
		Box hbox;
		JLabel label;

		// Create the start field
		hbox = new Box(BoxLayout.LINE_AXIS);
		label = new JLabel(I18n.getString("collection.select.window.label.start"));
		// Both date fields start with the same limits, the bounds of the given window, so neither
		// can leave it.
		_start = new DateEditorPanel(_window.getStart());
		_start.setEarliestDate(_window.getStart());
		_start.setLatestDate(_window.getEnd());
		_start.addChangeListener(this);
		hbox.add(label);
		hbox.add(Box.createRigidArea(new Dimension(6, 0)));
		hbox.add(_start);
		hbox.add(Box.createHorizontalGlue());

		// Add this to the panel
		add(hbox);
		add(Box.createRigidArea(new Dimension(0, 8)));

		// Create the end field
		hbox = new Box(BoxLayout.LINE_AXIS);
		// The end label copies the start label's width and is right-aligned, so the two date
		// fields line up.
		JLabel endLabel = new JLabel(I18n.getString("collection.select.window.label.end"));
		// Match the width of the start label
		endLabel.setPreferredSize(label.getPreferredSize());
		endLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_end = new DateEditorPanel(_window.getEnd());
		_end.setEarliestDate(_window.getStart());
		_end.setLatestDate(_window.getEnd());
		_end.addChangeListener(this);
		hbox.add(endLabel);
		hbox.add(Box.createRigidArea(new Dimension(6, 0)));
		hbox.add(_end);
		hbox.add(Box.createHorizontalGlue());

		// Add this to the panel
		add(hbox);
		// Add the border
		this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	}
	// ---- OVERRIDES FROM DataSelectionPanel -----------------------
	/**
	 * This returns an object that represents the selection defined by the
	 * panel.
	 */
	public TimeWindow getTimeWindow() {
		// A new window is built from the current field dates on every call; _window only provides
		// the starting values and limits.
		return new TimeWindow(_start.getDate(), _end.getDate());
	}
	/**
	 * Whether the selection is complete. This panel is always complete.
	 * 
	 * @return true
	 */
	public boolean isComplete() {
		// The date limits keep start no later than end, so there is no incomplete state.
		return true;
	}
	//---- Methods from ChangeListener --------------------------------
	/**
	 * Invoked when the state changes. This keeps the start date from being
	 * later than the end date.
	 * 
	 * @param e  the change event
	 */
	public void stateChanged(ChangeEvent e) {
		// Moving the start raises the end's earliest date, and moving the end lowers the start's
		// latest date. For a window from day 1 to day 31, a start of day 10 stops the end from
		// going below day 10. The outer limits from the window never change.
		if (e.getSource() == _start) {
			_end.setEarliestDate(_start.getDate());
		} else if (e.getSource() == _end) {
			_start.setLatestDate(_end.getDate());
		}
	}

}
