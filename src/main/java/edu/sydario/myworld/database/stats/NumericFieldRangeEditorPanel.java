/*
 * Edits the minimum and maximum of a NumericFieldRangeModel and has a reset button that calls the
 * model's resetMinMax. Date-typed fields use DateEditorPanels that report through ChangeEvents.
 * Other fields use text fields that commit on Enter or loss of focus through ActionEvents and are
 * parsed with I18n. All edits go to the model, and the panel listens to the model, so both fields
 * follow any change, including ones made elsewhere.
 */
package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.DatabaseValueFormat;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.DateEditorPanel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NumericFieldRangeEditorPanel extends Box implements ActionListener, ChangeListener, PropertyChangeListener {

    private NumericFieldRangeModel _model;
    /**
     * Decides between date editors and text fields for both bounds.
     */
    private DateValue.Type _dateType;
    private DatabaseValueFormat _format;
    private JComponent _minimumField;
    private JComponent _maximumField;
    private JButton _resetButton;

    public NumericFieldRangeEditorPanel(NumericFieldRangeModel model, FieldType type, DatabaseValueFormat format) {
        super(BoxLayout.LINE_AXIS);
        _model = model;
        _dateType = type.getDateType();
        _format = format;
        
        Box editorBox = new Box(BoxLayout.Y_AXIS);
        
        Box minimumBox = new Box(BoxLayout.LINE_AXIS);
        JLabel minimumLabel = new JLabel(I18n.getString("database.numericfieldrange.label.minimum"));
        minimumBox.add(minimumLabel);
        minimumBox.add(Box.createRigidArea(new Dimension(4, 0)));
        if( _dateType != DateValue.NONE ) {
            // The bound is truncated to a long before it becomes a date.
            _minimumField = new DateEditorPanel(new DateValue(_dateType, (long)model.getMinimum()));
            ((DateEditorPanel)_minimumField).addChangeListener(this);
            minimumBox.add(_minimumField);
            //want to the fill out the rest with empty space, so that the date field doesn't expand to fill it all.
            minimumBox.add(Box.createHorizontalGlue());
        } else {
            _minimumField = new JTextField(6);
            ((JTextField)_minimumField).setText(_format.format(new Double(model.getMinimum())));
            // The minimum size equals the preferred size, and the height is capped at the
            // preferred height, so the box layout can widen the field but never shrink it or make
            // it taller.
            _minimumField.setMinimumSize(_minimumField.getPreferredSize());
            _minimumField.setMaximumSize(new Dimension(Short.MAX_VALUE, _minimumField.getPreferredSize().height));
            ((JTextField)_minimumField).addActionListener(this);
            ((JTextField)_minimumField).addFocusListener(new ActionFocusLostListener(this, _minimumField));
            minimumBox.add(_minimumField);
        }
        // Ties the label to the field for accessibility and mnemonics.
        minimumLabel.setLabelFor(_minimumField);

        Box maximumBox = new Box(BoxLayout.LINE_AXIS);
        JLabel maximumLabel = new JLabel(I18n.getString("database.numericfieldrange.label.maximum"));
        maximumBox.add(maximumLabel);
        maximumBox.add(Box.createRigidArea(new Dimension(4, 0)));
        if( _dateType != DateValue.NONE ) {
            _maximumField = new DateEditorPanel(new DateValue(_dateType, (long)model.getMaximum()));
            ((DateEditorPanel)_maximumField).addChangeListener(this);
            maximumBox.add(_maximumField);
            //want to the fill out the rest with empty space, so that the date field doesn't expand to fill it all.
            maximumBox.add(Box.createHorizontalGlue());
        } else {
            _maximumField = new JTextField(6);
            ((JTextField)_maximumField).setText(_format.format(new Double(model.getMaximum())));
            _maximumField.setMinimumSize(_maximumField.getPreferredSize());
            _maximumField.setMaximumSize(new Dimension(Short.MAX_VALUE, _maximumField.getPreferredSize().height));
            ((JTextField)_maximumField).addActionListener(this);
            ((JTextField)_maximumField).addFocusListener(new ActionFocusLostListener(this, _maximumField));
            maximumBox.add(_maximumField);
        }
        maximumLabel.setLabelFor(_maximumField);
        
        editorBox.add(minimumBox);
        editorBox.add(Box.createRigidArea(new Dimension(0, 4)));
        editorBox.add(maximumBox);
        
        Box buttonBox = new Box(BoxLayout.Y_AXIS);
        // Put a reset button so the user can set back the min and max to the 
        // minimum and maximum values of the field.
        _resetButton = new JButton(I18n.getString("database.numericfieldrange.button.reset"));
        ComponentUtils.reduceFontsize(_resetButton);
        _resetButton.addActionListener(this);
        // Force the reset button to the center vertically.
        buttonBox.add(Box.createVerticalGlue());
        buttonBox.add(_resetButton);
        buttonBox.add(Box.createVerticalGlue());
        
        // Glue on both sides keeps the editors and button centred horizontally.
        add(Box.createHorizontalGlue());
        add(editorBox);
        add(Box.createRigidArea(new Dimension(10, 0)));
        add(buttonBox);
        add(Box.createHorizontalGlue());
        
        // Registered last, after both fields exist, because propertyChange writes to them.
        _model.addPropertyChangeListener(this);
    }

    public double getMinimum() {
        return _model.getMinimum();
    }
    
    public void setMinimum(double min) {
        // Equal values are skipped, so no model call is made.
        if (_model.getMinimum() != min) {
            _model.setMinimum(min);
        }
    }

    public double getMaximum() {
        return _model.getMaximum();
    }
    
    public void setMaximum(double max) {
        if (_model.getMaximum() != max) {
            _model.setMaximum(max);
        }
    }
    
    public double getNaNValue() {
        return _model.getNaNValue();
    }
    
    public void setNaNValue(double value) {
        if (_model.getNaNValue() != value) {
            _model.setNaNValue(value);
        }
    }
    
    public boolean getUseNaN() {
        return _model.getUseNaN();
    }
    
    public void setUseNaN(boolean useNaN) {
        if (_model.getUseNaN() != useNaN) {
            _model.setUseNaN(useNaN);
        }
    }
    
    public NumericFieldRangeModel getModel() {
        return _model;
    }

    /**
     * Counts as enabled only when the panel and both fields are enabled. The reset button is not
     * checked here and is left unchanged by setEnabled.
     */
    public boolean isEnabled() {
        return super.isEnabled() && _minimumField.isEnabled() && _maximumField.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _minimumField.setEnabled(enabled);
        _maximumField.setEnabled(enabled);
    }

    /**
     * On a parse failure the panel beeps and leaves the typed text in place with the model
     * unchanged. Text that parses to the current value is also left as typed, since no model event
     * fires to rewrite it.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == _minimumField) {
            try {
                setMinimum(I18n.parseDouble(((JTextField)_minimumField).getText()));
            } catch (ParseException ex) {
                Toolkit.getDefaultToolkit().beep();
            }
        } else if (event.getSource() == _maximumField) {
            try {
                setMaximum(I18n.parseDouble(((JTextField)_maximumField).getText()));
            } catch (ParseException ex) {
                Toolkit.getDefaultToolkit().beep();
            }
        } else if (event.getSource() == _resetButton) {
            // The reset fires model events, which rewrite both fields through propertyChange.
            _model.resetMinMax();
        }
    }
    
    public void stateChanged(ChangeEvent event) {
        if (event.getSource() == _minimumField) {
            // Date editors report their value as a double, in the same units the model holds.
            setMinimum(((DateEditorPanel)_minimumField).getDate().doubleValue());
        } else if (event.getSource() == _maximumField) {
            setMaximum(((DateEditorPanel)_maximumField).getDate().doubleValue());
        }
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        // Every model change rewrites the matching field. For date fields, a minimum equal to the
        // maximum pushes the maximum up one date unit.
        if (event.getPropertyName().equals(NumericFieldRangeModel.MINIMUM_PROPERTY)) {
            if( _minimumField instanceof JTextField ) {
                ((JTextField)_minimumField).setText(_format.format(new Double(_model.getMinimum())));
            } else { //this is a date field
                ((DateEditorPanel)_minimumField).setDate(new DateValue(_dateType, (long)_model.getMinimum()));
                //this case shouldn't really come up, but just in case it does, we must make sure that the min and max aren't
                //equal
                if( _model.getMaximum() == _model.getMinimum() )
                    _model.setMaximum(_model.getMinimum() + _dateType.getSize());
            }
        } else if (event.getPropertyName().equals(NumericFieldRangeModel.MAXIMUM_PROPERTY)) {
            // Example with a unit size of 1 and a range of 0 to 10: setting the minimum to 15
            // makes the model raise the maximum to 15. This branch then sees them equal and sets
            // the minimum to 14, leaving 14 to 15.
            if( _maximumField instanceof JTextField ) {
                ((JTextField)_maximumField).setText(_format.format(new Double(_model.getMaximum())));
            } else { //this is a date field
                ((DateEditorPanel)_maximumField).setDate(new DateValue(_dateType, (long)_model.getMaximum()));
                //this case shouldn't really come up, but just in case it does, we must make sure that the min and max aren't
                //equal
                if( _model.getMinimum() == _model.getMaximum() )
                    _model.setMinimum(_model.getMaximum() - _dateType.getSize());
            }
        }
    }

}
