/*
 * JSlider with the same constructors that calls updateUI each time it is added to a container, so
 * its UI delegate is re-created after it has been attached.
 */
package edu.sydario.myworld.util.gui;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

public class FixedJSlider extends JSlider {

	public FixedJSlider() {
		super();
	}

	public FixedJSlider(BoundedRangeModel model) {
		super(model);
	}

	public FixedJSlider(int orientation) {
		super(orientation);
	}

	public FixedJSlider(int min, int max) {
		super(min, max);
	}

	public FixedJSlider(int min, int max, int value) {
		super(min, max, value);
	}

	public FixedJSlider(int orientation, int min, int max, int value) {
		super(orientation, min, max, value);
	}

	public void addNotify() {
		super.addNotify();
		updateUI(); // refresh the UI once the slider is added to a displayed container
	}

}
