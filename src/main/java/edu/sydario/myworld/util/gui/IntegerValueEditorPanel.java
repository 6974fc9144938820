package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MiscUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A panel for editing an integer value.  The value is changed using a text
 * field, which is surrounded by two static labels.  Optionally, the value may
 * also be edited using a slider.  This panel is a wrapper around two labels, a
 * text field, and a slider.
 * 
 */
public class IntegerValueEditorPanel extends JPanel implements ChangeListener {
	
	/** An extension to Document that allows only valid integer values. */
	private class IntegerDocument extends PlainDocument {
		
		/** Basic constructor. */
		public IntegerDocument() {
			super();
		}
		
    /**
     * Checks the text as it would read after the insertion and rejects the whole insertion, with a
     * beep, if it does not parse (a lone minus sign is allowed when _min is negative) or no further
     * typing could bring it into [_min, _max]. The value follows the text only while it is in
     * bounds. With bounds 0 to 100, typing 0 after "10" is accepted, and a further 0 is refused.
     */
    public void insertString(int offset, String what, AttributeSet attributes)
    throws BadLocationException {
    	// find the new value
    	String startString = getText(0, getLength());
    	String newString = new StringBuffer()
    		.append(startString.substring(0, offset))
    		.append(what)
    		.append(startString.substring(offset, startString.length()))
    		.toString();

    	// make sure it is a valid integer
    	try {
    		int value = I18n.parseInt(newString);
    		if ((value > _max && value > 0) || (value < _min && value < 0)) {
    			throw new ParseException("value not in bounds", 0);
    		}
				// The value is stored before the text changes, without rewriting the field,
				// because the field is in the middle of this edit.
				if (value >= _min && value <= _max) {
					setValue(value, false);
				}
    	}
    	catch (ParseException exception) {
    		if (!(_min < 0 && newString.equals("-"))) {
    			Toolkit.getDefaultToolkit().beep();
    			return;  // reject the string
    		}
    	}
    	
			super.insertString(offset, what, attributes);
    }
    
    /**
     * Deletions are never refused. The value follows the remaining text when it parses and is in
     * bounds; otherwise it keeps its last value, so emptying the field leaves the value as it was.
     */
    public void remove(int offset, int length) throws BadLocationException {
    	super.remove(offset, length);
    	try {
				int value = I18n.parseInt(getText(0, getLength()));
				if (value >= _min && value <= _max) {
					setValue(value, false);
				}
			} catch (ParseException exception) {
				// leave the value unchanged if the remaining text is not a number
			}
    }
	}
	
	/** The minimum value (inclusive) that this panel accepts. */
	private int _min;
	
	/** The maximum value (inclusive) that this panel accepts. */
	private int _max;

	/** The value of this panel. */
	private int _value;
	
	/** The label on the left of the text box. */
	private JLabel _leftLabel;
	
	/** The label on the right of the text box. */
	private JLabel _rightLabel;
	
	/** The slider. */
	private JSlider _slider;
	
	/** The text field. */
	private JTextField _field;
	
	/** The change support. */
	private ChangeSupport _changeSupport;
	
	/**
	 * Make a new IntegerValueEditorPanel with a value and no slider.
	 * @param value The initial value of the panel.
	 * @param min The minimum value that this panel should allow.
	 * @param max The maximum value that this panel should allow.
	 */
	public IntegerValueEditorPanel(int value, int min, int max) {
		this(value, min, max, false, false);
	}
	
	/**
	 * Make a new IntegerValueEditorPanel with a value and optional slider.
	 * @param value The initial value of the panel.
	 * @param min The minimum value that this panel should allow.
	 * @param max The maximum value that this panel should allow.
	 * @param showSlider Whether to show the slider.
	 */
	public IntegerValueEditorPanel(int value, int min, int max, boolean showSlider) {
		this(value, min, max, showSlider, false);
	}
	
	/**
	 * Make a new IntegerValueEditorPanel with a value and optional slider.
	 * @param value The initial value of the panel.
	 * @param min The minimum value that this panel should allow.
	 * @param max The maximum value that this panel should allow.
	 * @param showSlider Whether to show the slider.
	 * @param sliderLast Whether to put the slider last in the panel.
	 */
	public IntegerValueEditorPanel(int value, int min, int max, boolean showSlider, boolean sliderLast) {
		super();
		
		_min = min;
		_max = max;
		// Set directly so construction fires no change event; the initial setText below then finds
		// the value equal and does nothing more.
		_value = value;
		
		// create the change suppot
		_changeSupport = new ChangeSupport(this);
		
		// make the layout
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		
		// make the label
		_leftLabel = new JLabel();
		
		// create the slider
		_slider = new FixedJSlider(0, min, max, value);
		_leftLabel.setLabelFor(_slider);
		_slider.addChangeListener(this);
		
		// create the field and document
		_field = new JTextField(Math.min((int) Math.ceil(MiscUtils.log(max, 10f)) + 1, 10));
		// Keeps BoxLayout from stretching the field past its preferred width.
		_field.setMaximumSize(_field.getPreferredSize());
		// The document is installed before setText, so the initial text also passes through
		// IntegerDocument.
		_field.setDocument(new IntegerDocument());
		_field.setText(I18n.format(value));
		_rightLabel = new JLabel();
		_rightLabel.setLabelFor(_field);
		
		// With sliderLast the slider follows the right label; otherwise it sits between the left
		// label and the field.
		if (sliderLast) {
			// add the stuff to the panel
			add(_leftLabel);
			add(Box.createRigidArea(new Dimension(6, 0)));
			add(_field);
			add(Box.createRigidArea(new Dimension(1, 0)));
			add(_rightLabel);
			
			if (showSlider) {
				add(Box.createRigidArea(new Dimension(6, 0)));
				add(_slider);
			}
		}
		else {
			// add the stuff to the panel
			add(_leftLabel);
			add(Box.createRigidArea(new Dimension(6, 0)));
			if (showSlider) {
				add(_slider);
				add(Box.createRigidArea(new Dimension(6, 0)));
			}
			add(_field);
			add(Box.createRigidArea(new Dimension(1, 0)));
			add(_rightLabel);
		}
	}

	/** Return the value. */
	public int getValue() {
		return _value;
	}
	
	/** Set the value. */
	public void setValue(int value) {
		setValue(value, true);
	}
	
	/** Get a reference to the left label. */
	public JLabel getLeftLabel() {
		return _leftLabel;
	}
	
	/** Get a reference to the right label. */
	public JLabel getRightLabel() {
		return _rightLabel;
	}
	
	/** Get a reference to the slider. */
	public JSlider getSlider() {
		return _slider;
	}
	
	/** Get a reference to the text field. */
	public JTextField getField() {
		return _field;
	}
	
	/**
	 * Return whether this panel is enabled.  A panel is enabled if it, its
	 * slider and its text field are enabled.
	 */
	public boolean isEnabled() {
		// The panel reports enabled only if all three parts are; enabling the slider or the field
		// alone does not count.
		return super.isEnabled() && _slider.isEnabled() && _field.isEnabled();
	}
	
	/**
	 * Set whether this panel is enabled.  This will enable or disable its
	 * slider and its text field.
	 */
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		_slider.setEnabled(value);
		_field.setEnabled(value);
	}

	/**
	 * Change the font size for the field and labels by the specified amount.
	 * @param amount The amount to change the font size (+) or shrink it (-).
	 */
	public void changeFontsize(float amount) {
		_leftLabel.setFont(_leftLabel.getFont().deriveFont(_leftLabel.getFont().getSize() + amount));
		_rightLabel.setFont(_rightLabel.getFont().deriveFont(_rightLabel.getFont().getSize() + amount));
		_field.setFont(_field.getFont().deriveFont(_field.getFont().getSize() + amount));
	}
	
	/**
	 * Add a listener, to be notified after the value of the panel has been 
	 * updated.
	 */
	public void addChangeListener(ChangeListener listener) {
		_changeSupport.addListener(listener);
	}
	
	/**
	 * Remove a listener.
	 */
	public void removeChangeListener(ChangeListener listener) {
		_changeSupport.removeListener(listener);
	}

	/**
	 * Set the value. If <code>updateField</code> is true, the text field will
	 * be updated accordingly.
	 */
	private void setValue(int value, boolean updateField) {
		if (value != _value) {
			// _value is updated before the slider, so the stateChanged call this triggers finds
			// the value equal and returns, leaving the field text alone.
			_value = value;
			_slider.setValue(_value);
			// Edits typed into the field pass false, so their text is not overwritten in the
			// middle of the edit.
			if (updateField) _field.setText(I18n.format(_value));
			_changeSupport.fireChange();
		}
	}

	/**
	 * Part of the ChangeListener interface.  Called when the slider changes.
	 */
	public void stateChanged(ChangeEvent event) {
		// Only slider events come here. This path passes true, so the field text follows the
		// slider.
		if (event.getSource() == _slider) {
			setValue(_slider.getValue());
		}
	}
}
