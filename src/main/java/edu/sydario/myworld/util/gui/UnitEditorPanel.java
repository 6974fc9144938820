/*
 * Shows a unit as editable symbol text next to a "..." button that opens a dialog for choosing
 * units. The text is bold while Unit.find recognizes it and plain otherwise, and stateChanged
 * checks this again as the document changes. Pressing Enter in the field, or confirming the
 * dialog, fires an action to the listeners added with addActionListener. getUnits turns the
 * current text into a Unit through Unit.findOrCreate.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ActionSupport;
import edu.sydario.myworld.event.DocumentChangeListener;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel that allows viewing and editing a Unit object. Displays an editor widget
 * and a button that opens a dialog for selecting units.
 */
public final class UnitEditorPanel extends Box
        implements ActionListener, ChangeListener {
    private ActionSupport _actionSupport = new ActionSupport(this);
    private JTextField _field;
    private JButton _button;

    public UnitEditorPanel(Unit unit) {
        this(unit, false);
    }

    public UnitEditorPanel(Unit unit, boolean border) {
        super(BoxLayout.LINE_AXIS);

        // field
        _field = new JTextField((unit == null) ? "" : unit.getSymbol());
        _field.addActionListener(this);
        // if the units exist as a special unit, display them in bold
        if (Unit.find(_field.getText()) != null)
            _field.setFont(_field.getFont().deriveFont(Font.BOLD));
        // The panel is passed to DocumentChangeListener as its ChangeListener, so that edits run
        // the bold check in stateChanged again.
        _field.getDocument().addDocumentListener(new DocumentChangeListener(_field, this));
        if (border)
            _field.setBorder(BorderFactory.createLineBorder(Color.black));

        // button
        _button = new JButton("...");
        _button.setMargin(new Insets(0, 2, 0, 2));
        _button.addActionListener(this);

        add(_field);
        add(_button);
    }

    /**
     * Text that names no known unit still yields a Unit, which findOrCreate builds from the raw
     * text.
     */
    public Unit getUnits() {
        return Unit.findOrCreate(_field.getText());
    }

    public void addActionListener(ActionListener lis) {
        _actionSupport.addListener(lis);
    }

    public void removeActionListener(ActionListener lis) {
        _actionSupport.removeListener(lis);
    }

    public void addFocusListener(FocusListener lis) {
        super.addFocusListener(lis);
        // _field is null only until the constructor assigns it, so this check covers calls that
        // arrive during superclass construction.
        if (_field != null) {
            _field.addFocusListener(lis);
        }
    }

    public void removeFocusListener(FocusListener lis) {
        super.removeFocusListener(lis);
        if (_field != null) {
            _field.removeFocusListener(lis);
        }
    }

    public void setEnabled(boolean how) {
        super.setEnabled(how);
        _field.setEnabled(how);
        _button.setEnabled(how);
    }

    public void actionPerformed(ActionEvent event) {
        // Actions from the field come from pressing Enter; any other source is the "..." button.
        if (event.getSource() == _field) {
            _actionSupport.fireAction(event.getActionCommand());
        }
        else {
            final UnitSelectionPanel selectionPanel =
                    new UnitSelectionPanel(getUnits());
            JButton okButton = new JButton(I18n.getString("dialog.button.ok"));
            // This final copy lets the anonymous listeners below refer to the OK button.
            final JButton okButton2 = okButton;
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event2) {
                    WindowManager.getInstance().returnFromDialog(okButton2);
                }
            });
            // OK is enabled only while the selection panel reports a complete choice; this is
            // checked once now and again on each of its changes.
            okButton.setEnabled(selectionPanel.isComplete());
            selectionPanel.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    okButton2.setEnabled(selectionPanel.isComplete());
                }
            });
            // The options are the OK button at index 0 and a cancel label at index 1, so a choice
            // of 0 means the user confirmed; cancelling or closing gives another value and leaves
            // the field as it was.
            int choice = WindowManager.getInstance().showOptionDialog(
                    selectionPanel, I18n.getString("dialog.chooseunits.title"),
                    WindowManager.DEFAULT_OPTION, WindowManager.PLAIN_MESSAGE, null,
                    new Object[]{
                            okButton, I18n.getString("dialog.button.cancel")
                    }, okButton);
            if (choice == 0) {
                Unit units = selectionPanel.getSelectedUnits();
                // The text is set before the action fires, so listeners that call getUnits see the
                // chosen units.
                _field.setText(units.getSymbol());
                _actionSupport.fireAction(event.getActionCommand());
            }
        }
    }

    /**
     * deriveFont keeps the current face and size and swaps only the style.
     */
    public void stateChanged(ChangeEvent event) {
        // if the units exist as a special unit, display them in bold
        if (Unit.find(_field.getText()) != null)
            _field.setFont(_field.getFont().deriveFont(Font.BOLD));
        else
            _field.setFont(_field.getFont().deriveFont(Font.PLAIN));
    }
}
